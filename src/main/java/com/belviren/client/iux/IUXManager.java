/*
 * Decides whether the terms of service still need accepting and starts the flow to collect them,
 * using Settings flags for terms acceptance and setup completion. Each processIUX overload returns
 * true when it launched the flow and false when the terms were already accepted. The service and
 * context forms open IUXIntroActivity in terms-only mode with a pending intent that resumes the
 * caller. The activity form shows the terms dialog directly over the calling activity.
 */
package com.belviren.client.iux;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.belviren.client.settings.Settings;
import com.belviren.client.tos.TermsOfServiceManager;
import com.belviren.client.userlogging.UserLoggingEngine;

public class IUXManager {

    /**
     * Extra keys read by IUXIntroActivity.onCreate; both sides must use the same strings.
     */
    public static String EXTRA_PENDING_INTENT = "com.belviren.client.iux.pending_intent";
    public static String EXTRA_ONLY_TOS = "com.belviren.client.iux.only_tos";

    public static boolean isTOSAccepted() {
        return Settings.getBoolean("tos_accepted", false);
    }

    public static boolean isIUXComplete() {
        return Settings.getBoolean("iux_complete", false);
    }

    public static void setIUXComplete(boolean complete) {
        Settings.setBoolean("iux_complete", complete);
    }

    public static boolean processIUX(Service parentService) {

        boolean result = true;
        if (!isTOSAccepted()) {
            Intent i = new Intent(parentService, IUXIntroActivity.class);
            // The pending intent starts the calling service's own class again once the user
            // presses start on the intro screen.
            PendingIntent pendingIntent = PendingIntent.getService(parentService, 0, new Intent(parentService, parentService.getClass()), 0);
            i.putExtra(EXTRA_ONLY_TOS, true);
            i.putExtra(EXTRA_PENDING_INTENT, pendingIntent);
            // Needed because the activity is started from a service context rather than from an
            // activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            parentService.startActivity(i);
        }
        else {
            result = false;
        }

        return result;
    }

    public static boolean processIUX(final Activity parentActivity) {

        boolean result = true;
        if (!isTOSAccepted()) {
            Settings.setBoolean("iux_started", true);
            UserLoggingEngine.getInstance().helpPageViewed("setup-welcome");
            if (!IUXManager.isTOSAccepted()) {
                // Accepting only dismisses the dialog; declining or cancelling finishes the
                // calling activity.
                AlertDialog dialog = TermsOfServiceManager.getTOSDialog(parentActivity, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        parentActivity.finish();
                    }
                }, new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        parentActivity.finish();
                    }
                });
                dialog.show();
            }
        }
        else {
            result = false;
        }

        return result;
    }

    public static boolean processIUX(Context context, Intent acceptIntext) {

        boolean result = true;
        if (!isTOSAccepted()) {
            Intent i = new Intent(context, IUXIntroActivity.class);
            // The caller's acceptIntext is wrapped so IUXIntroActivity can launch it as an
            // activity when its start button is pressed.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, acceptIntext, 0);
            i.putExtra(EXTRA_ONLY_TOS, true);
            i.putExtra(EXTRA_PENDING_INTENT, pendingIntent);
            context.startActivity(i);
        }
        else {
            result = false;
        }

        return result;
    }

}
