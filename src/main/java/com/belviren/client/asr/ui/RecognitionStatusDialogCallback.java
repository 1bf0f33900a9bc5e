package com.belviren.client.asr.ui;

/*
 * RecognitionStatusDialogCallback
 * A callback interface to report when the dialog is rendered
 *
 */

public interface RecognitionStatusDialogCallback {
    /**
     * Called once show has drawn the dialog; passes the dialog itself.
     */
    public void onStatusDialogPainted(RecognitionStatusDialog rsd);
    public void onStatusDialogClose(RecognitionStatusDialog rsd);
}
