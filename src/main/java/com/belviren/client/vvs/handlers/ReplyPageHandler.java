/*
 * Builds a MessagingActivity Intent for an SMS reply. When the action has no recipient, it asks
 * SafeReaderProxy for the last alert and blocks the calling thread for up to 2 seconds waiting for
 * it. If an alert arrives, its sender address becomes the recipient. The callback thread and the
 * waiting thread share the two volatile fields, and both lock on the handler instance. The
 * recipient, possibly overridden, then drives the extras and the queued speech.
 */
package com.belviren.client.vvs.handlers;

import android.content.Intent;
import android.content.res.Resources;
import android.provider.Contacts;

import com.belviren.client.R;
import com.belviren.client.BelvirenApplication;
import com.belviren.client.messaging.MessagingActivity;
import com.belviren.client.safereader.ISafeReaderService;
import com.belviren.client.safereader.SafeReaderAlert;
import com.belviren.client.safereader.SafeReaderProxy;
import com.belviren.client.util.StringUtils;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vvs.BaseVVSActionHandler;
import com.belviren.client.vvs.VVSDispatcher;

public class ReplyPageHandler extends BaseVVSActionHandler {
	/**
	 * Written by the SafeReader callback and polled by execute. Both fields are reset before each
	 * request, so a result from an earlier call is not reused.
	 */
	private volatile SafeReaderAlert lastSafeReaderAlert;
	private volatile boolean gotLastAlert = false;
	
	@Override
	public Intent execute(Action action, VVSDispatcher dispatcher) {
		Intent intent = new Intent(dispatcher.getContext(), MessagingActivity.class);
		
		String to		 = action.getStringParamValue("To");
		String message	 = action.getStringParamValue("Message");
		String confidence= action.getStringParamValue("Confidence");
		String phoneType = action.getStringParamValue("PhoneType");
		
		float conf = 100;
		if(confidence != null && confidence.length() > 0) {
			conf = Float.parseFloat(confidence);
		}
		
		if (StringUtils.isNullOrWhiteSpace(to))
		{
			// If there's no "To" specified, ask the SafeReader whether it
			// has a last alert it could specify.
			// We use a callback and also permit 2 seconds for SafeReader
			// to respond.
			
			lastSafeReaderAlert = null;
			gotLastAlert = false;

			SafeReaderProxy.getLastAlert(new ISafeReaderService.GetLastAlertCallback() {

				@Override
				public void onLastAlertAvailable(SafeReaderAlert alert) {
					synchronized (ReplyPageHandler.this) {
						lastSafeReaderAlert = alert;
						gotLastAlert = true;
					}
				}});

			// Wait for response (or exception)
			long now = System.currentTimeMillis();
			// The loop checks about every 100 ms until 2000 ms have passed. That allows roughly 20
			// checks before it gives up and keeps "to" blank.
			long end = now + 2000;
			for (now = System.currentTimeMillis(); now < end; now = System.currentTimeMillis())
			{
				synchronized(this)
				{
					// The loop stops as soon as the callback has run, even if it delivered a null
					// alert.
					if (gotLastAlert)
						break;
					if (lastSafeReaderAlert != null)
						break;
				}

				try
				{
					// An interrupted sleep is ignored, and polling continues until the deadline.
					Thread.sleep(100);
				} 
				catch (Exception ignore)
				{
				}
			}

			if (lastSafeReaderAlert != null)
				// override "to" with sender of last alert
				to = lastSafeReaderAlert.getSenderAddress();
		}
		
		Resources res = BelvirenApplication.getInstance().getResources();
		intent.putExtra("com.belviren.client.action", "sms");
		intent.putExtra("query", to);
		intent.putExtra("com.belviren.client.message", message);
		intent.putExtra("com.belviren.client.confidenceScore", conf);
		// The action is always "sms" here, whatever the channel of the original alert. isReply
		// marks the Intent as a reply.
		intent.putExtra("com.belviren.client.isReply", true);
		intent.putExtra("com.belviren.client.title", res.getString(R.string.handlers_select_recipient));
	
		if(phoneType != null) {
			if(phoneType.equalsIgnoreCase("work")) {
				intent.putExtra("com.belviren.client.phoneTypes", new int[] {Contacts.Phones.TYPE_WORK });
			} else if(phoneType.equalsIgnoreCase("mobile")) {
				intent.putExtra("com.belviren.client.phoneTypes", new int[] {Contacts.Phones.TYPE_MOBILE });
			} else if(phoneType.equalsIgnoreCase("home")) {
				intent.putExtra("com.belviren.client.phoneTypes", new int[] {Contacts.Phones.TYPE_HOME });
			}
		}
		
		// This check uses the recipient after any SafeReader override, so the spoken name is the
		// alert's sender address.
		if (to != null && to.length() > 0 ) {
			dispatcher.addTTS(res.getString(R.string.handlers_send_message_to_tts));
			dispatcher.addTTS(to);
			if(message != null && message.length() > 0) {
				dispatcher.addTTS(message);
			}
		} else {
			dispatcher.addTTS(res.getString(R.string.handlers_send_message_tts));
		}
		
		return intent;
	}
}
