package com.belviren.client.audio;

import android.bluetooth.BluetoothDevice;

/**
 * The audio device the program's sound goes to: SystemStateBroadcastReceiver records the
 * Bluetooth headset that connected and forgets it when it disconnects.
 */
public class AudioDevice {
	private static AudioDevice s_instance = null;

	private String currentBluetoothDeviceName = null;

	private AudioDevice() {
	}

	public static synchronized AudioDevice getInstance() {
		if (s_instance == null) {
			s_instance = new AudioDevice();
		}
		return s_instance;
	}

	public synchronized void setCurrentBluetoothDeviceName(BluetoothDevice device) {
		currentBluetoothDeviceName = device == null ? null : device.getName();
	}

	public synchronized void resetCurrentBluetoothDeviceName() {
		currentBluetoothDeviceName = null;
	}
}
