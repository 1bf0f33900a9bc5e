/*
 * Reports the device maker from Build.MANUFACTURER and the fixed OS name "Android" as client
 * metadata.
 */
package com.belviren.client.android.core.recognizer;

import android.os.Build;

import com.belviren.client.core.recognizer.ClientMeta;

public class AndroidClientMeta extends ClientMeta {
	public String getDeviceMake() {
		return Build.MANUFACTURER;
	}

	public String getDeviceOSName() {
		return "Android";
	}
	
}
