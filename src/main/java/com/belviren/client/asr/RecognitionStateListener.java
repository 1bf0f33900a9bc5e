package com.belviren.client.asr;

import com.belviren.client.recognizer.results.TaggedResults;

public interface RecognitionStateListener
{
	/*
	 * Return true if you consume the event. Otherwise return false to have the pending
	 * results dispatched normally.
	 * */
	public boolean onRecognitionResults(RecognitionManager manager, TaggedResults results);
	
	/**
	 * Reports each event with its message and note, and whether recognition and recording are
	 * still active.
	 */
	public void onRecognitionEvent(RecognitionManager manager, RecEvent event, MessageType type, String message, String note, boolean recognizing, boolean recording);
	
}
