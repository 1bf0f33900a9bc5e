package com.belviren.client.core.asr;

import com.belviren.client.core.recognizer.results.SRRecognitionResponse;

/**
 * RecognitionTarget that also receives the complete server response.
 */
public interface RecognitionServerResponseTarget extends RecognitionTarget
{
	/**
	 * Called before onRecognitionResults(), even when the response has no results.
	 */
	void onRecognitionResponse(RecognitionManager recoMgr, SRRecognitionResponse srResponse);
}
