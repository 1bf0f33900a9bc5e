/*
 * Holds one shared adaptor that keeps the Android Application and a distribution-channel string,
 * and answers ad questions from that channel. The channel falls back to a fixed default whenever
 * it is unset, null or empty, so getApplicationChannel never returns null. init must run before
 * getApplication returns anything but null.
 */
package com.belviren.client.core;

import android.app.Application;

import com.belviren.client.userlogging.UserLoggingEngine;

public class ApplicationAdaptor {

    protected static ApplicationAdaptor instance = null;

    Application app = null;

    /**
     * Builds the single instance lazily on first call and returns that same object afterwards.
     */
    public static ApplicationAdaptor getInstance() {
        if (instance == null) {
            instance = new ApplicationAdaptor();
        }
        return instance;
    }

    public static final String APP_DISTRIBUTION_CHANNEL = "Android Market Trusted";

    private String getDefaultApplicationChannel() {
        return APP_DISTRIBUTION_CHANNEL;
    }

    private String appChannel = null;

    public String getApplicationChannel() {
        if (appChannel == null) {
            appChannel = getDefaultApplicationChannel();
        }
        return appChannel;
    }

    public void setApplicationChannel(String appChannel) {
        // Passing null or "" resets to the default rather than storing an empty channel.
        this.appChannel = (appChannel == null || appChannel.length() == 0) ? getDefaultApplicationChannel() : appChannel;
    }

    public boolean supportsAds() {
        // Ads are off only for that exact, case-sensitive channel; the default channel keeps them
        // on.
        return !getApplicationChannel().equals("Amazon Market Trusted Paid");
    }

    public boolean supportsAdRemoval() {
        return true;
    }

    public void init(Application app) {
        this.app = app;
    }

    public Object getApplication() {
        return app;
    }

    public void DEBUG_errorLog(String errorCode, String errorMessage) {
        UserLoggingEngine.getInstance().errorDisplayed(errorCode, errorMessage);
    }
}
