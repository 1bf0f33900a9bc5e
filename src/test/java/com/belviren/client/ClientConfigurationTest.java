package com.belviren.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belviren.client.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClientConfigurationTest {

	@Test
	public void usEnglishFeaturesFollowTheLanguage() {
		Settings.init(RuntimeEnvironment.getApplication());
		assertTrue(ClientConfiguration.LOCAL_SEARCH.isSupported());
		assertTrue(ClientConfiguration.SOCIAL.isSupported());
		Settings.setLanguage("de-DE");
		assertFalse(ClientConfiguration.LOCAL_SEARCH.isSupported());
		assertFalse(ClientConfiguration.ANSWERS.isSupported());
		assertTrue(ClientConfiguration.SAFEREADER.isSupported());
		Settings.setLanguage("en-us");
		assertTrue(ClientConfiguration.FOURSQUARE.isSupported());
	}
}
