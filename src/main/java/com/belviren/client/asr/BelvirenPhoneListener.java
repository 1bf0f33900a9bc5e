/*
 * Aborts any running recognition through the shared RecognitionManager when the phone starts
 * ringing or a call goes off-hook; an idle call state and any other state do nothing.
 */
package com.belviren.client.asr;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class BelvirenPhoneListener extends PhoneStateListener 
{
	public BelvirenPhoneListener()
	{
		super();
	}
	
	public void onCallStateChanged(int state, String incomingNumber)
	{
		switch (state) 
		{
		case TelephonyManager.CALL_STATE_IDLE:
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			RecognitionManager.getInstance().abortRecognition();
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			RecognitionManager.getInstance().abortRecognition();
			break;
		default:
			break;
		}
	}
}
