/*
 * Flow policy factory for VLRecognizer: the default policy is one VLRecoFlowPolicy built in the
 * constructor and returned on every request, while each Bluetooth request builds a new
 * VLBluetoothFlowPolicy. Both use the manager's default flow actor.
 */
package com.belviren.client.asr;

import com.belviren.client.asr.policy.BluetoothRecoFlowPolicy;
import com.belviren.client.asr.policy.RecognitionFlowPolicy;
import com.belviren.client.asr.policy.RecognitionFlowPolicyFactory;

class VLRecognizerFlowPolicyFactory extends RecognitionFlowPolicyFactory {

    VLRecoFlowPolicy carFlowPolicy;

    public VLRecognizerFlowPolicyFactory(RecognitionManager recoManager) {
        super(recoManager);
        carFlowPolicy = new VLRecoFlowPolicy(recoManager.getDefaultRecognitionFlowActor());
    }

    protected RecognitionFlowPolicy createDefaultFlowPolicy() {
        return carFlowPolicy;
    }

    protected BluetoothRecoFlowPolicy createBluetoothFlowPolicy() {
        return new VLBluetoothFlowPolicy(recoManager.getDefaultRecognitionFlowActor());
    }
}
