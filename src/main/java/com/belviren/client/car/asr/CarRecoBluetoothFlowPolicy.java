/*
 * Bluetooth recognition flow policy for the car; its audio-focus and safe-reader hooks both return
 * false, and all other behaviour comes from the base policy.
 */
package com.belviren.client.car.asr;

import com.belviren.client.asr.policy.BluetoothRecoFlowPolicy;
import com.belviren.client.asr.policy.RecognitionFlowActor;

public class CarRecoBluetoothFlowPolicy extends BluetoothRecoFlowPolicy {

    public CarRecoBluetoothFlowPolicy(RecognitionFlowActor gui) {
        super(gui);
    }

    protected boolean handleAudioFocus() {
        return false;
    }

    protected boolean handleSafeReader() {
        return false;
    }

}
