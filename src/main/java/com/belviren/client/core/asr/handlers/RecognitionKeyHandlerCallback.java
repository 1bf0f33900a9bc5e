package com.belviren.client.core.asr.handlers;

/**
 * Representation of the object that implements this will 
 * receive notification events from an instance participating in RecognitionKeyHandlerCallback.
 */
public interface RecognitionKeyHandlerCallback {
    
    /**
     * Key handler action: voice key down, start recording
     */
    public static final int KEY_HANDLER_EVENT_ASR_KEY_DOWN = 3001;
    
    /**
     * Key handler action: voice key up, request recording stop
     */
    public static final int KEY_HANDLER_EVENT_ASR_KEY_UP = 3002;
    
    /**
     * Key handler action: escape, cancel recording / processing
     */
    public static final int KEY_HANDLER_EVENT_ABORT_KEY = 3005;
    
    /**
     * Event notification from key handler
     */
    public void onRecognitionKeyHandlerKeyEvent(RecognitionKeyHandler handler, int keyEvent, int keycode, int keyChar);
    
    /**
     * Request status of the key handler
     * @return true if recognition is active (been requested), false if not 
     */
    public boolean isRecognitionActive();
}
