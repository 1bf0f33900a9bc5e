/*
 * Decides on each initialize call whether location data comes from ActualLocationUtils or from the
 * faked presets, and exposes it through static getters that forward to one lazily created instance
 * of the chosen class. initialize must run before any getter, otherwise getInstance throws because
 * no implementation class is set.
 */
package com.belviren.client.location;

import android.content.Context;

import com.belviren.client.settings.Settings;

public abstract class LocationUtils {

	private static LocationUtils instance = null;
	private static Class ImplClass = null;

	public static void initialize(Context ctx) {
		/* based on setting, determine how we get the user location */
		boolean locationOverrideEnabled = Settings.getBoolean("location.override.enabled", false);
		if (locationOverrideEnabled) {
			// The class is set before updateFromSettings so that its getInstance call creates the
			// faked instance and the preset lands on it.
			LocationUtils.setLocationUtilsImpl(FakedLocationUtils.class);
			FakedLocationUtils.updateFromSettings(ctx);
		} else {
			LocationUtils.setLocationUtilsImpl(ActualLocationUtils.class);
		}
	}

	private static synchronized void setLocationUtilsImpl(Class implClass) {
		if (implClass == null) {
			throw new RuntimeException("LocationUtils clazz null");
		} else if (!LocationUtils.class.isAssignableFrom(implClass)) {
			throw new RuntimeException("LocationUtils invalid impl: " + implClass);
		}
		ImplClass = implClass;
		// Dropping the old instance makes the next getInstance build one of the newly chosen
		// class.
		instance = null;
	}

	protected abstract String _getCellTowerInfo();

	protected abstract String _getMCC();

	protected abstract double _getLastLat();

	protected abstract double _getLastLong();

	protected abstract String _getCarrierCountry(Context context);

	/**
	 * Synchronized together with setLocationUtilsImpl, so a class switch and lazy creation cannot
	 * interleave. newInstance needs a public no-argument constructor, and its checked exceptions
	 * are rethrown as RuntimeException.
	 */
	public static synchronized LocationUtils getInstance() {
		if (instance == null) {
			if (ImplClass == null) {
				throw new RuntimeException("LocationUtils implementation class is not set");
			}

			try {
				instance = (LocationUtils) ImplClass.newInstance();
			} catch (InstantiationException ex) {
				throw new RuntimeException("LocationUtils InstantiationException: " + ex);
			} catch (IllegalAccessException ex) {
				throw new RuntimeException("LocationUtils IllegalAccessException: " + ex);
			}
		}
		return instance;
	}

	public static String getCellTowerInfo() {
		return getInstance()._getCellTowerInfo();
	}

	public static String getMCC() {
		return getInstance()._getMCC();
	}

	public static double getLastLat() {
		return getInstance()._getLastLat();
	}

	public static double getLastLong() {
		return getInstance()._getLastLong();
	}

	public static String getCarrierCountry(Context context) {
		return getInstance()._getCarrierCountry(context);
	}
}
