/*
 * Starts voice dialing from a recognition result. handleAction takes the contact name and phone
 * type from the stored redial data when "Action" is "redial", and otherwise from "To" and
 * "PhoneType". A blank name ends the current task and prompts for a contact using recognition in
 * the dial context. Otherwise the current voice-dial controller is reused, or the current task is
 * ended and a new controller created, and the dial flow starts. It always returns true; execute
 * returns null.
 */
package com.belviren.client.car.vvs.handlers;

import android.content.Intent;

import com.belviren.client.R;
import com.belviren.client.asr.AndroidSRContext;
import com.belviren.client.audio.TTSRequest;
import com.belviren.client.car.CarActivityDelegate;
import com.belviren.client.car.TaskController;
import com.belviren.client.car.voicedial.VDController;
import com.belviren.client.car.vvs.BaseCarVVSActionHandler;
import com.belviren.client.userlogging.UserLoggingEngine;
import com.belviren.client.util.StringUtils;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vvs.VVSDispatcher;
import com.belviren.client.vvs.handlers.RedialHandler;

public class CarVoiceDialHandler extends BaseCarVVSActionHandler {
    public final CarActivityDelegate delegate;

    public CarVoiceDialHandler(CarActivityDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean handleAction(Action action){
        final String contactName;
        final String contactType;

        //if redial action, get info from redial helper instead
        String redialAction = action.getStringParamValue("Action");
        // Redial is detected without regard to case, and a missing "Action" parameter takes the
        // normal "To" path.
        if(redialAction !=null && redialAction.equalsIgnoreCase("redial")){
            // Both redial lookups use the application context, not the activity itself.
            contactName = RedialHandler.getRedialContactName(this.delegate.getActivity().getApplicationContext());
            contactType = RedialHandler.getRedialPhoneType(this.delegate.getActivity().getApplicationContext());
        } else {
            contactName = action.getStringParamValue("To");
            contactType = action.getStringParamValue("PhoneType");
        }

        UserLoggingEngine.getInstance().landingPageViewed("car-reco-voicedial");

        // This check covers both sources, so a redial with no stored contact also leads to the
        // prompt.
        if (StringUtils.isNullOrWhiteSpace(contactName)) {
            // The current task is ended before prompting, so a voice-dial controller in progress
            // is not kept for the next utterance.
            delegate.taskFinished();
            TTSRequest startupPrompt = TTSRequest.getPrompt(R.string.who_would_you_like_to_call, delegate.getActivity());
            this.delegate.startRecognition(new AndroidSRContext("vp_car_main_dial"), startupPrompt, startupPrompt.body);
        } else {
            TaskController controller = this.delegate.getCurrentTaskController();
            VDController vdController;
            // Only a controller already in a voice-dial task is reused; any other task is ended
            // first.
            if (controller != null && controller.getType() == TaskController.TaskType.TypeVoiceDial) {
                vdController = (VDController)controller;
            } else {
                this.delegate.taskFinished();
                vdController = new VDController(this.delegate);
            }

            vdController.startVoiceDialFlow(contactName, contactType);
        }

        return true;
    }

    @Override
    public Intent execute(Action action, VVSDispatcher dispacher) {
        return null;
    }
}
