// Stand-in for the Rentavik ad SDK's video ad cache (com.rentavik.lib.component
// .networkcomponent.rentavik.VideoCache), which cannot be had. It caches nothing.
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;

final class VideoCache {

	private static final VideoCache INSTANCE = new VideoCache();

	static void initCache(Context context) {
	}

	static VideoCache getInstance() {
		return INSTANCE;
	}

	/** The cached file for the URL, or null when it is not cached. */
	String hasFileInCache(String url) {
		return null;
	}

	void cacheVideo(String url) {
	}
}
