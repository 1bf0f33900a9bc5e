/*
 * Base for the platform connection layer. A subclass is registered with setConnectionManagerImpl,
 * built lazily by getInstance, and supplies the real URL building, connection opening and
 * connection tests. The convenience overloads all funnel into the five-argument
 * getConnectionWithDetails, using the default retry threshold. The base also turns the
 * "network.connection_type" setting into one of the CONNECTION_TYPE_ constants and a display name,
 * and detects whether a URL already carries connection parameters.
 */
package com.belviren.client.core.net;

import com.belviren.client.core.settings.CoreSettingsProvider;
import com.belviren.client.core.util.StringUtils;

import java.io.IOException;

import javax.microedition.io.Connection;

public abstract class ConnectionManager extends ConnectionProvider {
    /**
     * Connection type codes; -1 is used elsewhere in this class for an unset or unrecognized type.
     */
    public static final int CONNECTION_TYPE_DIRECT = 0;
    public static final int CONNECTION_TYPE_BIS = 1;
    public static final int CONNECTION_TYPE_MDS = 2;

    private static ConnectionManager instance=null;
    private static Class ImplClass=null;

    /**
     * Retry threshold passed by each overload that lacks a retryThresholdTime argument.
     */
    private static final int RETRY_THRESHOLD_TIME_DEFAULT = 25000;
    
    public static synchronized void setConnectionManagerImpl(Class clazz)
    {
        if(clazz==null) throw new RuntimeException("ConnectionManager clazz null");
        if(!ConnectionManager.class.isAssignableFrom(clazz)) throw new RuntimeException("ConnectionManager invalid impl: "+clazz);
        ImplClass=clazz;
    }

    /**
     * Unlike instance creation, onInstanceObtained runs on every call, not only the first. A
     * missing class, or one that cannot be instantiated, surfaces as a RuntimeException after its
     * stack trace is printed.
     */
    public static synchronized ConnectionManager getInstance()
    {
        if(instance==null) {
            if(ImplClass==null) throw new RuntimeException("ConnectionManager implementation class is not set");
            try {
                instance=(ConnectionManager)ImplClass.newInstance();
            }
            catch(InstantiationException ex) { 
            	ex.printStackTrace();
            	throw new RuntimeException("ConnectionManager InstantiationException: "+ex); 
            }
            catch(IllegalAccessException ex) { 
            	ex.printStackTrace();
            	throw new RuntimeException("ConnectionManager IllegalAccessException: "+ex); 
            }
        }
        
        instance.onInstanceObtained();
        
        return instance;
    }
    
    protected abstract void onInstanceObtained();

    protected ConnectionManager()
    {
    }

    /**
     * Returns only the connection from the detailed result, with the mobile APN flag off.
     */
    public Connection getConnection(String url, int requestType, boolean sync) throws IOException
    {
        ConnectionResult connWrapper = getConnectionWithDetails(url, requestType, sync, RETRY_THRESHOLD_TIME_DEFAULT, false);
        return connWrapper.connection;
    }

    public ConnectionResult getConnectionWithDetails(String url, int requestType, boolean sync) throws IOException
    {
        return getConnectionWithDetails(url, requestType, sync, RETRY_THRESHOLD_TIME_DEFAULT, false);
    }
    
    public ConnectionResult getConnectionWithDetails(String url, int requestType, boolean sync, boolean useMobileApn) throws IOException
    {
        return getConnectionWithDetails(url, requestType, sync, RETRY_THRESHOLD_TIME_DEFAULT, useMobileApn);
    }
    
    public abstract ConnectionResult getConnectionWithDetails(String url, int requestType, boolean sync, int retryThresholdTime, boolean useMobileApn) throws IOException;

    public abstract void runConnectionTests(ConnectionTest test, ConnectionTestListener listener);
    
    public abstract boolean isConnectionTestRequired();
    
    public abstract void resetConnectionTest();
    
    public abstract ConnectionResult buildConnectionUrl(int connectionType, String resource, boolean sync, boolean useMobileApn);
    
    protected boolean areConnectionParametersInUrl(String url)
    {
    	boolean ret = false;
    	if(url.indexOf(';')!=-1) {
    		// check if any of the parameter names are in the URL
    		String[] fields=StringUtils.split(url.toLowerCase(), ';');
    		// start from 1 since fields[0] will contain the servlet piece of the URL
    		for(int i=1; i<fields.length; i++) {
        		for(int j=0; j<possibleParameters.length; j++) {
        			// Matching is by substring, so any field that merely contains a listed name,
        			// such as "xapn=1", also counts.
        			if(fields[i].indexOf(possibleParameters[j])!=-1) {
        				ret=true;
        				// Only the inner loop stops here; later fields are still scanned, but ret
        				// cannot go back to false.
        				break;
        			}
        		}				
    		}
    	}
    	return ret;
    }
    
    /**
     * Lower-case names matched against the lower-cased URL fields; "endtoendrequired" has no '=',
     * so it matches the bare flag.
     */
    private static final String[] possibleParameters = {
    	"deviceside=",
    	"apn=",
    	"interface=",
    	"wapgatewayapn=",
    	"wapsourceport=",
    	"wapsourceip=",
    	"wapgatewayport=",
    	"wapgatewayip=",
    	"wapenablewtls=",
    	"tunnelauthusername=",
    	"tunnelauthpassword=",
    	"endtoendrequired"
    };

    /**
     * An unset or unrecognized setting becomes -1, which getConnectionTypeName reports as
     * "Unknown".
     */
    public String getCurrentConnectionType()
    {
        return getConnectionTypeName(getConnectionTypeSetting());
    }
    
    /**
     * Returns string name for the connection type that will be used to build
     * strings. The intended use is for the ConnectionManager to use this to
     * completely specify a connection protocol type, particularly when the
     * connection protocol is unknown to the core. If the protocol is known,
     * printing the value returned by {@link #getConnectionTypeName(int)} is 
     * sufficient as a String representation for a connection/network.
     */
    public static String getConnectionTypeName(ConnectionResult connResult)
    {
    	String couriousProtocolInfo = null;
    	couriousProtocolInfo = getConnectionTypeName(connResult.connectionType);
    	
    	// An APN suffix takes precedence over WiFi: with both flags set and type
    	// CONNECTION_TYPE_MDS the result is "MDS-APN". A null connResult throws
    	// NullPointerException.
    	if (connResult.apnUsed) 
        {
        	couriousProtocolInfo = couriousProtocolInfo + "-APN";
        }
        else if (connResult.wifiActive)
        {
            couriousProtocolInfo = couriousProtocolInfo + "-WIFI";
        }
    	
    	return couriousProtocolInfo;
    }
    
    /**
     * Returns a String name for known connection types using Constants from this class.
     * Most code in the core should use Constants from this class.
     */
    public static String getConnectionTypeName(int connType)
    {
        switch (connType)
        {
            case CONNECTION_TYPE_DIRECT:
                return new String("DirectTCP");
            case CONNECTION_TYPE_BIS:
                return new String("BIS-B");
            case CONNECTION_TYPE_MDS:
                return new String("MDS");
        }
        return new String("Unknown");
    }
    
    public int getConnectionTypeSetting() 
    {
        int connectionType = -1;
        
        // Comparison is exact and case-sensitive, and calling equals on the literal also handles a
        // null setting, which falls through to -1.
        String connTypeSetting = CoreSettingsProvider.getEnumValue("network.connection_type");     
        if ("network.connection_type.bis".equals(connTypeSetting)) {
            connectionType = CONNECTION_TYPE_BIS;
        }else if ("network.connection_type.directtcp".equals(connTypeSetting)) {
            connectionType = CONNECTION_TYPE_DIRECT;
        }else if ("network.connection_type.mds".equals(connTypeSetting)) {
            connectionType = CONNECTION_TYPE_MDS;
        }else {
            connectionType = -1;
        }    
        
        return connectionType;
    }

    public static String DEBUG_fixLocalIPs(String url)
    {
        return url;
    }

}
