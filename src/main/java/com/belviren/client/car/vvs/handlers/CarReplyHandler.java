/*
 * Replies by SMS to whoever last messaged the user. handleAction logs the page, asks
 * SafeReaderProxy for the last alert with a callback, and returns true right away. The callback
 * posts handleLastAlert to the main thread, which picks an SMSController and starts its flow. If
 * the alert is an SMS, its sender is the recipient. Otherwise the "To" parameter is used, or the
 * sender of the newest inbox message when "To" is blank. execute returns null.
 */
package com.belviren.client.car.vvs.handlers;

import android.content.Intent;

import com.belviren.client.R;
import com.belviren.client.car.CarActivityDelegate;
import com.belviren.client.car.TaskController;
import com.belviren.client.car.sms.SMSController;
import com.belviren.client.car.tts.CarTTSManager;
import com.belviren.client.car.vvs.BaseCarVVSActionHandler;
import com.belviren.client.safereader.ISafeReaderService;
import com.belviren.client.safereader.SafeReaderAlert;
import com.belviren.client.safereader.SafeReaderProxy;
import com.belviren.client.userlogging.UserLoggingEngine;
import com.belviren.client.util.ActivityUtil;
import com.belviren.client.util.SMSUtil;
import com.belviren.client.util.StringUtils;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vvs.VVSDispatcher;

public class CarReplyHandler extends BaseCarVVSActionHandler{
    public final CarActivityDelegate delegate;

    public CarReplyHandler(CarActivityDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean handleAction(final Action action) {
        UserLoggingEngine.getInstance().landingPageViewed("car-reco-reply");

        SafeReaderProxy.getLastAlert(new ISafeReaderService.GetLastAlertCallback() {
            @Override
            public void onLastAlertAvailable(final SafeReaderAlert alert) {
                // The controller work in handleLastAlert always runs through the main thread, not
                // directly in the alert callback.
                ActivityUtil.scheduleOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        handleLastAlert(alert, action);
                    }
                });
            }
        });

        // Returns true before the alert arrives, so the action counts as handled even if no reply
        // flow starts later.
        return true;
    }

    private void handleLastAlert(SafeReaderAlert alert, Action action) {
        // Reuse the current SMS controller if there is one, otherwise create a new one
        TaskController controller = delegate.getCurrentTaskController();
        SMSController smsController;

        // With no current task, taskFinished is called before a new controller is created. A
        // controller of another type is replaced by a new SMSController without calling
        // taskFinished here.
        if (controller == null) {
            delegate.taskFinished();
            smsController = new SMSController(delegate);
        } else if (controller.getType() == TaskController.TaskType.TypeSMS) {
            // An SMS flow already in progress is reused, so its controller receives the new reply.
            smsController = (SMSController)controller;
        } else {
            smsController = new SMSController(delegate);
        }

        String smsMessage = action.getStringParamValue("Message");
        String smsDisplayName;
        String smsAddress;
        String smsPhoneType;

        // If there is an alert (must be an SMS alert) just reply to it directly
        if (alert != null && alert.getAlertSource() == SafeReaderAlert.Source.SMS) {
            smsDisplayName = alert.getSenderDisplayName();
            smsAddress = alert.getSenderAddress();
            // Both the alert sender and the inbox sender are always given the phone type "mobile";
            // only the "To" path uses the action's "PhoneType".
            smsPhoneType = "mobile";
            smsController.startSMSFlow(smsDisplayName, smsAddress, smsPhoneType, smsMessage, false);
        } else {
            // If there is no alert, then either get the contact or just use the most recent contact
            //if there is no 'to' value, this would mean reply to last msg
            smsDisplayName = action.getStringParamValue("To");
            smsPhoneType = action.getStringParamValue("PhoneType");

            // A blank "To" means reply to the last message, so the inbox is read through the
            // delegate's activity.
            if(StringUtils.isNullOrWhiteSpace(smsDisplayName)){
                // Get most recent msg from the inbox
                SMSUtil.TextMessage msg = SMSUtil.getMostRecentMessageFromInbox(delegate.getActivity());

                if (msg == null) {
                    // With an empty inbox, only a spoken notice is given and no SMS flow starts.
                    CarTTSManager.speakNotification(R.string.car_vvs_handlers_no_contact_tts, delegate);
                } else {
                    smsDisplayName = msg.name;
                    smsAddress = msg.address;
                    smsPhoneType = "mobile";
                    smsController.startSMSFlow(smsDisplayName, smsAddress, smsPhoneType, smsMessage, false);
                }
            } else {
                // This path passes only the display name, phone type and message; no address is
                // supplied, unlike the two flows above.
                smsController.startSMSFlow(smsDisplayName, smsPhoneType, smsMessage);
            }
        }
    }

    @Override
    public Intent execute(Action action, VVSDispatcher dispacher) {
        return null;
    }
}
