/*
 * Keeps every registered Setting in one key-to-object table, and the last loaded or saved value of
 * each key in a second table. registerSetting seeds a new setting from a value already held for
 * its key, or marks it dirty when there is none. syncDirtySettings copies dirty values back into
 * the value table and clears their dirty flags. Subclasses supply load and save. The static
 * accessors reach the shared instance from SharedInstanceManager and cast the found setting to the
 * expected type; every static setter and reset calls save at once.
 */
package com.belviren.client.core.settings;

import com.belviren.client.core.common.SharedInstanceManager;
import com.belviren.client.core.http.URL;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class SettingsRepository
{
	/***
	 * -----------------------------------------------------------------
	 * STATIC ACCESS METHODS
	 * -----------------------------------------------------------------
	 */
	public static synchronized SettingsRepository getInstanceShared()
	{
		return SharedInstanceManager.getInstance().settingsSharedInstance_get();
	}
	/***
	 * -----------------------------------------------------------------
	 * CLASS METHODS
	 * -----------------------------------------------------------------
	 */
	// Key -> Setting
	protected Hashtable	settingObjects	= null;
	// Key -> Value
	protected Hashtable	settingValues	= null;

	public synchronized void addSettingChangeListener(String settingKey,
			SettingChangeListener listener)
	{
		// Throws NullPointerException when no setting is registered under the key, because
		// getSetting then returns null.
		Setting s = getSetting(settingKey);
		s.addChangeListener(listener);
	}


	public synchronized void removeSettingChangeListener(String settingKey,
			SettingChangeListener listener)
	{
		Setting s = getSetting(settingKey);
		s.removeChangeListener(listener);
	}

	public synchronized void registerSetting(Setting newSetting)
	{
		getSetting(newSetting.key);
		// The saved value decides the starting state. With none, the setting is marked dirty so
		// the next syncDirtySettings stores it; otherwise the setting takes the saved value
		// through onSavedValue.
		Object savedValue = getSettingValue(newSetting.key);
		if (savedValue == null) newSetting.setDirty();
		else newSetting.onSavedValue(savedValue);
		// Set the value (if not saved before is default)
		settingValues.put(newSetting.key, newSetting.value);
		// Add setting object to paired hashtable of key -> object
		settingObjects.put(newSetting.key, newSetting);
	}

	/***
	 * @return true if any registered setting has unsaved changes
	 */
	public synchronized boolean isDirty()
	{
		// Stops at the first dirty setting; with no registered settings the result is false.
		for (Enumeration e = getAllKeys(); e.hasMoreElements();)
		{
			Setting s = getSetting((String) e.nextElement());
			if (s.isDirty()) return true;
		}
		return false;
	}

	public synchronized Enumeration getAllKeys()
	{
		return settingObjects.keys();
	}

	public synchronized void reset()
	{
		// All settings are reset first and save is called once afterwards, rather than once per
		// setting.
		for (Enumeration e = settingObjects.keys(); e.hasMoreElements();)
		{
			Setting s = getSetting((String) e.nextElement());
			s.reset();
		}
		save();
	}

	protected abstract void load();

	public abstract void save();

	/***
	 * Will save all dirty settings and set their values to new values (clear
	 * the dirty bit)
	 */
	protected synchronized void syncDirtySettings()
	{
		for (Enumeration e = this.getAllKeys(); e.hasMoreElements();)
		{
			Setting s = (Setting) settingObjects.get((String) e.nextElement());
			if (s.isDirty())
			{
				// For each dirty setting the order is: clear the flag, copy its value into
				// settingValues, then notify it through onSettingSaved. Clean settings are left
				// untouched.
				s.clearDirty();
				settingValues.put(s.key, s.value);
				s.onSettingSaved();
			}
		}
	}

	public synchronized Setting getSetting(String key)
	{
		// The key is lowercased before lookup, so "Volume" and "volume" reach the same entry. A
		// missing key gives null and a null key throws NullPointerException.
		return (Setting) settingObjects.get(key.toLowerCase());
	}

	private synchronized Object getSettingValue(String key)
	{
		return settingValues.get(key.toLowerCase());
	}

	/**
	 * Each setting becomes <setting n="key">value</setting>, or a self-closed element when the
	 * value is null or empty. Keys are appended as they are; values are escaped for XML.
	 */
	public synchronized String serialize()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<settings>");
		for (Enumeration e = this.getAllKeys(); e.hasMoreElements();)
		{
			Setting s = getSetting((String) e.nextElement());
			sb.append("<setting n=\"").append(s.key);
			// Example: key volume with value 5 gives <setting n="volume">5</setting>. A value of
			// "" gives <setting n="volume"/>, so null and empty values serialize the same way.
			if (s.value != null && s.value.toString().length() > 0)
			{
				sb.append("\">").append(escapeXml(s.value.toString())).append(
						"</setting>");
			}
			else sb.append("\"/>");
		}
		sb.append("</settings>");
		return sb.toString();
	}

	private static String escapeXml(String text)
	{
		StringBuffer out = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			// Example: a<"b becomes a&lt;&quot;b&quot;. Characters other than these five are
			// copied unchanged.
			switch (c)
			{
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&apos;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	// PUBLIC INTERFACE
	public static void reset(String settingKey)
	{
		// Resets one setting and saves immediately; an unknown key throws NullPointerException
		// here.
		Setting s = SettingsRepository.getInstanceShared().getSetting(settingKey);
		s.reset();
		SettingsRepository.getInstanceShared().save();
	}
	
	public static boolean getBoolean(String booleanSettingKey)
	{
		// Prints the key and the found setting to standard output on every call, before reading
		// the value.
		System.out.println("Get boolean for " + booleanSettingKey);
		// If the setting under this key is of another type, the cast throws ClassCastException;
		// the same holds for every typed accessor below.
		BooleanSetting s = (BooleanSetting) getInstanceShared().getSetting(
				booleanSettingKey);
		System.out.println("got " + s);
		return s.getValue();
	}

	public static String getString(String stringSettingKey)
	{
		StringSetting s = (StringSetting) getInstanceShared().getSetting(
				stringSettingKey);
		return s.getValue();
	}

	public static String getURLString(String urlSettingKey)
	{
		URLSetting s = (URLSetting) getInstanceShared().getSetting(
				urlSettingKey);
		return s.getValue();
	}

	public static URL getURL(String urlSettingKey)
	{
		URLSetting s = (URLSetting) getInstanceShared().getSetting(
				urlSettingKey);
		// URLSetting.getURL rebuilds its cached URL when it no longer matches the string value,
		// and returns null when that value is empty.
		return s.getURL();
	}

	public static byte[] getData(String dataSettingKey)
	{
		DataSetting s = (DataSetting) getInstanceShared().getSetting(
				dataSettingKey);
		return s.getValue();
	}

	public static String getEnumValue(String enumSettingKey)
	{
		EnumSetting s = (EnumSetting) getInstanceShared().getSetting(
				enumSettingKey);
		return s.getValue();
	}

	public static String getEnumName(String enumSettingKey)
	{
		EnumSetting s = (EnumSetting) getInstanceShared().getSetting(
				enumSettingKey);
		return s.getNameForValue(s.getValue());
	}

	public static String getEnumValueForIndex(String enumSettingsKey, int index)
	{
		EnumSetting s = (EnumSetting) getInstanceShared().getSetting(
				enumSettingsKey);
		return s.getValueOfIndex(index);
	}

	public static String getEnumNameForValue(String enumSettingKey,
			String value)
	{
		EnumSetting s = (EnumSetting) getInstanceShared().getSetting(
				enumSettingKey);
		return s.getNameForValue(value);
	}

	public static int getIndexForEnum(String enumSettingKey)
	{
		EnumSetting s = (EnumSetting) getInstanceShared().getSetting(
				enumSettingKey);
		// Gives the position of the setting's current value among the enum's values.
		return s.getIndexOfValue(s.getValue());
	}

	public static int getIndexForEnumWithValue(String enumSettingKey,
			String value)
	{
		EnumSetting s = (EnumSetting) getInstanceShared().getSetting(
				enumSettingKey);
		return s.getIndexOfValue(value);
	}

	public static int getInt(String stringSettingKey)
	{
		IntSetting s = (IntSetting) getInstanceShared().getSetting(
				stringSettingKey);
		return s.getValue();
	}

	public static long getLong(String stringSettingKey)
	{
		LongSetting s = (LongSetting) getInstanceShared().getSetting(
				stringSettingKey);
		return s.getValue();
	}

	public static void setBoolean(String booleanSettingKey, boolean value)
	{
		BooleanSetting s = (BooleanSetting) getInstanceShared().getSetting(
				booleanSettingKey);
		// Each setter stores the value and calls save right away, so changing several settings
		// leads to several saves.
		s.setValue(value);
		getInstanceShared().save();
	}

	public static void setString(String stringSettingKey, String value)
	{
		StringSetting s = (StringSetting) getInstanceShared().getSetting(
				stringSettingKey);
		s.setValue(value);
		getInstanceShared().save();
	}

	public static void setEnumValue(String enumSettingKey, String value)
	{
		EnumSetting s = (EnumSetting) getInstanceShared().getSetting(
				enumSettingKey);
		s.setValue(value);
		getInstanceShared().save();
	}

	public static void setInt(String stringSettingKey, int value)
	{
		IntSetting s = (IntSetting) getInstanceShared().getSetting(
				stringSettingKey);
		s.setValue(value);
		getInstanceShared().save();
	}

	public static void setLong(String stringSettingKey, long value)
	{
		LongSetting s = (LongSetting) getInstanceShared().getSetting(
				stringSettingKey);
		s.setValue(value);
		getInstanceShared().save();
	}

	public static void setData(String dataSettingKey, byte[] data)
	{
		DataSetting s = (DataSetting) getInstanceShared().getSetting(
				dataSettingKey);
		s.setValue(data);
		getInstanceShared().save();
	}

	public static boolean enumEquals(String enumSettingKey,
			String enumValue)
	{
		// A null enumValue throws NullPointerException; a null stored value gives false.
		return enumValue.equals(getEnumValue(enumSettingKey));
	}

	public static boolean isSetToDefault(String settingKey)
	{
		Setting s = getInstanceShared().getSetting(settingKey);
		return s.isSetToDefault();
	}


	public static void resetSettingsWithKeys(String[] settingKeys)
	{
		// An unknown key throws NullPointerException before save is reached, after the earlier
		// keys in the array were already reset.
		for (int i = 0; i < settingKeys.length; i++)
		{
			Setting s = getInstanceShared().getSetting(settingKeys[i]);
			s.reset();
		}
		getInstanceShared().save();
	}

	public static void resetAllSettings()
	{
		// Same effect as calling reset() on the shared instance.
		for (Enumeration keys = getInstanceShared().getAllKeys(); keys.hasMoreElements();)
		{
			String key = (String) keys.nextElement();
			Setting s = getInstanceShared().getSetting(key);
			s.reset();
		}
		getInstanceShared().save();
	}

	public static void resetAllSettingsWithFilter(String[] keyFilters)
	{
		for (Enumeration keys = getInstanceShared().getAllKeys(); keys.hasMoreElements();)
		{
			String key = (String) keys.nextElement();
			// nomatch becomes true when the key contains any filter substring, and such keys are
			// skipped; only keys containing none of the filters are reset. Example: filters
			// {"net."} skip "net.proxy" and reset "ui.theme". A null or empty array resets every
			// key.
			if (keyFilters != null)
			{
				boolean nomatch = false;
				for (int i = 0; i < keyFilters.length; i++)
				{
					if (key.indexOf(keyFilters[i]) != -1)
					{
						nomatch = true;
						break;
					}
				}
				if (nomatch) continue;
			}
			Setting s = getInstanceShared().getSetting(key);
			s.reset();
		}
		getInstanceShared().save();
	}

	public static void resetSettingsInFilter(String[] keyFilters)
	{
		for (Enumeration keys = getInstanceShared().getAllKeys(); keys.hasMoreElements();)
		{
			String key = (String) keys.nextElement();
			if (keyFilters != null)
			{
				// Resets only keys that contain every filter substring. Example: filters {"net",
				// "proxy"} reset "net.proxy.host" but skip "net.timeout". A null array skips this
				// check and an empty one leaves match true, so both reset all keys.
				boolean match = true;
				for (int i = 0; i < keyFilters.length; i++)
				{
					if (key.indexOf(keyFilters[i]) == -1)
					{
						match = false;
						break;
					}
				}
				if (!match) continue;
			}
			Setting s = getInstanceShared().getSetting(key);
			s.reset();
		}
		getInstanceShared().save();
	}
}
