/*
 * Opens the dialer screen in local-search mode with the search text and an optional location, and
 * queues spoken feedback announcing the search.
 */
package com.belviren.client.vvs.handlers;

import android.content.Intent;

import com.belviren.client.R;
import com.belviren.client.BelvirenApplication;
import com.belviren.client.superdialer.SuperDialActivity;
import com.belviren.client.util.StringUtils;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vvs.BaseVVSActionHandler;
import com.belviren.client.vvs.VVSDispatcher;

public class LocalSearchHandler extends BaseVVSActionHandler {
	@Override
	public Intent execute(Action action, VVSDispatcher dispatcher) {
	    String searchString = action.getStringParamValue("Search");
	    String location = action.getStringParamValue("Location");
		Intent intent = new Intent(dispatcher.getContext(), SuperDialActivity.class);
		intent.putExtra("query", searchString);
		intent.putExtra("com.belviren.client.mode", "com.belviren.client.mode.localsearch");
		// The location extra is added only when it has non-whitespace content, so a blank location
		// leaves the extra absent.
		if (!StringUtils.isNullOrWhiteSpace(location)) {
			intent.putExtra("com.belviren.client.location", location);
		}
		// The fixed local-search phrase is always queued, and the search text follows it only when
		// it is non-empty.
		dispatcher.addTTS(BelvirenApplication.getInstance().getResources().getString(R.string.superdialer_local_search));
		if (searchString.length() > 0) {
			dispatcher.addTTS(searchString);
		}
		return intent;
	}
}
