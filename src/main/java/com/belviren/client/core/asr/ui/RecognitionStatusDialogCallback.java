package com.belviren.client.core.asr.ui;

/**
 * Listener for paint completion and closing of a RecognitionStatusDialog, registered through
 * setCallback.
 */
public interface RecognitionStatusDialogCallback {
    /**
     * Informs when the dialog final paint is done.
     * @param dialog the emiter of this message
     */
    public void onStatusDialogPainted(RecognitionStatusDialog dialog);
    
    /**
     * Informs when the dialog has been closed.
     * @param dialog the emiter of this message
     */
    public void onStatusDialogClose(RecognitionStatusDialog dialog);
}
