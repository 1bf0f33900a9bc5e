/*
 * Supplies device, OS and carrier details on Android, mostly from Build constants and from the
 * TelephonyManager reached through the application context that ApplicationAdaptor holds. Several
 * answers are fixed: phone number and its hash are empty, vendor country is null, vendor ID is 0,
 * simulator is false, touch is true. The device ID is fetched from telephony once and then cached.
 */
package com.belviren.client.android.core.deviceinfo;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.belviren.client.core.common.ApplicationAdaptor;
import com.belviren.client.core.deviceinfo.PhoneInfo;

public class AndroidPhoneInfo extends PhoneInfo {
	/**
	 * Cache for getDeviceID; it stays null until the first call, and it is queried again on every
	 * call for as long as telephony keeps returning null.
	 */
	String deviceId = null;
	Context getCtx() {
		return ((Application)ApplicationAdaptor.getInstance().getApplication()).getApplicationContext();
	}
    TelephonyManager getManager() {
    	return (TelephonyManager) getCtx().getSystemService(Context.TELEPHONY_SERVICE);
    }
    public String getModel(){
    	return myModel();
    }
    /**
     * Maps two specific Build.MODEL values to other names, for example "HTC Liberty" gives
     * "intruder"; any other model is returned unchanged.
     */
    public static String myModel() {
    	if (Build.MODEL.equals("HTC Paradise"))
    		return "ventura";
    	if (Build.MODEL.equals("HTC Liberty"))
    		return "intruder";
    	return Build.MODEL;
    }
	public String getCarrierCountry() {
		String country = null;
        if (country == null)
            country = "";
        return country.toUpperCase();
	}
	public String getCurrentCarrier() {
        return  getManager().getNetworkOperatorName();
	}
	public String getCurrentNetworkISO3CountryCode() {
		return getCarrierCountry();
	}
	public String getDeviceID() {
		if (deviceId == null)
			deviceId = getManager().getDeviceId();
		return deviceId;
	}
	public String getOSVersion() {
		return Build.VERSION.RELEASE;
	}
	public String getPhoneNumber() {
		return "";
	}
	public String getPhoneNumberHash() {
		return "";
	}
	public String getShortOSVersion() {
		return Build.VERSION.RELEASE;
	}
	public String getVendorCarrier() {
		return Build.BRAND;
	}
	public String getVendorCountry() {
		return null;
	}
	public int getVendorID() {
		return 0;
	}
	public String getVendorName() {
		return Build.MANUFACTURER;
	}
	public boolean isSimulator() {
		return false;
	}
	public boolean isTouchDevice() {
		return true;
	}

}
