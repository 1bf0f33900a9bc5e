package com.belviren.client.safereader;

import android.content.Context;
import android.os.Parcelable;
import android.telephony.SmsMessage;

import com.belviren.client.audio.TTSRequest;
import com.belviren.client.safereader.email.Email;
import com.belviren.client.util.ContactUtil;

/**
 * This class represents raw data from the components that will be the basis for readback
 */
public class SafeReaderAlert extends TTSRequest implements Parcelable {
  
  public enum Source { SMS, Email };
  
  public Source alertSource;
  
  /**
   * Package-private retry counters, starting at 0 of a maximum of 3.
   */
  int maxRetries = 3;
  int curRetry = 0;
  
  /**
   * Ctor
   */
  private SafeReaderAlert() {
    audioFocusType = 3;
  }
  
  /**
   * Gets senderAddress
   */
  public String getSenderAddress() {
    return senderAddress;
  }
  
  /**
   * Gets senderDisplayName
   */
  public String getSenderDisplayName() {
    return senderDisplayName;
  }
  
  /**
   * Gets alertSource
   */
  public Source getAlertSource() {
    return alertSource;
  }
  
  /**
   * Gets a base message readback SafeReaderAlert
   * @param context
   */
  public static SafeReaderAlert getSafeReaderAlert(Context context) {
    // Every factory below starts from this base, so each alert is a MessageReadback, is not
    // cacheable and allows local TTS.
    SafeReaderAlert req = new SafeReaderAlert();
    req.type = Type.MessageReadback;
    req.isCacheable = false;
    req.allowLocalTTS = true;
    return req;
  }

  /**
   * Gets SafeReaderAlert for an email
   * @param email
   * @param context
   */
  public static SafeReaderAlert getSafeReaderAlert(Email email, Context context) {   
    SafeReaderAlert req = getSafeReaderAlert(context);
    req.alertSource = Source.Email;
    req.messageReadbackType = MessageReadbackType.Email;
    req.senderAddress = email.senderAddress;
    // The display name comes from the email's From field. Only email alerts set a subject.
    req.senderDisplayName = email.from;
    req.subject = email.subject;
    req.body = email.body;
    // Email readback is capped at 75 words; the SMS factories set no word limit.
    req.wordLimit = 75;
    return req;
  }
  
  /**
   * Gets SafeReaderAlert for an SMS message
   * @param message
   * @param context
   */
  public static SafeReaderAlert getSafeReaderAlert(SmsMessage message, Context context) {
    SafeReaderAlert req = getSafeReaderAlert(context);
    req.alertSource = Source.SMS;
    req.messageReadbackType = MessageReadbackType.SMS;
    req.senderAddress = message.getDisplayOriginatingAddress();
    // The display name is looked up from contacts using the originating address.
    req.senderDisplayName = ContactUtil.getContactDisplayNameByAddress(context, req.senderAddress);
    req.body = message.getDisplayMessageBody();
    return req;
  }
  
  /**
   * Gets SafeReader Alert 
   * @param senderDisplayName
   * @param message
   * @param context
   */
  public static SafeReaderAlert getSafeReaderAlert(String senderDisplayName, String message, Context context) {
    // Tagged as SMS but carries no senderAddress, so getSenderAddress returns whatever the base
    // left there.
    SafeReaderAlert req = getSafeReaderAlert(context);
    req.alertSource = Source.SMS;
    req.messageReadbackType = MessageReadbackType.SMS;
    req.senderDisplayName = senderDisplayName;
    req.body = message;
    return req;
  }

}
