/*
 * Bluetooth flow policy that adds nothing to BluetoothRecoFlowPolicy and only passes its flow
 * actor to the superclass.
 */
package com.belviren.client.asr;

import com.belviren.client.asr.policy.BluetoothRecoFlowPolicy;
import com.belviren.client.asr.policy.RecognitionFlowActor;

class VLBluetoothFlowPolicy extends BluetoothRecoFlowPolicy {

	public VLBluetoothFlowPolicy(RecognitionFlowActor flowActor) {
		super(flowActor);
	}

}
