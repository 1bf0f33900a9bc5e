/*
 * Lazily creates one process-wide audio player from an implementation class registered beforehand,
 * then plays recorded audio and numbered sounds through it. setAudioPlayerImpl must run before the
 * first getInstance, or getInstance throws; once created, the instance is kept, so later
 * registrations do not replace it.
 */
package com.belviren.client.core.audio;

import com.belviren.client.core.settings.SettingChangeListener;

public abstract class AudioPlayer implements SettingChangeListener {
	
	/**
	 * Sound identifiers that callers pass to playSound.
	 */
	public static final int SOUND_START_RECORD = 70001;
	public static final int SOUND_STOP_RECORD = 70002;
	public static final int SOUND_RESULT = 70003;
	public static final int SOUND_WARNING = 70004;
	public static final int SOUND_ACTION = 70005;
	
    /**
     * The single instance of AudioPlayer.
     */
    private static AudioPlayer instance = null;
	
    /**
     * The underlying implementation of AudioPlayer to be instantiated
     */
    private static Class ImplClass = null;
    
    /**
     * Sets the implementation clazz
     * @param clazz a Class that extends AudioPlayer
     * @throws RuntimeException on invalid setting
     */
    public static synchronized void setAudioPlayerImpl(Class clazz) {
        if (clazz == null) {
            throw new RuntimeException("AudioPlayer clazz null");
        }
        // Rejects classes outside the AudioPlayer hierarchy so the later cast in getInstance
        // cannot fail.
        if (!AudioPlayer.class.isAssignableFrom(clazz)) {
            throw new RuntimeException("AudioPlayer invalid impl: " + clazz);
        }
    	ImplClass = clazz;
    }
    
    
    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AudioPlayer getInstance(){
        if (instance == null) {
        	if (ImplClass == null) {
        		throw new RuntimeException("AudioPlayer implementation class is not set");
        	}
    		try {
    			// Reflective creation needs an accessible no-argument constructor; an abstract or
    			// inaccessible class ends up as a RuntimeException carrying the cause's text.
    			instance = (AudioPlayer)ImplClass.newInstance();
    		} catch (InstantiationException ex) {
    			ex.printStackTrace();
    			throw new RuntimeException("AudioPlayer InstantiationException: " + ex);
    		} catch (IllegalAccessException ex) {
    			ex.printStackTrace();
    			throw new RuntimeException("AudioPlayer IllegalAccessException: " + ex);
    		}
    	}
    	return instance;
    }
    
 
	public abstract void playAudio(byte[] data, int offset, int length, boolean silent, AudioCallback audioCallback, int priority);
	
	public abstract void playSound(final int sound);
	public abstract void playSound(final int sound, AudioCallback callback);
	public abstract void stopPlayback();
	public abstract void updateVolumePreferences();
}
