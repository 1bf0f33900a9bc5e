package com.belviren.client.core.recognizer;

import com.belviren.client.core.recognizer.results.SRRecognitionResponse;

/**
 * The SRRequestListener interface takes results from requests and returns results.
 */
public interface SRRequestListener {

	/**
	 * Called with the response of a completed request.
	 */
	void resultReceived(SRRecognitionResponse response);

	void requestFailed(int errorCode);

	void stateChanged(int state);

}
