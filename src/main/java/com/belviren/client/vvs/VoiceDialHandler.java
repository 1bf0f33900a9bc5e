/*
 * Builds the Intent that opens ContactSelectActivity to place a call from a voice action. It reads
 * the To, Confidence and PhoneType parameters from m_Action and maps the phone type onto a
 * one-element array of contact phone-type constants. It also enables a 4000 ms auto-dial countdown
 * and passes "call", plus the number when there is one, to VVSDispatcher.addTTS.
 */
package com.belviren.client.vvs;

import android.app.SearchManager;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.belviren.client.contacts.ContactSelectActivity;

public class VoiceDialHandler extends VVSAction
{
	public Intent execute()
	{
		String phoneNumber = m_Action.getStringParamValue("To");
		String confStr = m_Action.getStringParamValue("Confidence");	
		String phoneType = m_Action.getStringParamValue("PhoneType");
		
		// Confidence defaults to 100 when the parameter is missing or empty; a non-numeric value
		// makes Float.parseFloat throw NumberFormatException out of execute.
		float confidence = 100.f;
		Intent intent;
		
		if (null != confStr && confStr.length() > 0)
		{
			confidence = Float.parseFloat(confStr);
		}

		intent = new Intent(s_Context, ContactSelectActivity.class);
		intent.putExtra("com.belviren.client.action", "call");

		// Matching is case-insensitive, so "Work" maps to TYPE_WORK; an unknown type and a missing
		// type both send {-1}, which is none of the Phone constants used here.
		if (null != phoneType)
		{
			if (phoneType.equalsIgnoreCase("work"))
			{
				intent.putExtra("com.belviren.client.phoneTypes",
					new int[]{Phone.TYPE_WORK});
			}
			else if (phoneType.equalsIgnoreCase("mobile"))
			{
				intent.putExtra("com.belviren.client.phoneTypes",
					new int[]{Phone.TYPE_MOBILE});
			}
			else if (phoneType.equalsIgnoreCase("home"))
			{
				intent.putExtra("com.belviren.client.phoneTypes",
					new int[]{Phone.TYPE_HOME});
			}
			else
			{
				intent.putExtra("com.belviren.client.phoneTypes",
						new int[]{-1});
			}
		}
		else 
		{
			intent.putExtra("com.belviren.client.phoneTypes",
					new int[]{-1});
		}
		// The raw To value is sent as the query even when it is null or empty.
		intent.putExtra(SearchManager.QUERY, phoneNumber);
		intent.putExtra("com.belviren.client.autodialcountdown.enabled", true);
		intent.putExtra("com.belviren.client.autodialcountdown.msec", 4000);
		intent.putExtra("com.belviren.client.confidenceScore", confidence);
		
        // With no number only "call" is passed, so the spoken prompt never includes an empty
        // number.
        if (null != phoneNumber && phoneNumber.length() > 0)
        {
        	VVSDispatcher.addTTS("call");
        	VVSDispatcher.addTTS(phoneNumber);
        }
        else
        	VVSDispatcher.addTTS("call");
        
		return(intent);
	}

}
