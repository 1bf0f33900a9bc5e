/*
 * Sends recognition audio over a Bluetooth headset's SCO link within the base flow's state
 * machine. connectBluetooth() registers BTScoReciever and starts SCO. Fresh SCO state broadcasts
 * reach handleSCOStateChanged(), which posts BT_CONNECTED to processEvent() whether SCO came up or
 * went down. Tones play through AudioPlayerProxy, and SCO is torn down after the stop tone ends or
 * when the flow reaches IDLE or FAIL.
 */
package com.belviren.client.asr.policy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.AudioManager;

import com.belviren.client.R;
import com.belviren.client.BelvirenApplication;
import com.belviren.client.audio.AudioCallback;
import com.belviren.client.audio.AudioPlaybackListenerBase;
import com.belviren.client.audio.AudioPlayerProxy;
import com.belviren.client.audio.AudioRequest;
import com.belviren.client.bluetooth.BluetoothHeadset;
import com.belviren.client.core.ApplicationAdaptor;

/**
 * Bluetooth-specific recognition flow policy.
 */
public class BluetoothRecoFlowPolicy extends RecognitionFlowPolicy
{
	private BroadcastReceiver scoReciever = null;
	private Resources res = BelvirenApplication.getInstance().getResources();

	/**
	 * Resolved at construction, so ApplicationAdaptor's application must already be set when this
	 * policy is built.
	 */
	private AudioManager audioManager = (AudioManager)(getApp().getSystemService(Context.AUDIO_SERVICE));

	public BluetoothRecoFlowPolicy( RecognitionFlowActor flowActor )
	{
		super(flowActor);
	}

	@Override
	public String getListeningMessage()
	{
		return res.getString(R.string.android_core_listening);
	}

	@Override
	public String getWarmupMessage()
	{
		return res.getString( R.string.progress_dialog_getting_ready );
	}

	@Override
	protected synchronized void onRecoStopped() {
		disconnectBluetooth();

		super.onRecoStopped();
	}

	/**
	 * The null check and the reset at the end make a second call do nothing, so both
	 * onRecoStopped() and the stop tone's completion can call it.
	 */
	protected synchronized void disconnectBluetooth() {

		// Only tear down SCO if a receiver was registered by connectBluetooth()
		if( scoReciever != null ) {

			setBluetoothScoOn( false );

			audioManager.stopBluetoothSco();

			getApp().unregisterReceiver( scoReciever );

			scoReciever = null;
		}
	}

	@Override
	public synchronized void connectBluetooth() {
		scoReciever = new BTScoReciever();

		// Registered before SCO is started so the state change that follows is not missed.
		getApp().registerReceiver( scoReciever,
				new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED));

		try {
			setBluetoothScoOn( true );
		} catch( Exception e ) {
			// ignored
		}

		try {
			audioManager.startBluetoothSco();
		} catch( Exception e ) {
			// ignored
		}
	}

	@Override
	public void playStartRecordSound(final AudioCallback audioCallback) {
		AudioPlayerProxy.playTone(
				R.raw.start_tone,
				new AudioPlaybackListenerBase() {
					@Override
					public void onRequestComplete( AudioRequest request, boolean requestCompleted ) {
						handleAudioFinished( audioCallback );
					}
				});
	}

	/**
	 * A tone that finishes after ABORT or audioTooShort() finds IDLE or FAIL, and the flow is not
	 * pushed onward.
	 */
	private synchronized void handleAudioFinished( AudioCallback audioCallback ) {
		// The audioCallback is only notified while we are still waiting for the tone.
		if( curState == State.WAITING_FOR_TONE) {
			audioCallback.audioDone( true );
		}
	}

	@Override
	public void playStopRecordSound()
	{
		AudioPlayerProxy.playTone( R.raw.stop_tone, new AudioPlaybackListenerBase() {
			@Override
			public void onRequestComplete( AudioRequest request, boolean requestCompleted ) {
				// Keeps SCO up while the stop tone plays; if onRecoStopped() already disconnected,
				// this does nothing.
				disconnectBluetooth();
			}
		});
	}

	private BelvirenApplication getApp() {
		return (BelvirenApplication)ApplicationAdaptor.getInstance().getApplication();
	}

	@Override
	public boolean isBluetooth() {
		return BluetoothHeadset.useHeadsetForRecord();
	}

	class BTScoReciever extends BroadcastReceiver {
		@Override
		public void onReceive( Context context, Intent intent ) {
			// The sticky last state that registering replays is not news of the connection just
			// started.
			if( intent.getAction().equals(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED) && !isInitialStickyBroadcast()) {
				// A missing extra gives -1, which, like the connecting state, matches neither
				// branch below.
				int state = intent.getIntExtra( AudioManager.EXTRA_SCO_AUDIO_STATE, -1 );
				handleSCOStateChanged(state);
			}
		}
	}

	private synchronized void handleSCOStateChanged( int state ) {
		if( curState == State.WAITING_FOR_BT_CONNECT ) {
			if( state == AudioManager.SCO_AUDIO_STATE_CONNECTED && getCurrentState() == State.WAITING_FOR_BT_CONNECT ) {
				try {
					setBluetoothScoOn( true );
				} catch( Exception e ) {
					// ignored
				}
				processEvent(Event.BT_CONNECTED);

			} else if( state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED
					&& getCurrentState() == State.WAITING_FOR_BT_CONNECT )
			// if we were waiting for bluetooth connection, but the BT is not connected, we should treat it as disconnect and connect.
			{
				setBluetoothScoOn( false );

				audioManager.stopBluetoothSco();

				// Posted even though SCO failed, so the flow goes on to
				// WAITING_FOR_BEGIN_RECORDING instead of stalling.
				processEvent(Event.BT_CONNECTED);
			}
		}
	}

	/**
	 * AudioManager's SCO flag is only set here, which keeps it matched with AudioPlayerProxy's
	 * Bluetooth mode.
	 */
	private void setBluetoothScoOn( boolean on ) {
		audioManager.setBluetoothScoOn(on);
		AudioPlayerProxy.usingBluetooth( on );
	}

}
