package com.belviren.client.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Asks the package manager what is installed and what can handle an intent.
 */
public class PackageUtil {

	private static final String GOOGLE_MAPS_PACKAGE = "com.google.android.apps.maps";

	/** True when an installed activity can be started with the intent. */
	public static boolean canHandleIntent(Context context, Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/**
	 * As above for an intent made of an action and, when given (null or "" means not given), a
	 * package, an activity class of that package and a MIME type.
	 */
	public static boolean canHandleIntent(Context context, String action, String packageName, String className, String type) {
		Intent intent = new Intent(action);
		if (!StringUtils.isNullOrWhiteSpace(packageName)) {
			if (!StringUtils.isNullOrWhiteSpace(className)) {
				intent.setClassName(packageName, className);
			} else {
				intent.setPackage(packageName);
			}
		}
		if (!StringUtils.isNullOrWhiteSpace(type)) {
			intent.setType(type);
		}
		return canHandleIntent(context, intent);
	}

	public static boolean isGoogleMapsInstalled(Context context) {
		return isAppInstalled(context, GOOGLE_MAPS_PACKAGE, 0);
	}

	/** True when the package is installed; flags are PackageManager.GET_* flags. */
	public static boolean isAppInstalled(Context context, String packageName, int flags) {
		try {
			context.getPackageManager().getPackageInfo(packageName, flags);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
