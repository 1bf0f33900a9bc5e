/*
 * Recognition key handler for Android whose initialization and voice-key update both do nothing.
 */
package com.belviren.client.android.core.asr.handler;

import com.belviren.client.core.asr.handlers.RecognitionKeyHandler;

public class AndroidRecoClickHandler extends RecognitionKeyHandler {

	@Override
	public void initialize() {
	}

	@Override
	public void updateVoiceKey() { 

	}
}
