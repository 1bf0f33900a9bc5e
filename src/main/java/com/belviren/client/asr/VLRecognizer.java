/*
 * Runs a recognition session on the shared RecognitionManager without a UI and reports progress to
 * one VLRecognizerListener. startListening copies the caller's SRContext into the manager and
 * registers a null status dialog, a results dispatcher and a state listener, then connects on a
 * background thread. Manager events move state from IDLE through GETTING_READY, LISTENING and
 * THINKING. endRecognition is the only path back to IDLE. Most listener callbacks are posted to
 * the Handler and run under the VLRecognizer lock. A busy manager or a failed connection is
 * reported directly on the calling or background thread.
 */
package com.belviren.client.asr;

import android.content.Context;
import android.os.Handler;

import com.belviren.client.asr.service.VLRecognitionResult;
import com.belviren.client.asr.ui.RecognitionStatusDialog;
import com.belviren.client.asr.ui.RecognitionStatusDialogCallback;
import com.belviren.client.recognizer.SRContext;
import com.belviren.client.recognizer.TimingRepository;
import com.belviren.client.recognizer.results.SRRecognitionResponse;
import com.belviren.client.recognizer.results.TaggedResults;
import com.belviren.client.vvs.VVSDispatcher;

/**
 * Runs Belviren speech recognition without its own user interface and
 * reports progress, errors and results to a VLRecognizerListener.
 */
public class VLRecognizer {

	/**
	 * IDLE means no session; the other values follow a session from connecting, through recording,
	 * to waiting for results.
	 */
	private enum State {
		IDLE,
		GETTING_READY,
		LISTENING,
		THINKING
	};

	private final RecognitionStatusDialog mStatusDialog;
	private final RecognitionStateListenerImpl mStateListener;
	private VLRecognizerListener m_listener;
	/**
	 * Volatile because onRecognitionEvent reads it outside the lock; every write happens while the
	 * instance lock is held.
	 */
	private volatile State state;
	private final RecognitionManager recoMgr;
	private final Handler handler;
	private final VLRecognizerFlowPolicyFactory flowPolicyFactory;
	
	public static final int MSG_UPDATE_TEXT = 0;
	
	public VLRecognizer() {
		mStatusDialog = new NullStatusDialogImpl();
		mStateListener = new RecognitionStateListenerImpl();
		state = State.IDLE;
		recoMgr = RecognitionManager.getInstance();
		// The no-argument Handler binds to the constructing thread's Looper, so posted callbacks
		// run on that thread; construct this object on a thread that has a Looper.
		handler = new Handler();
		flowPolicyFactory = new VLRecognizerFlowPolicyFactory(RecognitionManager.getInstance());
	}
	
	public synchronized boolean isRunning() {
		return (state != State.IDLE);
	}
		
	/**
	 * Aborts the current action without giving any response.
	 */
	public synchronized void cancel() {
		// Only asks the manager to cancel; if it then reports ABORTED, the session ends through
		// endRecognition with no onError call.
		if (state != State.IDLE) {
			RecognitionManager.cancelRecognition();
		}
	}
	
	/**
	 * Starts listening for speech.
	 */
	public synchronized void startListening(SRContext srContext, final Context context, VLRecognizerListener listener) {
		
		// A busy manager is reported synchronously to the given listener, leaving state and the
		// previous listener untouched.
		if (recoMgr.isActive())
			listener.onError(VLRecognitionResult.SERVICE_BUSY); // recognizer busy
		else {
			// Setup happens before the thread starts, so state and the state listener are in place
			// before any manager event can arrive.
			setupForReco(srContext, listener);
			
			new Thread(new Runnable() {
				public void run() {
					// Connecting runs off the caller's thread; on failure the session returns to
					// IDLE and the network error reaches m_listener on this background thread, not
					// through the handler.
					final boolean didConnect = RecognitionManager.initiateRecognition(context, false, flowPolicyFactory);
					if (!didConnect)
					{
						endRecognition();
						m_listener.onError(VLRecognitionResult.NETWORK_ERROR); // network error
					}
				}
			}).start();
		}
		
	}
	
	public synchronized void warmup() {
		if (!(recoMgr.isActive()))
			RecognitionManager.getInstance().warmup();
	}
	
	/*
	 * Configures the environment so it's all set for recognition:
	 * copies the given context into the recognition manager and
	 * registers the status dialog, result dispatcher and state listener.
	 */
	private void setupForReco (SRContext srContext, VLRecognizerListener listener)
	{
		m_listener = listener;
		
		// Set here, so isRunning reports true from the moment startListening accepts the request.
		state = State.GETTING_READY;
		
		attachRecoDialogs();
		
		RecognitionManager target = RecognitionManager.getInstance();

		// The manager's own SRContext is updated field by field rather than replaced with the
		// caller's object.
		SRContext ctx = target.getSRContext();
		ctx.setFieldID(srContext.getFieldID());
		ctx.setCursorPos(srContext.getCursorPositionInt());
		ctx.setFieldContext(srContext.getFieldContext());
		ctx.setCurText(srContext.getCurrentText());
		ctx.setFieldType(srContext.getFieldType());
		ctx.setCustom6(srContext.getCustom6());
		ctx.customFlag = srContext.customFlag;
		
		// A new dispatcher is built for each session, carrying the custom6 value just copied into
		// the manager's context.
		ServiceResultsHandler dispatcher = new ServiceResultsHandler();
		dispatcher.setCustom6Context(ctx.getCustom6());
		RecognitionManager.setResultDispatcher(dispatcher);
		
		RecognitionManager.getInstance().addRecognitionStateListener(mStateListener);
		
		
	}
	
	/*
	 * Shuts the recognition down: unhooks the state listener and
	 * tells the listener that recognition has stopped.
	 */
	private synchronized void endRecognition() {
		
		// This guard makes ending idempotent: results and an error, or a failed connect and a late
		// event, end the session and post onRecognitionStopped only once.
		if ( state == State.IDLE )
			return;
		
		state = State.IDLE;
				
		RecognitionManager.getInstance().removeRecognitionStateListener(mStateListener);

		// Posted, so onRecognitionStopped runs after any callback already queued, such as
		// onResults or onError from the same runnable.
		handler.post(new Runnable() {
			public void run() {
				synchronized (VLRecognizer.this) {
					m_listener.onRecognitionStopped();
				}
			}
		});
	}
	
	
	
	private void attachRecoDialogs() {
		recoMgr.setStatusDialog(mStatusDialog);
	}
	
	
	public synchronized void stopListening() {
		// Acts only in LISTENING. Moving to THINKING here means the later RECORDED event finds
		// state not LISTENING, so onEndOfSpeech is not sent after a manual stop.
		if (state == State.LISTENING) {
			RecognitionManager.processRecognition();
			state = State.THINKING;
		}
	}
	
	
	/**
	 * Status dialog with no UI: messages and energy levels go to the listener through the handler;
	 * show reports the dialog as painted straight away to any registered callback, and the other
	 * calls do nothing.
	 */
	class NullStatusDialogImpl implements RecognitionStatusDialog {

		private RecognitionStatusDialogCallback m_statusCallback = null;

		public NullStatusDialogImpl() {
			
		}

		public void setMessage(boolean recording, final String message) {
			
			handler.post( new Runnable() {
					public void run() {
						synchronized(VLRecognizer.this) {
							// Status messages that arrive after the session has ended are dropped.
							if (state != State.IDLE)
								m_listener.onStatusMessage(message);
						}// end synchronized
					}
				}//endRunnable
			);
		}
		
		public void hide() {
			//nullImpl
		}
		
		public void setRecording(boolean recording) {
			// also a null impl
		}

		public void setMessageAndNote(boolean recording, final String message, final String note) {
			
			// The note is discarded; only the message reaches the listener.
			setMessage(recording,message);
		}
		
		public void show(String initialMessage) {
			if ( m_statusCallback != null ) { m_statusCallback.onStatusDialogPainted(this);}
		}
		
		public void setCallback(RecognitionStatusDialogCallback callback) {
			m_statusCallback = callback;
		}
		
		public void setProcessing() {
			// no-op
		}

		// passes the energy level on to the listener
		public void onRecordInfo(int lastSpeechSample, int numSamples, final int lastEnergy) {
			
			// Posted without the lock or a state check; only the energy value is passed on,
			// widened from int to float.
			handler.post(new Runnable() {
				public void run() {					
					m_listener.onRmsChanged(lastEnergy);
				}
			});
		}
		
		// null impl
		public void setTimings(TimingRepository timings) {
			// no-op
		}

		@Override
		public void setNoteText(String note) {
			// no-op
			
		}

	}
	
	// handler for any recognition events (like recording, etc.)
	private class RecognitionStateListenerImpl implements RecognitionStateListener {
		
		public boolean onRecognitionResults(RecognitionManager manager, TaggedResults results) {
			// Returning false leaves results to normal dispatch, which reaches
			// ServiceResultsHandler.
			return false;
		}

		public void onRecognitionEvent(RecognitionManager manager, RecEvent event, MessageType type, String message, String note, boolean recognizing, boolean recording) {
			
			// A value of -1 means the event maps to no error code.
			int error = -1;
			
			// LISTENING and RECORDED drive state changes, the failure events each map to a fixed
			// code, and any other event is ignored.
			switch ( event ) 
			{
				case LISTENING: // transition to recording state
					handler.post(
							new Runnable() {
								public void run() {
										synchronized(VLRecognizer.this) {
											// Only from GETTING_READY, so a repeated LISTENING
											// event or one arriving after the session ended is
											// ignored; ready and beginning of speech are sent
											// together.
											if (state == State.GETTING_READY) {
												state = State.LISTENING;
												
												m_listener.onReadyForSpeech();
												m_listener.onBeginningOfSpeech();
												
											}
										}//end synchronized
										
								}//end run
							}
							);
					break;
					
				case RECORDED: // transition to processing state

					// Checked before posting and again inside the runnable, since stopListening
					// may move state to THINKING in between.
					if (state == State.LISTENING) {
					
						handler.post(
										new Runnable() {
											public void run() {
													synchronized(VLRecognizer.this) {
														if (state == State.LISTENING) {
															state = State.THINKING;
															
															m_listener.onEndOfSpeech();
														}
													}
													
											}//end run
										}// end Runnable
									);//end Handler.post(
						}//end if
					break;

				case TIMEOUT:
					error = 1;
					break;
					
				case TOO_LONG:
					error = 6;
					break;	
					
				case TOO_SHORT:
					error = 7;
					break;
					
				case FAIL_CONNECT:
					error = 2;
					break;
					
				case FAIL_OPEN_RECORDER:
					error = 3;
					break;
					
				case ABORTED:
					error = 11; // recognition cancelled
					break;

				default:
					break;
			}
			
			if (error != -1) {
				
				final int realError = error;
				handler.post(
					new Runnable() {
						public void run() {
								synchronized(VLRecognizer.this) {
									// Code 11 (ABORTED) ends the session without onError, so a
									// cancel yields only onRecognitionStopped; every other code is
									// reported before the session ends.
									if (realError != 11)
										m_listener.onError(realError); // propagate user-visible errors
									endRecognition();
								}
						}											
					}
					);
			}
		}
	}//end RecognitionStateListenerImpl
	
	/*
	 * Dispatcher to get recognition results and pass them to the listener.
	 */
	private class ServiceResultsHandler extends VVSDispatcher {

		public boolean resultHandler(final SRRecognitionResponse srResponse) {
			// onResults is delivered without a state check, and endRecognition runs in the same
			// runnable, so results come before the stop notification that this call triggers.
			handler.post(new Runnable() {
				public void run() {
					synchronized(VLRecognizer.this) {
						m_listener.onResults(srResponse);
	
						endRecognition();
						
	
					}//end synchronized

				}//end run
			}//end Runnable
			);//end handler.post

			// Returns true right after queuing; the listener runs later on the handler thread.
			return true;
			
		} //end resultHandler

		/**
		 * Overridden as empty, so the VVSDispatcher playTTS behavior does not run for this
		 * recognizer.
		 */
		@Override
		protected synchronized void playTTS() { }

	}//end ServiceResultsHandler
	

}
