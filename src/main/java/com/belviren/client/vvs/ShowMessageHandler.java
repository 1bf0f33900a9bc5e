/*
 * Chooses an error or info type from the Type parameter and records displayed error messages
 * through user logging. It then hands the message and code to the recognition manager's message
 * dialog. It returns null, so the dispatcher starts no activity.
 */
package com.belviren.client.vvs;

import android.content.Intent;

import com.belviren.client.android.core.asr.AndroidRecognitionManager;
import com.belviren.client.core.asr.ui.RecognitionMessageDialog;
import com.belviren.client.userlogging.UserLoggingEngine;

/**
 * Shows the message carried by the action in the recognition message dialog.
 */
public class ShowMessageHandler extends VVSAction
{
	public Intent execute() {
		RecognitionMessageDialog msgDialog = AndroidRecognitionManager.getInstance().getMessageDialog();
		
		// 4 = error message, 3 = info message
		int type;
		String typeStr = m_Action.getStringParamValue("Type");
		// Only the exact lowercase "error" selects 4; null, "Error" or any other value gives 3.
		if ("error".equals(typeStr)) {
			type = 4;
		} else {
			type = 3;
		}
		String code = m_Action.getStringParamValue("Code");
		String msg = m_Action.getStringParamValue("Message");
		
		// Errors are logged only with a non-empty message. A missing Detail is joined as the text
		// "null", for example "Timeout: null".
		if (msg != null && msg.length() > 0 && type==4) {
			String detail = m_Action.getStringParamValue("Detail");			
			UserLoggingEngine.getInstance().errorDisplayed("SVR2", msg+": "+detail);
		}
		msgDialog.displayMessage(msg, code, type);

		return null;
	}
}
