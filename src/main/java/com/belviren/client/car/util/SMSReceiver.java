/*
 * Forwards every broadcast it receives to the listener and ignores the intent's contents; the
 * filter used at registration decides which broadcasts arrive.
 */
package com.belviren.client.car.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SMSReceiver extends BroadcastReceiver {
    private final SMSReceiverListener listener;

    public SMSReceiver( final SMSReceiverListener listener ) {
        this.listener = listener;
    }
    
    @Override public void onReceive(final Context context, final Intent intent) {
      this.listener.onSMSRecieved();
    }

    public interface SMSReceiverListener{
        void onSMSRecieved();
    }
}
