/*
 * Defines the event codes and event types that RecognitionManager passes to listeners, along with
 * the two callbacks that deliver state changes and tagged results.
 */
package com.belviren.client.core.asr;

import com.belviren.client.core.recognizer.results.TaggedResults;

/**
 * Interface for listening to RecognitionManager when it changes state.
 */
public interface RecognitionStateListener 
{
	int REC_STATE_RECORD_STARTED  = 100;
	int REC_STATE_LISTENING       = 101;
	int REC_STATE_CONNECTING      = 102;
	int REC_STATE_RECORDED        = 103;
	int REC_STATE_WORKING		  = 104;
	int REC_STATE_ABORTED         = 105;
	int REC_STATE_FAIL_CONNECT    = 106;
	int REC_STATE_TIMEOUT         = 107;
	int REC_STATE_FAIL_OPEN_RECORDER = 108;
	int REC_STATE_TOO_SHORT = 109;
	int REC_STATE_TOO_LONG = 110;
	int REC_STATE_NO_RESULTS = 111;
	int REC_STATE_RESULT      	    = 112;
	int REC_STATE_OTHER          = 200;
	
	/**
	 * RecognitionManager sends ERROR and WARNING events to the message dialog; events of other
	 * types update the status dialog.
	 */
	int WARNING = 3;
	int ERROR = 4;
	int POPUP = 2;
	int INFO = 5;
	
	/**
	 * RecognitionManager fills recognizing with its showStatus flag, which is true for record
	 * start, listening, connecting, recorded and working events.
	 */
	void onRecognitionEvent(RecognitionManager recoMgr, int eventCode, 
		int eventType, String note, String message, boolean recognizing, 
		boolean recording);
	boolean onRecognitionResults(RecognitionManager recoMgr, TaggedResults taggedResults);
}
