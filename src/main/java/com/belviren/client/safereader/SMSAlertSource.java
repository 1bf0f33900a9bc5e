/*
 * Listens for SMS-received broadcasts between onStart and onStop and turns each incoming message
 * part into a SafeReaderAlert passed to the target given at start. onCreate and onDestroy do
 * nothing.
 */
package com.belviren.client.safereader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.belviren.client.settings.Settings;

public class SMSAlertSource implements SafeReaderAlertSource {

  public static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
  
  public SMSReceiver smsReceiver;

  public class SMSReceiver extends BroadcastReceiver {
    public SafeReaderAlertTarget alertTarget; 
    
    public SMSReceiver(SafeReaderAlertTarget alertTarget) {
      this.alertTarget = alertTarget;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
      // SMS readback defaults to enabled when the setting is absent, unlike email.
      if ((null == intent) || 
          (!ACTION_SMS_RECEIVED.equals(intent.getAction())) || 
          (!Settings.getBoolean("safereader_sms_enabled", true))) {
        return;
      }

      Bundle bundle = intent.getExtras();
      if (null == bundle) {
        return;
      }
      // Each entry is one raw PDU byte array. Every part that decodes becomes its own alert, so a
      // multipart message yields several alerts.
      Object[] pdus = (Object[]) bundle.get("pdus");
      if ((pdus == null) || (pdus.length == 0)) {
        return;
      }
      for (int i = 0; i < pdus.length; i++) {
        SmsMessage message = null;
        try {
          message = SmsMessage.createFromPdu((byte[]) pdus[i]);
        } catch (Exception ex) {
          // malformed PDUs are skipped
        }
        if (null != message) {
          SafeReaderAlert req = SafeReaderAlert.getSafeReaderAlert(message, context);
          
          // Passes the enclosing SMSAlertSource, not the receiver, as the source.
          alertTarget.onNewSafeReaderAlert(req, SMSAlertSource.this);
        }
      }
    }
  }


  @Override
  public String getName() {
    return "SMSAlertSource";
  }
  
  @Override
  public void onCreate(Context context) {
  }

  @Override
  public void onDestroy(Context context) {
  }

  @Override
  public void onStart(Context context, SafeReaderAlertTarget alertTarget) {
    smsReceiver = new SMSReceiver(alertTarget);
    context.registerReceiver(smsReceiver, new IntentFilter(ACTION_SMS_RECEIVED));
  }

  @Override
  public void onStop(Context context) {
    // Must follow onStart, because it unregisters the receiver that call registered.
    context.unregisterReceiver(smsReceiver);
    smsReceiver = null;
  }
}
