/*
 * Shows a drafted text message for one contact on a car-mode screen, reads it aloud, and lets the
 * user send it, open it in the messaging app, or replace it by voice. After inflation the views
 * are looked up and click listeners are attached. initialize then stores the recipient and
 * listener and fills in the text, and attaching the delegate speaks a prompt whose last part is
 * kept as the auto-listen request. The draft is kept only in the message TextView and is read back
 * through getMessageText. Sending, by button or by a spoken "send" action, passes the trimmed text
 * to the listener, or speaks a blank-message notice if there is no text.
 */
package com.belviren.client.car.sms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.asr.AndroidSRContext;
import com.belviren.client.audio.MultiPartAudioRequest;
import com.belviren.client.audio.TTSRequest;
import com.belviren.client.car.CarScrollableItem;
import com.belviren.client.car.tts.CarTTSManager;
import com.belviren.client.contacts.ContactData;
import com.belviren.client.contacts.ContactMatch;
import com.belviren.client.recognizer.SRContext;
import com.belviren.client.ui.UIUtils;
import com.belviren.client.util.ContactUtil;
import com.belviren.client.util.SMSUtil;
import com.belviren.client.vlservice.response.Action;

public class SMSMessageView extends CarScrollableItem implements View.OnClickListener, View.OnLongClickListener {
  /**
   * Receives the view, the matched contact, the chosen entry to text and the trimmed message; send
   * calls it only when the message is non-empty.
   */
  public interface SMSMessageViewActionListener {
    void onSendText(SMSMessageView smsMessageView, ContactMatch contactMatch, ContactData contactData, String text);
  }

  /**
   * Menu item id, checked again in onOptionsItemSelected to recognise the edit entry.
   */
  private static final int OPTION_EDIT = 9001;

  private TextView cmdView;
  private TextView textView;
  private ScrollView messageContainer;
  private TextView messageView;
  private TextView messageHeaderView;
  private Button sendButton;
  private ContactMatch contact;
  private ContactData itemToText;
  private SMSMessageViewActionListener listener;
  /**
   * Set only through setIsReply and never cleared; it switches read() to the reply prompt, so it
   * must be set before the delegate attaches.
   */
  private boolean isReply = false;

  public SMSMessageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    cmdView = (TextView)this.findViewById(R.id.cmd);
    textView = (TextView)this.findViewById(R.id.text);
    messageContainer = (ScrollView)this.findViewById(R.id.message_container);
    // A tap on the message reads it aloud, and a long press offers to open the messaging app.
    messageContainer.setOnClickListener(this);
    messageContainer.setOnLongClickListener(this);
    messageView = (TextView)this.findViewById(R.id.message);
    messageHeaderView = (TextView)this.findViewById(R.id.msg);
    sendButton = (Button)this.findViewById(R.id.send_btn);
    sendButton.setOnClickListener(this);
    // Runs after every view lookup because setMessage writes to the header and message views; the
    // header then shows the empty-message text until initialize supplies a message.
    this.setMessage(null);
  }

  /**
   * Must be called after inflation, since setMessage uses the views; contact must be non-null
   * because its display name is read here and again in read().
   */
  public void initialize(ContactMatch contact, ContactData itemToText, String message, SMSMessageViewActionListener listener) {
    this.contact = contact;
    this.itemToText = itemToText;
    this.listener = listener;

    this.setMessage(message);
    this.textView.setText(contact.primaryDisplayName);
  }

  public void setIsReply() {
    isReply = true;
  }

  @Override
  public void onDelegateAttached() {
    super.onDelegateAttached();
    // Speaks the prompt without the number type each time the delegate attaches.
    read(false);
  }

  /**
   * includeType adds the contact's number type to the prompt; this class only calls it with false.
   */
  private void read(boolean includeType) {
    Resources res = this.getResources();
    if (isReply) {
      MultiPartAudioRequest req = MultiPartAudioRequest.getMultipartRequest(
          TTSRequest.getNotification(R.string.car_tts_SMS_REPLY, delegate.getActivity()),
          TTSRequest.getContact(contact.primaryDisplayName, delegate.getActivity()),
          TTSRequest.getNotification(R.string.car_sms_speak_msg_tts, delegate.getActivity()));
      // The final segment of the multipart request is stored as autoListenRequest before playback
      // is queued.
      this.autoListenRequest = req.getLastRequest();
      delegate.speak(req);
    } else {
      String typeStr = ContactUtil.getTypeString(getContext(), itemToText.type);
      String prompt;
      // With a message "Hi" and includeType false, the prompt is the to-prefix, the name, ", Hi",
      // then the send/cancel/repeat string; with no message it asks the user to speak one.
      if (this.getMessageText().trim().length() > 0) {
        if (includeType) {
          prompt = res.getString(R.string.car_sms_to_tts) + contact.primaryDisplayName + ", " + typeStr + res.getString(R.string.car_sms_period_message_tts) + getMessageText().trim() + ".";
        } else {
          prompt = res.getString(R.string.car_sms_to_tts) + contact.primaryDisplayName + ", " + getMessageText().trim() + res.getString(R.string.car_sms_send_cancel_repeat_tts);
        }
      } else {
        if (includeType) {
          prompt = res.getString(R.string.car_sms_to_tts) + contact.primaryDisplayName + ", " + typeStr + ".";
        } else {
          prompt = res.getString(R.string.car_sms_to_tts) + contact.primaryDisplayName + res.getString(R.string.car_sms_speak_msg_tts);
        }
      }
      MultiPartAudioRequest req = MultiPartAudioRequest.getMultipartRequest(
          TTSRequest.getNotification(R.string.car_tts_SMS_SEND_CONFIRM_DEMAND, delegate.getActivity()),
          TTSRequest.getMessage(prompt, delegate.getActivity()));
      this.autoListenRequest = req.getLastRequest();
      delegate.speak(req);
    }
  }

  public void onClick(View v) {
    if (v == this.messageContainer) {
      // getMessageText is already trimmed, so a message of only spaces counts as empty here.
      if (getMessageText().length() > 0) {
        CarTTSManager.speakMessage(getMessageText().trim(), delegate);
      } else {
        CarTTSManager.speakNotification(R.string.car_sms_message_empty_tts, delegate);
      }
    } else if (v == this.sendButton) {
      this.send();
    }
  }

  public boolean onLongClick(View v) {
    boolean handled = false;
    if (v == this.messageContainer) {
      this.showMessageEditDialog();
      handled = true;
    }
    return handled;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu) {
    menu.add(0, OPTION_EDIT, 196608, getResources().getString(R.string.car_sms_menu_edit)).setIcon(android.R.drawable.ic_menu_edit);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    if (item.getItemId() == OPTION_EDIT) {
      // Opens the messaging app straight away, unlike the long press, which asks for confirmation
      // first.
      this.openInSMSApp();
      handled = true;
    }
    return handled;
  }

  private void showMessageEditDialog() {
    // The dialog is built on the delegate's activity; OK opens the messaging app and both buttons
    // close the dialog.
    AlertDialog dialog = new AlertDialog.Builder(delegate.getActivity())
      .setIcon(R.drawable.car_ic_sms).setTitle(R.string.car_sms_open_sms_app_dialog)
      .setPositiveButton(R.string.car_iux_ok, new DialogInterface.OnClickListener()  {
          public void onClick(DialogInterface dialog, int whichButton) {
            openInSMSApp();
            dialog.cancel();
          }
        }
      ).setNegativeButton(R.string.cancel_uc, new DialogInterface.OnClickListener()  {
          public void onClick(DialogInterface dialog, int whichButton) {
            dialog.cancel();
          }
        }
      ).create();
    dialog.show();
  }

  private void openInSMSApp() {
    // Stops speech before leaving, then finishes the task once the messaging app has been started
    // with the address and current text.
    this.delegate.cancelPlayingAudio();
    this.delegate.getActivity().startActivity(SMSUtil.getSMSReplyIntent(this.delegate.getActivity(), itemToText.address, getMessageText()));
    this.delegate.taskFinished();
  }

  private void setMessage(String message) {
    Resources res = this.getResources();
    // A null message is treated like an empty one.
    if (message == null) {
      message = "";
    }
    // Whitespace-only input shows the empty-message header and clears the text.
    if (message.trim().length() == 0) {
      this.messageHeaderView.setText(res.getString(R.string.car_sms_msg_empty_header));
      this.messageView.setText("");
    } else {
      this.messageHeaderView.setText(R.string.car_sms_msg_colon_header);
      // The padding is sized to the width of the header text, so the message starts to the right
      // of the header; for example "  ok " becomes the padding followed by "ok".
      int minWidth = UIUtils.getWidthOfPromptInTextView(this.messageHeaderView);
      String blankSpaces = UIUtils.getBlankTextStringWithMinWidth(minWidth, this.messageView);
      this.messageView.setText(blankSpaces + message.trim());
    }
  }

  private String getMessageText() {
    // Returns the trimmed view text, or "" if the view holds no text.
    return messageView.getText() != null ? messageView.getText().toString().trim() : "";
  }

  private void send() {
    if (this.getMessageText().length() > 0) {
      // The listener must have been supplied by initialize, because it is dereferenced without a
      // check.
      this.listener.onSendText(this, contact, itemToText, this.getMessageText());
    } else {
      CarTTSManager.speakNotification(R.string.car_tts_SMS_MESSAGE_BLANK_DEMAND, delegate);
    }
  }

  public SRContext getSRContext() {
    // Uses a fixed recognition context name for this screen.
    return new AndroidSRContext("vp_car_sms_msg");
  }

  public boolean handleLPAction(String action) {
    boolean handled = false;
    // Matching ignores case, and a null action is not handled.
    if (action != null && "send".equalsIgnoreCase(action)) {
      this.send();
      handled = true;
    }
    return handled;
  }

  /**
   * The action is handled only when Contact, To and Type are all missing or empty; otherwise it
   * returns false for other code to handle.
   */
  public boolean handleUpdatePage(Action action) {
    boolean handled = false;
    String contact = action.getStringParamValue("Contact");
    if (contact == null || contact.length() <= 0) {
      contact = action.getStringParamValue("To");
      if (contact == null || contact.length() <= 0) {
        String type = action.getStringParamValue("Type");
        if (type == null || type.length() <= 0) {
          String msg = action.getStringParamValue("Message");
          // A spoken Message replaces the draft and is read back with the send/cancel prompt, with
          // auto-listen turned on for that request; if Message is also absent, true is returned
          // with nothing changed.
          if (msg != null && msg.length() > 0) {
            setMessage(msg);
            Resources res = this.getResources();
            String text = res.getString(R.string.car_sms_message_tts) + msg + res.getString(R.string.car_sms_send_cancel_speak_tts);
            TTSRequest request = TTSRequest.getContact(text, getContext());
            this.setAutoListenShouldTrigger(true);
            this.autoListenRequest = request;
            this.delegate.speak(request);
          }
          handled = true;
        }
      }
    }
    return handled;
  }
}
