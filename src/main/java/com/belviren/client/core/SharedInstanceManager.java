/*
 * Gives one shared access point for the audio device and the HTTP manager. Each getter forwards to
 * that class's own getInstance, so the protected fields here are never read or set.
 */
package com.belviren.client.core;

import com.belviren.client.audio.AudioDevice;
import com.belviren.client.http.HttpManager;

public class SharedInstanceManager {

    private static SharedInstanceManager instance;

    protected AudioDevice audioDeviceInstance;

    protected HttpManager httpManagerInstance;

    public static synchronized SharedInstanceManager getInstance() {
        if (instance == null) {
            instance = new SharedInstanceManager();
        }
        return instance;
    }

    public AudioDevice audioDeviceSharedInstance_get() {
        return AudioDevice.getInstance();
    }

    public HttpManager httpSharedInstance_get() {
        return HttpManager.getInstance();
    }

}
