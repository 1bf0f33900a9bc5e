package com.belviren.client.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belviren.client.bluetooth.BluetoothHeadset;
import com.belviren.client.settings.util.CoreSettingsProvider;
import com.belviren.client.superdialer.SuperDialExtras;
import com.belviren.client.ui.VLPreferenceActivity;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsTest {

	private SharedPreferences prefs;

	@Before
	public void setUp() {
		Settings.init(RuntimeEnvironment.getApplication());
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void callersSeeDefaultsUntilAValueIsStored() {
		assertEquals(1, SuperDialExtras.getAutoDialType()); // "confident" by default
		assertFalse(BluetoothHeadset.useHeadsetForRecord());
		BluetoothHeadset.updateHeadsetStateSetting(true);
		assertTrue(BluetoothHeadset.useHeadsetForRecord());
		// The auto-dial list preference stores its choice as text.
		prefs.edit().putString("auto_dial", "always").commit();
		assertEquals(2, SuperDialExtras.getAutoDialType());
	}

	@Test
	public void typedValuesRoundTripAndTextFromPreferenceScreensReadsTyped() {
		Settings.setInt("i", 7);
		Settings.setLong("l", 1L << 40);
		Settings.setFloat("f", 2.5f);
		Settings.setBoolean("b", true);
		assertEquals(7, Settings.getInt("i", 0));
		assertEquals("7", Settings.getString("i", null));
		assertEquals(1L << 40, Settings.getLong("l", 0));
		assertEquals(2.5f, Settings.getFloat("f", 0), 0);
		assertTrue(Settings.getBoolean("b", false));

		prefs.edit().putString("ti", " 42 ").putString("tf", "0.75").putString("tb", "true")
				.putString("bad", "many").commit();
		assertEquals(42, Settings.getInt("ti", 0));
		assertEquals(42L, Settings.getLong("ti", 0));
		assertEquals(0.75f, Settings.getFloat("tf", 0), 0);
		assertTrue(Settings.getBoolean("tb", false));
		assertEquals(5, Settings.getInt("bad", 5));
	}

	@Test
	public void nullClearsAKey() {
		Settings.setString("s", "v");
		assertEquals("v", Settings.getEnum("s", "d"));
		Settings.setString("s", null);
		assertEquals("d", Settings.getString("s", "d"));
		assertFalse(prefs.contains("s"));
	}

	@Test
	public void languageSetsTheScreensLocale() {
		assertEquals("en-US", Settings.getLanguage());
		Settings.setLanguage("zh-CN");
		assertEquals(new Locale("zh", "CN"),
				RuntimeEnvironment.getApplication().getResources().getConfiguration().locale);
		// A language stored by the settings screen reaches each screen as it is created.
		prefs.edit().putString("language", "fr").commit();
		VLPreferenceActivity screen = Robolectric.buildActivity(VLPreferenceActivity.class).create().get();
		assertEquals(new Locale("fr"), screen.getResources().getConfiguration().locale);
	}

	@Test
	public void coreProviderAnswersFromTheStore() {
		CoreSettingsProvider.setCoreSettingsProviderImpl(AndroidCoreSettingsProvider.class);
		assertTrue(CoreSettingsProvider.getBoolean("pref.location.awareness"));
		assertTrue(CoreSettingsProvider.getBoolean("bluetooth.enabled"));
		assertFalse(CoreSettingsProvider.getBoolean("pref.other"));
		Settings.setBoolean("location_enabled", false);
		Settings.setBoolean("pref.other", true);
		assertFalse(CoreSettingsProvider.getBoolean("pref.location.awareness"));
		assertTrue(CoreSettingsProvider.getBoolean("pref.other"));
	}
}
