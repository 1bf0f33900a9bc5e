package com.belviren.client.core;

import android.os.Build;

/**
 * Differences between devices that the recording code works around.
 */
public class DeviceWorkarounds {

	/**
	 * Whether to record from the voice recognition audio source, which is tuned for speech,
	 * rather than the plain microphone. The source exists from SDK 7 on; the phrase spotter makes
	 * the same choice.
	 */
	public static boolean useVoiceRecognitionAudioPath() {
		return Build.VERSION.SDK_INT >= 7;
	}
}
