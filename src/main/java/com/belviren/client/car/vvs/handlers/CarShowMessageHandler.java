/*
 * Turns show-message actions into car feedback based on "Type". A yes/no dialog with text is
 * spoken. An error plays the error tone with a fixed notification. A warning is spoken only if it
 * is short. Both errors and warnings also show a short toast, and any other type does nothing. It
 * always returns true.
 */
package com.belviren.client.car.vvs.handlers;

import android.widget.Toast;

import com.belviren.client.R;
import com.belviren.client.audio.TTSRequest;
import com.belviren.client.car.CarActivityDelegate;
import com.belviren.client.car.tts.CarTTSManager;
import com.belviren.client.car.vvs.CarVVSActionHandler;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vvs.handlers.ShowMessageHandler;

public class CarShowMessageHandler extends ShowMessageHandler implements CarVVSActionHandler {
	private final CarActivityDelegate delegate;
	
	public CarShowMessageHandler(CarActivityDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	public boolean handleAction(Action action){
        String type = action.getStringParamValue("Type");
		String msg = action.getStringParamValue("Message");

        // Type comparisons ignore case and are null-safe, because the literal string is the
        // receiver.
        if("yesnodialog".equalsIgnoreCase(type) && msg != null && msg.length() > 0) {
            CarTTSManager.speakMessage(msg,delegate);
        }

        if("error".equalsIgnoreCase(type)) {
            // For errors, the speech is a fixed localized notification, not the action's message
            // text.
            this.delegate.playErrorToneAndMessage(
                    TTSRequest.getNotification(R.string.car_tts_ERROR_OCCURRED, this.delegate.getActivity()));
        }
        if("warning".equalsIgnoreCase(type)){
            // Only short warnings are spoken
            if(msg != null && msg.length() < 41)
                CarTTSManager.speakMessage(msg, delegate);
        }

        if("error".equalsIgnoreCase(type) || "warning".equalsIgnoreCase(type)) {
            // The toast shows the action's own message for both errors and warnings.
            Toast.makeText(this.delegate.getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
		return true;
	}
}
