/*
 * Keeps the car activity in step with system events while it is resumed. handleResume attaches: it
 * registers this receiver for battery, phrase-spotter config, screen on/off and Bluetooth state
 * broadcasts, takes a dim screen wake lock and listens for call state. handlePause detaches and
 * undoes all three. Events go to CarActivity and its wake-up phrase spotter. The isAttached flag
 * makes both broadcast and call callbacks ignore anything that arrives while detached.
 */
package com.belviren.client.car;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CarSystemEventManager extends BroadcastReceiver {
	
	private PowerManager.WakeLock wakeLock;
	private PowerManager powerManager;
	private TelephonyManager telephonyManager;
	/**
	 * Used only with a null receiver in handleResume, to read the current battery state.
	 */
	private final IntentFilter battFilter = new IntentFilter( Intent.ACTION_BATTERY_CHANGED);
	
	/**
	 * Records at screen-off whether phrase spotting was running, so screen-on restarts it only in
	 * that case.
	 */
	private boolean phraseSpotOnScreenOn = false; 
	private boolean isAttached = false;
	private PhoneStateListenerImpl phoneStateListener;
	
	private CarActivity activity;
	
	public CarSystemEventManager( CarActivity activity) {
		this.activity = activity;
		powerManager = ( PowerManager)activity.getSystemService( Context.POWER_SERVICE);
		telephonyManager = ( TelephonyManager)activity.getSystemService( Context.TELEPHONY_SERVICE);
	}

	/**
	 * Invoked from {@link #handleResume()}.
	 */
	synchronized private void attach() {
		// Does nothing when already attached, so repeated resumes do not register twice or take a
		// second wake lock.
		if( !isAttached) {
			IntentFilter filter = new IntentFilter();
			filter.addAction( Intent.ACTION_BATTERY_CHANGED);
			filter.addAction( "com.belviren.client.phrasespotter.CONFIG_CHANGED");
			filter.addAction( Intent.ACTION_SCREEN_OFF);
			filter.addAction( Intent.ACTION_SCREEN_ON);
			filter.addAction( BluetoothAdapter.ACTION_STATE_CHANGED);
			activity.registerReceiver( this, filter);
			wakeLock = powerManager.newWakeLock( PowerManager.SCREEN_DIM_WAKE_LOCK, "Belviren InCar");
			if( wakeLock != null) {
				wakeLock.acquire();
			}
			phoneStateListener = new PhoneStateListenerImpl(); 
			telephonyManager.listen( phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			isAttached = true;
		}
	}
	
	/**
	 * Clears the flag before unregistering, so call-state callbacks, which read it without the
	 * lock, stop forwarding right away.
	 */
	synchronized private void detach() {
		if( isAttached) {
			isAttached = false;
			activity.unregisterReceiver( this);
			telephonyManager.listen( phoneStateListener, PhoneStateListener.LISTEN_NONE);
			wakeLock.release();
			wakeLock = null;
		}
	}
	
	synchronized public void handlePause() {
		detach();
	}
	
	synchronized public void handleResume() {
		attach();
		// Registering a null receiver returns the current sticky battery intent without
		// subscribing. Battery and config changes that arrived while detached were ignored, so the
		// spotter is refreshed here.
		Intent i = activity.registerReceiver( null, battFilter);
		activity.getWakeupPhraseSpotter().handleBatteryChange( i, activity);
    	activity.getWakeupPhraseSpotter().onConfigChanged( activity);
    	activity.setHeaderBasedOnCurrentItem();
	}

	@Override
	synchronized public void onReceive( Context context, final Intent intent) {
		if( !isAttached) {
			return;
		}
		
		String action = intent.getAction();
	    if( Intent.ACTION_BATTERY_CHANGED.equals( action)) {
	    	activity.getWakeupPhraseSpotter().handleBatteryChange( intent, activity);
	    } else if( "com.belviren.client.phrasespotter.CONFIG_CHANGED".equals( action)) {
	    	activity.getWakeupPhraseSpotter().onConfigChanged( activity);
	    	activity.updateControlButtons();
	    } else if ( Intent.ACTION_SCREEN_OFF.equals( action)) {
	    	// For example, if spotting was listening at screen-off the flag becomes true and
	    	// screen-on restarts it; if it was idle, it stays off after screen-on.
	    	phraseSpotOnScreenOn = activity.getWakeupPhraseSpotter().isListening();
	    	activity.stopPhraseSpotting();
	    } else if( Intent.ACTION_SCREEN_ON.equals(action)) {
	    	if( phraseSpotOnScreenOn)	{
	    		activity.startPhraseSpotting();
	    	}
			activity.setHeaderBasedOnCurrentItem();
	    } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
	    	activity.updateControlButtons();
	    }	    
	}

	private class PhoneStateListenerImpl extends PhoneStateListener {

		@Override
		public void onCallStateChanged( int state, String incomingNumber) {
			super.onCallStateChanged( state, incomingNumber);
			// Call-state events are forwarded only while attached, matching the broadcast guard in
			// onReceive.
			if( isAttached) {
				activity.onCallStateChanged( state, incomingNumber);
			}
		}
	}
}
