/*
 * Maps a show-page action to an Intent for a built-in screen, either the home screen or the
 * settings screen.
 */
package com.belviren.client.vvs.handlers;

import android.content.Intent;

import com.belviren.client.home.HomeActivity;
import com.belviren.client.settings.SettingsScreen;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vvs.BaseVVSActionHandler;
import com.belviren.client.vvs.VVSDispatcher;

/**
 * Executes the show-page command. Thus far only built-in pages are implemented.
 */
public class ShowPageHandler extends BaseVVSActionHandler {

	@Override
	public Intent execute(Action action, VVSDispatcher dispatcher) {
		Intent intent = null;
		
		String pageId= action.getStringParamValue("PageId");
		String type= action.getStringParamValue("Type");

		// Only Type "builtin" with PageId "home" or "options", matched case-insensitively,
		// produces an Intent. Every other combination returns null.
		if ("builtin".equalsIgnoreCase(type)) {
			if ("home".equalsIgnoreCase(pageId)) {
				intent = new Intent(dispatcher.getContext(), HomeActivity.class);
				// Tells HomeActivity not to start listening automatically when it opens from this
				// command.
				intent.putExtra("com.belviren.client.EXTRA_SUPRESS_AUTO_LISTEN", true);
			} else if ("options".equalsIgnoreCase(pageId)) {
				intent = new Intent(dispatcher.getContext(), SettingsScreen.class);
			}
		} else if ("config".equalsIgnoreCase(type)) {
			
		} else if ("resource".equalsIgnoreCase(type)) {
			
		}
		
		return intent;
	}
}
