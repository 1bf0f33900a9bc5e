package com.belviren.client.core.restricted;

import com.belviren.client.core.recordstore.ResourceManager;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMList;

/**
 * The <code>RestrictedMethods</code> class isolates a set of 
 * permission-restricted API's. The static methods forward each call 
 * to the abstract methods of an implementation instance; the subclass 
 * decides what actually happens. Since every abstract method has to be 
 * implemented, there are no accidental calls.
 */
public abstract class RestrictedMethods {

    /**
     * RecordStore cookie name of the restricted methods failure cookie.
     */
    protected static final String RMS_FAILURE_COOKIE_NAME = "Belviren-RMethod-Failure";

    /**
     * RecordStore domain of the restricted methods failure cookie.
     */
    protected static final String RMS_FAILURE_DOMAIN = "Belviren-RMethod-Domain";

    /**
     * Set to <code>true</code> when a fatal error has been shown.
     */
    protected static volatile boolean fatalErrorShown = false;

    /**
     * Set <code>true</code> to log restricted method permission failures.
     */
    protected static volatile boolean logPermissionFailures = false;

    /**
     * Created at most once by getInstance and then reused; every static forwarder calls into this
     * one object.
     */
    private static RestrictedMethods instance = null;
    /**
     * Read only while instance is still null, so setting a new class after the first getInstance
     * has no effect.
     */
    private static Class ImplClass = null;

    /**
     * Sets the <code>Class</code> that will be used as the 
     * implementation. This method will throw <code>RuntimeException</code> 
     * if the <code>Class</code> is <code>null</code> or is not a subclass 
     * of <code>RestrictedMethods</code>.
     * @param clazz <code>Class</code> of the implementation methods.
     */
    public synchronized static void setRestrictedMethodsImpl(Class clazz) {
        if (clazz == null) {
            throw new RuntimeException("RestrictedMethods clazz null");
        }
        // Only the subtype relation is checked here; whether the class can actually be
        // instantiated is found out later, in getInstance.
        if (!RestrictedMethods.class.isAssignableFrom(clazz)) {
            throw new RuntimeException("RestrictedMethods invalid impl: " + clazz);
        }
        ImplClass = clazz;
    }

    /**
     * Accessing this instance method creates an implementation instance    
     * of the restricted methods. For this to work, 
     * <code>setRestrictedMethodsImpl</code> must be called before this 
     * method is called. This method will throw <code>RuntimeException</code> 
     * if any errors occur.
     * @return <code>RestrictedMethods</code> instance.
     */
    public synchronized static RestrictedMethods getInstance() {
        // Both static accessors synchronize on the class, so two threads cannot create two
        // instances.
        if (instance == null) {
            if (ImplClass == null) {
                throw new RuntimeException("RestrictedMethods implementation class is not set");
            }
            try {
                // Needs an accessible no-argument constructor. If construction fails, instance
                // stays null and the next call tries again.
                instance = (RestrictedMethods)ImplClass.newInstance();
            } 
            catch (InstantiationException ex) {
                // The checked exception is printed and rethrown unchecked, so the forwarding
                // methods need not declare it; only its text survives in the new message.
                ex.printStackTrace();
                throw new RuntimeException("RestrictedMethods InstantiationException: " + ex);
            }
            catch (IllegalAccessException ex) {
                ex.printStackTrace();
                throw new RuntimeException("RestrictedMethods IllegalAccessException: " + ex);
            }
        }
        return instance;
    }

    /**
     * Restricted <code>Connector</code> open call.
     * @param name <code>String</code> name of the <code>Connector</code>.
     * @throws IOException in case of error.
     * @see javax.microedition.io.Connector
     * @return <code>Connection</code>, if allowed.
     */
    public static Connection connectorOpen(String name) throws IOException {
        // Every forwarder goes through getInstance, so it throws RuntimeException when no
        // implementation class was set, and it takes the class lock on each call.
        return getInstance()._connectorOpen(name);
    }

    /**
     * Restricted <code>Connector</code> open call.
     * @param name <code>String</code> name of the <code>Connector</code>.
     * @param mode <code>Connector</code> mode, values taken from the public 
     * types in <code>Connector</code>.
     * @throws IOException in case of error.
     * @see javax.microedition.io.Connector
     * @return <code>Connection</code>, if allowed.
     */
    public static Connection connectorOpen(String name, int mode) throws IOException { 
        return getInstance()._connectorOpen(name, mode);
    }

    /**
     * Restricted <code>Connector</code> open call.
     * @param name <code>String</code> name of the <code>Connector</code>.
     * @param mode <code>Connector</code> mode, values taken from the public 
     * types in <code>Connector</code>.
     * @param timeouts <code>boolean</code> indicating whether the caller 
     * wants timeout exceptions.
     * @throws IOException in case of error.
     * @see javax.microedition.io.Connector
     * @return <code>Connection</code>, if allowed.
     */
    public static Connection connectorOpen(String name, int mode, boolean timeouts) throws IOException {
        return getInstance()._connectorOpen(name, mode, timeouts);
    }

    /**
     * Restricted <code>Manager</code> player creation call.
     * @param locator <code>String</code>.
     * @throws IOException in case of error.
     * @throws MediaException in case of error.
     * @see javax.microedition.media.Manager
     * @return <code>Player</code>, if allowed.
     */
    public static Player managerCreatePlayer(String locator) throws IOException, MediaException {
        return getInstance()._managerCreatePlayer(locator);
    }

    /**
     * Restricted <code>Manager</code> player creation call.
     * @param stream <code>InputStream</code>.
     * @param type <code>String</code>.
     * @throws IOException in case of error.
     * @throws MediaException in case of error.
     * @see javax.microedition.media.Manager
     * @return <code>Player</code>, if allowed.
     */
    public static Player managerCreatePlayer(InputStream stream, String type) throws IOException, MediaException {
        return getInstance()._managerCreatePlayer(stream, type);
    }

    /**
     * Restricted device phone number call.
     * @param format <code>boolean</code>.
     * @return <code>String</code> the phone's number, if allowed.
     */
    public static String phoneGetDevicePhoneNumber(boolean format) {
        return getInstance()._phoneGetDevicePhoneNumber(format);
    }

    /**
     * Restricted <code>PIM</code> instance call.
     * @see javax.microedition.pim.PIM
     * @return <code>PIM</code> instance, if allowed.
     */
    public static PIM pimGetInstance() {
        return getInstance()._pimGetInstance();
    }

    /**
     * Restricted <code>PIM</code> list open call.
     * @param pim <code>PIM</code> instance.
     * @param pimListType <code>int</code> type of PIM List.
     * @param mode <code>int</code> the read/write mode.
     * @throws PIMException in case of error.
     * @see javax.microedition.pim.PIM
     * @return <code>PIMList</code>, if allowed.
     */
    public static PIMList pimOpenPIMList(PIM pim, int pimListType, int mode) throws PIMException {
        return getInstance()._pimOpenPIMList(pim, pimListType, mode);
    }

    /**
     * Restricted <code>VolumeControl</code> level call.
     * @param volumeControl <code>VolumeControl</code> instance.
     * @param level <code>int</code> the audio level.
     * @see javax.microedition.media.control.VolumeControl
     */
    public static void volumeControlSetLevel(VolumeControl volumeControl, int level) {
        getInstance()._volumeControlSetLevel(volumeControl, level);
    }

    /*
     * Instance method abstracts.
     */

    public abstract Connection _connectorOpen(String name) throws IOException;
    public abstract Connection _connectorOpen(String name, int mode) throws IOException;
    public abstract Connection _connectorOpen(String name, int mode, boolean timeouts) throws IOException;
    public abstract Player _managerCreatePlayer(String locator) throws IOException, MediaException;
    public abstract Player _managerCreatePlayer(InputStream stream, String type) throws IOException, MediaException;
    public abstract String _phoneGetDevicePhoneNumber(boolean format);
    public abstract PIM _pimGetInstance();
    public abstract PIMList _pimOpenPIMList(PIM pim, int pimListType, int mode) throws PIMException;
    public abstract void _volumeControlSetLevel(VolumeControl volumeControl, int level);

    /*
     * Other methods.
     */

    /**
     * <code>fatalErrorShown</code> method gets the static state 
     * indicating that a fatal error has been shown.
     * @return <code>boolean</code>.
     */
    public static boolean fatalErrorShown() {
        // Volatile, so writes are seen by other threads without locking, but a check followed by a
        // set is not atomic.
        return fatalErrorShown;
    }

    /**
     * <code>setFatalErrorShown</code> method sets the static state 
     * indicating that a fatal error has been shown.
     * @param errorShown <code>boolean</code>.
     */
    public static void setFatalErrorShown(boolean errorShown) {
        // No side effect beyond the store; within this class the flag is read only by its getter.
        fatalErrorShown = errorShown;
    }

    /**
     * <code>logPermissionFailures</code> method get the static state of 
     * the logging for <code>RestrictedMethods</code> permission failures.
     * @return <code>boolean</code>.
     */
    public static boolean logPermissionFailures() {
        return logPermissionFailures;
    }

    /**
     * <code>setLogPermissionFailures</code> method sets the static state  
     * for logging <code>RestrictedMethods</code> permission failures.
     * @param log <code>boolean</code>.
     */
    public static void setLogPermissionFailures(boolean log) {
        // Only stores the flag; within this class nothing but the getter reads it.
        logPermissionFailures = log;
    }

    /**
     * <code>clearRMSFailureCookie</code> method clears the RMS failure 
     * cookie domain from the RMS repository.
     */
    public static void clearRMSFailureCookie() {
        // Clears the whole domain, which removes the failure cookie along with anything else kept
        // there.
        ResourceManager.clearDomain(RMS_FAILURE_DOMAIN);
    }

    /**
     * <code>getRMSFailureCookie</code> method returns the RMS failure 
     * cookie from the RMS repository.
     */
    public static String getRMSFailureCookie() {
        // Uses the same domain and name that the two getters below expose.
        return ResourceManager.getString(RMS_FAILURE_DOMAIN, RMS_FAILURE_COOKIE_NAME);
    }

    /**
     * Get the name of the restricted methods failure cookie.
     */
    public static String getRMSFailureCookieName() {
        // Exposes the protected constant so code outside subclasses can use the same cookie name.
        return RMS_FAILURE_COOKIE_NAME;
    }

    /**
     * Get the domain of the restricted methods failure cookie.
     */
    public static String getRMSFailureDomain() {
        return RMS_FAILURE_DOMAIN;
    }
}
