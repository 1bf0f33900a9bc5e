/*
 * Keeps at most one LogServer, created or dropped by a boolean switch read from shared
 * preferences; the forwarding methods do nothing while logging is off.
 */
package com.belviren.client.logging;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belviren.client.BelvirenApplication;
import com.belviren.client.util.LogServer;

public class LogServerMgr {
	private static LogServer s_LogServer = null;

    private static void startLogServer()
    {
    	// Turning logging on again keeps an existing server instead of replacing it.
    	if (s_LogServer == null)
    		s_LogServer = new LogServer();
    }
    
    public static boolean isEnabled()
    {
    	return s_LogServer != null;
    }

    public static void initLogServer()
    {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BelvirenApplication.getInstance());
    	boolean on = prefs.getBoolean("serverlog_enabled", false);
    	setLogServer(on);    	    	
    }
 
    public static synchronized void setLogServer(boolean on)
    {
	  	if (on)
    	{
    		startLogServer();
    	}
    	else
    	{
    		s_LogServer = null;
    	}
    }

    public static void addToLogString(String newString)
    {
    	// Reads the field once so the null check and the call use the same server even if
    	// setLogServer(false) runs between them.
    	LogServer server = s_LogServer;
    	if (server != null)
    		server.addToLogString(newString);
    }
    
    public static void sendToServer()
    {
    	LogServer server = s_LogServer;
    	if (server != null)
    		server.sendToServer();
    }
}
