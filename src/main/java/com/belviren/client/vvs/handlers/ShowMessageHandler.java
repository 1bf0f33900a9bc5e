package com.belviren.client.vvs.handlers;

import android.content.Intent;

import com.belviren.client.BelvirenApplication;
import com.belviren.client.asr.MessageType;
import com.belviren.client.ui.YesNoDialogActivity;
import com.belviren.client.userlogging.UserLoggingEngine;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vvs.BaseVVSActionHandler;
import com.belviren.client.vvs.VVSDispatcher;

/**
 * Handles show message command. This displays a yes/no dialog to the
 * user, or logs server errors.
 */
public class ShowMessageHandler extends BaseVVSActionHandler {

	@Override
	public Intent execute(Action action, VVSDispatcher dispatcher) {
		String type = action.getStringParamValue("Type");
		String message = action.getStringParamValue("Message");
		Intent i = null;
		
		// Comparing from the literal lets a null Type fall through to the else branch without
		// failing here.
		if ("yesnodialog".equalsIgnoreCase(type)) {
			i = new Intent(dispatcher != null ? dispatcher.getContext() : BelvirenApplication.getInstance(),
					YesNoDialogActivity.class);
			
			i.putExtra("Type", type);
			i.putExtra("Message", message);
			i.putExtra("Title", action.getStringParamValue("Title"));
			i.putExtra("YesButtonLabel", action.getStringParamValue("YesButtonLabel"));
			i.putExtra("YesButtonAction", action.getStringParamValue("YesButtonAction"));
			i.putExtra("NoButtonLabel", action.getStringParamValue("NoButtonLabel"));
			i.putExtra("NoButtonAction", action.getStringParamValue("NoButtonAction"));
			i.putExtra("com.belviren.client.extras.LOCAL_ACTIVITY", true);
		} else {
			// Any type other than exactly "error", case included, is treated as a warning, and
			// warnings are not logged.
			MessageType msgType = ("error".equals(type) ? MessageType.ERROR : MessageType.WARNING);

			if (message != null && message.length() > 0) {
				// Only errors with a non-empty message are logged, under the code SVR2 with the
				// detail appended, as in "Timeout: retry later".
				if (msgType == MessageType.ERROR) {
					String detail = action.getStringParamValue("Detail");
					UserLoggingEngine.getInstance().errorDisplayed("SVR2", message + ": " + detail);
				}
			}
		}
		
		return i;
	}
	
	/**
     * Executes without a dispatcher.
     */
	public Intent execute(Action action) {
		// Passes a null dispatcher: the dialog's intent is then made with the application context.
		// This handler never queues speech in either branch.
		return execute(action, null);
	}
}
