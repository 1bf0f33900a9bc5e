package com.belviren.client.vlservice.response;

import java.util.Vector;

/**
 * A service response as VLResponseParser reads it: an error flag, the action list and the
 * messages for the user.
 */
public class VLServiceResponse {

	private boolean error;

	private ActionList actionList;

	private final Vector<ServerMessage> messages = new Vector<ServerMessage>();

	/**
	 * Parses a service response. An answer that is not well-formed XML gives an empty response
	 * flagged as an error.
	 */
	public static VLServiceResponse createFromXml(String xml) {
		VLServiceResponse response = new VLServiceResponse();
		try {
			new VLResponseParser().parse(xml, response);
		} catch (IllegalArgumentException e) {
			response = new VLServiceResponse();
			response.setError(true);
		}
		return response;
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	/**
	 * @return the actions, or null if the response carried none
	 */
	public ActionList getActionList() {
		return actionList;
	}

	public boolean hasActions() {
		return actionList != null && !actionList.isEmpty();
	}

	public void addAction(Action action) {
		if (actionList == null) {
			actionList = new ActionList();
		}
		actionList.addElement(action);
	}

	public boolean hasMessages() {
		return !messages.isEmpty();
	}

	/**
	 * @return the first message, or null
	 */
	public ServerMessage getFirstMessage() {
		return messages.isEmpty() ? null : messages.firstElement();
	}

	public void addMessage(ServerMessage message) {
		messages.addElement(message);
	}

	/** Gives an empty list to a response whose ActionList element holds no action. */
	void ensureActionList() {
		if (actionList == null) {
			actionList = new ActionList();
		}
	}
}
