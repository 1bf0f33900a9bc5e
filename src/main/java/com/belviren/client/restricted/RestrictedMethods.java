/*
 * Wraps calls the platform can refuse with a SecurityException (opening connections, reading a
 * system property, getting and opening PIM lists) so the refusal becomes a null or empty result
 * instead of propagating. The static entry points delegate to the lazily created singleton's
 * instance methods. Each refusal goes through permissionsFailure. It can record a marker in the
 * record store, and it tolerates one refusal: the first sets the shared fatalErrorShown flag and
 * any later one ends the process.
 */
package com.belviren.client.restricted;

import com.belviren.client.recordstore.Resource;
import com.belviren.client.recordstore.ResourceManager;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMList;

public class RestrictedMethods {

  private static RestrictedMethods _instance = null;
  protected static final String RMS_FAILURE_COOKIE_NAME = "Belviren-RMethod-Failure";
  protected static final String RMS_FAILURE_DOMAIN = "Belviren-RMethod-Domain";
  
  // sometimes we execute multiple methods that must fail in order to
  // try a series of methods... in this case we override our fatal 
  // behavior but only for the first such failure we observe
  protected static volatile boolean fatalErrorShown = false;
  /**
   * When true, permissionsFailure stores a failure marker under RMS_FAILURE_DOMAIN; it is off by
   * default.
   */
  protected static volatile boolean logPermissionFailures = false;
  
  /**
   * Synchronized so that concurrent first calls create only one instance.
   */
  public synchronized static RestrictedMethods getInstance() {
    if(_instance == null) {
      _instance = new RestrictedMethods();
    }
    return _instance;
  }
  
  /**
   * Replacement for javax.microedition.io.Connector.open(...) that returns null
   * if permission is denied.
   */
  public static Connection connectorOpen(String name) throws IOException {
    return getInstance()._connectorOpen(name);
  }
  
  /**
   * Replacement for javax.microedition.io.Connector.open(...) that returns null
   * if permission is denied.
   */
  public static Connection connectorOpen(String name, int mode) throws IOException {
    return getInstance()._connectorOpen(name,mode);
  }
  
  /**
   * Replacement for javax.microedition.io.Connector.open(...) that returns null
   * if permission is denied.
   */
  public static Connection connectorOpen(String name, int mode, boolean timeouts) throws IOException {
    return getInstance()._connectorOpen(name,mode,timeouts);
  }

  /**
   * Returns the device's "imei" property, or an empty string if permission is denied.
   */
  public static String phoneGetDevicePhoneNumber(boolean returnIfSimAvailable) {
    return getInstance()._phoneGetDevicePhoneNumber(returnIfSimAvailable);  
  }
  
  /**
   * Replacement for PIM.getInstance() that returns null if permission is denied.
   */
  public static PIM pimGetInstance() {  
    return getInstance()._pimGetInstance(); 
  }

  public static PIMList pimOpenPIMList(PIM pim, int pimListType, int mode) throws PIMException {
    return getInstance()._pimOpenPIMList(pim,pimListType,mode);  
  }
  
  public static boolean fatalErrorShown() {
    return fatalErrorShown;
  }
  
  /**
   * Setting this back to false re-arms the tolerance, so the next refusal is tolerated rather than
   * ending the process.
   */
  public static void setFatalErrorShown( boolean f ) {
    fatalErrorShown = f;
  }
  
  public static boolean logPermissionFailures() {
    return logPermissionFailures;  
  }
  
  /**
   * Turn logging of permission failures on/off.
   * @param f
   */
  public static void setLogPermissionFailures(boolean f) {
    logPermissionFailures = f;  
  }

  /**
   * Removes everything stored in the failure domain, including the marker written by
   * permissionsFailure.
   */
  public static void clearRMSFailureCookie() {
    ResourceManager.clearDomain(RMS_FAILURE_DOMAIN);
  }

  /**
   * Reads back the marker text saved by permissionsFailure when logging was on.
   */
  public static String getRMSFailureCookie() {
    return ResourceManager.getString(RMS_FAILURE_DOMAIN, RMS_FAILURE_COOKIE_NAME);
  }

  public static String getRMSFailureCookieName() {
    return RMS_FAILURE_COOKIE_NAME;
  }

  public static String getRMSFailureDomain() {
    return RMS_FAILURE_DOMAIN;
  }

  /**
   * Only SecurityException is caught, so IOException from Connector.open still reaches the caller.
   * A tolerated refusal returns null, which callers must check for.
   */
  public Connection _connectorOpen(String name) throws IOException {
    try {
      return Connector.open(name);
    } catch(SecurityException e) {
      permissionsFailure("Connector.open",e);      
    }
    return null;
  }
  
  public Connection _connectorOpen(String name, int mode) throws IOException {
    try {
      return Connector.open(name,mode);
    } catch(SecurityException e) {
      permissionsFailure("Connector.open",e);      
    }
    return null;
  }
  
  public Connection _connectorOpen(String name, int mode, boolean timeouts) throws IOException {
    try {
      return Connector.open(name,mode,timeouts);
    } catch(SecurityException e) {
      permissionsFailure("Connector.open",e);      
    }
    return null;
  }

  /**
   * A SecurityException yields an empty string rather than null.
   */
  public String _phoneGetDevicePhoneNumber(boolean returnIfSimAvailable) {
    try {
      return System.getProperty("imei");
    } catch(SecurityException e) {
      permissionsFailure("Phone.getDevicePhoneNumber",e);
    }
    return "";
  }
  
  public PIM _pimGetInstance() {
    try {
      return PIM.getInstance();
    } catch(SecurityException e) {
      permissionsFailure("PIM.getInstance",e);      
    }
    return null;
  }
  
  /**
   * PIMException from openPIMList still propagates, while a refusal yields null.
   */
  public PIMList _pimOpenPIMList(PIM pim, int pimListType, int mode) throws PIMException {
    try {
     return pim.openPIMList(pimListType, mode);
    } catch(SecurityException e) {
      permissionsFailure("PIM.openPIMList",e);      
    }
    return null;
  }
  
  /**
   * Logging happens before the exit check, so even the refusal that ends the process leaves its
   * marker.
   */
  private static void permissionsFailure(String name, Exception e) {
    if (logPermissionFailures()) {
      String cookie = "Permission Failure: ";
      Resource rec = new Resource(getRMSFailureDomain(),getRMSFailureCookieName(),cookie,(byte) 1);
      ResourceManager.saveResource(rec);
    }

    // Locking on the class makes the check-and-set atomic, so of two simultaneous first refusals
    // only one is tolerated. System.exit(-1) terminates the whole VM.
    synchronized (RestrictedMethods.class) {
      if (fatalErrorShown()) {
        System.exit(-1);
      } else {
        setFatalErrorShown(true);
      }
    }
  }

}
