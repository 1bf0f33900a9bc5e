package com.belviren.client.core.recognizer;

/**
  * A RecognizerListener can receive information about the current state
  * of a recognizer.  To get information, implement the
  * notifyRecognitionState method and pass this implementation to the
  * Recognizer constructor.
  */
public interface RecognizerListener {
	/*
	 * Status codes to be sent to listeners when the recognition request state
	 * changes.
	 */
	/** Communication errors */

	static final int REC_STATE_UNINITIALIZED = -1;
	/**
	 * Failure codes count down from REC_STATE_UNINITIALIZED (-1): ABORTED -2, CONNECT_FAILURE -3,
	 * TIMEOUT -4, RECORDER_ERROR -5, TOO_SHORT -6, TOO_LONG -7.
	 */
	static final int REC_STATE_ABORTED = REC_STATE_UNINITIALIZED - 1;
	/** Server did not respond in time. */
	static final int REC_STATE_TIMEOUT = REC_STATE_UNINITIALIZED - 3;
	/**
	 * The values do not follow declaration order: CONNECT_FAILURE is -3 and TIMEOUT is -4.
	 */
	static final int REC_STATE_CONNECT_FAILURE = REC_STATE_UNINITIALIZED - 2;
	static final int REC_STATE_RECORDER_ERROR = REC_STATE_UNINITIALIZED - 4;

	/** Recording */
	/** Recording was too short to be processed. */
	static final int REC_STATE_TOO_SHORT = REC_STATE_UNINITIALIZED - 5;
	/** Recording was too long to be processed. */
	static final int REC_STATE_TOO_LONG = REC_STATE_UNINITIALIZED - 6;
	/** Temporarily staring the recorder. */
	static final int REC_STATE_RECORDER_STARTED = REC_STATE_UNINITIALIZED + 2;
	/** Recording in progress. */
	static final int REC_STATE_RECORDING = REC_STATE_UNINITIALIZED + 3;
	/** Recording is in progress (updates periodically, data payload includes RecordingProgressInfo) */
	static final int REC_STATE_RECORDING_PROGRESS = REC_STATE_RECORDER_STARTED + 2;
	/** Temporarily stopping the recorder */
	static final int REC_STATE_RECORDER_STOPPED = REC_STATE_RECORDER_STARTED + 3;
	/** Recording has finished normally. */
	static final int REC_STATE_RECORDED = REC_STATE_RECORDER_STARTED + 4;
	/** Recording has finished because the max record length was reached */
	static final int REC_STATE_RECORDED_MAX = REC_STATE_RECORDED + 5;

	/** Processing */
	/** Connecting to server. */
	static final int REC_STATE_CONNECTING = REC_STATE_UNINITIALIZED + 7;
	/** Sending data to the server. */
	static final int REC_STATE_SENDING = REC_STATE_UNINITIALIZED + 8;
	/** Data send completed; waiting for result */
	static final int REC_STATE_RECEIVING = REC_STATE_UNINITIALIZED + 9;
	/** The recognition result has been received. */
	static final int REC_STATE_RESULT = REC_STATE_UNINITIALIZED + 10;
	/** Which is a good state! */
	static final int REC_STATE_IDLE = REC_STATE_UNINITIALIZED + 13;

	/**
	 * Payload sent with REC_STATE_RECORDING_PROGRESS. Progress codes are positive:
	 * RECORDER_STARTED 1, RECORDING 2, RECORDING_PROGRESS 3, RECORDER_STOPPED 4, RECORDED 5,
	 * RECORDED_MAX 10, CONNECTING 6, SENDING 7, RECEIVING 8, RESULT 9, IDLE 12.
	 */
	public static class RecordingProgressInfo {
		public int lastEnergy;
		/* the last sample where speech will detected */
        public int lastSpeechSample;
        /* the number of samples examined */
        public int numSamples;
	}

    /**
     * This callback function reports the current recognition state of the
     * recognizer.  Rather than implement custom logic as associated with
     * internal events, this function should only be used for updating the user
     * interface.
     *
     * @param state see REC_STATE_* for possible values
     * @param data null unless otherwise specified
     */
	void notifyRecognitionState(int state, Object data);
}
