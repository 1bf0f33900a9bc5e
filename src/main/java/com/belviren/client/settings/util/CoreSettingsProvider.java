package com.belviren.client.settings.util;

import com.belviren.client.settings.Settings;

/**
 * Settings that the recognition core asks for by name ("bluetooth.enabled",
 * "pref.internal.detailed_timings", ...). The application picks the implementation class
 * (settings.AndroidCoreSettingsProvider); this base answers from the stored settings.
 */
public class CoreSettingsProvider {
	private static Class<? extends CoreSettingsProvider> s_implClass = CoreSettingsProvider.class;
	private static CoreSettingsProvider s_instance;

	public static synchronized void setCoreSettingsProviderImpl(Class<? extends CoreSettingsProvider> implClass) {
		s_implClass = implClass;
		s_instance = null;
	}

	private static synchronized CoreSettingsProvider getInstance() {
		if (s_instance == null) {
			try {
				s_instance = s_implClass.newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("Cannot create " + s_implClass.getName(), e);
			}
		}
		return s_instance;
	}

	public static boolean getBoolean(String pref) {
		return getInstance().getBooleanSettingValue(pref);
	}

	/** A stored value, else on for "bluetooth.enabled" (a connected headset is used) and off otherwise. */
	public boolean getBooleanSettingValue(String pref) {
		return Settings.getBoolean(pref, "bluetooth.enabled".equals(pref));
	}

	public String getEnumSettingValue(String pref) {
		return Settings.getEnum(pref, null);
	}

	public float getFloatSettingValue(String pref, float defaultValue) {
		return Settings.getFloat(pref, defaultValue);
	}
}
