/*
 * Maps an action string to device controls: reader enable or disable, car mode, and Bluetooth on,
 * off or toggle. Only car mode returns an intent; the other branches act directly and return null,
 * and each Bluetooth change is confirmed with a toast.
 */
package com.belviren.client.vvs.handlers;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.belviren.client.R;
import com.belviren.client.BelvirenApplication;
import com.belviren.client.car.CarActivity;
import com.belviren.client.safereader.SafeReaderProxy;
import com.belviren.client.util.ActivityUtil;
import com.belviren.client.util.BluetoothUtil;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vvs.BaseVVSActionHandler;
import com.belviren.client.vvs.VVSDispatcher;

public class LPActionHandler extends BaseVVSActionHandler {
	@Override
	public Intent execute(Action action,VVSDispatcher dispatcher) {
		String actionName = action.getStringParamValue("Action");
		Context c = BelvirenApplication.getInstance();
		// Any action starting with "safereader:" is consumed here even when it is neither enable
		// nor disable, so it never reaches the later branches.
		if ( actionName.startsWith("safereader:") ){
			if ( actionName.equalsIgnoreCase("safereader:enable") ){
					SafeReaderProxy.start(true, true);
			} else if ( actionName.equalsIgnoreCase("safereader:disable") ){
					SafeReaderProxy.stop(true, true);
			}
		} else if ( actionName.equalsIgnoreCase("carmode:start")){
			return new Intent(dispatcher.getContext(),CarActivity.class);
		} else if ( actionName.equalsIgnoreCase("bluetooth:enable")){
			BluetoothUtil.enableBluetooth();
			showToast(c.getString(R.string.lp_action_handler_bt_on), dispatcher.getContext());
		} else if ( actionName.equalsIgnoreCase("bluetooth:disable")){
			BluetoothUtil.disableBluetooth();
			showToast(c.getString(R.string.lp_action_handler_bt_off), dispatcher.getContext());
		} else if ( actionName.equalsIgnoreCase("bluetooth:toggle")){
			// The toggle result picks the toast: turning off shows the off message, turning on
			// shows the on message, and any other state shows nothing.
			int result = BluetoothUtil.toggleBluetooth();
			if ( result == BluetoothAdapter.STATE_TURNING_OFF){
				showToast(c.getString(R.string.lp_action_handler_bt_off), dispatcher.getContext());
			}else if ( result == BluetoothAdapter.STATE_TURNING_ON){
				showToast(c.getString(R.string.lp_action_handler_bt_on), dispatcher.getContext());
			}
		}
		return null;
	}

	/**
	 * Posts the toast through the main-thread scheduler, so it can be shown no matter which thread
	 * calls execute.
	 */
	private void showToast(final String text, final Context context) {
		ActivityUtil.scheduleOnMainThread(new Runnable() {
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	
}
