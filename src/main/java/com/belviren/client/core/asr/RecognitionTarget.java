package com.belviren.client.core.asr;

import com.belviren.client.core.recognizer.SRContext;

/**
 * Interface that can be used to handle recognition via the RecognitionManager class.  A RecognitionTarget will be given the 
 * ability to determine whether or not the application is in a state in which it should allow audio recognition to be performed
 * by implementing the onRecognitionWillBegin method, and supplies the SRContext used for recording.
 */
public interface RecognitionTarget extends RecognitionStateListener 
{
	/**
	 * Returning false cancels the start. Called only when no error dialog is shown and the
	 * recognizer is ready.
	 */
	boolean onRecognitionWillBegin(RecognitionManager recoMgr);
	/**
	 * Read again at the start of every recording.
	 */
	SRContext getSRContext();
}
