package com.belviren.client.core.common;

import com.belviren.client.core.net.ConnectionResult;
import com.belviren.client.core.recognizer.SRServerDetails;
import com.belviren.client.core.recognizer.SRStatistics;

/**
 * Serves as a base adaptor to the applications that use the Core Client API.
 * The concrete subclass is set with setApplicationAdaptorClass(Class) and created lazily by getInstance().
 */

public abstract class ApplicationAdaptor {

    /**
     * Holds the one adaptor created by getInstance(); it is never replaced once set.
     */
    protected static volatile ApplicationAdaptor instance = null;

    public static final String APP_DISTRIBUTION_CHANNEL = "beta";

    /**
     * Returns a non-null value if the application is a GUI app.
     */
    public Object getApplication() {
        return null;
    }

    /**
     * Creates the adaptor lazily under the class lock, checking again inside the lock so only one
     * thread creates it. setApplicationAdaptorClass() must have been called first, or
     * newInstance() throws.
     */
    public static ApplicationAdaptor getInstance() {
        if (instance == null) {
            synchronized(ApplicationAdaptor.class) {
                if (instance == null) {
                    instance = newInstance();
                }
            }
        }

        return instance;
    }

    private static Class ApplicationAdaptorClass = null;

    /**
     * Application MUST call this prior to getInstance() to properly set the ApplicationAdaptor
     */
    public static void setApplicationAdaptorClass(Class adaptorClass) {
        // The class can be set only once; a second call throws even when it passes the same class.
        if (ApplicationAdaptorClass != null) {
            throw new RuntimeException("ApplicationAdaptorClass has already been set.");
        }

        if (adaptorClass == null) {
            throw new RuntimeException("ApplicationAdaptorClass must be non-null.");
        }

        boolean isValidClass = ApplicationAdaptor.class.isAssignableFrom(adaptorClass);
        if (!isValidClass) {
            throw new RuntimeException("Assignment of ApplicationAdaptorClass failed. contextClass must be to be subclass of SRContext.");
        }

        ApplicationAdaptorClass = adaptorClass;
    }

    /**
     * Creates the adaptor from the class previously set with ApplicationAdaptor.setApplicationAdaptorClass(Class).
     */
    private static ApplicationAdaptor newInstance() {
        if (ApplicationAdaptorClass == null) {
            throw new RuntimeException("AppAdaptorBase class is null");
        }

        try {
            // Class.newInstance() needs an accessible no-argument constructor. Otherwise the
            // reflective exception is printed and rethrown as a RuntimeException.
            ApplicationAdaptor newInstance = (ApplicationAdaptor) ApplicationAdaptorClass.newInstance();
            return newInstance;
        } catch (InstantiationException ex) {
            ex.printStackTrace();
            throw new RuntimeException("InstantiationException creating new instance: Class must contain empty constructor to avoid this exception.");
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
            throw new RuntimeException("IllegalAccessException creating new instance: " + ex.getMessage());
        }
    }

    public boolean isAudioStreamingEnabled() {
        return false;
    }
    
    // Distribution channel of this application build
    public String getApplicationChannel () {
        return APP_DISTRIBUTION_CHANNEL;
    }    

    public abstract void DEBUG_asrStatistics(SRStatistics stats);

    public abstract void DEBUG_errorLog(String tag, String message);

    public abstract void DEBUG_openSuccess(ConnectionResult result);

    public abstract void DEBUG_openURL(String url);

    public abstract String getConnectionTestFieldID();

    public abstract SRServerDetails getConnectionTestServerDetails();

    public abstract void showFatalDialog(String message);
}
