/*
 * Records in persisted settings whether a Bluetooth headset is connected, and decides from that
 * whether recording should go over Bluetooth. Both update overloads write the same boolean key
 * that isHeadsetConnected reads. The state-taking overload maps the headset state constants onto
 * that key. useHeadsetForRecord combines the API-level check, the stored flag and a user
 * preference. isHeadset classifies a device from its Bluetooth class alone, and the setting
 * methods are static synchronized, so they serialize on the class object.
 */
package com.belviren.client.bluetooth;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.os.Build;

import com.belviren.client.settings.Settings;

public final class BluetoothHeadset {

	// These definitions mirror the public SDK constants of
	// android.bluetooth.BluetoothHeadset.
	public static final int STATE_ERROR = -1;
	public static final int STATE_DISCONNECTED = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;
	public static final String ACTION_STATE_CHANGED = "android.bluetooth.headset.action.STATE_CHANGED";
	public static final String EXTRA_STATE = "android.bluetooth.headset.extra.STATE";
	public static final String EXTRA_PREVIOUS_STATE = "android.bluetooth.headset.extra.PREVIOUS_STATE";
	public static final String ACTION_AUDIO_STATE_CHANGED = "android.bluetooth.headset.action.AUDIO_STATE_CHANGED";
	public static final int AUDIO_STATE_CONNECTED = 1;
	public static final int AUDIO_STATE_DISCONNECTED = 0;
	public static final String EXTRA_AUDIO_STATE = "android.bluetooth.headset.extra.AUDIO_STATE";
	public static final int RESULT_FAILURE = 0;
	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_CANCELED = 2;

	public static synchronized void updateHeadsetStateSetting(boolean connected) {
		if (connected) {
		    Settings.setBoolean("bluetooth_headset_connected", true);
		} else {    
		    Settings.setBoolean("bluetooth_headset_connected", false);
		}
            }
	/**
	 * Only STATE_CONNECTED (2) stores true; STATE_CONNECTING (1), STATE_DISCONNECTED, STATE_ERROR
	 * and any other value store false.
	 */
	public static synchronized void updateHeadsetStateSetting(int state) {
	        if (state == STATE_CONNECTED) {
	            Settings.setBoolean("bluetooth_headset_connected", true);
	        } else {    
	            Settings.setBoolean("bluetooth_headset_connected", false);
		}
	    }

	public static synchronized boolean isHeadsetConnected() {
		// Returns false if the flag has never been written.
		return Settings.getBoolean("bluetooth_headset_connected", false);
	}
	
	public static synchronized boolean useHeadsetForRecord() { 
            // The API check runs first and short-circuits, so below SDK 8 no setting is read.
            // listen_over_bluetooth defaults to true, so a connected headset is used unless that
            // setting holds false.
            return areBluetoothAPIsAvailable() && isHeadsetConnected() && Settings.getBoolean("listen_over_bluetooth", true);   
        }
	
	public static boolean areBluetoothAPIsAvailable() {
	    return (Build.VERSION.SDK_INT >= 8);
	}

    public static boolean isHeadset(BluetoothDevice dev)
    {
        if ( dev != null ) {
            BluetoothClass cl = dev.getBluetoothClass();
            if ( cl != null )
            {
                // Any device advertising the audio service qualifies; otherwise its device class
                // must be one of four audio-video types. A null device or a null class falls
                // through to false.
                return ( cl.hasService( BluetoothClass.Service.AUDIO ) ||  
                        cl.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE || 
                        cl.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO || 
                        cl.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE || 
                        cl.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET       
                ) ;
            }
        }
        return false;
    }
}
