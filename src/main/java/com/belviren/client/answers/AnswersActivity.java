/*
 * Shows a question and its answer passed in as intent extras, with buttons to close, hear the
 * answer spoken, or search the web for the question. onCreate finds the views and then calls
 * handleIntent, and onNewIntent reuses that path so a new intent refreshes the text and the search
 * target. Speech playback stops whenever the activity pauses.
 */
package com.belviren.client.answers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.audio.TTSRequest;
import com.belviren.client.ui.VLActivity;
import com.belviren.client.util.WebSearchUtil;

/**
 * Displays an answer to a query and presents options for the user to take,
 * e.g. listen to the answer, search the web.
 */
public class AnswersActivity extends VLActivity {
	public static final String EXTRA_QUESTION 	= "com.belviren.client.answers.question";
	public static final String EXTRA_ANSWER 	= "com.belviren.client.answers.answer";
	public static final String EXTRA_URL 		= "com.belviren.client.answers.url";

	private Button cancelBtn;
	private Button readBtn;
	private ImageButton googleBtn;

	private CheckBox checkboxAutospeakAnswer;
	private TextView textQuestion;
	private TextView textAnswer;


	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.answers_activity);

		textQuestion = (TextView) findViewById(R.id.text_question);
		textAnswer = (TextView) findViewById(R.id.text_answer);

		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		readBtn = (Button) findViewById(R.id.btn_read);
		readBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the text currently shown, so the spoken audio matches whatever
				// handleIntent last set.
				playAudio(TTSRequest.getAnswer(textAnswer.getText().toString(), AnswersActivity.this));
			}
		});

		googleBtn = (ImageButton) findViewById(R.id.btn_search_google);

		// Must follow the findViewById calls, because handleIntent writes into textQuestion,
		// textAnswer and googleBtn.
		handleIntent(getIntent());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops speech when the activity leaves the foreground so audio does not keep playing
		// behind another screen.
		stopPlayingAudio();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		final String question = intent.getStringExtra(EXTRA_QUESTION);
		final String answer = intent.getStringExtra(EXTRA_ANSWER);

		textQuestion.setText(question);
		textAnswer.setText(answer);

		// The listener is replaced on every intent so the search uses the latest question held in
		// the final local.
		googleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebSearchUtil.launchWebSearch(AnswersActivity.this, question);
			}
		});
	}
}
