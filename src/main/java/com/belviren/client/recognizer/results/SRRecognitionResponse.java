package com.belviren.client.recognizer.results;

import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vlservice.response.ActionList;
import com.belviren.client.vlservice.response.VLServiceResponse;

/**
 * The answer to one recognition request: the utterance id, the tagged results and, as every
 * service response, actions, messages and an error flag.
 */
public class SRRecognitionResponse extends VLServiceResponse {

	private static final String SHOW_MESSAGE = "ShowMessage";

	private String guttId;

	private TaggedResults results;

	public String getGUttId() {
		return guttId;
	}

	void setGUttId(String guttId) {
		this.guttId = guttId;
	}

	/**
	 * @return the results, or null if the response carried none
	 */
	public TaggedResults getResults() {
		return results;
	}

	void setResults(TaggedResults results) {
		this.results = results;
	}

	public boolean hasResults() {
		return results != null && !results.isEmpty();
	}

	/**
	 * @return whether a ShowMessage action of type "error" is among the actions
	 */
	public boolean hasErrorMessageActions() {
		ActionList actions = getActionList();
		if (actions != null) {
			for (int i = 0; i < actions.size(); i++) {
				Action action = actions.elementAt(i);
				if (SHOW_MESSAGE.equals(action.name) && "error".equals(action.getStringParamValue("Type"))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @return whether any action other than ShowMessage is among the actions
	 */
	public boolean hasNonMessageActions() {
		ActionList actions = getActionList();
		if (actions != null) {
			for (int i = 0; i < actions.size(); i++) {
				if (!SHOW_MESSAGE.equals(actions.elementAt(i).name)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Takes the first ShowMessage action out of the action list.
	 *
	 * @return that action, or null if there was none
	 */
	public Action removeShowMessageAction() {
		ActionList actions = getActionList();
		Action action = actions == null ? null : actions.getActionByName(SHOW_MESSAGE);
		if (action != null) {
			actions.removeElement(action);
		}
		return action;
	}
}
