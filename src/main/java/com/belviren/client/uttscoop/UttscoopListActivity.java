/*
 * Drives a phrase-recording screen: a background task fetches a list of phrases into a
 * CollectionSession, the screen shows them one at a time, and each tap on the record button starts
 * an UttscoopRecognizer for the current phrase index. A successful result reports the displayed
 * phrase as accepted text and advances the index until the list is done, when the user can exit or
 * fetch the next list. The state field, currentPhraseNumber, collectionSession and recognizer are
 * shared between the UI callbacks and FetchListTask. The recognizer is created only after a list
 * loads, so recording depends on a fetch finishing first.
 */
package com.belviren.client.uttscoop;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.asr.RecognitionManager;
import com.belviren.client.recognizer.SRStatisticsCollection;
import com.belviren.client.recognizer.results.SRRecognitionResponse;
import com.belviren.client.ui.VLActivityBase;
import com.belviren.client.vvs.VVSDispatcher;

import java.util.Vector;

public class UttscoopListActivity extends VLActivityBase {



	/**
	 * Intent extra keys, filled in by UttscoopStartActivity and read in onCreate.
	 */
	public static final String EXTRA_SESSION_ID = "session_id";
	public static final String EXTRA_LANGUAGE_INDEX = "language_index";
	public static final String EXTRA_IS_DEMO = "is_demo";
	
	// Layout Elements
	private Button buttonReco;
	private Button buttonRedo;
	private Button buttonExit;
	private Button buttonNextList;
	private TextView textPhrase;
	private TextView textPhraseNumber;

	private View layoutCollecting;
	private View layoutFetching;

	/**
	 * Zero-based index into collectionSession's items; it equals the item count once the list is
	 * finished.
	 */
	private int currentPhraseNumber;

	VVSDispatcher vvsDispatcher = null;

	/**
	 * Starts at STATE_START, so a fresh onCreate launches a fetch; FetchListTask and
	 * showNextPhrase move it through the other values.
	 */
	private int state = STATE_START;
	public static final int STATE_START = 0;
	public static final int STATE_FETCHING = 1;
	public static final int STATE_COLLECTING = 2;
	public static final int STATE_COMPLETE = 3;

	private CollectionSession collectionSession = null;
	private UttscoopRecognizer recognizer;
	private FetchListTask fetchListTask = null;

	private String sessionId;
	private boolean isDemo;
	private int languageIndex;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.uttscoop_listphrase);

		Intent intent = getIntent();
		isDemo = intent.getBooleanExtra(EXTRA_IS_DEMO, false);
		if(intent.hasExtra(EXTRA_SESSION_ID)){
			sessionId = intent.getStringExtra(EXTRA_SESSION_ID);
		}
		// Is -1 when the extra is absent; the value is handed to the session unchanged.
		languageIndex = intent.getIntExtra(EXTRA_LANGUAGE_INDEX, -1);

		// Get layout elements
		layoutCollecting = findViewById(R.id.layout_phrase);
		layoutFetching = findViewById(R.id.layout_fetching);
		textPhraseNumber = (TextView) findViewById(R.id.text_phrase_number);
		textPhrase = (TextView) findViewById(R.id.text_phrase);
		buttonReco = (Button) findViewById(R.id.belvirenRecordButton);
		buttonRedo = (Button) findViewById(R.id.redoButton);
		buttonExit = (Button) findViewById(R.id.exitButton);
		buttonNextList = (Button) findViewById(R.id.nextListButton);

		// Wires the record button to startRecognition and enables it before any list is loaded.
		resetRecoButton();

		buttonRedo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps back one phrase and redisplays it. From the completion screen the index
				// equals the item count, so with five phrases it drops from 5 to 4 and the fifth
				// phrase is shown again.
				if(currentPhraseNumber > 0){
					currentPhraseNumber--;
				}
				showNextPhrase();
				buttonRedo.setEnabled(false);
			}
		});

		buttonNextList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The existing session is reused, so the task loads the next list rather than
                // creating a new session.
                fetchListTask = new FetchListTask();
				fetchListTask.execute();
			}
		});

		buttonExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		if(state == STATE_FETCHING || state == STATE_START){
			fetchListTask = new FetchListTask();
			fetchListTask.execute();
		} else if (state == STATE_START){
			layoutCollecting.setVisibility(View.VISIBLE);
			layoutFetching.setVisibility(View.GONE);
		}
	}


	protected void showNextPhrase() {
		Vector<String> phrases = collectionSession.getItems();

		// An index in range shows that phrase; otherwise the list is finished and the completion
		// controls appear.
		if(currentPhraseNumber < phrases.size()){

			layoutCollecting.setVisibility(View.VISIBLE);
			layoutFetching.setVisibility(View.GONE);

			buttonReco.setVisibility(View.VISIBLE);
			buttonRedo.setVisibility(View.VISIBLE);
			buttonExit.setVisibility(View.GONE);
			buttonNextList.setVisibility(View.GONE);

			buttonRedo.setEnabled(currentPhraseNumber > 0);

			String phrase = collectionSession.getItems().get(currentPhraseNumber);
			// The displayed number is one-based: index 0 shows as phrase 1.
			textPhraseNumber.setText(getString(R.string.uttscoop_phrase_number,
					(currentPhraseNumber + 1)));
			textPhrase.setText(phrase);

			setTitle("Uttscoop - List #" + collectionSession.getListId());
		} else {
			state = STATE_COMPLETE;

			buttonReco.setVisibility(View.GONE);
			buttonRedo.setVisibility(View.VISIBLE);
			buttonExit.setVisibility(View.VISIBLE);
			if(isDemo){
				buttonNextList.setVisibility(View.GONE);
			} else {
				buttonNextList.setVisibility(View.VISIBLE);
				// A non-demo completion shows an ID taken from the last utterance.
				textPhraseNumber.setText(String.format(getString(R.string.uttscoop_completion_id),getID()));
			}
			textPhrase.setText("");
		}
	}

	/**
	 * Returns the last six characters of the recognizer's last utterance ID, e.g. "abc1234567"
	 * gives "234567". Shorter IDs are returned whole, and "0" is used when no recognizer exists.
	 */
	private String getID() {
		String id = "0";
		if(recognizer != null){
			id = recognizer.getLastUttID();
			int len = id.length();
			if(len >= 6){
				id = id.substring(len - 6);
			}
		}
		return id;
	}

    @Override
    protected void onDestroy() {
        if(recognizer != null){
            recognizer.destroy();
            recognizer = null;
        }
        if(fetchListTask != null){
            // Cancelling keeps onPostExecute from creating a recognizer after the activity is
            // gone.
            fetchListTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // On pause, teardown happens only when finishing, because destroy() restores process-wide recognizer
        // settings. A plain pause keeps the recognizer.
        if(isFinishing()){
            if(recognizer != null){
                recognizer.destroy();
                recognizer = null;
            }
            if(fetchListTask != null){
            	fetchListTask.cancel(true);
            }
        }

    }
    
	/**
	 * Shows a busy, disabled button until the recognizer reports it is listening. The recognizer
	 * zero-pads the phrase index to three digits in its field type, so index 7 becomes 007.
	 */
	private synchronized void startRecognition() {
		// Disable buttons
		buttonRedo.setEnabled(false);
		buttonReco.setEnabled(false);
		buttonReco.setBackgroundResource(R.drawable.car_think_btn);
		buttonReco.setText("Getting ready...");

		recognizer.startListening(this,
				currentPhraseNumber,
				new RecognizerListenerImpl());

	}

	

	private void sendAcceptedText(String string) {
		SRStatisticsCollection stats = new SRStatisticsCollection(true);
		stats.setAcceptedText(string);
		RecognitionManager.getInstance().sendStatsToServer(stats);
	}

	/**
	 * Returns the record button to its idle look and click action. It is called at setup and after
	 * every result or error so the next attempt can start.
	 */
	public void resetRecoButton() {
		buttonRedo.setEnabled(true);
		buttonReco.setEnabled(true);
		buttonReco.setBackgroundResource(R.drawable.car_tap_speak_back);
		buttonReco.setText(R.string.uttscoop_speak_button_label);
		buttonReco.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startRecognition();
			}
		});
	}

	// How to handle the recognition result
	class RecognizerListenerImpl extends UttscoopRecognizer.UttscoopRecognizerListener {

		@Override
		public void onError(int error) {
			// An error only restores the button; the phrase index does not advance.
			resetRecoButton();
		}

		@Override
		public void onResults(SRRecognitionResponse srResponse) {
			resetRecoButton();
			
			// Empty or failed responses leave the same phrase on screen for another try.
			if(srResponse == null || srResponse.isError() || !srResponse.hasResults())
				return;
			
			// The phrase text shown on screen, not the recognized text, is reported as accepted.
			String acceptedText = collectionSession.getItems().get(currentPhraseNumber);
			
			sendAcceptedText(acceptedText);
			currentPhraseNumber++;
			showNextPhrase();

		}

		@Override
		public void onReadyForSpeech() {
			// While listening the button reads "Done"; tapping it stops recording and switches
			// straight to the cancel state through onEndOfSpeech.
			buttonReco.setText("Done");
			buttonReco.setEnabled(true);
			buttonReco.setBackgroundResource(R.drawable.car_think_btn);
			buttonReco.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					recognizer.stopListening();
					onEndOfSpeech();
				}
			});
		}

		@Override
		public void onEndOfSpeech() {
			// After speech ends the button offers cancel, which discards the pending result.
			buttonReco.setText("Cancel");
			buttonReco.setBackgroundResource(R.drawable.car_red_btn);
			buttonReco.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					recognizer.cancel();
				}
			});
		}

	}

	class FetchListTask extends AsyncTask<Void, Void, CollectionSession> {


        @Override
		protected void onPreExecute() {
			state = STATE_FETCHING;
            layoutCollecting.setVisibility(View.GONE);
            layoutFetching.setVisibility(View.VISIBLE);
		}

		@Override
		protected CollectionSession doInBackground(Void... params) {
			CollectionSession session;
			if(collectionSession != null) {
				// Preserve previous session, just load next list
				if(collectionSession.retrieveNextList()){
					session = collectionSession;
				} else {
					session = null;
				}
			} else {
				// Create and populate session
				session = new CollectionSession();
				session.setSessionId(sessionId);
				session.setLanguageIndex(languageIndex);
				if(isDemo){
					session.setDemo();
				}
				if(!session.retrieveList()){
					session = null;
				}
			}
			return session;
		}

		@Override
        protected void onPostExecute(CollectionSession result) {
            if(!isCancelled()){
                if(result != null){

                    // The old recognizer is destroyed before the new one is built. Its constructor
                    // saves the current language setting and changes process-wide recognizer
                    // settings, which destroy restores. Reversing the order would save the
                    // overridden language.
                    if(recognizer != null){
                        recognizer.destroy();
                    }

                    recognizer = new UttscoopRecognizer(result);
                    collectionSession = result;

                    state = STATE_COLLECTING;
                    // Each new list starts at its first phrase.
                    currentPhraseNumber = 0;

                    showNextPhrase();
                } else {
                    state = STATE_START;

                    // On failure the start screen is reopened with a message that it shows as a
                    // toast.
                    Intent intent = new Intent(UttscoopListActivity.this, UttscoopStartActivity.class);
                    intent.putExtra(UttscoopStartActivity.EXTRA_ERROR_MSG, "Error loading list");
                    finish();
                    startActivity(intent);
                }
            }
		}


	}
	
}
