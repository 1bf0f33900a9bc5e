/*
 * Builds Android view intents that either start turn-by-turn navigation or show a place on a map.
 * Navigation is used only when PackageUtil reports the maps app as installed. Otherwise a delayed
 * toast asks the user to install it, and the code falls back to a geo: map intent. Every map
 * variant ends in the four-argument getMapIntent, which builds a geo:lat,lng?q=address URI; the
 * shorter forms default to 0,0 and an empty query.
 */
package com.belviren.client.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.belviren.client.R;

public class GeoUtil {

	public static Intent getNavigateIntent(Context context, String address) {
		Intent interactIntent;
		if (PackageUtil.isGoogleMapsInstalled(context)) {
			interactIntent = new Intent(Intent.ACTION_VIEW);
			// The address is URL-encoded so that spaces and punctuation stay inside the query part
			// of the navigation URI.
			String interactUrl = "google.navigation:q="
					+ UrlUtils.urlEncode(address);
			interactIntent.setData(Uri.parse(interactUrl));
		} else {
			showGoogleNavigationUpgradeToast(context);
			interactIntent = getMapIntent(context, address);
		}
		return interactIntent;
	}

	private static void showGoogleNavigationUpgradeToast(
			final Context context) {
		// The toast is posted to the main thread 500 ms later, so this may be called from any
		// thread and returns before the toast appears.
		ActivityUtil.scheduleOnMainThread(new Runnable() {
			public void run() {
				Toast t = Toast.makeText(
						context,
						context
								.getString(R.string.util_install_maps),
						Toast.LENGTH_LONG);
				t.show();
			}
		}, 500);
	}

	/**
	 * Opens the navigation destination screen, falling back to the map.
	 * 
	 * @param context
	 *            the context.
	 * @return an intent.
	 */
	public static Intent getNavigateIntent(Context context) {
		if (PackageUtil.isGoogleMapsInstalled(context)) {
			final Intent intent = ActivityUtil.getIntentForActivity(context,
					"com.google.android.apps.maps",
					"com.google.android.maps.driveabout.app.DestinationActivity",
					true);
			// A null lookup result falls through to the toast and the plain map intent, the same
			// as when the app is not installed.
			if (intent != null) {
				return intent;
			}
		}
		showGoogleNavigationUpgradeToast(context);
		return getMapIntent(context);
	}
	

	
	/**
	 * Shows the address at the given coordinates on the map.
	 * 
	 * @param address
	 *            the query to show.
	 * @return an intent.
	 */
	public static Intent getMapIntent(Context context, String address, String latitude,
			String longitude) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		// For example, latitude "0", longitude "0" and an address give geo:0,0?q= followed by the
		// encoded address.
		StringBuilder sb = new StringBuilder(50);
		sb.append("geo:");
		sb.append(latitude);
		sb.append(",");
		sb.append(longitude);
		sb.append("?q=");
		sb.append(UrlUtils.urlEncode(address));
		String placeUrl = sb.toString();
		intent.setData(Uri.parse(placeUrl));
		return intent;
	}

	public static Intent getMapIntent(Context context, String address) {
		// With coordinates 0,0, only the query text picks the place.
		return getMapIntent(context, address, "0", "0");
	}

	public static Intent getMapIntent(Context context) {
		return getMapIntent(context, "");
	}
}
