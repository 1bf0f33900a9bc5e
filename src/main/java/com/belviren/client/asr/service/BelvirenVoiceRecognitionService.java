/*
 * Bridges Android's RecognitionService calls to the shared RecognitionManager singleton and
 * reports progress and results back through the caller's RecognitionService.Callback.
 * onStartListening rejects busy or pre-TOS requests, then startRecognition fills the SRContext
 * from the intent, installs a result dispatcher and a state listener, starts recognition and takes
 * transient audio focus. Events from RecognitionStateListenerImpl move m_state from listening to
 * thinking, or end the session with a mapped SpeechRecognizer error code. ServiceResultsHandler
 * turns the final response into a results bundle or a no-match error. endRecognition is the only
 * path that returns m_state to idle, detaching the listener and abandoning focus.
 */
package com.belviren.client.asr.service;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;

import com.belviren.client.asr.MessageType;
import com.belviren.client.asr.RecEvent;
import com.belviren.client.asr.RecognitionManager;
import com.belviren.client.asr.RecognitionStateListener;
import com.belviren.client.asr.ResultDispatcher;
import com.belviren.client.asr.VLRecognizerIntent;
import com.belviren.client.asr.ui.RecognitionStatusDialog;
import com.belviren.client.asr.ui.RecognitionStatusDialogCallback;
import com.belviren.client.audio.AudioFocusManager;
import com.belviren.client.home.HomeActivity;
import com.belviren.client.iux.IUXManager;
import com.belviren.client.recognizer.SRContext;
import com.belviren.client.recognizer.TimingRepository;
import com.belviren.client.recognizer.results.RecResults;
import com.belviren.client.recognizer.results.SRRecognitionResponse;
import com.belviren.client.recognizer.results.TaggedResults;

import java.util.ArrayList;

/**
 * Implements the Android system service interface for Belviren voice recognition.
 */

public class BelvirenVoiceRecognitionService extends RecognitionService {

	/** Service inactive */
	public static final int STATE_IDLE = 0;
	/** Service waiting for TOS acceptance */
	public static final int STATE_WAITING_FOR_TOS = 1;
	/** Service waiting for recognition engine to be ready */
	public static final int STATE_GETTING_READY = 2;
	/** Service waiting for user to say something */
	public static final int STATE_LISTENING = 3;
	/** Service waiting for server to produce recognition result */
	public static final int STATE_THINKING = 4;
	
    public static final int MSG_UPDATE_TEXT = 0;

    /**
     * Status dialog with no visible UI: it forwards recording levels to the caller as rmsChanged
     * and reports itself painted when shown, so the manager's dialog calls still complete.
     */
    private final RecognitionStatusDialog mStatusDialog = new NullStatusDialogImpl();
    /**
     * Kept as one instance so that endRecognition removes the same object that startRecognition
     * registered.
     */
    private RecognitionStateListenerImpl mStateListener = new RecognitionStateListenerImpl();

    /**
     * Replaced on every start, stop and cancel call; all error, progress and result reports go to
     * whichever callback was stored last.
     */
    private RecognitionService.Callback listener;
    /**
     * Intent from the latest accepted onStartListening, read by startRecognition to fill the
     * SRContext.
     */
    private volatile Intent lastRecoIntent;
    /**
     * Holds one of the STATE_ constants; only endRecognition sets it back to STATE_IDLE.
     */
    private int m_state = STATE_IDLE;

    private AudioFocusManager audioFocusManager;

    RecognitionManager recoMgr = RecognitionManager.getInstance();
    
	/**
	 * Creates the focus manager on first use only; synchronized so concurrent callers share one
	 * instance.
	 */
	protected synchronized AudioFocusManager getAudioFocusManager() {
		if (audioFocusManager == null) {
			audioFocusManager = AudioFocusManager.newInstance(this);
		}
		return audioFocusManager;
	}
	
    /**
     * Called by Android when we need to cancel current recognition.
     */
    protected synchronized void onCancel(RecognitionService.Callback cb) {
    	listener = cb;
    	// A cancel while idle only updates the callback, so a repeated cancel does not call
    	// RecognitionManager.cancelRecognition a second time.
    	if (m_state != STATE_IDLE) {
	        cancelRecognition();
    	}
    }

    /**
     * Called by Android when recognition starts.
     */
	protected synchronized void onStartListening (Intent recoIntent, RecognitionService.Callback lstnr){

		// Refuses a new session if this service already has one or the shared manager is busy,
		// reporting ERROR_RECOGNIZER_BUSY without changing any state.
		if (m_state != STATE_IDLE || recoMgr.isActive()) {
			try {
				lstnr.error(SpeechRecognizer.ERROR_RECOGNIZER_BUSY);
			} catch (RemoteException e) {
			}
			return;
		}
		
		if (!IUXManager.isTOSAccepted()) {
			// Start the home activity so that the user can accept the TOS
			// for our client and try again
			Intent homeIntent = new Intent(this, HomeActivity.class);
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			homeIntent.putExtra("com.belviren.client.EXTRA_EXIT_AFTER_TOS", true);
			startActivity(homeIntent);
			// close the reco session since we are unable to proceed
			try {
				// Ends the caller's session; state stays idle, so a new start after TOS acceptance
				// is not refused as busy.
				lstnr.error(SpeechRecognizer.ERROR_NO_MATCH);
			}
			catch (RemoteException e) {
			}
			return;
		}
		
		lastRecoIntent = recoIntent;
		listener = lstnr;
		// startRecognition proceeds only from this state; in any other state it cancels instead.
		m_state = STATE_WAITING_FOR_TOS;

		startRecognition();
    }

	/**
     * Start recognition.
     */
    private synchronized void startRecognition() {
    	if (m_state == STATE_WAITING_FOR_TOS) {
    		attachRecoDialogs();
			SRContext ctx = recoMgr.getSRContext();
			// The context is filled before initiateRecognition, so the started recognition carries
			// the caller's intent settings.
			VLRecognizerIntent.fillSRContextFromIntent(ctx, lastRecoIntent, this);
			// Dispatcher and state listener are installed before recognition is initiated, so they
			// are in place for its first events.
			RecognitionManager.setResultDispatcher(new ServiceResultsHandler());
			RecognitionManager.getInstance().addRecognitionStateListener(mStateListener);
			// On failure, endRecognition resets state and removes the listener before the caller
			// gets ERROR_NETWORK; audio focus is only requested on success.
			if (!RecognitionManager.initiateRecognition(this,false)) {
				endRecognition();
				try {
			        listener.error(SpeechRecognizer.ERROR_NETWORK);
				}
				catch (RemoteException e) {
				}
			}
			else {
				// Take audio focus away from other applications
				getAudioFocusManager().requestAudioFocus(
						AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			}
    	}
    	else {
    		cancelRecognition();
    	}
    }
    
    /**
     * Called by Android when recognition stops.
     */
    protected synchronized void onStopListening(RecognitionService.Callback lstnr){
    	listener = lstnr;
    	// Only a stop while listening starts processing; in THINKING or IDLE the call just swaps
    	// the callback, so a repeated stop does not process twice.
    	if (m_state == STATE_LISTENING) {
    		m_state = STATE_THINKING;
    		RecognitionManager.processRecognition();
    	}
    }

    /**
     * Clean up recognition
     */
    private synchronized void endRecognition() {
    	// The guard makes repeated calls harmless: a second call skips listener removal and the
    	// focus release.
    	if (m_state != STATE_IDLE) {
	    	m_state = STATE_IDLE;
	    	RecognitionManager.getInstance().removeRecognitionStateListener(mStateListener);
	    	getAudioFocusManager().abandonAudioFocus();
    	}
    }
    
    /**
     * Cancel a recognition in progress.
     */
    private synchronized void cancelRecognition() {
		if (m_state != STATE_IDLE) {
			// The manager is cancelled first, then local state and focus are released.
			RecognitionManager.cancelRecognition();
	    	endRecognition();
		}
    }
    
    private void attachRecoDialogs() {
    	recoMgr.setStatusDialog(mStatusDialog);
    }

    /**
     * m_statusCallback stays null until the manager calls setCallback, and show does nothing
     * before that.
     */
    class NullStatusDialogImpl implements RecognitionStatusDialog {
    	
    	private RecognitionStatusDialogCallback m_statusCallback = null;
    	
    	public void setCallback(RecognitionStatusDialogCallback callback) {
    		m_statusCallback = callback;
    	}

		public void setMessage(boolean isErrorMessage, String text) {
		}
		
		/**
		 * The note text is dropped and setMessage is empty, so this has no effect.
		 */
		public void setMessageAndNote(boolean isErrorMessage, String text, String noteText) {
			setMessage(isErrorMessage, text);
		}

		public void setNoteText(String text) {
		}

		public void hide() {
		}

		public void setProcessing() {
		}
		
		public void setRecording(boolean recordingMode) {
		}
		
		public void setTimings(TimingRepository newTimings) {
		}
		
		/**
		 * Example: a maxInputValue of 40 is reported as an rms value of 10.
		 */
		public void onRecordInfo(int elapsed, int sampleCount, int maxInputValue) {
			try {
				// Shift the energy value down by 30 to report it as rmsdB
				listener.rmsChanged(maxInputValue - 30); 
			} catch (RemoteException e) {
			}
		}

		public void show(String text) {
			if (m_statusCallback != null) {
				m_statusCallback.onStatusDialogPainted(this);
			}
		}
    }
    
    /**
     * Maps manager events to SpeechRecognizer callbacks; error events act only while a session is
     * active, so a session already ended by one error is not reported twice.
     */
    class RecognitionStateListenerImpl implements RecognitionStateListener
    {
		public boolean onRecognitionResults(RecognitionManager m, TaggedResults data) {
			return false;
		}

		public void onRecognitionEvent(RecognitionManager m, RecEvent event, MessageType statusMsgType,
			String noteText, String labelText, boolean recognizing, boolean showSleepScreen) {
			// Locks the service so that event handling cannot interleave with start, stop or
			// cancel calls.
			synchronized (BelvirenVoiceRecognitionService.this) {
				if (listener == null) {
					return;
				}
				switch(event) {
				case FAIL_OPEN_RECORDER:
					if (m_state != STATE_IDLE) {
						try {
							listener.error(SpeechRecognizer.ERROR_AUDIO);
						}
						catch (RemoteException e) {
						}
						endRecognition();
					}
					break;
				case FAIL_CONNECT:
					if (m_state != STATE_IDLE) {
						try {
							listener.error(SpeechRecognizer.ERROR_NETWORK);
						}
						catch (RemoteException e) {
						}
						endRecognition();
					}
					break;
				case TOO_LONG:
					if (m_state != STATE_IDLE) {
						try {
							listener.error(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
						}
						catch (RemoteException e) {
						}
						endRecognition();
					}
					break;
				// Reports readyForSpeech and beginningOfSpeech once per entry into
				// STATE_LISTENING; each has its own try so one remote failure does not skip the
				// other.
				case LISTENING:
					if (m_state != STATE_LISTENING) {
						m_state = STATE_LISTENING;
						try {
							listener.readyForSpeech(null);
						}
						catch (RemoteException e) {
						}
						try {
							listener.beginningOfSpeech();
						}
						catch (RemoteException e) {
						}
					}
					break;
				case TIMEOUT:
					if (m_state != STATE_IDLE) {
						try {
							listener.error(SpeechRecognizer.ERROR_NETWORK_TIMEOUT);
						}
						catch (RemoteException e) {
						}
						endRecognition();
					}
					break;
				// Moves to THINKING like onStopListening does, so ServiceResultsHandler will
				// accept the coming response; the session stays open until then.
				case RECORDED:
					if (m_state == STATE_LISTENING) {
						m_state = STATE_THINKING;
						try {
							listener.endOfSpeech();
						}
						catch (RemoteException e) {
						}
					}
					break;
				case ABORTED:
					if (m_state != STATE_IDLE) {
						try {
							listener.error(SpeechRecognizer.ERROR_SERVER);
						}
						catch (RemoteException e) {
						}
						endRecognition();
					}
					break;
				case TOO_SHORT:
					if (m_state != STATE_IDLE) {
						try {
							listener.error(SpeechRecognizer.ERROR_NO_MATCH);
						}
						catch (RemoteException e) {
						}
						endRecognition();
					}
					break;
				default:
					break;
				}
			}
		}
     }

    private class ServiceResultsHandler extends ResultDispatcher {
    	
		@Override
		public boolean resultHandler(SRRecognitionResponse response) {
			ArrayList<String> bestResults = new ArrayList<String>();
			// A response arriving outside STATE_THINKING is dropped without telling the caller,
			// though cleanup below still runs.
			if (m_state == STATE_THINKING) {
				// A null response, an error response or one carrying error-message actions all
				// become ERROR_NO_MATCH.
				if (response == null || response.isError() || response.hasErrorMessageActions()) {
					if (listener != null) {
						try {
							listener.error(SpeechRecognizer.ERROR_NO_MATCH);
						}
						catch (Exception e) {
						}
					}
				} else {
					TaggedResults taggedRes = response.getResults();
					if (taggedRes != null) {
						RecResults discRes = taggedRes.getUttResults();
						String discResString = null;
						if (discRes != null)
							discResString = discRes.getString();			
						// Only the single utterance string is reported, and an empty string counts
						// as no result.
						if (discResString != null && discResString.length() > 0)
							bestResults.add(discResString);
					}
					// Example: an utterance of "call home" yields a bundle whose
					// RESULTS_RECOGNITION list is ["call home"]; a null or empty utterance yields
					// ERROR_NO_MATCH instead.
					if (bestResults.size() > 0) {
						Bundle b = new Bundle();
						b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, bestResults);
						try {
							listener.results(b);
						}
						catch (RemoteException e) {
						}
					} else {
						try {
							listener.error(SpeechRecognizer.ERROR_NO_MATCH);
						}
						catch (RemoteException e) {
						}
					}
				}
			}
			// Runs for every response, so the session always ends here and the next
			// onStartListening is not refused as busy.
			endRecognition();
			return true;
		}
    }
}
