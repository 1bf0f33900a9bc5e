package com.belviren.client.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belviren.client.Microphone;
import com.belviren.client.R;
import com.belviren.client.recognizer.SRServerDetails;
import com.belviren.client.settings.Settings;
import com.belviren.client.settings.SettingsScreen;
import com.belviren.stubs.RecognitionServerStub;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The home screen's microphone: it listens, and a recognised "settings" or "go home" opens that screen. */
@RunWith(RobolectricTestRunner.class)
public class ListenFromHomeTest {
	private Application app;

	private RecognitionServerStub server;

	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Settings.setBoolean("tos_accepted", true);
		Settings.setBoolean("iux_complete", true);
		// the utterance ends half a second after the speech
		Settings.setFloat("behavior.auto_endpointing.timelimit.withspeech", 0.5f);
		server = RecognitionServerStub.start();
		SRServerDetails.setServerName(server.getHost());
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		Microphone.install();
		home = Robolectric.buildActivity(HomeActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
		SRServerDetails.setServerName(null);
	}

	@Test
	public void aRecognisedShowPageOpensSettingsOrHome() throws Exception {
		Intent settings = say("settings");
		assertEquals(SettingsScreen.class.getName(), settings.getComponent().getClassName());

		Intent again = say("go home");
		assertEquals(HomeActivity.class.getName(), again.getComponent().getClassName());
		assertTrue(again.getBooleanExtra(HomeActivity.EXTRA_SUPRESS_AUTO_LISTEN, false));
	}

	/** Taps the microphone, checks that the screen listens, speaks the words and returns what opened. */
	private Intent say(String words) throws Exception {
		server.setNextWords(words);
		home.findViewById(R.id.btn_speak_mic).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View overlay = home.findViewById(R.id.reco_overlay);
		assertTrue(overlay != null && overlay.isShown());
		assertEquals("Listening…", ((TextView) home.findViewById(R.id.label_status)).getText().toString());
		assertFalse(home.findViewById(R.id.btn_speak_mic).isEnabled());

		Microphone.speak();
		Intent opened = null;
		for (long end = System.currentTimeMillis() + 30000; opened == null && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
			opened = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull(opened);
		return opened;
	}
}
