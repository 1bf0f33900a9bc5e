/*
 * Notified when playback starts and ends; passed to playAudio, playSound and playStartRecordSound.
 */
package com.belviren.client.core.audio;

public interface AudioCallback {

	public void audioStart(boolean interruptable);
		
	public void audioDone(boolean isCancelled);
	
}
