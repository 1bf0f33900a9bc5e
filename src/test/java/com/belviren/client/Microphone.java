package com.belviren.client;

import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.os.Looper;

import java.time.Duration;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * What the microphone hears, for Robolectric's AudioRecord (16 kHz, 16-bit mono): silence, and
 * once speak() is called a moment of quiet, 0.6 s of a voice-like tone and silence again, so that
 * the recorder's speech detector finds the utterance and its end.
 */
public class Microphone implements ShadowAudioRecord.AudioRecordSource {

	private static final int RATE = 16000;

	/** Robolectric asks for the source at each read; each recorder keeps its own place. */
	private static final Map<AudioRecord, Microphone> heard = new WeakHashMap<AudioRecord, Microphone>();

	private static volatile boolean spoken = false;

	private long samples = 0;

	private long spokenAt = -1;

	public static void install() {
		spoken = false;
		ShadowAudioRecord.setSourceProvider(record -> {
			synchronized (heard) {
				return heard.computeIfAbsent(record, r -> new Microphone());
			}
		});
	}

	/** The microphone is left to Robolectric's default again. */
	public static void off() {
		ShadowAudioRecord.clearSource();
	}

	/** The user starts speaking now. */
	public static void speak() {
		spoken = true;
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

	@Override
	public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
		if (spoken && spokenAt < 0) {
			spokenAt = samples;
		}
		for (int i = 0; i < sizeInShorts; i++, samples++) {
			double t = spokenAt < 0 ? -1 : (samples - spokenAt) / (double) RATE;
			audioData[offsetInShorts + i] = t >= 0.3 && t < 0.9
					? (short) (9000 * Math.sin(2 * Math.PI * 220 * t) * (0.6 + 0.4 * Math.sin(2 * Math.PI * 3 * t)))
					: 0;
		}
		return sizeInShorts;
	}
}
