/*
 * Sends one text message from a car-mode screen and reports the result to a listener. When
 * attached, it blanks the bottom container, announces the send, and 1250 ms later calls
 * sendMessage on the main thread. sendMessage registers a receiver for a private sent-action
 * broadcast, inserts the message into the outbox, and sends it through SmsManager with a pending
 * intent that carries the outbox URI. The receiver's result code decides the folder the message is
 * moved to and whether the success or failure path runs. On success the listener is told only
 * after the spoken confirmation finishes; on failure it is told at once with an error string.
 */
package com.belviren.client.car.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.belviren.client.R;
import com.belviren.client.asr.RecognitionManager;
import com.belviren.client.audio.AudioPlaybackListenerBase;
import com.belviren.client.audio.AudioRequest;
import com.belviren.client.audio.TTSRequest;
import com.belviren.client.car.CarScrollableItem;
import com.belviren.client.car.tts.CarTTSManager;
import com.belviren.client.contacts.ContactData;
import com.belviren.client.recognizer.SRStatisticsCollection;
import com.belviren.client.util.ActivityUtil;
import com.belviren.client.util.SMSUtil;

public class SMSSendingView extends CarScrollableItem {
  /**
   * When success is true, errorMessage is null; when false, it holds the localized error text.
   */
  public interface SMSSendingActionListener {
    void onSmsSent(SMSSendingView smsSendingView,
                   ContactData contact,
                   String message,
                   boolean success,
                   String errorMessage);
  }

  private static final String ACTION_SMS_SENT = "com.belviren.client.actions.ACTION_SMS_SENT";
  private static final String EXTRA_URI = "com.belviren.client.extras.URI";

  private ProgressBar progress;
  /**
   * Non-null only while registered; unregisterListeners also clears sentTTSRequest, so a
   * confirmation finishing later no longer matches and does not report completion.
   */
  private SMSResultReceiver smsSendReceiver = null;
  private TTSRequest sentTTSRequest = null;
  private SMSSendingActionListener listener;
  private ContactData contactData;
  private String message;

  public SMSSendingView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
  }

  @Override
  public boolean isRecognitionSupported() {
    // This screen takes no speech input while sending.
    return false;
  }

  public void initialize(SMSSendingActionListener listener, ContactData contact, String message) {
    this.listener = listener;
    this.contactData = contact;
    this.message = message;
  }

  @Override
  public void onDelegateAttached() {
    super.onDelegateAttached();
    // Replaces the bottom container with an empty view while the send is in progress.
    this.overloadingBottomContainer = true;
    this.delegate.overloadBottomContainerWithView(new View(getContext()));
    CarTTSManager.speakNotification(R.string.car_tts_SMS_SENDING_CONFIRM_DEMAND, delegate);
    // Sending is deferred; because sendMessage checks isShown, an item hidden in the meantime is
    // removed instead of sending.
    ActivityUtil.scheduleOnMainThread(new Runnable() {
      @Override
      public void run() {
        sendMessage();
      }
    }, 1250);
  }

  @Override
  public boolean ignoreBackKey() {
    return true;
  }

  @Override
  public void onRemoved() {
    this.unregisterListeners();
    super.onRemoved();
  }

  @Override
  public void onHidden() {
    this.unregisterListeners();
    // A hidden sending item is taken out of the task rather than kept.
    this.delegate.removeItemFromTask(this);
    super.onHidden();
  }

  private void unregisterListeners() {
    if (this.smsSendReceiver != null) {
      // unregisterReceiver throws IllegalArgumentException when the receiver is no longer
      // registered, so that case is ignored.
      try {
        this.delegate.getActivity().unregisterReceiver(smsSendReceiver);
      } catch (IllegalArgumentException e) {
        // Ignore this if it happens
      }
      smsSendReceiver = null;
    }
    sentTTSRequest = null;
  }

  private void sendAcceptedText(String message, String contactName) {
    // The result looks like <AcceptedText pt="sms:def"><Tag u="text">message</Tag><Tag
    // u="contact">name</Tag></AcceptedText>.
    String acceptedType = "sms:def";
    SRStatisticsCollection collection = new SRStatisticsCollection();
    StringBuffer text = new StringBuffer();
    text.append("<AcceptedText pt=\"");
    text.append(acceptedType);
    text.append("\">");
    text.append("<Tag u=\"text\">");
    text.append(escapeXml(message));
    text.append("</Tag>");
    text.append("<Tag u=\"contact\">");
    text.append(escapeXml(contactName));
    text.append("</Tag>");
    text.append("</AcceptedText>");
    collection.setAcceptedText(text.toString());

    RecognitionManager.getInstance().sendStatsToServer(collection);
  }

  // Escapes XML markup characters so the values cannot break the surrounding tags
  private static String escapeXml(String value) {
    // A null value stays null, which StringBuffer.append writes as "null".
    if (value == null) {
      return null;
    }
    // The ampersand is replaced first so the entities added by later replacements are not escaped
    // again; for example a<b becomes a&lt;b.
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  private void sendMessage() {
    if (isShown()) {
      Uri newUri = null;
      try {
        IntentFilter in = new IntentFilter(ACTION_SMS_SENT);
        smsSendReceiver = new SMSResultReceiver();
        this.delegate.getActivity().registerReceiver(smsSendReceiver, in);
        // The same separator-free address is used for both the outbox entry and the actual send.
        String address = PhoneNumberUtils.stripSeparators(contactData.address);
        newUri = SMSUtil.addMessageToOutbox(this.delegate.getActivity().getContentResolver(), address, message, System.currentTimeMillis(), false, 0);
        Intent sentIntent = new Intent(ACTION_SMS_SENT);
        sentIntent.putExtra(EXTRA_URI, newUri);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent for this action, so the
        // broadcast carries this message's URI.
        PendingIntent sentPendingIntent = PendingIntent.getBroadcast(getContext(), 0, sentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage(address, null, message, sentPendingIntent, null);
        sendAcceptedText(message, contactData.contact.primaryDisplayName);
      } catch (Exception e) {
        // Any failure during setup takes the error path; newUri may still be null if the outbox
        // insert failed, and error code 0 falls to the default case, giving only the general error
        // text.
        notifySMSSent(smsSendReceiver, null, newUri, false, 0);
      }
    } else { // View is no longer shown
      if (delegate != null) {
        delegate.removeItemFromTask(this);
      }
    }
  }

  private void notifySMSSent(SMSResultReceiver reciever, Intent intent, Uri uri, boolean success, int errCode) {
    if (delegate != null) {
      if (success) {
        // The URI carried back in the broadcast replaces the uri argument.
        if (intent != null && intent.hasExtra(EXTRA_URI)) {
          uri = (Uri)intent.getParcelableExtra(EXTRA_URI);
          // 2 = sent message folder
          SMSUtil.moveMessageToFolder(this.delegate.getActivity(), uri, 2);
        }
        // Completion is reported only when the request that finishes is this confirmation, which
        // is then compared by identity.
        sentTTSRequest = CarTTSManager.speakNotification(R.string.car_tts_SMS_SENT_CONFIRM_DEMAND, this.delegate, new AudioPlaybackListenerBase() {
          public void onRequestComplete(AudioRequest request, boolean success) {
            if (request == sentTTSRequest) {
              unregisterListeners();
              notifySendComplete();
            }
          }
        });
      } else {
        if (intent != null && intent.hasExtra(EXTRA_URI)) {
          uri = (Uri)intent.getParcelableExtra(EXTRA_URI);
        }
        if (uri != null) {
          // 5 = failed message folder
          SMSUtil.moveMessageToFolder(this.delegate.getActivity(), uri, 5);
        }
        Resources res = this.getResources();
        String errorMessage = res.getString(R.string.car_sms_error_sending);
        // For example, RESULT_ERROR_RADIO_OFF adds the radio-off text to the general error; every
        // other code leaves only the general text.
        switch (errCode) {
        case SmsManager.RESULT_ERROR_RADIO_OFF:
          errorMessage += res.getString(R.string.car_sms_radio_off);
          break;
        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
        case SmsManager.RESULT_ERROR_NULL_PDU:
        case SmsManager.RESULT_ERROR_NO_SERVICE:
        default:
          // No action
          break;
        }
        // Failure is reported immediately, without waiting for any speech.
        this.listener.onSmsSent(this, contactData, message, false, errorMessage);
      }
    }
  }

  private void notifySendComplete() {
    this.listener.onSmsSent(this, contactData, message, true, null);
  }

  public class SMSResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals(ACTION_SMS_SENT)) {
        boolean wasErr = false;
        // getResultCode is the code set by the sending side for this broadcast; anything other
        // than RESULT_OK is treated as a failure and passed on as the error code.
        int errCode = getResultCode();
        if (errCode != Activity.RESULT_OK) {
          wasErr = true;
        }
        notifySMSSent(this, intent, null, !wasErr, errCode);
      }
    }
  }
}
