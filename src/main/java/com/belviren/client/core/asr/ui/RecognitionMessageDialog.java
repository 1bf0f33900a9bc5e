package com.belviren.client.core.asr.ui;

/**
 * UI surface that shows a titled message together with a numeric code.
 */
public interface RecognitionMessageDialog {
	
    /**
     * Displays a message in this dialog
     */
    public void displayMessage(String title, String message, int code);

    /**
     * Returns true, if this dialog is showing. False, otherwise.
     * @return as described
     */
    public boolean isDisplayed();
}
