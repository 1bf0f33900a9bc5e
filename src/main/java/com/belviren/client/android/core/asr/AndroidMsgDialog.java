/*
 * Shows recognition messages through the MessageScreen activity from one shared instance.
 * displayMessage stores the text and an icon resource. It then either starts MessageScreen or,
 * when a screen has registered through activated, asks that screen to refresh; deactivated drops
 * the registration. The static ignore flag suppresses everything: messages are dropped, newly
 * activated screens are hidden, and turning the flag on hides the current screen.
 */
package com.belviren.client.android.core.asr;

import android.content.Context;
import android.content.Intent;

import com.belviren.client.R;
import com.belviren.client.BelvirenApplication;
import com.belviren.client.core.asr.ui.RecognitionMessageDialog;
import com.belviren.client.ui.MessageScreen;

public class AndroidMsgDialog implements RecognitionMessageDialog {
    private String m_Message;
    private int m_Type;
    private volatile MessageScreen m_MsgScreen = null;

    private static AndroidMsgDialog sm_Instance = null;
    public static synchronized AndroidMsgDialog getInstance() {
        if (sm_Instance == null) {
            sm_Instance = new AndroidMsgDialog();
        }
        return sm_Instance;
    }

    public void activated(MessageScreen screen) {
        // While ignored, the screen is hidden and not registered, so once the flag clears the next
        // message starts a fresh screen.
        if (s_Ignored) {
            screen.hide();
        }
        else {
            if (m_MsgScreen != screen) {
                m_MsgScreen = screen;
            }
        }
    }

    public void deactivated(MessageScreen screen) {
        // Only the registered screen clears the slot, so a late call from an older screen leaves a
        // newer one in place.
        if (m_MsgScreen != null && m_MsgScreen == screen) {
            m_MsgScreen = null;
        }
    }

    public synchronized void displayMessage(String msgText, String errorCode, int type) {
        if (s_Ignored == false) {
            Context context = BelvirenApplication.s_Me;
            // Only texts under this path that name cantConnect or requestTimeout are swapped for
            // localized strings. Any other path text is shown as it is.
            if (msgText.startsWith("/res/text/")) {
                if (msgText.indexOf("cantConnect") != -1) {
                    msgText = context.getResources().getString(R.string.cantConnect);
                }
                else if (msgText.indexOf("requestTimeout") != -1) {
                    msgText = context.getResources().getString(R.string.requestTimeout);
                }
            }

            m_Message = msgText;
            // m_Type holds a drawable ID, not the caller's type: 4 maps to the alert icon and
            // every other value to the info icon.
            if (type == 4) {
                m_Type = android.R.drawable.ic_dialog_alert;
            }
            else {
                m_Type = android.R.drawable.ic_dialog_info;
            }

            if (m_MsgScreen == null) {
                Intent intent = new Intent(context, com.belviren.client.ui.MessageScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                context.startActivity(intent);
            }
            else {
                m_MsgScreen.updateMessage();
            }
        }
    }

    private static boolean s_Ignored = false;
    public static void setIgnored(boolean b) {
        s_Ignored = b;
        if (s_Ignored &&
            sm_Instance != null &&
            sm_Instance.m_MsgScreen != null) {
            sm_Instance.m_MsgScreen.hide();
        }
    }

    public synchronized boolean isDisplayed() {
        return (m_MsgScreen != null) ? true : false;
    }

    public String getMessage() {
        return m_Message;
    }

    public void clearMessage() {
        m_Message = null;
    }

    public int getType() {
        return m_Type;
    }
}
