/*
 * Changes how the car handles intent actions: navigation intents get custom handling and all other
 * intents fall back to the parent IntentHandler. execute checks for a VIEW intent whose argument
 * starts with "google.navigation". If there is no destination, it prompts and starts recognition.
 * If the destination is the localized home word, it hands off to NavController. Otherwise it
 * announces the destination and returns a navigate intent. handleAction returns true without doing
 * anything, so the real work happens in execute. Answer readback is switched off for this handler.
 */
package com.belviren.client.car.vvs.handlers;

import android.content.Intent;

import com.belviren.client.R;
import com.belviren.client.BelvirenApplication;
import com.belviren.client.asr.AndroidSRContext;
import com.belviren.client.audio.TTSRequest;
import com.belviren.client.car.CarActivityDelegate;
import com.belviren.client.car.nav.NavController;
import com.belviren.client.car.tts.CarTTSManager;
import com.belviren.client.car.vvs.CarVVSActionHandler;
import com.belviren.client.util.GeoUtil;
import com.belviren.client.util.StringUtils;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vvs.VVSDispatcher;
import com.belviren.client.vvs.handlers.IntentHandler;

public class CarIntentHandler extends IntentHandler implements CarVVSActionHandler {
    private final CarActivityDelegate delegate;

    public CarIntentHandler(CarActivityDelegate delegate) {
        this.delegate = delegate;
        // Sets the inherited ignoreTTS flag once at construction, so it applies to every action
        // this instance runs, including those passed to super.execute.
        ignoreTTS = true;
    }

    @Override
    protected boolean isAnswerReadbackEnabled() {
        return false;
    }

    @Override
    public boolean handleAction(Action action) {

        return true;
    }

    @Override
    public Intent execute(Action action, VVSDispatcher dispatcher) {
        // Customize the behavior of the "Navigate" intent
        // If we don't have an address then start AndroidSR
        // If we have an address then announce it and navigate there
        Intent intent = null;
        String name = getIntentName(action);
        String arg = getIntentArgument(action);
        // Only a VIEW intent with a "google.navigation" argument takes the custom path; for
        // example, a VIEW intent with an "http" argument goes to the parent's execute.
        if (name.equals("android.intent.action.VIEW") && arg.startsWith("google.navigation")) {
            String destination = action.getStringParamValue("Query");
            String homeSpoken = BelvirenApplication.getInstance().getResources().getString(R.string.car_vvs_handlers_home_spoken);

            if (StringUtils.isNullOrWhiteSpace(destination)) {
                // No dest. Prompt for one.
                TTSRequest startupPrompt = TTSRequest.getPrompt(R.string.car_tts_NAV_PROMPT_DEMAND, delegate.getActivity());
                delegate.startRecognition(new AndroidSRContext("vp_car_main_nav"), startupPrompt, startupPrompt.body);
            } else {
                // The comparison ignores case, so "Home" and "HOME" both match the localized home
                // word; this branch leaves intent null because NavController takes over the trip.
                if(destination.equalsIgnoreCase(homeSpoken)) {
                    // The user wishes to go home
                    NavController controller = new NavController(delegate);
                    controller.onGoHome();
                } else {
                    // We have a destination. Announce it and navigate.
                    String navigateTo = BelvirenApplication.getInstance().getResources().getString(R.string.navigate_to) + " ";
                    CarTTSManager.speakBackgroundNotification(navigateTo + destination, delegate);

                    // Only this branch of the navigation path returns a non-null intent; the
                    // prompt and home branches act directly and return null.
                    intent = GeoUtil.getNavigateIntent(dispatcher.getContext(), destination);
                }
            }
        } else {
            //otherwise use parent class behavior
            intent = super.execute(action, dispatcher);
        }
        return intent;
    }
}
