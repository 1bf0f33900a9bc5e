package com.belviren.client.core.asr.handlers;

import com.belviren.client.core.recognizer.TimingRepository;
import com.belviren.client.core.settings.Setting;
import com.belviren.client.core.settings.SettingChangeListener;
import com.belviren.client.core.settings.SettingsRepository;

/**
 * Base Class for ASR key event handlers. This type of class takes care of monitoring the proper key
 * events in a manner defined by the concrete subclass implementation and notifying the callback 
 * handler of all key events relevant to how the ASR operation should run.
 */
public abstract class RecognitionKeyHandler implements SettingChangeListener {

    /** Key up threshold */
    protected static final int KEY_UP_THRESH = 200;

    /** Voice key code */
    protected volatile int asrKey = -1; // -1 always invalid

    /** Callback */
    protected volatile RecognitionKeyHandlerCallback callback = new EmptyRecognitionKeyHandlerCallback();

    /** Timing repository */
    protected volatile TimingRepository timings = null;
    
    /**
     * Sets the instance that will receive event notifications 
     * @param callback the class instance. Cannot be null
     */
    public void setRecognitionKeyHandlerCallback(RecognitionKeyHandlerCallback callback) {
    	// Rejecting null here means start and stop can call the callback without a null check
    	// while the handler is in use.
    	if (callback == null) {
    		throw new RuntimeException("RecognitionKeyHandlerCallback is null");
    	}
        this.callback = callback;
    }
    
    /**
     * Sets the timing repository to monitor 
     * @param timings the instance
     */
    public void setTimingRepository(TimingRepository timings) {
    	this.timings = timings;
    }
    
    /**
     * Start the recognition event process.
     */
    public void startRecognition() {
        // Key-down is sent only when no recognition is active, so repeated starts are ignored. The
        // default callback always reports active, so nothing happens until a real callback is set.
        if (!callback.isRecognitionActive()) {
        	// setTimingRepository must have been called first, because a null repository throws
        	// here. Clearing before marking zero means later marks count from this start.
        	timings.clear();
            timings.markTimeZero(); // clock starts ticking
            // keyChar is always 0 for this programmatic start.
            callback.onRecognitionKeyHandlerKeyEvent(this, RecognitionKeyHandlerCallback.KEY_HANDLER_EVENT_ASR_KEY_DOWN, asrKey, 0);
        }
    }
    
    /**
     * Stop the recognition event process.
     */
    public void stopRecognition() {
        // Key-up is sent only while recognition is active, so a stop without a start sends
        // nothing.
        if (callback.isRecognitionActive()) {
        	callback.onRecognitionKeyHandlerKeyEvent(this, RecognitionKeyHandlerCallback.KEY_HANDLER_EVENT_ASR_KEY_UP, asrKey, 0);
        }
    }
    
    /**
     * Sets up this instance to receive the event notifications based on the repository settings. 
     */
    public void initialize() {
        // The listener is registered before the key is read, so a change made right after the read
        // still triggers updateVoiceKey.
        SettingsRepository.getInstanceShared().addSettingChangeListener("behavior.voice_key", this);
        updateVoiceKey();
    }
    
    /**
     * Removes this instance from receiving the event notifications based on the repository settings.
     */
    public void destroy() {
        SettingsRepository.getInstanceShared().removeSettingChangeListener("behavior.voice_key", this);
        // After this the callback is null, so start and stop must not be called again.
        callback = null;
    }
    
    /** 
     * Fetches the voice key set by the repository settings
     */
    public abstract void updateVoiceKey();

    /** {@inheritDoc} */
    public void onSettingChanged(String settingKey, Setting setting) {
        // Only the voice-key setting triggers a refresh; any other key is ignored.
        if (settingKey.equals("behavior.voice_key")) {
        	updateVoiceKey();
        }
    }
    
    /**
     * Dummy implementation of callback
     */
    private static final class EmptyRecognitionKeyHandlerCallback implements RecognitionKeyHandlerCallback {
		public void onRecognitionKeyHandlerKeyEvent(RecognitionKeyHandler handler, int keyEvent, int keycode, int keyChar) {
		}

		/**
		 * Reporting active makes startRecognition a no-op. stopRecognition then reaches only this
		 * empty handler.
		 */
		public boolean isRecognitionActive() {
			return true; // we assume recognition is always already active for this callback. this is a bit safer
		}
    }
}
