/*
 * Tracks whether a Bluetooth headset is connected from adapter-state and ACL broadcasts, and can
 * open the car screen when a headset becomes connected. onReceive maps each action to a connected
 * or disconnected state and passes it to updateBTState, which compares it with the stored headset
 * state. Only a change from disconnected to connected can start CarActivity, and only when the
 * launch_car_on_bt_connect setting is on and in-car use is supported.
 */
package com.belviren.client;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belviren.client.audio.AudioDevice;
import com.belviren.client.bluetooth.BluetoothHeadset;
import com.belviren.client.car.CarActivity;
import com.belviren.client.settings.Settings;

public class SystemStateBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Raw action and extra strings with the same values as the public BluetoothAdapter and
	 * BluetoothDevice constants.
	 */
	private static final String BLUETOOTH_ADAPTER_STATE_CHANGED = "android.bluetooth.adapter.action.STATE_CHANGED";
	private static final String BLUETOOTH_ADAPTER_STATE = "android.bluetooth.adapter.extra.STATE";
	private static final String BLUETOOTH_DEVICE = "android.bluetooth.device.extra.DEVICE";
	private static final String BLUETOOTH_ACL_CONNECTED = "android.bluetooth.device.action.ACL_CONNECTED";
	private static final String BLUETOOTH_ACL_DISCONNECTED = "android.bluetooth.device.action.ACL_DISCONNECTED";
	private static final String BLUETOOTH_ACL_DISCONNECT_REQUESTED = "android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action;
		
		if (intent != null) {
			action = intent.getAction();
			if (action != null){
				if (BLUETOOTH_ADAPTER_STATE_CHANGED.equals(action)) {
					// A missing state extra defaults to STATE_OFF, so it is treated as a
					// disconnect; STATE_ON and STATE_TURNING_ON are ignored.
					int btAdapterState = intent.getIntExtra(BLUETOOTH_ADAPTER_STATE, BluetoothAdapter.STATE_OFF);
					if (btAdapterState ==BluetoothAdapter.STATE_OFF || btAdapterState == BluetoothAdapter.STATE_TURNING_OFF) {
						updateBTState(false, context);
					}
				}else if (BLUETOOTH_ACL_CONNECTED.equals(action)){
					BluetoothDevice btDevice = (BluetoothDevice) intent.getParcelableExtra(BLUETOOTH_DEVICE);
					// A connection is recorded only when no headset is already marked connected,
					// so a second headset does not replace the stored device name.
					if (BluetoothHeadset.isHeadset(btDevice) && !BluetoothHeadset.isHeadsetConnected()){
						AudioDevice.getInstance().setCurrentBluetoothDeviceName(btDevice);
						updateBTState(true, context);
					}
				} else if (BLUETOOTH_ACL_DISCONNECTED.equals(action) || BLUETOOTH_ACL_DISCONNECT_REQUESTED.equals(action)){
					BluetoothDevice btDevice = (BluetoothDevice) intent.getParcelableExtra(BLUETOOTH_DEVICE);
					if (BluetoothHeadset.isHeadset(btDevice)){
						AudioDevice.getInstance().resetCurrentBluetoothDeviceName();
						updateBTState(false, context);
					}
				} 
			}
		}
	}

	private void updateBTState(boolean isHeadsetConnected, Context context) {
		// Read before the update so the transition can be detected; e.g. false then true launches,
		// while true then true does nothing.
		boolean prevState = BluetoothHeadset.isHeadsetConnected();
		BluetoothHeadset.updateHeadsetStateSetting(isHeadsetConnected);
		//Only handle headset connected
		if (!prevState && BluetoothHeadset.isHeadsetConnected()){
			if (Settings.getBoolean("launch_car_on_bt_connect", false) &&
				ClientConfiguration.IN_CAR.isSupported()){
				startActivity(context,CarActivity.class);
			}
		}
	}

	private void startActivity(Context context,Class c){
		Intent i = new Intent(context,c);
		// Required because the receiver's context is not an Activity, so the new activity needs
		// its own task.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
