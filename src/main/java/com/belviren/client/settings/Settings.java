package com.belviren.client.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

/**
 * The application's settings: a static store over its default SharedPreferences, which the
 * preference screens write too. init(Context) must run first (BelvirenApplication.onCreate).
 */
public class Settings {
	private static final String LANGUAGE = "language";
	private static final String DEFAULT_LANGUAGE = "en-US";
	private static final String SAFEREADER_ENABLED = "safereader_enabled";
	private static final String EMAIL_ACCOUNTS_CHANGED = "safereader_email_accounts_changed";

	/** Lowercased contact name words mapped to their casing in the address book. */
	public static Map<String, String> contactCasing = new Hashtable<String, String>();

	private static Context s_context;
	private static SharedPreferences s_prefs;

	public static void init(Context app) {
		s_context = app.getApplicationContext() != null ? app.getApplicationContext() : app;
		s_prefs = PreferenceManager.getDefaultSharedPreferences(s_context);
	}

	private static SharedPreferences prefs() {
		return s_prefs;
	}

	private static void put(String key, Object value) {
		SharedPreferences.Editor editor = prefs().edit();
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			editor.putString(key, value.toString());
		}
		editor.commit();
	}

	/**
	 * The stored value, or null when the key is unset. Preference screens store numbers they edit
	 * as text, so the typed getters below accept either form.
	 */
	private static Object get(String key) {
		return prefs().getAll().get(key);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		Object value = get(key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		return value instanceof String ? Boolean.parseBoolean((String) value) : defValue;
	}

	public static void setBoolean(String key, boolean value) {
		put(key, value);
	}

	public static String getString(String key, String defValue) {
		Object value = get(key);
		return value == null ? defValue : value.toString();
	}

	/** A null value clears the key. */
	public static void setString(String key, String value) {
		put(key, value);
	}

	public static String getEnum(String key, String defValue) {
		return getString(key, defValue);
	}

	public static int getInt(String key, int defValue) {
		Object value = get(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return value == null ? defValue : Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	public static void setInt(String key, int value) {
		put(key, value);
	}

	public static long getLong(String key, long defValue) {
		Object value = get(key);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		try {
			return value == null ? defValue : Long.parseLong(value.toString().trim());
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	public static void setLong(String key, long value) {
		put(key, value);
	}

	public static float getFloat(String key, float defValue) {
		Object value = get(key);
		if (value instanceof Number) {
			return ((Number) value).floatValue();
		}
		try {
			return value == null ? defValue : Float.parseFloat(value.toString().trim());
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	public static void setFloat(String key, float value) {
		put(key, value);
	}

	/** The recognition language, such as "en-US" or "zh-CN". */
	public static String getLanguage() {
		return getString(LANGUAGE, DEFAULT_LANGUAGE);
	}

	public static void setLanguage(String language) {
		setString(LANGUAGE, language);
		updateCurrentLocale(s_context.getResources());
	}

	/** The locale of the recognition language: "zh-CN" gives language zh, country CN. */
	private static Locale getLocale() {
		String[] parts = getLanguage().split("-");
		return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
	}

	/** Shows the resources in the recognition language's locale. */
	public static void updateCurrentLocale(Resources resources) {
		Locale locale = getLocale();
		Configuration config = resources.getConfiguration();
		if (!locale.equals(config.locale)) {
			Configuration updated = new Configuration(config);
			updated.locale = locale;
			resources.updateConfiguration(updated, resources.getDisplayMetrics());
		}
	}

	/** The web search engine picked in Settings: "google", "yahoo" or "bing". */
	public static String getBrowser() {
		return getString("web_search_engine", "google");
	}

	public static boolean isSafeReaderEnabled() {
		return getBoolean(SAFEREADER_ENABLED, false);
	}

	public static void setSafeReaderEnabled(boolean enabled) {
		setBoolean(SAFEREADER_ENABLED, enabled);
	}

	/** Tells SharedPreferences listeners (the email alert source) that the accounts changed. */
	public static void notifySafeReaderEmailAccountsChanged() {
		setLong(EMAIL_ACCOUNTS_CHANGED, getLong(EMAIL_ACCOUNTS_CHANGED, 0) + 1);
	}

	private static File imageFile(String key) {
		return new File(s_context.getFilesDir(), "settings_" + key + ".png");
	}

	/** Stores the image under the key; null clears it. */
	public static void setImage(String key, Bitmap image) {
		File file = imageFile(key);
		if (image == null) {
			file.delete();
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				image.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			file.delete();
		}
	}

	public static Bitmap getImage(String key) {
		File file = imageFile(key);
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	/** Clears every setting and stored image, as on a first run. */
	public static void resetAllSettings(Context context) {
		prefs().edit().clear().commit();
		File[] files = s_context.getFilesDir().listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().startsWith("settings_")) {
					file.delete();
				}
			}
		}
	}
}
