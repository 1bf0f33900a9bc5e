/*
 * Wraps platform calls (connector, media player, PIM, volume, a system property) so that a
 * SecurityException becomes a permission-failure report instead of propagating. Each wrapper then
 * returns null, or leaves state untouched, once permissionsFailure returns. Other checked
 * exceptions such as IOException, MediaException and PIMException pass through unchanged.
 * permissionsFailure may record the failure through ResourceManager, shows a fatal dialog on the
 * first failure, and ends the process on any later one.
 */
package com.belviren.client.android.core.restricted;

import com.belviren.client.core.common.ApplicationAdaptor;
import com.belviren.client.core.recordstore.Resource;
import com.belviren.client.core.recordstore.ResourceManager;
import com.belviren.client.core.restricted.RestrictedMethods;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMList;

public class AndroidRestrictedMethods extends RestrictedMethods {
    public Connection _connectorOpen(final String name, final int mode, final boolean timeouts) throws IOException {
        // Stays null when the open is denied, so callers must handle a null connection rather than
        // an exception.
        Connection result=null;
        try {
            result = Connector.open(name, mode, timeouts);
        } catch (SecurityException e) {
            permissionsFailure("Connector.open", e);
        }
        return result;
    }

    public Connection _connectorOpen(String name, int mode) throws IOException {
        Connection result=null;
        try {
            result = Connector.open(name, mode);
        } catch (SecurityException e) {
            permissionsFailure("Connector.open", e);
        }
        return result;
    }


    public Connection _connectorOpen(String name) throws IOException {
        Connection result=null;
        try {
            result = Connector.open(name);
        } catch (SecurityException e) {
            permissionsFailure("Connector.open", e);
        }
        return result;
    }



    public Player _managerCreatePlayer(String locator) throws IOException, MediaException {
        Player result=null;
        try {
            result = Manager.createPlayer(locator);
        } catch (SecurityException e) {
            permissionsFailure("Manager.createPlayer", e);
        }
        return result;
    }

    public Player _managerCreatePlayer(InputStream stream, String type) throws IOException, MediaException {
        Player result=null;
        try {
            result = Manager.createPlayer(stream, type);
        } catch (SecurityException e) {
            permissionsFailure("Manager.createPlayer", e);
        }
        return result;
    }


    public String _phoneGetDevicePhoneNumber(boolean containing) {
        // Stays the empty string only if reading the "imei" property is denied; an absent property
        // makes System.getProperty return null instead.
        String phoneNumber="";
        try {
            phoneNumber = System.getProperty("imei");
        } catch (SecurityException e) {
            permissionsFailure("Phone.getDevicePhoneNumber", e);
        }
        return phoneNumber;
    }

    public PIM _pimGetInstance() {
        PIM result = null;
        try {
            result = PIM.getInstance();
        } catch (SecurityException e) {
            permissionsFailure("PIM.getInstance", e);
        }
        return result;
    }

    public PIMList _pimOpenPIMList(PIM me, final int pimListType,
                                  final int mode) throws PIMException {
        PIMList result =null;
        try {
            // A null PIM argument throws NullPointerException here, which is not caught.
            result = me.openPIMList(pimListType, mode);
        } catch (SecurityException e) {
            permissionsFailure("PIM.openPIMList", e);
        }
        return result;
    }

    public void _volumeControlSetLevel(VolumeControl me, int level) {
        try {
            // When denied, the volume level is left as it was.
            me.setLevel(level);
        } catch (SecurityException e) {
            permissionsFailure("VolumeControl.setLevel", e);
        }
    }

    /** Log the failure in RMS and show a fatal dialog naming the method that
     * failed; exits if the fatal dialog was already shown.
     *
     * @param methodName name of method that wasn't available
     */
    private static void permissionsFailure(String methodName, Exception e) {
        // Printed first so the trace appears even if the process exits further down.
        if (e != null) {
            e.printStackTrace();
        }

        if (RestrictedMethods.logPermissionFailures()) {
            String logString = "Permission Failure: ";

            // Builds the record from the failure domain and cookie name that RestrictedMethods
            // supplies, with the fixed prefix text and a flag byte of 1.
            Resource r = new Resource(RestrictedMethods.getRMSFailureDomain(),
                    RestrictedMethods.getRMSFailureCookieName(),
                    logString, (byte) 1);

            ResourceManager.saveResource(r);
        }

        // Locking on RestrictedMethods.class makes check-and-set atomic, so among concurrent
        // failures only one shows the dialog; every later failure exits with status -1.
        synchronized (RestrictedMethods.class) {
            if (RestrictedMethods.fatalErrorShown()) {
                System.exit(-1);
                return;
            }
            RestrictedMethods.setFatalErrorShown(true);
        }

        // The message is built and shown after the lock is released, so the dialog call does not
        // hold it.
        String messageString = "Belviren is missing some required permission(s) ";

        // The exception is appended through its toString; a null e appears as "null".
        messageString += " method: " + methodName + " ex: " + e;

        ApplicationAdaptor.getInstance().showFatalDialog(messageString);
    }

}
