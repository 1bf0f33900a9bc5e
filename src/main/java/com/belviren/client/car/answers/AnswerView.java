/*
 * Shows a question and its answer, and speaks the answer when attached if the answers setting
 * allows it. It can also scroll back home by itself after the answer is spoken. setupAutoClose
 * arms this, the first finished playback starts a one-second countdown on the handler, and clicks,
 * getSRContext, hiding or removal disarm it. Every handler tick rechecks the flag, so disarming
 * stops a running countdown at its next tick.
 */
package com.belviren.client.car.answers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.asr.AndroidSRContext;
import com.belviren.client.audio.AudioPlaybackListenerBase;
import com.belviren.client.audio.AudioRequest;
import com.belviren.client.audio.TTSRequest;
import com.belviren.client.car.CarScrollableItem;
import com.belviren.client.car.Hints;
import com.belviren.client.car.tts.CarTTSManager;
import com.belviren.client.recognizer.SRContext;
import com.belviren.client.settings.Settings;
import com.belviren.client.userlogging.UserLoggingEngine;

/**
 * This view shows an answer to a question.
 * When this view is attached, it speaks the answer unless disabled in the settings.
 */
public class AnswerView extends CarScrollableItem implements View.OnClickListener {
	private TextView textQuestion;
	private TextView textAnswer;
	private String question;
	private String answer;
	private Button speakAgainButton;

	/**
	 * Set by setupAutoClose and cleared by initialize, onClick, getSRContext and
	 * removeTTSListener; countdown ticks do nothing once it is false.
	 */
	private boolean autoCloseEnabled = false;
	/**
	 * Keeps a second playback from starting a second chain of countdown messages.
	 */
	private boolean autoCloseStarted = false;
	/**
	 * Seconds left before returning home: with 6, ticks at about 1 s through 6 s after playback
	 * bring it to 5, 4, 3, 2, 1, 0, and the sixth tick calls scrollHome.
	 */
	private int countdown;

	public AnswerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setupAutoClose() {
		countdown = 6;
		autoCloseEnabled = true;
		autoCloseStarted = false;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		textQuestion = (TextView) findViewById(R.id.text_question);
		textAnswer = (TextView) findViewById(R.id.text_answer);
		speakAgainButton = (Button) findViewById(R.id.btn_speak_again);
		speakAgainButton.setOnClickListener(this);
	}

	public void initialize(String question, String answer) {
		autoCloseEnabled = false;
		this.question = question;
		this.answer = answer;
	}

	@Override
	public void onDelegateAttached() {
		super.onDelegateAttached();
		// The question is shown wrapped in double quotes.
		textQuestion.setText("\"" + question + "\"");
		textAnswer.setText(answer);
		UserLoggingEngine.getInstance().landingPageViewed("car-answer");
		// Defaults to true, so the answer is spoken unless the setting is explicitly false.
		if (Settings.getBoolean("car_belviren_answers_enabled", true)) {
			speakAnswer();
		}
	}

	public void onClick(View v) {
		// Auto-close is cleared before re-speaking, so a repeated answer never starts a countdown
		// home.
		autoCloseEnabled = false;
		if (v == speakAgainButton) {
			speakAnswer();
		}
	}

	private void speakAnswer() {
		delegate.speak(TTSRequest.getAnswer(answer, getContext()), new AudioPlaybackListenerBase() {
			@Override
			public void onRequestDidPlay(AudioRequest request) {
				// Only the first playback while armed schedules the countdown; later plays find
				// autoCloseStarted already true.
				if (autoCloseEnabled && !autoCloseStarted) {
					autoCloseStarted = true;
					autoCountdownHandler.sendEmptyMessageDelayed(0, 1000);
				}
			}
		});
	}

	private Handler autoCountdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// When disarmed or without a delegate, no further message is posted, which ends the
			// chain.
			if (delegate != null && autoCloseEnabled) {
				countdown--;
				if (countdown <= 0) {
					delegate.scrollHome();
				} else {
					autoCountdownHandler.sendEmptyMessageDelayed(0, 1000);
				}
			}
		}
	};

	@Override
	public SRContext getSRContext() {
		// Requesting the speech context also disarms auto-close, so a running countdown stops at
		// its next tick.
		autoCloseEnabled = false;
		return new AndroidSRContext("vp_car_answers_main");
	}

	@Override
	public String getShownPrompt() {
		return CarTTSManager.getHomePrompt(getContext()).body;
	}

	@Override
	public TTSRequest getSpokenPrompt() {
		return CarTTSManager.getHomePrompt(getContext());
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
		return Hints.getRandomHint();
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

	/**
	 * Only clears the auto-close flag; a later playback callback then finds it false and starts no
	 * countdown.
	 */
	private void removeTTSListener() {
		autoCloseEnabled = false;
	}
}
