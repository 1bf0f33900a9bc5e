/*
 * Shows one message's sender and body in a car screen, with buttons to hear it again or reply, and
 * voice actions for read, reply and call. The reply and call actions go through the listener.
 * initialize stores the message and arms auto-close. When a TTS request first finishes playing, a
 * Handler counts down one-second ticks and scrolls the delegate home when the count reaches zero.
 * Any button click, a request for the recognition context, hiding or removal clears
 * autoCloseEnabled, and the countdown then stops at its next tick.
 */
package com.belviren.client.car.safereader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.asr.AndroidSRContext;
import com.belviren.client.audio.AudioRequest;
import com.belviren.client.audio.MultiPartAudioRequest;
import com.belviren.client.audio.TTSRequest;
import com.belviren.client.car.CarEasterEggManager;
import com.belviren.client.car.CarScrollableItem;
import com.belviren.client.car.Hints;
import com.belviren.client.recognizer.SRContext;

public class SafeReaderMessageItem extends CarScrollableItem implements View.OnClickListener {

	private String sender;
	private String message;
	private String address;

	private TextView textSender;
	private TextView textMessage;

	private Button speakAgainButton;
	private Button replyButton;

	private SafeReaderMessageListener listener;
		
	/**
	 * autoCloseEnabled lets the ticks keep going; autoCloseStarted ensures only one countdown runs
	 * per setupAutoClose.
	 */
	private volatile boolean autoCloseEnabled = false;
	private volatile boolean autoCloseStarted = false;
	private int countdown;

	// Ticks once per second and returns home when the countdown runs out
	private Handler autoCountdownHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// When auto-close is disabled, the tick neither counts nor reschedules, which ends the
			// chain of delayed messages.
			if (delegate != null && autoCloseEnabled) {
				countdown--;
				// Starting from 6, ticks leave 5, 4, 3, 2, 1 and then 0, so the screen scrolls
				// home on the sixth tick, about six seconds after playback ended.
				if (countdown <= 0) {					
					delegate.scrollHome();
				} else {
					autoCountdownHandler.sendEmptyMessageDelayed(0, 1000);
				}
			}
		}
	};

	public interface SafeReaderMessageListener {
		public void onReply(String name, String address);
		public void onDial(String name, String address);
	}

	public SafeReaderMessageItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setupAutoClose(){
		// Drops any pending tick, so a re-initialized item does not continue an old countdown.
		autoCountdownHandler.removeMessages(0);
		countdown = 6;
		autoCloseEnabled = true;
		autoCloseStarted = false;
	}
	

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The text_question and text_answer views hold the sender and the message body.
		textSender = (TextView) findViewById(R.id.text_question);
		textMessage = (TextView) findViewById(R.id.text_answer);

		speakAgainButton = (Button) findViewById(R.id.btn_speak_again);
		speakAgainButton.setOnClickListener(this);

		replyButton = (Button) findViewById(R.id.btn_reply);
		replyButton.setOnClickListener(this);
	}

	public void initialize(String contact, String message, String address, SafeReaderMessageListener listener) {
		// Arming here does not start the countdown; it waits for onTTSRequestDidPlay.
		setupAutoClose();
		
		this.sender = contact;
		this.message = message;
		this.address = address;
		this.listener = listener;
	}

	@Override
	public void onDelegateAttached() {
		super.onDelegateAttached();
		// The text is applied only at attach time, so initialize must run before the delegate
		// attaches.
		textSender.setText(sender);
		textMessage.setText(message);
		
		String easterEggTrigger = getResources().getString(R.string.car_safereader_easter_egg_trigger);
		// Opens the easter egg when the body starts with the trigger resource; a null body is
		// skipped.
		if (message != null && message.startsWith( easterEggTrigger)){
			CarEasterEggManager.doEasterEgg(getContext());	
		}
	}

	@Override
	public void onClick(View v) {
		// Any click cancels auto-close, before the button is identified.
		autoCloseEnabled = false;
		if (v == speakAgainButton) {
			speakItem();
		} else if (v == replyButton) {
			listener.onReply(sender, address);
		}
	}


	private void speakItem() {
		// Builds three parts: the "message from" notification, the sender followed by ". ", and
		// then the body.
		MultiPartAudioRequest req = MultiPartAudioRequest.getMultipartRequest(TTSRequest.getNotification(R.string.car_tts_SMS_MESSAGE_FROM, delegate.getActivity()), TTSRequest.getContact(sender + ". ", delegate.getActivity()),
				TTSRequest.getMessage(message, delegate.getActivity()));
		req.setFlag(1);
		delegate.speak(req);
	}

	@Override
	public SRContext getSRContext() {
		// Asking for the recognition context also cancels auto-close, so the screen does not leave
		// while listening.
		autoCloseEnabled = false;
		return new AndroidSRContext("vp_car_main_safereader");
	}

	@Override
	public boolean lockScreenOnStartListen() {
		return true;
	}

	@Override
	public boolean supportsHints() {
		return true;
	}

	@Override
	public String getRandomHint() {
		return Hints.getRandomHintForType(3);
	}

	@Override
	public TTSRequest getSpokenPrompt() {		
		return TTSRequest.getPrompt(R.string.car_safereader_speak_reply, getContext());
	}

	@Override
	public String getShownPrompt() {
		return getResources().getString(R.string.car_safereader_speak_reply);
	}

	@Override
	public void onTTSRequestDidPlay(AudioRequest request) {
		// Only the first playback after setupAutoClose starts the countdown; later playbacks are
		// ignored until it is armed again.
		if (autoCloseEnabled && !autoCloseStarted) {
			autoCloseStarted = true;
			autoCountdownHandler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	@Override
	public void onHidden() {
		removeTTSListener();
		super.onHidden();
	}
	
	@Override
	public void onRemoved() {
		removeTTSListener();
		super.onRemoved();
	}

	private void removeTTSListener(){
		// Only clears autoCloseEnabled, which makes any pending tick stop without scrolling home.
		autoCloseEnabled = false;
	}
	
	@Override
	public boolean handleLPAction(String action) {
		boolean done= false;
		if (action != null) {
			// Actions are matched case-insensitively; null or unrecognised actions return false.
			if ("safereader:read".equalsIgnoreCase(action)) {
				speakItem();
				done =  true;
			} else if ("safereader:reply".equalsIgnoreCase(action)) {
				listener.onReply(sender, address);
				done =  true;
			} else if ("safereader:call".equalsIgnoreCase(action)) {
				listener.onDial(sender, address);
				done =  true;
			}
		}
		return done;
	}
}
