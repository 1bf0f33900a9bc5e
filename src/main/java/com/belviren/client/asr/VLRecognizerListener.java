package com.belviren.client.asr;

import com.belviren.client.recognizer.results.SRRecognitionResponse;

/**
 * Interface for receiving VLRecognizer events.
 */

public interface VLRecognizerListener {

	/**
	 * The user has begun speaking.
	 */
	public void onBeginningOfSpeech();

    /**
     * The sound level in the audio stream has changed.
     *
     * @param rmsdB the new energy level
     */
	public void onRmsChanged(float rmsdB);

    /**
     * Indicates the end of the user's speech.
     */
    public void onEndOfSpeech();

    /**
     * The recognition has failed, details are given in the error parameter.
     *
     * @param error the error code
     */
    public void onError(int error);
	
    /**
     * Called when the recognizer is ready for the user to start speaking.
     */
    public void onReadyForSpeech();

    /**
     * Called with the final recognition result.
     */
    public void onResults(SRRecognitionResponse response);
    
    /**
     * VLRecognizer never calls this. A cancel ends with onRecognitionStopped and no onError. Its
     * error codes are 1 timeout, 2 network, 3 recorder, 6 too long, 7 too short and 8 busy.
     */
    public void onRecognitionCanceled();

    /**
     * Called when the recognition has ended.
     * */
    public void onRecognitionStopped();
    
    /**
     * Called with a status message that should be shown to the user.
     */
	public void onStatusMessage(final String message);
}
