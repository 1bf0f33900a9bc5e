/*
 * Switches the default Bluetooth adapter on or off. Each method reports false or -1 when there is
 * no adapter, or when the adapter is not in the settled state that the method acts on.
 */
package com.belviren.client.util;

import android.bluetooth.BluetoothAdapter;

public class BluetoothUtil {

  public static boolean enableBluetooth() {
    BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
    if (bta != null) {
      int state = bta.getState();
      // Acts only from STATE_OFF; while the adapter is turning on or off, the method returns
      // false.
      if (state == BluetoothAdapter.STATE_OFF) {
        bta.enable();
        // True means a request was issued. The result of enable() itself is ignored.
        return true;
      }
    }
    return false;
  }

  public static boolean disableBluetooth() {
    BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
    if (bta != null) {
      int state = bta.getState();
      if (state == BluetoothAdapter.STATE_ON) {
        bta.disable();
        return true;
      }
    }
    return false;
  }

  public static int toggleBluetooth() {
    BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
    if (bta != null) {
      int state = bta.getState();
      switch (state) {
        case BluetoothAdapter.STATE_ON:
          bta.disable();
          // The change happens asynchronously, so the method returns the transitional state rather
          // than the final one.
          return BluetoothAdapter.STATE_TURNING_OFF;
        case BluetoothAdapter.STATE_OFF:
          bta.enable();
          return BluetoothAdapter.STATE_TURNING_ON;
      }
    }
    // -1 covers both a missing adapter and any transitional state.
    return -1;
  }

}
