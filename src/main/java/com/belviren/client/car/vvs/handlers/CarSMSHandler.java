/*
 * Starts the car SMS flow from a recognition result. handleAction reads "PhoneType", "To" and
 * "Message". If both the recipient and the message are blank, it prompts for a recipient and
 * restarts recognition in the SMS context. Otherwise it reuses the current SMS controller, or ends
 * the current task and creates a new one, and then calls startSMSFlow. It always returns true;
 * execute returns null.
 */
package com.belviren.client.car.vvs.handlers;

import android.content.Intent;

import com.belviren.client.R;
import com.belviren.client.asr.AndroidSRContext;
import com.belviren.client.audio.TTSRequest;
import com.belviren.client.car.CarActivityDelegate;
import com.belviren.client.car.TaskController;
import com.belviren.client.car.sms.SMSController;
import com.belviren.client.car.vvs.BaseCarVVSActionHandler;
import com.belviren.client.userlogging.UserLoggingEngine;
import com.belviren.client.util.StringUtils;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vvs.VVSDispatcher;

public class CarSMSHandler extends BaseCarVVSActionHandler {
	public final CarActivityDelegate delegate;
	
	public CarSMSHandler(CarActivityDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	public boolean handleAction(Action action){
        final String phoneType = action.getStringParamValue("PhoneType");
        final String smsDisplayName = action.getStringParamValue("To");
        String smsMessage = action.getStringParamValue("Message");

        UserLoggingEngine.getInstance().landingPageViewed("car-reco-sms");

        // The prompt is used only when both are blank. For example, a message with no recipient
        // still goes to startSMSFlow, with a blank or null name.
        if (StringUtils.isNullOrWhiteSpace(smsDisplayName) && StringUtils.isNullOrWhiteSpace(smsMessage)) {
            TTSRequest startupPrompt = TTSRequest.getPrompt(R.string.car_sms_text_who, delegate.getActivity());
            this.delegate.startRecognition(new AndroidSRContext("vp_car_main_sms"), startupPrompt, startupPrompt.body);
        } else {
            TaskController controller = this.delegate.getCurrentTaskController();
            SMSController smsController;
            // An SMS controller already in progress is reused, so a follow-up utterance continues
            // the same flow.
            if (controller != null && controller.getType() == TaskController.TaskType.TypeSMS) {
                smsController = (SMSController)controller;
            } else {
                // taskFinished runs whenever there is no current task or it is not an SMS task,
                // and it always runs before the new controller is built.
                this.delegate.taskFinished();
                smsController = new SMSController(this.delegate);
            }

            smsController.startSMSFlow(smsDisplayName, phoneType, smsMessage);
        }

		return true;
	}
	
	@Override
	public Intent execute(Action action, VVSDispatcher dispacher) {
		return null;
	}

}
