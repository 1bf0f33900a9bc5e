/*
 * Returns an Intent for the radio player whose action string comes from resources, if some
 * installed package can handle it. Otherwise it speaks a not-supported message, shows it as a
 * toast and returns null.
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

public class PlayRadioHandler extends BaseVVSActionHandler {

	@Override
	public Intent execute(Action action, VVSDispatcher dispatcher) {
		Intent playRadioIntent = null;
		Context context = dispatcher.getContext();
		// The action string is looked up from resources and checked with empty strings for the
		// other three arguments. The same string is then used to build the Intent.
		if (PackageUtil.canHandleIntent(context, context.getResources().getString(R.string.samsung_radio_player), "", "","")) {
			playRadioIntent = new Intent(context.getResources().getString(R.string.samsung_radio_player));
			// The returned Intent always carries the integer extra "state" with the value 1.
			playRadioIntent.putExtra("state", 1);
		} else{
			dispatcher.addTTS(context.getResources().getString(R.string.radio_player_not_supported));
			ActivityUtil.showToast(context.getResources().getString(R.string.radio_player_not_supported), dispatcher.getContext());
		}
		
		return playRadioIntent;
	}
}
