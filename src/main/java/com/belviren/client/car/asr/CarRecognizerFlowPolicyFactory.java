/*
 * Supplies car flow policies to the recognition manager. A single CarRecoFlowPolicy, built in the
 * constructor, is reused as the default policy, and every Bluetooth request gets a new
 * CarRecoBluetoothFlowPolicy. Both use the manager's default flow actor.
 */
package com.belviren.client.car.asr;

import com.belviren.client.asr.RecognitionManager;
import com.belviren.client.asr.policy.BluetoothRecoFlowPolicy;
import com.belviren.client.asr.policy.RecognitionFlowPolicy;
import com.belviren.client.asr.policy.RecognitionFlowPolicyFactory;

public class CarRecognizerFlowPolicyFactory extends RecognitionFlowPolicyFactory {

    CarRecoFlowPolicy carFlowPolicy;

    public CarRecognizerFlowPolicyFactory(RecognitionManager recognitionManager) {
        super(recognitionManager);
        // recoManager is the base class's field, read only after super() has run.
        carFlowPolicy = new CarRecoFlowPolicy(recoManager.getDefaultRecognitionFlowActor());
    }

    @Override
    protected RecognitionFlowPolicy createDefaultFlowPolicy() {
        return carFlowPolicy;
    }

    @Override
    protected BluetoothRecoFlowPolicy createBluetoothFlowPolicy() {
        return new CarRecoBluetoothFlowPolicy(recoManager.getDefaultRecognitionFlowActor());
    }

}
