// Stand-in for the Rentavik ad SDK's storage watcher (com.rentavik.lib.service
// .SdCardWatchingService), which cannot be had. It watches nothing.
package com.rentavik.lib.service;

import android.content.Context;

public final class SdCardWatchingService {

	public static void startWatching(Context context) {
	}
}
