/*
 * Hands out the recognition flow policy to use. Each factory creates at most one default and one
 * Bluetooth policy and reuses them, so a policy's state carries across calls. The Bluetooth policy
 * is returned only when the Bluetooth APIs are available and its isBluetooth() reports headset
 * recording; otherwise the default is returned.
 */
package com.belviren.client.asr.policy;

import com.belviren.client.asr.RecognitionManager;
import com.belviren.client.bluetooth.BluetoothHeadset;

public class RecognitionFlowPolicyFactory
{
	protected final RecognitionManager recoManager;
	private RecognitionFlowPolicy defaultFlowPolicy = null;
	private BluetoothRecoFlowPolicy bluetoothFlowPolicy = null;

	public RecognitionFlowPolicyFactory( RecognitionManager recoManager )
	{
		this.recoManager = recoManager;
	}

	public RecognitionFlowPolicy getFlowPolicy() {
		if( BluetoothHeadset.areBluetoothAPIsAvailable() ) {
			// Use the bluetooth flow policy when the headset should be used for recording
			BluetoothRecoFlowPolicy flowPolicy = getBluetoothFlowPolicy();
			// The Bluetooth policy is built just to ask this, so it exists even when the default
			// is returned.
			if( flowPolicy.isBluetooth() ) {
				return getBluetoothFlowPolicy();
			}
		}
		return getDefaultFlowPolicy();
	}

	/**
	 * Subclasses can override both create methods; the lazy getters cache what they return.
	 */
	protected RecognitionFlowPolicy createDefaultFlowPolicy() {
		return new RecognitionFlowPolicy( recoManager.getDefaultRecognitionFlowActor());
	}

	protected BluetoothRecoFlowPolicy createBluetoothFlowPolicy() {
		return new BluetoothRecoFlowPolicy( recoManager.getDefaultRecognitionFlowActor());
	}

	private RecognitionFlowPolicy getDefaultFlowPolicy() {
		if( defaultFlowPolicy == null ) {
			defaultFlowPolicy = createDefaultFlowPolicy();
		}
		return defaultFlowPolicy;
	}

	private BluetoothRecoFlowPolicy getBluetoothFlowPolicy() {
		if( bluetoothFlowPolicy == null ) {
			bluetoothFlowPolicy = createBluetoothFlowPolicy();
		}
		return bluetoothFlowPolicy;
	}
}
