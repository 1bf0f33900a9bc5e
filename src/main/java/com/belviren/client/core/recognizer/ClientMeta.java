/*
 * Supplies the device and client details (carrier, device ID, model, OS version, vendor, language,
 * location) that Recognizer hands to srManager.init. One shared instance is built lazily by
 * getInstance. If setClientMetaClass runs first, newInstance builds that subclass reflectively
 * instead of the base class, so overridden getters take effect everywhere. Device ID and model are
 * cached per instance after the first lookup, while carrier, OS version, vendor and location are
 * queried from PhoneInfo or LocationUtils on every call.
 */
package com.belviren.client.core.recognizer;

import com.belviren.client.core.deviceinfo.PhoneInfo;
import com.belviren.client.core.location.LocationUtils;

public class ClientMeta {
	/**
	 * Can be set only once. It affects the shared instance only if set before the first
	 * getInstance call, since that instance is created just once.
	 */
	private static volatile Class ClientMetaClass = null;
	
	private static volatile ClientMeta instance = null;
	
	/**
	 * Accepts only ClientMeta or a subclass of it; a null class, an unrelated class or a second
	 * call each throws a RuntimeException.
	 */
	public static void setClientMetaClass(Class contextClass) {
		if (ClientMetaClass != null) {
			throw new RuntimeException("ClientMetaClass has already been set.");
		}
		if (contextClass == null) {
			throw new RuntimeException("contextClass must be non-null.");
		}
		if (ClientMeta.class.isAssignableFrom(contextClass)) {
			ClientMetaClass = contextClass;
		} else {
			throw new RuntimeException("Assignment of contextClass failed. " +
					"contextClass must be to be subclass of ClientMeta.");
		}
	}
	
	/**
	 * Builds a fresh object on each call, unlike getInstance. The reflective path needs an
	 * accessible no-argument constructor; otherwise the checked exception is printed and rethrown
	 * as a RuntimeException.
	 */
	public static ClientMeta newInstance() {
		ClientMeta meta;
		if (ClientMetaClass != null) {
			try {
				meta = (ClientMeta) ClientMetaClass.newInstance();
			} catch (InstantiationException ex) {
				ex.printStackTrace();
				throw new RuntimeException("InstantiationException creating new instance: Class must contain empty " +
						"constructor to avoid this exception. " + ClientMetaClass + " " + ClientMetaClass.getName());
			} catch (IllegalAccessException ex) {
				ex.printStackTrace();
				throw new RuntimeException("IllegalAccessException creating new instance: " 
						+ ex.getMessage() + ClientMetaClass + " " + ClientMetaClass.getName());
			}
		} else {
			meta = new ClientMeta();
		}
		return meta;
	}
	/**
	 * Double-checked locking: the volatile field lets the unlocked check see a fully built
	 * instance, and the class lock makes newInstance run once even when threads race.
	 */
	public static ClientMeta getInstance() {
		if (instance == null) {
			synchronized(ClientMeta.class) {
				if (instance == null) {
					instance = newInstance();
				}
			}
		}
		return instance;
	}
	/**
	 * Filled lazily by the getters below; if PhoneInfo returns null, the lookup is repeated on the
	 * next call.
	 */
	String deviceID = null;    
	String deviceModel = null;
	String deviceOS = null;
	
	public String getCarrier() {
		return PhoneInfo.getInstance().getCurrentCarrier();
	}

	public String getCarrierCountry() {
		return PhoneInfo.getInstance().getCarrierCountry();
	}
	
	public String getDeviceID() {
		if (deviceID == null) {
			deviceID = PhoneInfo.getInstance().getDeviceID();
		}
		return deviceID;
	}

	public int getVendorID() {
		return PhoneInfo.getInstance().getVendorID();
	}

	public String getDeviceMake() {
		return "BlackBerry";
	}

	public String getDeviceOSName() {
		return "BlackBerry";
	}
	
	public String getDeviceModel() {
		if (deviceModel == null) {
			deviceModel = PhoneInfo.getInstance().getModel();
		}
		return deviceModel;
	}

	public String getDeviceOS() {
		return PhoneInfo.getInstance().getOSVersion();
	}

	public String getLanguage() {
		return "en-US";
	}

	public String getPhoneNumber() {
		return "";
	}

	/**
	 * Maps a null cell tower lookup to an empty string, so callers never receive null.
	 */
	public String getLocation() {
		String location = null;
		location = LocationUtils.getCellTowerInfo();
		if (location == null) return	"";
		else return location;
	}
	
	/**
	 * Calls every getter, so building the string triggers the same PhoneInfo and LocationUtils
	 * lookups and fills the cached fields.
	 */
	public String toString() {
		return "ClientMeta - " + 
				"Carrier: " + getCarrier() + " - " +
				"CarrierCountry: " + getCarrierCountry() + " - " +
				"DeviceID: " + getDeviceID() + " - " +
				"VendorID: " + getVendorID() + " - " +
				"DeviceMake: " + getDeviceMake() + " - " +
				"DeviceModel: " + getDeviceModel() + " - " +
				"DeviceOS: " + getDeviceOS() + " - " +
				"Language: " + getLanguage() + " - " +
				"PhoneNumber: " + getPhoneNumber() + " - " +
				"Location: " + getLocation();

	}

}
