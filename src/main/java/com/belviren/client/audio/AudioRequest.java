package com.belviren.client.audio;

import android.media.AudioManager;

/**
 * Something AudioPlayerProxy can play: a TTSRequest, a MultiPartAudioRequest or a tone.
 */
public abstract class AudioRequest {
	/**
	 * setFlag value: the request plays at once; what plays or waits is cancelled with
	 * ReasonCanceled.INTERRUPTED.
	 */
	public static final int FLAG_INTERRUPT = 1;

	/**
	 * setFlag value: a notification spoken as the program hands over to another application. It
	 * takes no audio focus, so the application being opened keeps its own audio.
	 */
	public static final int FLAG_BACKGROUND = 2;

	/**
	 * The audio focus gain asked for while this plays (AudioManager.AUDIOFOCUS_GAIN_*). SafeReader
	 * readback asks 3, AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, so that music ducks under it.
	 */
	public int audioFocusType = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;

	private int flags = 0;

	/**
	 * Adds a FLAG_* value; flags set earlier stay.
	 */
	public void setFlag(int flag) {
		flags |= flag;
	}

	boolean hasFlag(int flag) {
		return (flags & flag) != 0;
	}
}
