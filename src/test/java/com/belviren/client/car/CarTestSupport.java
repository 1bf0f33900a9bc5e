package com.belviren.client.car;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.belviren.client.contacts.ContactMatcher;
import com.belviren.client.car.iux.CarIUXManager;
import com.belviren.client.contacts.ContactMatcher;
import com.belviren.client.contacts.FakeContactsProvider;
import com.belviren.client.recognizer.SRServerDetails;
import com.belviren.client.recognizer.results.SRRecognitionResponse;
import com.belviren.client.recognizer.results.SRResponseParser;
import com.belviren.client.settings.Settings;
import com.belviren.client.util.FakeSmsProvider;
import com.belviren.stubs.RecognitionServerStub;
import com.belviren.stubs.TTSServerStub;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * What the car screen tests share: the car intro done, a battery on its charger, the TTS and
 * recognition stand-ins, a contact (Dana Scully, mobile) and the SMS store; the car screen is
 * started and ended, answers are given as the recognition server words them.
 */
public abstract class CarTestSupport {
	Application app;
	TTSServerStub tts;
	RecognitionServerStub recognition;
	ActivityController<CarActivity> controller;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		new ContactMatcher(null, app, null); // takes the matches an earlier test left for its screen
		CarIUXManager.setCarIUXIntroRequired(false);
		CarIUXManager.setCarIUXTTSCachingRequired(false);
		CarIUXManager.setCarIUXWordSpotRequired(false);
		// No wake-up word, so no microphone, unless a test turns it on.
		Settings.setBoolean("car_word_spotter_enabled", false);
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", 1));
		// Every spoken prompt lasts 200 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		tts = TTSServerStub.start();
		SRServerDetails.setTTSServerName(tts.getHost());
		recognition = RecognitionServerStub.start();
		SRServerDetails.setServerName(recognition.getHost());
		new ContactMatcher(null, app, null); // takes the matches an earlier test left for its screen
		FakeContactsProvider.install();
		FakeContactsProvider.addContact(1, "Dana", "Scully", Phone.TYPE_MOBILE, "617-555-0101");
		Robolectric.setupContentProvider(FakeSmsProvider.class, "sms");
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		tts.stop();
		recognition.stop();
		SRServerDetails.setServerName(null);
		SRServerDetails.setTTSServerName(null);
	}

	CarActivity startCar(Intent intent) {
		controller = Robolectric.buildActivity(CarActivity.class, intent).setup();
		return controller.get();
	}

	static SRRecognitionResponse answer(String parseType, String words, String action, String... params) {
		StringBuilder xml = new StringBuilder("<VLServiceResponse GUttId=\"t\"><RecognitionResults ParseType=\"")
				.append(parseType).append("\" Confidence=\"90\">");
		for (String word : words.split(" ")) {
			xml.append("<Word><Choice>").append(word).append("</Choice></Word>");
		}
		xml.append("</RecognitionResults><ActionList><Action Name=\"").append(action).append("\">");
		for (int i = 0; i < params.length; i += 2) {
			xml.append("<Param Name=\"").append(params[i]).append("\">").append(params[i + 1]).append("</Param>");
		}
		return new SRResponseParser().parseResponseXml(xml.append("</Action></ActionList></VLServiceResponse>").toString());
	}

	/** Runs the main thread (and waits for the stand-in servers) until the condition holds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		assertTrue(condition.call());
	}

	static boolean showing(Activity activity, int id) {
		return ((CarScrollableItem) activity.findViewById(id)).isShown();
	}
}
