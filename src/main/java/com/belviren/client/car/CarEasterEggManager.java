package com.belviren.client.car;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belviren.client.R;

/**
 * The in-car easter egg ("who is my speaker", or a message starting with the trigger text): opens
 * the page behind car_easter_egg_uri.
 */
public class CarEasterEggManager {

	public static void doEasterEgg(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.car_easter_egg_uri)));
		// Callers pass views' and dispatchers' contexts, which need not be activities.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Nothing can show it; the egg is skipped.
		}
	}
}
