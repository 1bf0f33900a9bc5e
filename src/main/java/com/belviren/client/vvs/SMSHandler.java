/*
 * Turns an SMS voice action into a contact-picker intent that carries the recipient query, message
 * and confidence. An optional phone type limits which numbers are offered, and the handler queues
 * spoken feedback.
 */
package com.belviren.client.vvs;

import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.belviren.client.contacts.ContactSelectActivity;

public class SMSHandler extends VVSAction
{
	public Intent execute() {
		String address = m_Action.getStringParamValue("To");		
		String message = m_Action.getStringParamValue("Message");
		String confString = m_Action.getStringParamValue("Confidence");
		String phoneType = m_Action.getStringParamValue("PhoneType");
		// As with email, confidence defaults to 100 when missing or empty, and parseFloat throws
		// on text that is not a number.
		float confidence = 100.0f;
		if (confString != null && confString.length()>0) {
			confidence = Float.parseFloat(confString);
		}
				
		Intent intent = new Intent(s_Context, ContactSelectActivity.class);
		intent.putExtra("com.belviren.client.action", "sms");
		intent.putExtra("query", address);
		intent.putExtra("com.belviren.client.message", message);
		intent.putExtra("com.belviren.client.confidenceScore", confidence);
		intent.putExtra("com.belviren.client.title", "Select message recipient");
		// Matching is case-insensitive, so "Mobile" maps to Phone.TYPE_MOBILE, and "work" and
		// "home" map likewise. Any other value, or no value, stores the single entry -1, so the
		// phoneTypes extra is always present.
		if (phoneType != null) {
			// Use extra intent data to limit display of phone types
			if (phoneType.equalsIgnoreCase("work")) {
				int[] phoneTypes = { Phone.TYPE_WORK };
				intent.putExtra("com.belviren.client.phoneTypes", phoneTypes);
			} else if (phoneType.equalsIgnoreCase("mobile")) {
				int[] phoneTypes = { Phone.TYPE_MOBILE };
				intent.putExtra("com.belviren.client.phoneTypes", phoneTypes);;
			} else if (phoneType.equalsIgnoreCase("home")) {
				int[] phoneTypes = { Phone.TYPE_HOME };
				intent.putExtra("com.belviren.client.phoneTypes", phoneTypes);;
			} else {
				int[] phoneTypes = { -1 };
				intent.putExtra("com.belviren.client.phoneTypes", phoneTypes);;
			}
		} else {
			int[] phoneTypes = { -1 };
			intent.putExtra("com.belviren.client.phoneTypes", phoneTypes);
		}
				
        // Speech is "Send message to", then the address, then the message text when it is
        // non-empty. Unlike email, there is no "Message" prefix. Without an address, it only says
        // "Send message".
        if (address != null && address.length() > 0) {
	        	VVSDispatcher.addTTS("Send message to");		
	        	VVSDispatcher.addTTS(address);
	        	if (message != null && message.length() > 0) {
	            	VVSDispatcher.addTTS(message);
	           }
        } else {
        		VVSDispatcher.addTTS("Send message");
        }
        	
	 	return intent;
	}
}
