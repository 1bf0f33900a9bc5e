package com.belviren.client.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belviren.client.R;
import com.belviren.client.phrasespotter.WakeupPhraseSpotter;
import com.belviren.client.social.SocialAccountActivity;
import com.belviren.client.util.WebSearchUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The user's settings screen: a choice made in its lists reaches the code that reads it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

	/** Taps the entry of the key in the screen's list. */
	private static void tap(SettingsScreen screen, String key) {
		ListView list = screen.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				list.performItemClick(null, i, adapter.getItemId(i));
				break;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the entry of the key and picks the item at index in its dialog. */
	private static void choose(SettingsScreen screen, String key, int index) {
		tap(screen, key);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		dialog.clickOnItem(index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theChosenSearchEngineMakesTheSearchUrl() {
		SettingsScreen screen = Robolectric.buildActivity(SettingsScreen.class).setup().get();
		assertTrue(WebSearchUtil.getWebSearchURL("pizza").contains("google.com"));
		choose(screen, "web_search_engine", 2);
		assertEquals("Bing", screen.findPreference("web_search_engine").getSummary().toString());
		assertEquals(WebSearchUtil.WEB_SEARCH_URL_BING_DEFAULT.replace("{query}", "pizza"),
				WebSearchUtil.getWebSearchURL("pizza"));
	}

	@Test
	public void anotherLanguageReopensTheScreenWithoutUsEnglishOnlyEntries() {
		SettingsScreen screen = Robolectric.buildActivity(SettingsScreen.class).setup().get();
		assertNotNull(screen.findPreference("social_settings"));
		choose(screen, "language", 2); // Deutsch
		assertEquals("de-DE", Settings.getLanguage());
		assertTrue(screen.isFinishing());
		Intent next = shadowOf(screen).getNextStartedActivity();
		SettingsScreen reopened = Robolectric.buildActivity(SettingsScreen.class, next).setup().get();
		assertNull(reopened.findPreference("social_settings"));
		assertNotNull(reopened.findPreference("safereader_settings"));
		assertEquals("Deutsch", reopened.findPreference("language").getSummary().toString());
	}

	@Test
	public void carModeOpensOnlyTheCarSettingsAndTheWakeUpWordTellsTheSpotter() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, SettingsScreen.class)
				.putExtra(SettingsScreen.EXTRA_SHOW_CHILD_SCREEN, "belviren_car_settings");
		SettingsScreen screen = Robolectric.buildActivity(SettingsScreen.class, intent).setup().get();
		assertEquals(app.getString(R.string.settings_incar_title), screen.getTitle().toString());
		assertNull(screen.findPreference("language"));
		assertEquals(app.getString(R.string.settings_configure_home_address),
				screen.findPreference("car_nav_home_address").getSummary().toString());
		tap(screen, "car_word_spotter_enabled"); // on by default: off
		assertFalse(Settings.getBoolean("car_word_spotter_enabled", true));
		tap(screen, "car_word_spotter_enabled"); // on again, with the wake-up tone
		assertTrue(Settings.getBoolean("car_word_spotter_enabled", false));
		int told = 0;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (WakeupPhraseSpotter.CONFIG_CHANGED.equals(sent.getAction())) {
				told++;
			}
		}
		assertEquals(2, told);
	}

	@Test
	public void theSocialAccountsShowTheirLoginAndOpenTheAccountScreen() {
		Application app = RuntimeEnvironment.getApplication();
		Settings.setBoolean("twitter_account", true);
		Settings.setString("twitter_account_name", "anna");
		Intent intent = new Intent(app, SettingsScreen.class)
				.putExtra(SettingsScreen.EXTRA_SHOW_CHILD_SCREEN, "social_settings");
		SettingsScreen screen = Robolectric.buildActivity(SettingsScreen.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Preference twitter = screen.findPreference("twitter_account");
		assertEquals(app.getString(R.string.settings_logged_in_as) + "anna", twitter.getTitle().toString());
		assertEquals(app.getString(R.string.settings_logout), twitter.getSummary().toString());
		Preference facebook = screen.findPreference("facebook_account");
		assertEquals(app.getString(R.string.settings_login_facebook), facebook.getTitle().toString());
		assertEquals(8, facebook.getIntent().getIntExtra(Intent.EXTRA_INTENT, 0));
		assertEquals(SocialAccountActivity.class.getName(), facebook.getIntent().getComponent().getClassName());
		assertNotNull(screen.findPreference("foursquare_account"));
	}

	@Test
	public void readEmailWithNoAccountIsSwitchedBackOffAndAnAccountIsAskedFor() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, SettingsScreen.class)
				.putExtra(SettingsScreen.EXTRA_SHOW_CHILD_SCREEN, "safereader_settings");
		SettingsScreen screen = Robolectric.buildActivity(SettingsScreen.class, intent).setup().get();
		tap(screen, "safereader_email_enabled");
		assertFalse(Settings.getBoolean("safereader_email_enabled", true));
		assertFalse(((CheckBoxPreference) screen.findPreference("safereader_email_enabled")).isChecked());
		assertEquals(app.getString(R.string.settings_need_email_account),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
