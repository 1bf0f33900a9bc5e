/*
 * Callbacks from a request: non-error state changes, error states, and the parsed recognition
 * result.
 */
package com.belviren.client.recognizer;

import com.belviren.client.recognizer.results.SRRecognitionResponse;

public interface SRRequestListener {

	void stateChanged(RecState recorderState);

	void requestFailed(RecState recorderState);

	void resultReceived(SRRecognitionResponse result);

}
