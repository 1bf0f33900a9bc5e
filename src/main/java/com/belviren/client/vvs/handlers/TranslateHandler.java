/*
 * Handles a translate action of Type "External". It checks whether any app can handle the intent
 * action named in a string resource. If one can, it queues a spoken "opening" prompt and returns
 * an intent with only that action set. If none can, it speaks and toasts a not-supported message
 * and returns null. Any other Type also returns null.
 */
package com.belviren.client.vvs.handlers;

import android.content.Context;
import android.content.Intent;

import com.belviren.client.R;
import com.belviren.client.util.ActivityUtil;
import com.belviren.client.util.PackageUtil;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vvs.BaseVVSActionHandler;
import com.belviren.client.vvs.VVSDispatcher;

public class TranslateHandler extends BaseVVSActionHandler {

	@Override
	public Intent execute(Action action, VVSDispatcher dispatcher) {
		Intent returnIntent = null;
		Context context = dispatcher.getContext();
		if (action.getStringParamValue("Type").equals("External")) {
			if(PackageUtil.canHandleIntent(
					context, 
					context.getResources().getString(R.string.samsung_translate_app), 
						"", 
						"", 
						"")) {
				
				dispatcher.addTTS(context.getResources().getString(R.string.opening_translate_app));
				returnIntent = new Intent(context.getResources().getString(R.string.samsung_translate_app));
				
			} else {
				dispatcher.addTTS(context.getResources().getString(R.string.translate_app_not_supported));
				ActivityUtil.showToast(
					context.getResources().getString(R.string.translate_app_not_supported), 
					dispatcher.getContext());
			}
		}
		
		return returnIntent;
	}

}
