/*
 * Turns an email voice action into an intent for the contact picker. The intent carries the
 * recipient query, subject, message and confidence, and the handler queues spoken feedback
 * describing the email. The returned intent is then started by VVSAction.execute with new-task and
 * clear-top flags.
 */
package com.belviren.client.vvs;

import android.content.Intent;

import com.belviren.client.contacts.ContactSelectActivity;

public class EmailHandler extends VVSAction
{
	public Intent execute() {
		String query = m_Action.getStringParamValue("To");		
		String message = m_Action.getStringParamValue("Message");
		String subject = m_Action.getStringParamValue("Subject");
		String confString = m_Action.getStringParamValue("Confidence");
		// Confidence defaults to 100 when the parameter is missing or empty. A value that is not a
		// number makes parseFloat throw NumberFormatException.
		float confidence = 100.0f;
		if (confString != null && confString.length()>0) {
			confidence = Float.parseFloat(confString);
		}
				
		Intent intent = new Intent(s_Context, ContactSelectActivity.class);
		intent.putExtra("com.belviren.client.action", "email");
		int[] emailTypes = { -1 };
		intent.putExtra("com.belviren.client.emailTypes", emailTypes);
		intent.putExtra("query", query);
		intent.putExtra("com.belviren.client.subject", subject);
		intent.putExtra("com.belviren.client.message", message);
		intent.putExtra("com.belviren.client.confidenceScore", confidence);
		intent.putExtra("com.belviren.client.title", "Select email recipient");
		intent.putExtra("com.belviren.client.autodial.enabled", false);
		
        // With a recipient, speech reads "Send email to", then the query, then "Subject …" and
        // "Message …", each only when non-empty. Without a recipient, it only says "Send email".
        if (query != null && query.length() > 0) {
	        	VVSDispatcher.addTTS("Send email to");		
	        	VVSDispatcher.addTTS(query);	        	
		    if (subject != null && subject.length() > 0) {
		    	VVSDispatcher.addTTS("Subject " + subject);
		    }
		    if (message != null && message.length() > 0) {
		    	VVSDispatcher.addTTS("Message " + message);
		    }		       
       } else {
	       	VVSDispatcher.addTTS("Send email");
       }

	 	return intent;
	}
}
