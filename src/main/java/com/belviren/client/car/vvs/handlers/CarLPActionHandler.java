/*
 * Handles landing-page actions named by the "Action" parameter. handleAction logs the page, then
 * checks a fixed set of names for Safe Reader, going home and Bluetooth. It acts on a match
 * directly and returns true. Any name it does not recognise goes to the shared RecoResponderChain,
 * and the chain's result becomes the return value. execute returns null.
 */
package com.belviren.client.car.vvs.handlers;

import android.content.Intent;

import com.belviren.client.R;
import com.belviren.client.car.CarActivityDelegate;
import com.belviren.client.car.asr.RecoResponderChain;
import com.belviren.client.car.nav.NavController;
import com.belviren.client.car.safereader.SafeReaderController;
import com.belviren.client.car.tts.CarTTSManager;
import com.belviren.client.car.vvs.BaseCarVVSActionHandler;
import com.belviren.client.safereader.SafeReaderProxy;
import com.belviren.client.userlogging.UserLoggingEngine;
import com.belviren.client.util.BluetoothUtil;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vvs.VVSDispatcher;

public class CarLPActionHandler extends BaseCarVVSActionHandler {
    private final CarActivityDelegate delegate;
    private final RecoResponderChain responderChain;

    public CarLPActionHandler(CarActivityDelegate delegate, RecoResponderChain responderChain) {
        this.responderChain = responderChain;
        this.delegate = delegate;
    }

    @Override
    public boolean handleAction(Action action) {
        String actionName = action.getStringParamValue("Action");
        UserLoggingEngine.getInstance().landingPageViewed("car-reco-lpaction");

        // Safe Reader, navigation and Bluetooth actions are handled here;
        // anything else is passed to the responder chain.
        if (actionName.equals("safereader")) {
            // Only the exact lowercase "safereader" opens the Safe Reader home task, because
            // equals is case-sensitive.
            SafeReaderController.startSafeReaderHomeTask(this.delegate);
            return true;
        }
        else if (actionName.startsWith("safereader:")) {
            // The outer startsWith is case-sensitive but the inner checks are not, so
            // "safereader:ENABLE" matches while "SafeReader:enable" skips this block. A
            // "safereader:" name other than enable or disable falls through to the responder
            // chain.
            if (actionName.equalsIgnoreCase("safereader:enable")) {
                SafeReaderProxy.start(true, true);
                return true;
            }
            else if (actionName.equalsIgnoreCase("safereader:disable")) {
                SafeReaderProxy.stop(true, true);
                return true;
            }
        }
        else if (actionName.equals("navigate:home")) {
            // Goes home directly, the same way CarIntentHandler does for a spoken home
            // destination.
            NavController controller = new NavController(delegate);
            controller.onGoHome();
            return true;
        }

        else if(actionName.equalsIgnoreCase("bluetooth:enable")){
            // Bluetooth names are matched without regard to case, and each toggle is paired with a
            // spoken confirmation.
            CarTTSManager.speakNotification(R.string.car_tts_BLUETOOTH_ON, delegate);
            BluetoothUtil.enableBluetooth();
            return true;
        }
        else if(actionName.equalsIgnoreCase("bluetooth:disable")){
            CarTTSManager.speakNotification(R.string.car_tts_BLUETOOTH_OFF, delegate);
            BluetoothUtil.disableBluetooth();
            return true;
        }
        // The chain decides whether any other action counts as handled, so this method can return
        // false.
        return responderChain.handleLPAction(actionName);
    }

    @Override
    public Intent execute(Action action, VVSDispatcher dispacher) {
        return null;
    }
}
