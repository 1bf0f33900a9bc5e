/*
 * Abstract handler for a recognition response; notifyWorking is a no-op unless overridden.
 */
package com.belviren.client.asr;

import com.belviren.client.recognizer.results.SRRecognitionResponse;

public abstract class ResultDispatcher {
	public abstract boolean resultHandler(SRRecognitionResponse results);
	public void notifyWorking() { }
}
