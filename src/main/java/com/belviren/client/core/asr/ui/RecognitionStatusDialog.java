package com.belviren.client.core.asr.ui;

import com.belviren.client.core.recognizer.TimingRepository;

/**
 * An abstraction on top of the native status dialog in use 
 */
public interface RecognitionStatusDialog {
    
	/**
	 * A callback for any kind of client activity based on the events
	 * from a status dialog.
	 * @param callback the listener not null
	 */
    public void setCallback(RecognitionStatusDialogCallback callback);
	
    /**
     * Shows a status dialog
     */
    public void show(String message);
    
    /**
     * Use a specific message text for the dialog. 
     * @param error     make the message as an error message
     * @param message   the message text to show
     */
    public void setMessage(boolean error, String message);
    
    /**
     * Use a specific message text and a small text note for the dialog.
     * 
     * @param error     make the message as an error message
     * @param message   the message text to show
     * @param note      the note text to append after the message,
     *                  If null, defaults to nothing
     */
    public void setMessageAndNote(boolean error, String message, String note);
    
    /**
     * Sets the small note text for the client application. 
     * If null, defaults to no note.
     */
    public void setNoteText(String text);
    
    /**
     * Show the processing state, instead of display data
     */
    public void setProcessing();
    
    /**
     * Turn recording on or off. 
     * @param inrecording true, if recording is in progress. False, otherwise.
     */
    public void setRecording(boolean inrecording);
    
    /**
     * @param timings the source of performance timings
     */
    public void setTimings(TimingRepository timings);
    
    /**
     * Reports recording information such as the audio level.
     */
    public void onRecordInfo(int inlevel, int intimer, int instate);
    
    /**
     * Hides the status dialog
     */
    public void hide();
}
