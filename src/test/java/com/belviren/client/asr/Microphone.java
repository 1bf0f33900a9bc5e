package com.belviren.client.asr;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belviren.client.settings.Settings;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The microphone for tests that speak to the program: Robolectric's AudioRecord, fed in real time
 * at 16 kHz with a little silence, then 0.6 s of "speech" (a loud tone), then silence; the
 * recognizer ends such a recording by itself, 0.3 s after the speech.
 */
public final class Microphone {

	private Microphone() {}

	public static void speak() {
		Settings.setFloat("behavior.auto_endpointing.timelimit.withspeech", 0.3f);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			long start;
			int n;

			@Override
			public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
				if (start == 0) {
					start = System.currentTimeMillis();
				}
				int count = Math.min(sizeInShorts, (int) ((System.currentTimeMillis() - start) * 16) - n);
				for (int i = 0; i < count; i++, n++) {
					audioData[offsetInShorts + i] = n > 1600 && n < 11200 ? (short) (Math.sin(n * 0.3) * 8000) : 0;
				}
				return Math.max(count, 0);
			}
		});
	}

	public static void off() {
		ShadowAudioRecord.clearSource();
	}

	/** Runs the main looper, its clock in 50 ms steps, until done holds (asked once a step); false after 20 s. */
	public static boolean runUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			if (done.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		return false;
	}
}
