/*
 * A car-mode list item that asks the user to confirm leaving car mode before an action list is
 * carried out. newInstance inflates the layout, which looks up the child views in onFinishInflate,
 * and then stores the action list. When a delegate is attached, the item swaps a cancel button
 * into the delegate's bottom container, picks a header and quoted command text from the first
 * matching action, logs which prompt was shown and speaks it. Exit runs the whole action list and
 * ends the task, while cancel restores the bottom container and ends the task without running
 * anything.
 */
package com.belviren.client.car;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.asr.AndroidSRContext;
import com.belviren.client.car.tts.CarTTSManager;
import com.belviren.client.recognizer.SRContext;
import com.belviren.client.userlogging.UserLoggingEngine;
import com.belviren.client.util.StringUtils;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vlservice.response.ActionList;

public class ExitCarModeItem extends CarScrollableItem implements View.OnClickListener{
	private Button cancelButton;
	private Button exitButton;
	private TextView commandText;
	private ActionList actionList;
	private TextView messageView;
	private TextView messageHeaderView;

	public ExitCarModeItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The action list is set only after inflation, so onFinishInflate cannot use it;
	 * onDelegateAttached reads it, so the delegate must be attached only after this returns.
	 */
	public static ExitCarModeItem newInstance(CarActivityDelegate delegate, ActionList actionList){
		ExitCarModeItem result = 
				(ExitCarModeItem) View.inflate(delegate.getActivity(), R.layout.car_item_exit_carmode, null);
		result.initialize();
		result.actionList = actionList;
		
		return result;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		messageView = (TextView) findViewById(R.id.message);
		commandText = (TextView) findViewById(R.id.text_command);
		messageHeaderView = (TextView) findViewById(R.id.text);
		exitButton = (Button)findViewById(R.id.btn_exit);
		exitButton.setOnClickListener(this);
	}

	public void initialize(){
	}
	
	@Override
	public boolean isRecognitionSupported() {
		return false;
	}
	
	@Override
	public void onDelegateAttached() {
		super.onDelegateAttached();
		
		cancelButton = (Button) View.inflate(getContext(), R.layout.car_item_vd_autodial_bottom, null);
		// Cancel undoes the overload in reverse order: it clears the flag, passes null to empty
		// the bottom container, drops the button reference and then finishes the task.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				overloadingBottomContainer = false;
				delegate.overloadBottomContainerWithView(null);
				cancelButton = null;
				delegate.taskFinished();
			}
		});
		
		
		overloadingBottomContainer = true;
		delegate.overloadBottomContainerWithView(cancelButton);
		
		// An empty tts marks that no prompt was built. The unknown branch leaves it empty, so
		// nothing is spoken. The command text is cleared so that nothing from an earlier attach
		// remains when no branch sets it.
		String tts = "";
		commandText.setText("");
		
		Resources res = getContext().getResources();
		// The branches are tested in order and the first match wins; a list holding both
		// SocialPage and Intent actions gets the social prompt.
		if (actionList.containsActionWithName("SocialPage")) {
			UserLoggingEngine.getInstance().landingPageViewed("car-exit-prompt-social");
			String socialUpdateMsg = res.getString(R.string.car_msg_social_update);
			String socialUpdateTTS = res.getString(R.string.car_tts_social_update);
			messageHeaderView.setText(socialUpdateMsg);
			tts = socialUpdateTTS + setCommandText("SocialPage", "Status");
		}
		else if(actionList.containsActionWithName("WebSearchPage")) {
			String webSearchMsg = res.getString(R.string.car_item_exit_carmode_web_search);
			String webSearchTTS = res.getString(R.string.car_tts_web_search);
			UserLoggingEngine.getInstance().landingPageViewed("car-exit-prompt-web");
			messageHeaderView.setText(webSearchMsg);
			tts = webSearchTTS + setCommandText("WebSearchPage", "Search");
		}
		else if(actionList.containsActionWithName("Intent")) {
			UserLoggingEngine.getInstance().landingPageViewed("car-exit-prompt-intent");
			String arg = getParameter("Intent", "IntentArgument");
			// Intent arguments pointing at google.com are shown as web searches, with engine
			// prefixes removed from the displayed query; "Web Search. pizza" becomes "pizza". The
			// spoken tts still uses the unstripped TTS value.
			if (arg.contains("google.com/")) {
				String webSearchMsg = res.getString(R.string.car_item_exit_carmode_web_search);
				String webSearchTTS = res.getString(R.string.car_tts_web_search);
				messageHeaderView.setText(webSearchMsg);
				String query = getParameter("Intent", "TTS")
						.replace("Web Search. ", "")
						.replace("Bing Search. ", "")
						.replace("Google Search. ", "")
						.trim();
				setCommandText(query);
			} else {
				String openMsg = res.getString(R.string.car_msg_open);
				messageHeaderView.setText(openMsg);
				setCommandText(getParameter("Intent", "TTS"));
			}
			tts = getParameter("Intent", "TTS");
		}
		else if(actionList.containsActionWithName("LocalSearchPage")
				|| actionList.containsActionWithName("SuperDialBiz")) {
			UserLoggingEngine.getInstance().landingPageViewed("car-exit-prompt-localsearch");
			String localSearchMsg = res.getString(R.string.car_msg_local_search);
			String localSearchTTS = res.getString(R.string.car_tts_local_search);
			messageHeaderView.setText(localSearchMsg);
			// When both local actions are present, LocalSearchPage and its Search parameter take
			// precedence over SuperDialBiz and its To parameter.
			if (actionList.containsActionWithName("LocalSearchPage")) {
				tts = localSearchTTS + setCommandText("LocalSearchPage", "Search");
			} else {
				tts = localSearchTTS + setCommandText("SuperDialBiz", "To");
			}
		}
		else if(isEmailMessage()) {
			UserLoggingEngine.getInstance().landingPageViewed("car-exit-prompt-email");
			String emailMsg = res.getString(R.string.car_msg_email);
			String emailTTS = res.getString(R.string.car_tts_email);
			messageHeaderView.setText(emailMsg);
			String to = getParameter("Message", "To");
			String subject = getParameter("Message", "Subject");
			String message = getParameter("Message", "Message");
			// Joins the non-empty parts with ", ": to "X", an empty subject and message "Y" give
			// "X, Y"; if all three parts are empty the result is "" and the command text stays
			// cleared.
			String text = to;
			if(subject.length()>0 && to.length()>0){
				text += ", ";
			}
			text += subject;
			if(message.length()>0 && text.length()>0){
				text += ", ";
			}
			text += message;
			setCommandText(text);
			tts = emailTTS + text;
		} else {
			UserLoggingEngine.getInstance().landingPageViewed("car-exit-prompt-unknown");
		}
		
		// The closing line about leaving the app is appended only when some branch built a prompt,
		// so unknown actions stay silent.
		if(tts.length()>0){
			String leaveBelviren = res.getString(R.string.car_leave_belviren);
			tts += leaveBelviren;
			CarTTSManager.speakMessage(tts, delegate);
		}
	}

	/**
	 * Only Message actions whose ActionType is exactly "email" count; other message types fall
	 * through to the unknown branch.
	 */
	private boolean isEmailMessage(){
		if(actionList.containsActionWithName("Message")){
			String type = getParameter("Message", "ActionType");
			if(type != null && type.equals("email")){
				return true;
			}
		}
		return false;
	}

	/**
	 * Null or whitespace-only values leave the current text untouched; any other value is shown
	 * wrapped in double quotes.
	 */
	private void setCommandText(String commandTextValue) {
		if(!StringUtils.isNullOrWhiteSpace(commandTextValue)) {
			String tmp = "\"" + commandTextValue + "\"";
			commandText.setText(tmp);
		}
	} 
	
	/**
	 * Returns the raw value, not the quoted one, so callers can append it to the spoken prompt.
	 */
	private String setCommandText(String actionName,String paramName){
		String text = getParameter(actionName, paramName);
		setCommandText(text);
		return text;
	}

	private String getParameter(String actionName, String paramName) {
		Action a = actionList.getActionByName(actionName);
		// An absent action yields an empty string rather than null.
		return a != null ? a.getStringParamValue(paramName) : "";
	}
	
	@Override
	public void onClick(View v) {
		// Only the exit button is handled; the action list is executed before the task is reported
		// finished.
		if(v == exitButton){
			delegate.executeActionList(actionList);
			delegate.taskFinished();
		}
	}
	
	@Override
	public SRContext getSRContext() {
		return new AndroidSRContext("vp_car_exit_prompt");
	}

	@Override
	public boolean handleLPAction(String strAction) {
		return false;
	}
	
	@Override
	public boolean handleUpdatePage(Action action) {
		return false;
	}
}
