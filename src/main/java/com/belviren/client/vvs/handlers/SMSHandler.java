/*
 * Turns a send-SMS action into a MessagingActivity Intent with the action fixed to "sms". It
 * copies the recipient, message and confidence into extras, along with an optional phone-type
 * filter. It then queues spoken confirmation on the dispatcher and returns the Intent for the
 * caller to launch.
 */
package com.belviren.client.vvs.handlers;

import android.content.Intent;
import android.content.res.Resources;
import android.provider.Contacts;

import com.belviren.client.R;
import com.belviren.client.BelvirenApplication;
import com.belviren.client.messaging.MessagingActivity;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vvs.BaseVVSActionHandler;
import com.belviren.client.vvs.VVSDispatcher;

/**
 * Executes the send-sms command.
 */
public class SMSHandler extends BaseVVSActionHandler {

	/**
	 * Loaded once at class initialization, so the application instance must exist before first
	 * use.
	 */
	private static Resources res = BelvirenApplication.getInstance().getResources();
	
	@Override
	public Intent execute(Action action, VVSDispatcher dispatcher) {
		String to		 = action.getStringParamValue("To");
		String message	 = action.getStringParamValue("Message");
		String confidence= action.getStringParamValue("Confidence");
		String phoneType   = action.getStringParamValue("PhoneType");
		
		
		// Empty or null Confidence gives 100. A non-numeric value makes parseFloat throw
		// NumberFormatException.
		float conf = 100;
		if(confidence != null && confidence.length() > 0) {
			conf = Float.parseFloat(confidence);
		}
		
		Intent sendsms = new Intent(dispatcher.getContext(), MessagingActivity.class);
		sendsms.putExtra("com.belviren.client.action", "sms");
		sendsms.putExtra("query", to);
		sendsms.putExtra("com.belviren.client.message", message);
		sendsms.putExtra("com.belviren.client.confidenceScore", conf);
		sendsms.putExtra("com.belviren.client.title", res.getString(R.string.handlers_select_message_recipient));
		
		// Only work, mobile and home, matched case-insensitively, add a single-element type array.
		// Other values leave the extra unset.
		if(phoneType != null) {
			if(phoneType.equalsIgnoreCase("work")) {
				sendsms.putExtra("com.belviren.client.phoneTypes", new int[] {Contacts.Phones.TYPE_WORK });
			} else if(phoneType.equalsIgnoreCase("mobile")) {
				sendsms.putExtra("com.belviren.client.phoneTypes", new int[] {Contacts.Phones.TYPE_MOBILE });
			} else if(phoneType.equalsIgnoreCase("home")) {
				sendsms.putExtra("com.belviren.client.phoneTypes", new int[] {Contacts.Phones.TYPE_HOME });
			}
		}
		
		// Queues the prompt, then the recipient, then the message when each applies. An empty
		// recipient gets only the generic prompt.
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
