/*
 * Adapts the shared application adaptor to Android. It keeps the Application handed to init and
 * returns it from getApplication. It derives an application channel by appending a device-based
 * digit to the base channel, caches it, and forwards displayed errors to the user logging engine.
 * The other hooks do nothing or return fixed values: streaming is reported as on, and the
 * connection-test server and field ID are null.
 */
package com.belviren.client;

import android.app.Application;

import com.belviren.client.core.common.ApplicationAdaptor;
import com.belviren.client.core.deviceinfo.PhoneInfo;
import com.belviren.client.core.logging.Logger;
import com.belviren.client.core.net.ConnectionResult;
import com.belviren.client.core.recognizer.SRServerDetails;
import com.belviren.client.core.recognizer.SRStatistics;
import com.belviren.client.userlogging.UserLoggingEngine;

public class AndroidApplicationAdaptor extends ApplicationAdaptor {
	
    private static Logger log =
        Logger.getLogger(AndroidApplicationAdaptor.class);
    
	Application app = null;

	private String betaAppChannel() {
	    String appChannel = super.getApplicationChannel();
	    String deviceID = PhoneInfo.getInstance().getDeviceID();
	    int betaIndex = 0;
	    // Java's % keeps the sign of the hash, so the suffix runs from -9 to 9. For a hash of 1234
	    // the suffix is 4, and a base channel "b" becomes "b4". A null device ID gives suffix 0.
	    if (deviceID!=null) betaIndex = deviceID.hashCode()%10;
	    appChannel += betaIndex;
	    log.info("using appchannel "+appChannel+" deviceID "+deviceID);
	    return appChannel;
	}
	
	private String m_AppChannel = null;
	public String getApplicationChannel() {
	    // The channel is derived once on first use, and later calls reuse the cached value.
	    if (m_AppChannel==null) {
	        m_AppChannel = betaAppChannel();
	    }
	    return m_AppChannel;
	}
	
	public void setApplicationChannel(String appChannel) {
	    // A null or empty channel is replaced by the derived one, so the cached value never ends
	    // up null or empty.
	    m_AppChannel = (appChannel != null && appChannel.length()!= 0) ? appChannel : betaAppChannel();
	}
	
	public void init(Application app) {
		this.app = app;
	}
		
	public Object getApplication() {
		return app;
	}

	public void showFatalDialog(String errorText) {
	}
	public void DEBUG_asrStatistics(SRStatistics stats) {		
	}

	public void DEBUG_errorLog(String errorCode, String errorText) {
	    UserLoggingEngine.getInstance().errorDisplayed(errorCode, errorText);
	}

	public void DEBUG_openURL(String url) {
	}

    public void DEBUG_openSuccess(ConnectionResult result) {
    }

    public boolean isAudioStreamingEnabled() {
        return true;
    }

    public SRServerDetails getConnectionTestServerDetails() {
        return null;
    }

    public String getConnectionTestFieldID() {
        return null;
    }
}
