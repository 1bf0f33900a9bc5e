/*
 * Turns an address-book action into an intent that opens the contact viewer for the spoken name,
 * which is passed as an extra.
 */
package com.belviren.client.vvs.handlers;

import android.content.Intent;

import com.belviren.client.contacts.ui.ViewContactActivity;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vvs.BaseVVSActionHandler;
import com.belviren.client.vvs.VVSDispatcher;

public class AddressBookHandler extends BaseVVSActionHandler {
	@Override
	public android.content.Intent execute(Action action,VVSDispatcher dispatcher) {
		String actionStr = action.getStringParamValue("Action");
		String query =action.getStringParamValue("Query");
		Intent intent = null;
		// Only "open" is handled, with case ignored. Any other value, including null, leaves the
		// intent null, so nothing is launched.
		if ( "open".equalsIgnoreCase(actionStr) ){
			intent = new Intent(dispatcher.getContext(),ViewContactActivity.class);
			intent.putExtra("com.belviren.client.contacts.EXTRA_CONTACT_NAME", query);
		}
	
		return intent;
	}
}
