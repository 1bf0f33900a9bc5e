/*
 * Holds one process-wide instance of an application-chosen subclass that owns the settings
 * repository, HTTP manager and audio device. The subclass is registered with setSharedInstanceImpl
 * and is created reflectively, through its no-argument constructor, on the first getInstance call.
 * Both static methods are synchronized on the class, so registration and creation cannot
 * interleave. Subclasses implement the settings, HTTP and audio methods and can keep the created
 * objects in the protected fields.
 */
package com.belviren.client.core.common;

import com.belviren.client.core.audio.AudioDevice;
import com.belviren.client.core.http.HttpManager;
import com.belviren.client.core.settings.SettingsInitializer;
import com.belviren.client.core.settings.SettingsRepository;

/**
 * Manages the shared instances applications need: settings, HttpManager and audio device.
 * Each application needs a derived SharedInstanceManager to manage their impl classes.
 */

public abstract class SharedInstanceManager {

    /**
     * The registered class. Later calls may replace it, but once getInstance has built the
     * instance, a newly set class has no effect.
     */
    private static Class ImplClass = null;

    /**
     * Rejects null and any class that does not extend SharedInstanceManager by throwing an
     * unchecked RuntimeException, and in that case leaves the previous registration unchanged.
     */
    public static synchronized void setSharedInstanceImpl(Class clazz) {
        if (clazz == null) {
            throw new RuntimeException("SharedInstanceManager clazz null");
        }

        boolean isValidClass = SharedInstanceManager.class.isAssignableFrom(clazz);
        if (!isValidClass) {
            throw new RuntimeException("SharedInstanceManager invalid impl: " + clazz);
        }

        ImplClass = clazz;
    }

    private static SharedInstanceManager instance = null;

    /**
     * Builds the instance only on the first successful call. On an instantiation or access failure
     * it prints the stack trace and rethrows as RuntimeException, leaving instance null so a later
     * call tries again.
     */
    public static synchronized SharedInstanceManager getInstance() {
        if (instance == null) {
            if (ImplClass == null) {
                throw new RuntimeException("SharedInstanceManager implementation class is not set");
            }

            try {
                instance = (SharedInstanceManager) ImplClass.newInstance();

            } catch (InstantiationException ex) {
                ex.printStackTrace();
                throw new RuntimeException("SharedInstanceManager InstantiationException: " + ex);
            } catch (IllegalAccessException ex) {
                ex.printStackTrace();
                throw new RuntimeException("SharedInstanceManager IllegalAccessException: " + ex);
            }
        }

        return instance;
    }

    //==================
    //===== Members =====
    //==================
    protected SettingsRepository settingsRepoInstance;
    /**
     * Shared objects for subclasses to create and return from their init and get methods.
     */
    protected HttpManager httpManagerInstance;
    protected AudioDevice audioDeviceInstance;

    //===========================
    //===== Settings Methods =====
    //===========================
    public abstract void settingsSharedInstance_init(long appID, SettingsInitializer settingsInit);

    public abstract SettingsRepository settingsSharedInstance_get();

    //===========================
    //===== Http Methods =====
    //===========================
    public abstract void httpSharedInstance_init();

    public abstract void httpSharedInstance_destroy();

    public abstract HttpManager httpSharedInstance_get();

    //===========================
    //===== Audio Methods =====
    //===========================
    public abstract void audioDeviceSharedInstance_init();

    public abstract AudioDevice audioDeviceSharedInstance_get();

}
