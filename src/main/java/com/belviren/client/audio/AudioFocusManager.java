package com.belviren.client.audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * Takes and gives back the audio focus, so that other applications pause or duck their audio
 * while the program records or speaks.
 */
public class AudioFocusManager {
	private final AudioManager audioManager;

	/**
	 * Focus changes need no action: whoever holds the focus gives it back when done.
	 */
	private final AudioManager.OnAudioFocusChangeListener focusListener =
			new AudioManager.OnAudioFocusChangeListener() {
				public void onAudioFocusChange(int focusChange) {
				}
			};

	private AudioFocusManager(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public static AudioFocusManager newInstance(Context context) {
		return new AudioFocusManager(context);
	}

	/**
	 * @param streamType an AudioManager.STREAM_* value
	 * @param durationHint an AudioManager.AUDIOFOCUS_GAIN* value
	 * @return whether the focus was granted
	 */
	@SuppressWarnings("deprecation")
	public boolean requestAudioFocus(int streamType, int durationHint) {
		return audioManager.requestAudioFocus(focusListener, streamType, durationHint)
				== AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	@SuppressWarnings("deprecation")
	public void abandonAudioFocus() {
		audioManager.abandonAudioFocus(focusListener);
	}
}
