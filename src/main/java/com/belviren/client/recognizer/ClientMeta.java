package com.belviren.client.recognizer;

import android.os.Build;

import com.belviren.client.deviceinfo.PhoneInfo;
import com.belviren.client.settings.Settings;

/**
 * The device facts sent with every service request.
 */
public class ClientMeta {
	
	private static ClientMeta instance = null;
	
	/**
	 * Built lazily on first call under the class lock.
	 */
	public static synchronized ClientMeta getInstance() {
		if (instance == null) {
			instance = new ClientMeta();
		}
		return instance;
	}

	String deviceID = null;    
	
	/**
	 * Cached after the first lookup that returns non-null. A null result is looked up again on the
	 * next call.
	 */
	public String getDeviceID() {
		if (deviceID == null) {
			deviceID = PhoneInfo.getInstance().getDeviceID();
		}
		return deviceID;
	}

	public String getDeviceMake() {
		return Build.MANUFACTURER;
	}

	/**
	 * The OS name is fixed, while the make is read from the device at runtime.
	 */
	public String getDeviceOSName() {
		return "Android";
	}
	
	public String getDeviceModel() {
		return Build.MODEL;
	}

	public String getDeviceOS() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * The recognition language setting, e.g. "en-US".
	 */
	public String getLanguage() {
		return Settings.getLanguage();
	}
}
