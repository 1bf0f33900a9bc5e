package com.belviren.client.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.belviren.client.R;
import com.belviren.client.recognizer.SRServerDetails;
import com.belviren.client.settings.Settings;
import com.belviren.stubs.TTSServerStub;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpokenOutputTest {
	private Application app;
	private TTSServerStub server;
	private final List<String> heard = new ArrayList<String>();

	/** Records how each request ended, through the program's own listener base. */
	private class Recorder extends AudioPlaybackListenerBase {
		@Override
		public void onRequestWillPlay(AudioRequest request) {
			heard.add("will " + name(request));
		}

		@Override
		public void onRequestComplete(AudioRequest request, boolean played) {
			heard.add((played ? "played " : "not played ") + name(request));
		}

		@Override
		public void onRequestCancelled(AudioRequest request, ReasonCanceled reason) {
			heard.add(reason + " " + name(request));
		}

		@Override
		public void onRequestIgnored(AudioRequest request, ReasonIgnored reason) {
			heard.add(reason + " " + name(request));
		}
	}

	private static String name(AudioRequest request) {
		return request instanceof TTSRequest ? ((TTSRequest) request).body : "tone";
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Settings.init(app);
		AudioPlayerProxy.init(app);
		// Every clip and tone lasts 200 ms under the shadow player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		server = TTSServerStub.start();
		SRServerDetails.setTTSServerName(server.getHost());
	}

	@After
	public void tearDown() {
		AudioPlayerProxy.deinit();
		server.stop();
	}

	/** Runs the main looper, and waits for the TTS fetch threads, until n events were heard. */
	private void waitForEvents(int n) throws InterruptedException {
		for (int i = 0; i < 300 && heard.size() < n; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The device's TextToSpeech engine reports ready, as its service would. */
	private TextToSpeech deviceTtsReady() throws InterruptedException {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		for (int i = 0; i < 500 && tts == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
			tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		}
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return tts;
	}

	@Test
	public void withNetworkTtsOffTheDeviceSpeaksAndTheListenerHearsTheEnd() throws Exception {
		Settings.setBoolean("use_network_tts", false);
		AudioPlayerProxy.play(TTSRequest.getNotification("Calling Bob", app), new Recorder());
		TextToSpeech tts = deviceTtsReady();
		waitForEvents(2);
		assertEquals("Calling Bob", shadowOf(tts).getLastSpokenText());
		assertEquals("[will Calling Bob, played Calling Bob]", heard.toString());
		assertEquals(0, server.getRequestCount());
	}

	@Test
	public void networkTtsPlaysTheServersAudioAndCachesPrompts() throws Exception {
		AudioPlayerProxy.play(TTSRequest.getPrompt("What would you like to do?", app), new Recorder());
		waitForEvents(2);
		assertEquals("[will What would you like to do?, played What would you like to do?]", heard.toString());
		assertTrue(server.getLastRequest().contains("<MessageType>Confirm</MessageType>"));
		assertTrue(server.getLastRequest().contains("<Body>What would you like to do?</Body>"));

		AudioPlayerProxy.play(TTSRequest.getPrompt("What would you like to do?", app), new Recorder());
		waitForEvents(4);
		assertEquals(4, heard.size());
		assertEquals("the second time comes from TTSCache", 1, server.getRequestCount());
	}

	@Test
	public void whenTheServerFailsOnlyRequestsAllowingLocalTtsAreSpoken() throws Exception {
		server.stop();
		TTSRequest prompt = TTSRequest.getPrompt("Who would you like to call?", app);
		TTSRequest readback = TTSRequest.getMessage("See you at six", app);
		readback.type = TTSRequest.Type.MessageReadback;
		readback.senderDisplayName = "Ann";
		readback.allowLocalTTS = true;
		AudioPlayerProxy.play(prompt, new Recorder());
		AudioPlayerProxy.play(readback, new Recorder());
		waitForEvents(3);
		TextToSpeech tts = deviceTtsReady();
		waitForEvents(4);
		assertEquals("[will Who would you like to call?, ERROR Who would you like to call?, "
				+ "will See you at six, played See you at six]", heard.toString());
		assertEquals("Ann. See you at six", shadowOf(tts).getLastSpokenText());
	}

	@Test
	public void stopCancelsWhatPlaysAndWhatWaitsAndAnInterruptTakesOver() throws Exception {
		AudioPlayerProxy.playTone(R.raw.snore_tone, new Recorder());
		AudioPlayerProxy.play(TTSRequest.getNotification("Opening Maps", app), new Recorder());
		AudioPlayerProxy.stop();
		waitForEvents(3);
		assertEquals("[will tone, STOPPED tone, STOPPED Opening Maps]", heard.toString());

		heard.clear();
		AudioPlayerProxy.playTone(R.raw.snore_tone, new Recorder());
		TTSRequest announce = TTSRequest.getNotification("SafeReader is on", app);
		announce.setFlag(AudioRequest.FLAG_INTERRUPT);
		AudioPlayerProxy.play(announce, new Recorder());
		waitForEvents(4);
		assertEquals("[will tone, INTERRUPTED tone, will SafeReader is on, played SafeReader is on]",
				heard.toString());
	}

	@Test
	public void requestsAreIgnoredWithoutAudioFocusOrText() throws Exception {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
		AudioPlayerProxy.play(TTSRequest.getNotification("Message sent", app), new Recorder());
		AudioPlayerProxy.play(TTSRequest.getNotification(" ", app), new Recorder());
		waitForEvents(2);
		assertEquals("[NO_AUDIO_FOCUS Message sent, NOTHING_TO_PLAY  ]", heard.toString());
		assertEquals(0, server.getRequestCount());
	}

	@Test
	public void aMultipartRequestPlaysItsPartsInOrderAsOneRequest() throws Exception {
		Settings.setBoolean("use_network_tts", false);
		MultiPartAudioRequest req = MultiPartAudioRequest.getMultipartRequest(
				TTSRequest.getNotification("Calling", app), TTSRequest.getContact("Bob Smith mobile", app));
		AudioPlayerProxy.play(req, new Recorder());
		TextToSpeech tts = deviceTtsReady();
		waitForEvents(2);
		assertEquals("[Calling, Bob Smith mobile]", shadowOf(tts).getSpokenTextList().toString());
		assertEquals("[will Calling, played Bob Smith mobile]", heard.toString());
		assertEquals("Bob Smith mobile", name(req.getLastRequest()));
	}
}
