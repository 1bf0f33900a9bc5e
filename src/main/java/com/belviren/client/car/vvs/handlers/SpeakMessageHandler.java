/*
 * Speaks the action's "Message" text through the car TTS manager after logging the landing page,
 * and reports the action as handled. execute returns null.
 */
package com.belviren.client.car.vvs.handlers;

import android.content.Intent;

import com.belviren.client.car.CarActivityDelegate;
import com.belviren.client.car.tts.CarTTSManager;
import com.belviren.client.car.vvs.BaseCarVVSActionHandler;
import com.belviren.client.userlogging.UserLoggingEngine;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vvs.VVSDispatcher;

public class SpeakMessageHandler extends BaseCarVVSActionHandler {
    private final CarActivityDelegate delegate;
    public SpeakMessageHandler(CarActivityDelegate delegate) {
        this.delegate = delegate;
    }

	@Override
	public boolean handleAction(Action action) {
		
        UserLoggingEngine.getInstance().landingPageViewed("car-reco-speak-message");
		
		String ttsMessage = action.getStringParamValue("Message");
        // The "Message" value is passed to speakMessage with no check, whatever it is, including
        // null or empty.
        CarTTSManager.speakMessage(ttsMessage,this.delegate);

		return true;
    }

    @Override
    public Intent execute(Action action, VVSDispatcher dispacher) {
        return null;
    }
}
