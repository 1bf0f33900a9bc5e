package com.belviren.client.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.belviren.client.contacts.ContactMatcher;
import com.belviren.client.contacts.FakeContactsProvider;
import com.belviren.client.recognizer.Recognizer;
import com.belviren.client.recognizer.SRContext;
import com.belviren.client.recognizer.SRServerDetails;
import com.belviren.client.recognizer.results.SRRecognitionResponse;
import com.belviren.client.settings.Settings;
import com.belviren.client.superdialer.AutoDialActivity;
import com.belviren.client.vvs.VVSDispatcher;
import com.belviren.stubs.RecognitionServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 2, speak a request: VLRecognizer driven as VLActivity drives it, the microphone fed with
 * PCM, against the recognition server stand-in; the answer's actions reach VVSDispatcher's
 * handler for them. Runs once BelvirenApplication (the manifest's application), the audio classes
 * and VVSDispatcher's handlers are in the build.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakARequestTest {

	private RecognitionServerStub server;

	@Before
	public void setUp() throws Exception {
		Settings.setBoolean("settings.audio.tones", false);
		server = RecognitionServerStub.start();
		SRServerDetails.setServerName(server.getHost());
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			long n;

			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++, n++) {
					data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 220 * n / 16000.0));
				}
				return size;
			}
		});
	}

	@After
	public void tearDown() {
		server.stop();
		SRServerDetails.setServerName(null);
	}

	@Test
	public void spokenRequestReachesTheDispatcher() throws Exception {
		server.setNextWords("call Dana mobile");
		SRRecognitionResponse response = null;
		for (Object event : speak()) {
			if (event instanceof SRRecognitionResponse) {
				response = (SRRecognitionResponse) event;
			}
		}
		assertNotNull(response);
		assertEquals("call Dana mobile", response.getResults().getUttResults().getString());
		Application app = RuntimeEnvironment.getApplication();
		new ContactMatcher(null, app, null); // takes any matches an earlier test left for its screen
		FakeContactsProvider.install();
		FakeContactsProvider.addContact(1, "Dana", "Scully", Phone.TYPE_MOBILE, "617-555-0101");
		new VVSDispatcher(app, null).resultHandler(response);
		Intent started = null;
		for (int i = 0; i < 250 && started == null; i++, Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			started = shadowOf(app).getNextStartedActivity();
		}
		// the SuperDialContact handler took it: Dana's mobile is dialled
		assertEquals(AutoDialActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Dana", started.getStringExtra("query"));
	}

	@Test
	public void serverErrorAndTimeoutAsTheRecognizerReportsThem() throws Exception {
		server.failNext(500);
		assertEquals(true, speak().contains("error 2")); // network error
		Recognizer.setMinTimeout(1500);
		server.delayNext(6000);
		server.setNextWords("call Dana");
		assertEquals(true, speak().contains("error 1")); // timeout
		Recognizer.setMinTimeout(30000);
	}

	@Test
	public void theRecognitionEndsSoonAfterTheStop() throws Exception {
		// the recorder keeps up with the microphone, so at the stop only the last moment's audio
		// is left to encode and send
		server.setNextWords("call Dana");
		assertEquals(true, speak(3000).contains("stopped"));
		assertTrue("stopped " + (stoppedAt - stopAt) + " ms after the stop", stoppedAt - stopAt < 1000);
	}

	/** When speak() asked the recognizer to stop, and when it reported that it stopped. */
	private long stopAt, stoppedAt;

	/** Listens as VLActivity.startListening does, speaks for a second and stops. */
	private List<Object> speak() throws Exception {
		return speak(1000);
	}

	/** Listens as VLActivity.startListening does, speaks for the given time and stops. */
	private List<Object> speak(long speakMs) throws Exception {
		final List<Object> events = new ArrayList<Object>();
		Context context = RuntimeEnvironment.getApplication();
		final VLRecognizer recognizer = new VLRecognizer();
		SRContext srContext = SRContext.newInstance();
		srContext.setFieldContext("Belviren");
		srContext.setFieldID("vp_main");
		srContext.setCursorPos(0);
		srContext.setCurText("");
		srContext.setCustom6("unknown");
		recognizer.startListening(srContext, context, new VLRecognizerListener() {
			public void onBeginningOfSpeech() { }
			public void onRmsChanged(float rmsdB) { }
			public void onEndOfSpeech() { }
			public void onError(int error) { events.add("error " + error); }
			public void onReadyForSpeech() { events.add("ready"); }
			public void onResults(SRRecognitionResponse response) {
				if (recognizer.isRunning()) {
					events.add(response);
				}
			}
			public void onRecognitionCanceled() { }
			public void onRecognitionStopped() { stoppedAt = System.currentTimeMillis(); events.add("stopped"); }
			public void onStatusMessage(String message) { }
		});
		long start = System.currentTimeMillis();
		long readyAt = 0;
		while (!events.contains("stopped") && System.currentTimeMillis() - start < 30000) {
			shadowOf(Looper.getMainLooper()).idle();
			if (readyAt == 0 && events.contains("ready")) {
				readyAt = System.currentTimeMillis();
			} else if (readyAt > 0 && System.currentTimeMillis() - readyAt > speakMs) {
				if (stopAt == 0) {
					stopAt = System.currentTimeMillis();
				}
				recognizer.stopListening();
			}
			Thread.sleep(20);
		}
		return events;
	}
}
