package com.belviren.client.core.recognizer;

/**
 * The same as the public RecognizerListener, but without asynchronous notifications.
 */
interface RecorderListener {

	void recordStarting();

	void recordStarted();

	void recordStopping();

	void recordStopped();

	void recordError(int code);

	void recordInfo(int size, int delay, int bufferSpace);

	void queueAction(Integer action);

	/**
	 * data is the Recorder's shared buffer, and only offset to offset+length is new. done is true
	 * only for the final chunk.
	 */
	void audioDataAvailable(byte[] data, int offset, int length,
			boolean done, boolean nearMaxSize);
}
