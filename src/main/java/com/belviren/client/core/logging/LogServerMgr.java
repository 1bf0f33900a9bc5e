/*
 * Switches an optional remote log collector on or off from the "serverlog_enabled" preference,
 * which defaults to false, and forwards log text and send requests to it. A null s_LogServer means
 * disabled, and every forwarding call is then silently a no-op.
 */
package com.belviren.client.core.logging;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belviren.client.BelvirenApplication;
import com.belviren.client.core.util.LogServer;

public class LogServerMgr
{
    private static LogServer s_LogServer = null;

    private static void startLogServer()
    {
        if (s_LogServer == null)
        {
            s_LogServer = new LogServer();
        }
    }
    
    public static boolean isEnabled()
    {
        return s_LogServer != null;
    }

    public static void initLogServer()
    {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BelvirenApplication.s_Me);
    	boolean serverLog = prefs.getBoolean("serverlog_enabled", false);
    	LogServerMgr.setLogServer(serverLog);
    }
    
    public static synchronized void setLogServer(boolean on)
    {
        if (on == true)
        {
            // Reuses an existing LogServer, so turning logging on twice keeps the same object.
            startLogServer();
        }
        else
        {
            s_LogServer = null;
        }
    }

    public static void addToLogString(String newString)
    {
        // Reading the field once into a local keeps a concurrent setLogServer(false) from nulling
        // it between the check and the call.
        LogServer logServer = s_LogServer;
        if (logServer != null)
        {
            logServer.addToLogString(newString);
        }
    }

    public static void sendToServer()
    {
        LogServer logServer = s_LogServer;
        if(logServer != null)
        {
            logServer.sendToServer();
        }
    }
}
