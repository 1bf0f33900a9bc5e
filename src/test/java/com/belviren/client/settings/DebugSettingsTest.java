package com.belviren.client.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.belviren.client.R;
import com.belviren.client.lmtt.LMTTActivity;
import com.belviren.client.lmtt.LMTTService;
import com.belviren.client.location.LocationUtils;
import com.belviren.client.recognizer.SRServerDetails;
import com.belviren.client.uttscoop.CollectionSession;
import com.belviren.client.uttscoop.UttscoopListActivity;
import com.belviren.client.uttscoop.UttscoopStartActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The developer settings: host fields rebuild the server URLs; the tool entries open their screens. */
@RunWith(RobolectricTestRunner.class)
public class DebugSettingsTest {

	@After
	public void tearDown() {
		SRServerDetails.setServerName(null);
		SRServerDetails.setLocalSearchServerName(null);
	}

	@Test
	public void aHostChangeRebuildsItsUrlsAndAnEmptyOneRestoresTheDefault() {
		DebugSettings screen = Robolectric.buildActivity(DebugSettings.class).setup().get();
		EditTextPreference server = (EditTextPreference) screen.findPreference("SERVER_NAME");
		assertEquals(SRServerDetails.getServerName(), server.getSummary());

		server.setText("127.0.0.1:8123");
		assertEquals("http://127.0.0.1:8123/voicepad/hello", SRServerDetails.getHelloURL().url);
		assertEquals("127.0.0.1:8123", server.getSummary());

		EditTextPreference localSearch = (EditTextPreference) screen.findPreference("LOCALSEARCH_HOST_NAME");
		localSearch.setText("127.0.0.1:8124");
		assertEquals("http://127.0.0.1:8124/localsearch/localsearch", SRServerDetails.getLocalSearchURL().url);
		assertEquals("http://127.0.0.1:8124/localsearch/content", SRServerDetails.getAnswersURL().url);

		server.setText("");
		assertEquals(SRServerDetails.DEFAULT_ASR_SERVER_HOST, server.getSummary());
	}

	@Test
	public void theToolEntriesStartTheContactUploadAndPhraseCollection() {
		DebugSettings screen = Robolectric.buildActivity(DebugSettings.class).setup().get();
		LMTTActivity lmtt = Robolectric.buildActivity(LMTTActivity.class,
				screen.findPreference("SEND_LMTT").getIntent()).setup().get();
		Intent upload = shadowOf(lmtt).getNextStartedService();
		assertEquals(LMTTService.class.getName(), upload.getComponent().getClassName());
		assertEquals("com.belviren.client.lmtt.ACTION_UPDATE_ALL_FORCE_FULL_RESYNC", upload.getAction());

		UttscoopStartActivity start = Robolectric.buildActivity(UttscoopStartActivity.class,
				screen.findPreference("start_uttscoop").getIntent()).setup().get();
		((Spinner) start.findViewById(R.id.languageSpinner)).setSelection(7);
		((RadioButton) start.findViewById(R.id.radio_demo)).setChecked(true);
		((EditText) start.findViewById(R.id.sessionIDEditText)).setText("s1");
		start.findViewById(R.id.startButton).performClick();
		Intent list = shadowOf(start).getNextStartedActivity();
		assertEquals(UttscoopListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("en-US", CollectionSession.LANGUAGE_CODES[list.getIntExtra(UttscoopListActivity.EXTRA_LANGUAGE_INDEX, -1)]);
		assertTrue(list.getBooleanExtra(UttscoopListActivity.EXTRA_IS_DEMO, false));
		assertEquals("s1", list.getStringExtra(UttscoopListActivity.EXTRA_SESSION_ID));
	}

	@Test
	public void aLocationPresetPlacesTheOverriddenLocation() {
		DebugSettings screen = Robolectric.buildActivity(DebugSettings.class).setup().get();
		((CheckBoxPreference) screen.findPreference("location.override.enabled")).setChecked(true);
		ListPreference preset = (ListPreference) screen.findPreference("location.override.preset");
		preset.setValue("2");
		assertEquals("London, UK", preset.getSummary().toString());
		assertEquals(51.5074, LocationUtils.getLastLat(), 1e-6);
		assertEquals("234", LocationUtils.getMCC());
		((CheckBoxPreference) screen.findPreference("location.override.enabled")).setChecked(false);
	}
}
