/*
 * Builds an Intent for SocialUpdateActivity that carries the action's status text and network
 * type. It also queues a spoken confirmation.
 */
package com.belviren.client.vvs.handlers;

import android.content.Context;
import android.content.Intent;

import com.belviren.client.R;
import com.belviren.client.BelvirenApplication;
import com.belviren.client.social.SocialUpdateActivity;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vvs.BaseVVSActionHandler;
import com.belviren.client.vvs.VVSDispatcher;

public class SocialPageHandler extends BaseVVSActionHandler {

	@Override
	public Intent execute(Action action, VVSDispatcher dispatcher) {
		String type = action.getStringParamValue("Type");
		String status = action.getStringParamValue("Status");
		
		// The Intent is built on the application Context rather than the dispatcher's.
		Context context = BelvirenApplication.getInstance().getApplicationContext();
		Intent intent = new Intent(context, SocialUpdateActivity.class);
		// Status and Type are passed on exactly as given, including null.
		intent.putExtra("Text", status);
		intent.putExtra("NetworkType", type);

		// Unlike the Intent above, this step uses the dispatcher, so a null dispatcher makes it
		// throw NullPointerException.
		dispatcher.addTTS(BelvirenApplication.getInstance().getResources().getString(R.string.handlers_social_update));		
		
		return intent;
	}
}
