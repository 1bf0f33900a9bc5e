/*
 * Receives notice when audio playback starts and ends, flagged for whether it is TTS.
 */
package com.belviren.client.audio;

public interface AudioCallback {
	public void audioStart(boolean isTTS);
	public void audioDone(boolean isTTS);
}
