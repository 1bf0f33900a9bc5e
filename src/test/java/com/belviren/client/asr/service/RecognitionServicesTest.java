package com.belviren.client.asr.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.AttributionSource;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.speech.IRecognitionListener;
import android.speech.IRecognitionService;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.belviren.client.Microphone;
import com.belviren.client.asr.RecognizeActivity;
import com.belviren.client.recognizer.SRServerDetails;
import com.belviren.client.settings.Settings;
import com.belviren.stubs.RecognitionServerStub;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Other applications recognise speech through Belviren: Android's SpeechRecognizer, the bound
 * service, and the recognizer screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GrantingPermissionChecker.class)
public class RecognitionServicesTest {

	private RecognitionServerStub server;

	@Before
	public void setUp() throws Exception {
		Settings.setBoolean("tos_accepted", true);
		server = RecognitionServerStub.start();
		SRServerDetails.setServerName(server.getHost());
		Settings.setFloat("behavior.auto_endpointing.timelimit.withspeech", 0.3f);
		Microphone.install();
		Microphone.speak();
	}

	@After
	public void tearDown() {
		Microphone.off();
		server.stop();
	}

	/** What SpeechRecognizer hands the service: the caller's listener, recording what it is told. */
	private static class CallingListener extends IRecognitionListener.Stub {
		final List<String> heard = new ArrayList<String>();
		volatile Bundle results;

		public void onReadyForSpeech(Bundle params) { heard.add("ready"); }
		public void onBeginningOfSpeech() { heard.add("speech"); }
		public void onRmsChanged(float rmsdB) {}
		public void onBufferReceived(byte[] buffer) {}
		public void onEndOfSpeech() { heard.add("end"); }
		public void onError(int error) { heard.add("error " + error); }
		public void onResults(Bundle b) { results = b; }
		public void onPartialResults(Bundle b) {}
		public void onSegmentResults(Bundle b) {}
		public void onEndOfSegmentedSession() {}
		public void onLanguageDetection(Bundle b) {}
		public void onEvent(int type, Bundle b) {}
	}

	@Test
	public void speechRecognizerResultsReachTheCallingListener() throws Exception {
		server.setNextWords("meet me at the station");
		BelvirenVoiceRecognitionService service = Robolectric.setupService(BelvirenVoiceRecognitionService.class);
		// SpeechRecognizer binds the service with this action and calls it through the binder
		IRecognitionService recognizer = IRecognitionService.Stub.asInterface(
				service.onBind(new Intent(RecognitionService.SERVICE_INTERFACE)));
		final CallingListener listener = new CallingListener();
		AttributionSource caller = new AttributionSource.Builder(Process.myUid()).setPackageName("com.example.notes").build();
		recognizer.startListening(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), listener, caller);

		assertTrue(Microphone.runUntil(() -> listener.results != null));
		assertEquals(List.of("meet me at the station"), listener.results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION));
		assertEquals(List.of("ready", "speech", "end"), listener.heard);
	}

	@Test
	public void theBoundServiceReturnsTheResultsItWasAskedFor() throws Exception {
		server.setNextWords("hello world");
		VLRecognitionService service = Robolectric.setupService(VLRecognitionService.class);
		IVLRecognitionService recognizer = IVLRecognitionService.Stub.asInterface(
				service.onBind(new Intent(VLRecognitionServiceUtil.sDefaultIntent)));
		final List<VLRecognitionResult>[] results = new List[1];
		recognizer.startListening(new Intent(), new VLRecognitionServiceUtil.NullListener() {
			@Override
			public void onResults(List<VLRecognitionResult> r, long recognitionId) {
				results[0] = r;
			}
		});

		assertTrue(Microphone.runUntil(() -> results[0] != null));
		assertEquals("hello world", results[0].get(0).mText);
		assertEquals("hello world", recognizer.getRecognitionResults(0).get(0).mText);
	}

	@Test
	public void theBoundServiceListensOnceTheTermsAreAccepted() throws Exception {
		Settings.setBoolean("tos_accepted", false);
		server.setNextWords("hello world");
		VLRecognitionService service = Robolectric.setupService(VLRecognitionService.class);
		IVLRecognitionService recognizer = IVLRecognitionService.Stub.asInterface(
				service.onBind(new Intent(VLRecognitionServiceUtil.sDefaultIntent)));
		final List<Object> heard = new ArrayList<Object>();
		VLRecognitionServiceUtil.NullListener listener = new VLRecognitionServiceUtil.NullListener() {
			@Override
			public void onError(int error) {
				heard.add(error);
			}

			@Override
			public void onResults(List<VLRecognitionResult> r, long recognitionId) {
				heard.add(r.get(0).mText);
			}
		};
		recognizer.startListening(new Intent(), listener);
		assertTrue(Microphone.runUntil(() -> heard.size() == 1));

		Settings.setBoolean("tos_accepted", true);
		recognizer.startListening(new Intent(), listener);
		assertTrue(Microphone.runUntil(() -> heard.size() == 2));
		assertEquals(List.of(VLRecognitionResult.TOS_NOT_ACCEPTED, "hello world"), heard);
	}

	@Test
	public void theRecognizerScreenHandsTheWordsBackToItsCaller() throws Exception {
		server.setNextWords("three thirty tomorrow");
		final RecognizeActivity screen = Robolectric.buildActivity(RecognizeActivity.class,
				new Intent("com.belviren.client.actions.RECOGNIZE")).setup().get();

		assertTrue(Microphone.runUntil(() -> screen.isFinishing()));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("three thirty tomorrow", shadowOf(screen).getResultIntent().getStringExtra("results"));
	}
}
