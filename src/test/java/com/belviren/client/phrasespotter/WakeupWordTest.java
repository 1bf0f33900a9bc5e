package com.belviren.client.phrasespotter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belviren.client.settings.Settings;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The wake-up word: the spotter records while listening is asked for and the engine (the
 * stand-in libsensory) reports the phrase when the run leaves its "spot" file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WakeupWordTest {
	private final AtomicInteger spotted = new AtomicInteger();
	private final CountDownLatch heard = new CountDownLatch(1);
	private WakeupPhraseSpotter spotter;
	private Application app;

	@After
	public void tearDown() {
		if (spotter != null) {
			spotter.setListeningRequested(false, app);
		}
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void thePhraseIsReportedWhileListening() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Settings.init(app);
		Settings.setBoolean("car_word_spotter_enabled", true);
		// The microphone hands over 100 ms of silence every 100 ms, as a real one does.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return 0;
				}
				return sizeInShorts;
			}
		});
		spotter = new WakeupPhraseSpotter(app.getResources(), new WakeupPhraseSpotterHandler() {
			public void phraseSpottingStarted() {
			}

			public void phraseSpottingStopped() {
			}

			public boolean onPhraseSpotted() {
				spotted.incrementAndGet();
				heard.countDown();
				return true;
			}
		});
		spotter.init(app);
		spotter.setListeningRequested(true, app);
		assertTrue(spotter.isListening());

		Thread.sleep(500);
		assertEquals("nothing is spotted unless the run says so", 0, spotted.get());
		assertTrue(new File(app.getDir("phrasespotter", 0), "spot").createNewFile());
		assertTrue(heard.await(5, TimeUnit.SECONDS));
		Thread.sleep(500);
		assertEquals(1, spotted.get());

		spotter.setListeningRequested(false, app);
		assertFalse(spotter.isListening());
	}
}
