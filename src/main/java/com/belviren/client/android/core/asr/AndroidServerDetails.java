/*
 * Supplies the speech server URLs, all built from one shared server name on port 80: recognition,
 * cancel, stats, LMTT and user logging. The name comes from the SERVER_NAME preference when the
 * class loads, falling back to a model-based default, and setServerName can replace it later. Both
 * paths rebuild all five URLs together, so the getters always agree on one host. The three
 * interface getters and the two static ones return these shared values.
 */
package com.belviren.client.android.core.asr;

import android.preference.PreferenceManager;

import com.belviren.client.BelvirenApplication;
import com.belviren.client.android.core.deviceinfo.AndroidPhoneInfo;
import com.belviren.client.core.http.URL;
import com.belviren.client.core.recognizer.SRServerDetails;

public class AndroidServerDetails implements SRServerDetails {
    private static final String c_SRPath       = "/voicepad/sr";
    private static final String c_CancelPath   = "/voicepad/srcancel";
    private static final String c_StatsPath    = "/voicepad/stats";
    private static final String c_LMTTPath     = "/voicepad/lmtt";
    private static final String c_UserLoggingPath = "/voicepad/activitylog";
    private static final int    c_Port         = 80;

    private static URL s_srURL;
    private static URL s_cancelURL;
    private static URL s_statsURL;
    private static URL s_LMTTURL;
    private static URL s_userLoggingURL;
    private static String s_Server = null;

    static {
        // Runs once, when the class loads, and BelvirenApplication.s_Me must already be set. A
        // stored empty server name falls back to the default.
        String defaultServer = defaultServerName();
        s_Server = PreferenceManager.getDefaultSharedPreferences(BelvirenApplication.s_Me).getString("SERVER_NAME", defaultServer);
        // getString's default covers only a missing key, so a stored empty value has to be checked
        // separately.
        if (s_Server.length() == 0) {
            s_Server = defaultServer;
        }
        s_srURL      = new URL(s_Server, c_Port, c_SRPath);
        s_cancelURL  = new URL(s_Server, c_Port, c_CancelPath);
        s_statsURL   = new URL(s_Server, c_Port, c_StatsPath);
        s_LMTTURL    = new URL(s_Server,  c_Port, c_LMTTPath);
        s_userLoggingURL =  new URL(s_Server, c_Port, c_UserLoggingPath); 
    }

    private static String defaultServerName() {
        String defaultServer = "speech-server.example";
        String myModel = AndroidPhoneInfo.myModel();
        // Either of the two listed models gets "node" plus its model name plus ".example". Every
        // other model uses the general default.
        if ( myModel.equals("intruder") || myModel.equals("ventura") ) {
            defaultServer = "node" + AndroidPhoneInfo.myModel() + ".example";
        }
        return defaultServer;
    }

    public URL getASRCancelURL() {
        return s_cancelURL;
    }

    public URL getASRURL() {
        return s_srURL;
    }

    public URL getStatsURL() {
        return s_statsURL;
    }

    static public URL getLMTTURL() {
        return s_LMTTURL;
    }
    
    static public URL getUserLoggingURL() {
    return s_userLoggingURL;
    }

    /**
     * Null or empty restores the model-based default. The new name is not written to preferences,
     * so a later class load reads SERVER_NAME again.
     */
    static public void setServerName(final String server) {
        if (server == null || server.length() == 0) {
            s_Server = defaultServerName();
        }
        else {
            s_Server = server;
        }
        s_srURL      = new URL(s_Server, c_Port, c_SRPath);
        s_cancelURL  = new URL(s_Server, c_Port, c_CancelPath);
        s_statsURL   = new URL(s_Server, c_Port, c_StatsPath);
        s_LMTTURL    = new URL(s_Server, c_Port, c_LMTTPath);
        s_userLoggingURL =  new URL(s_Server, c_Port, c_UserLoggingPath);
    }

    static public String getServerName() {
        return s_Server;
    }
}
