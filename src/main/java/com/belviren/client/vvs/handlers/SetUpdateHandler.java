/*
 * Saves a non-empty Update value from the action through UpdateManager, using the dispatcher's
 * Context. It always returns null, so nothing is launched.
 */
package com.belviren.client.vvs.handlers;

import android.content.Intent;

import com.belviren.client.update.UpdateManager;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vvs.BaseVVSActionHandler;
import com.belviren.client.vvs.VVSDispatcher;

public class SetUpdateHandler extends BaseVVSActionHandler {
	@Override
	public Intent execute(Action action, VVSDispatcher dispatcher) {
		String updateResponse = action.getStringParamValue("Update");
		// Null or empty update text is skipped, so nothing is saved.
		if (updateResponse != null && updateResponse.length() > 0) {
			UpdateManager.saveNewUpdateXML(updateResponse, dispatcher.getContext()); 
		}
		return null;
	}
}
