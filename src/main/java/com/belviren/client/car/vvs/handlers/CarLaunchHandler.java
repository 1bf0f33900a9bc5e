/*
 * Announces an app launch aloud and then hands off to the generic LaunchHandler. execute chooses
 * the text to speak, plays it as a background notification, and returns the parent's intent.
 * handleAction returns true without doing anything.
 */
package com.belviren.client.car.vvs.handlers;

import android.content.Intent;

import com.belviren.client.R;
import com.belviren.client.BelvirenApplication;
import com.belviren.client.car.CarActivityDelegate;
import com.belviren.client.car.tts.CarTTSManager;
import com.belviren.client.car.vvs.CarVVSActionHandler;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vvs.VVSDispatcher;
import com.belviren.client.vvs.handlers.LaunchHandler;

public class CarLaunchHandler extends LaunchHandler implements CarVVSActionHandler {
    private final CarActivityDelegate delegate;

    public CarLaunchHandler(CarActivityDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean handleAction(Action action) {
        return true;
    }

    @Override
    public Intent execute(Action action, VVSDispatcher dispatcher) {
        String appName = action.getStringParamValue("AppName");
        String tts = action.getStringParamValue("TTS");

        // If "TTS" is null or empty, a phrase is built from the localized open word, a space and
        // the app name. For example, an AppName of "Maps" gives the open word followed by " Maps".
        if(!(tts != null && tts.length() > 0)) {
            String openTTS = BelvirenApplication.getInstance().getResources().getString(R.string.car_vvs_handlers_open_tts);
            tts = openTTS + " " + appName;
        }
        CarTTSManager.speakBackgroundNotification(tts, delegate);
        // Speech is requested before the parent builds the launch intent, so the announcement and
        // the launch come from the same call.
        return super.execute(action, dispatcher);

    }
}
