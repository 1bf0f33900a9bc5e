/*
 * Turns a parsed send-message action into an Intent for MessagingActivity and queues the speech
 * that confirms it. The action's To, Message, Subject and Confidence values are copied into
 * extras. The ActionType value picks the messaging channel, and the PhoneType value can narrow
 * which phone numbers the recipient choice may use. The dispatcher supplies the Context for the
 * Intent and collects the spoken feedback. The caller launches the returned Intent.
 */
package com.belviren.client.vvs.handlers;

import android.content.Intent;
import android.content.res.Resources;
import android.provider.ContactsContract;

import com.belviren.client.R;
import com.belviren.client.BelvirenApplication;
import com.belviren.client.messaging.MessagingActivity;
import com.belviren.client.messaging.MessagingTypeSelector;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vvs.BaseVVSActionHandler;
import com.belviren.client.vvs.VVSDispatcher;

/**
 * Executes the send-message command.
 */
public class MessageHandler extends BaseVVSActionHandler {

	/**
	 * Initialized once when the class loads, so the application instance must already exist before
	 * the class is first used.
	 */
	private static Resources res = BelvirenApplication.getInstance().getResources();
	
	@Override
	public Intent execute(Action action, VVSDispatcher dispatcher) {
		String to		 = action.getStringParamValue("To");
		String message	 = action.getStringParamValue("Message");
		String subject   = action.getStringParamValue("Subject");
		String confidence= action.getStringParamValue("Confidence");
		String type		 = action.getStringParamValue("ActionType");
		String phoneType   = action.getStringParamValue("PhoneType");
		// Defaults to 100 when Confidence is null or empty. A non-numeric value makes
		// Float.parseFloat throw NumberFormatException, which leaves execute.
		float conf = 100;
		if(confidence != null && confidence.length() > 0) {
			conf = Float.parseFloat(confidence);
		}
		
		Intent sendsms = new Intent(dispatcher.getContext(), MessagingActivity.class);
		
		sendsms.putExtra("query", to);
		sendsms.putExtra("com.belviren.client.message", message);
		sendsms.putExtra("com.belviren.client.subject", subject);
		sendsms.putExtra("com.belviren.client.confidenceScore", conf);
		
		// Case-insensitive mapping. "sms" and "email" pass through unchanged. "message" and "wall"
		// both become "facebook" and differ only in the socialTypes extra. Any other value, or no
		// value, becomes "message".
		if(type != null) {
			if(type.equalsIgnoreCase("sms")) {
				sendsms.putExtra("com.belviren.client.action", "sms");
			} else if(type.equalsIgnoreCase("email")) {
				sendsms.putExtra("com.belviren.client.action", "email");
			} else if(type.equalsIgnoreCase("message")) {
				sendsms.putExtra("com.belviren.client.action", "facebook");
				sendsms.putExtra("com.belviren.client.socialTypes", MessagingTypeSelector.ContactDataSelection.ContactDataSelectionExtra.FacebookMessage);
			} else if(type.equalsIgnoreCase("wall")) {
				sendsms.putExtra("com.belviren.client.action", "facebook");
				sendsms.putExtra("com.belviren.client.socialTypes", MessagingTypeSelector.ContactDataSelection.ContactDataSelectionExtra.FacebookWallPost);
			} else {
				sendsms.putExtra("com.belviren.client.action", "message");
			}
		} else {
			sendsms.putExtra("com.belviren.client.action", "message");
		}
		
		// Only work, mobile and home add a one-element phone-type array. Any other value, or null,
		// adds no phoneTypes extra at all.
		if(phoneType != null) {
			if(phoneType.equalsIgnoreCase("work")) {
				sendsms.putExtra("com.belviren.client.phoneTypes", new int[] {ContactsContract.CommonDataKinds.Phone.TYPE_WORK });
			} else if(phoneType.equalsIgnoreCase("mobile")) {
				sendsms.putExtra("com.belviren.client.phoneTypes", new int[] {ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE });
			} else if(phoneType.equalsIgnoreCase("home")) {
				sendsms.putExtra("com.belviren.client.phoneTypes", new int[] {ContactsContract.CommonDataKinds.Phone.TYPE_HOME });
			}
		}
		
		// With a recipient, three speech items are queued in this order: the prompt, the
		// recipient, then the message if it is non-empty. Without one, only the generic prompt is
		// spoken.
		if (to != null && to.length() > 0) {
			dispatcher.addTTS(res.getString(R.string.handlers_send_message_to_tts));
			dispatcher.addTTS(to);
			
			if(message != null && message.length() > 0) {
				dispatcher.addTTS(message);
			}
		} else {
			dispatcher.addTTS(res.getString(R.string.handlers_send_message_tts));
		}
		
		return sendsms;
	}
}
