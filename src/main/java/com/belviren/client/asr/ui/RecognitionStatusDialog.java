package com.belviren.client.asr.ui;

import com.belviren.client.recognizer.TimingRepository;

/*
 * RecognitionStatusDialog
 * Status display that is updated while a recognition is in progress
 *
 */

public
interface RecognitionStatusDialog {

    public void show(String audioMessage);
    public void hide();
    /**
     * Receives painted and closed notifications; implementations must cope with it never being
     * set.
     */
    public void setCallback(RecognitionStatusDialogCallback cb);

    public void setMessage(boolean isErrorMessage, String text);
    public void setMessageAndNote(boolean isErrorMessage, String text, String noteText);
    public void setProcessing();
    public void setRecording(boolean keepListening);
    public void setNoteText( String noteText );
    public void setTimings(TimingRepository timings);
    
    /**
     * Reports recording progress; BelvirenVoiceRecognitionService passes maxValue minus 30 on as
     * rmsdB.
     */
    public void onRecordInfo(int elapsedTime, int sampleCount, int maxValue);
}
