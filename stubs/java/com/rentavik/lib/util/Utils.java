// Stand-in for the Rentavik ad SDK's helpers (com.rentavik.lib.util.Utils), which cannot be had.
package com.rentavik.lib.util;

import android.content.Context;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

public final class Utils {

	/** The display density. */
	public static float getScale(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static HttpClient getClient() {
		return HttpClients.createDefault();
	}
}
