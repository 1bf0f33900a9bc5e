/*
 * Builds an intent that opens the messaging screen in email mode with the recipient, subject,
 * message and confidence. It also queues spoken feedback on the dispatcher that describes the
 * email.
 */
package com.belviren.client.vvs.handlers;

import android.content.Intent;
import android.content.res.Resources;

import com.belviren.client.R;
import com.belviren.client.BelvirenApplication;
import com.belviren.client.messaging.MessagingActivity;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vvs.BaseVVSActionHandler;
import com.belviren.client.vvs.VVSDispatcher;

public class EmailHandler extends BaseVVSActionHandler {
	@Override
	public Intent execute(Action action,VVSDispatcher dispacher) {
		Resources res = BelvirenApplication.getInstance().getResources();
		String address = action.getStringParamValue("To");
		String text = action.getStringParamValue("Message");
		String subject = action.getStringParamValue("Subject");
		String confString = action.getStringParamValue("Confidence");
		// Confidence defaults to 100 when the value is missing or empty; otherwise it is parsed,
		// so "72.5" gives 72.5, and a non-numeric value makes parseFloat throw
		// NumberFormatException.
		float confidence = 100;
		if (confString != null && confString.length() > 0) {
			confidence = Float.parseFloat(confString);
		}
		Intent intent = new Intent(dispacher.getContext(),MessagingActivity.class);
		intent.putExtra("com.belviren.client.action", "email");
		intent.putExtra("query", address);
		intent.putExtra("com.belviren.client.subject", subject);
		intent.putExtra("com.belviren.client.message", text);
		intent.putExtra("com.belviren.client.confidenceScore", confidence);
		intent.putExtra("com.belviren.client.title", res.getString(R.string.handlers_select_recipient));
		// Speech order is a lead-in phrase, then the recipient, then the prefixed subject and the
		// prefixed message, each skipped when empty. With no recipient, a different lead-in is
		// used and no address is spoken.
		if (address != null && address.length() > 0) {
			dispacher.addTTS(res.getString(R.string.handlers_send_email_to_tts));
			dispacher.addTTS(address);
			if (subject != null && subject.length() > 0) {
				dispacher.addTTS(res.getString(R.string.handlers_subject_space_tts) + subject);
			}
			if (text != null && text.length() > 0) {
				dispacher.addTTS(res.getString(R.string.car_sms_message_tts) + text);
			}
		} else {
			dispacher.addTTS(res.getString(R.string.handlers_send_email_tts));
			if (subject != null && subject.length() > 0) {
				dispacher.addTTS(res.getString(R.string.handlers_subject_space_tts) + subject);
			}
			if (text != null && text.length() > 0) {
				dispacher.addTTS(res.getString(R.string.car_sms_message_tts) + text);
			}
		}
		
		return intent;
	}
}
