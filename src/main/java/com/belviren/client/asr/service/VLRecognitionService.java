/*
 * Runs speech recognition for bound clients over a binder interface and relays progress, results
 * and errors to one remote listener per run. The cancel, startListening and stopListening calls,
 * the status messages, the recognition events and the final response all post their work onto the
 * handler made in onBind and run it under the service lock, so state changes happen one at a time
 * on that looper. A run moves from IDLE to WAITING_FOR_TOS, LISTENING and THINKING, then back to
 * IDLE, and a start while not idle is answered with SERVICE_BUSY. The no-UI status dialog forwards
 * status text, the state listener turns manager events into listener calls or error codes, and
 * ServiceResultsHandler turns the final response into a result list.
 */
package com.belviren.client.asr.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.belviren.client.NBestManager;
import com.belviren.client.BelvirenApplication;
import com.belviren.client.asr.MessageType;
import com.belviren.client.asr.RecEvent;
import com.belviren.client.asr.RecognitionManager;
import com.belviren.client.asr.RecognitionStateListener;
import com.belviren.client.asr.ResultDispatcher;
import com.belviren.client.asr.VLRecognizerIntent;
import com.belviren.client.asr.ui.RecognitionStatusDialog;
import com.belviren.client.asr.ui.RecognitionStatusDialogCallback;
import com.belviren.client.home.HomeActivity;
import com.belviren.client.iux.IUXManager;
import com.belviren.client.recognizer.SRContext;
import com.belviren.client.recognizer.TimingRepository;
import com.belviren.client.recognizer.results.RecResults;
import com.belviren.client.recognizer.results.SRRecognitionResponse;
import com.belviren.client.recognizer.results.TaggedResults;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Service that exposes the {@link IVLRecognitionService} interface to bound clients
 * and performs the recognition through the RecognitionManager.
 *
 */
public class VLRecognitionService extends Service {
	/** The various states of this object during a single recognition */
	public static final int STATE_IDLE = 0;

	public static final int STATE_WAITING_FOR_TOS = 1;
	public static final int STATE_GETTING_READY = 2;
	public static final int STATE_LISTENING = 3;
	public static final int STATE_THINKING = 4;
	
	/**
	 * Created in onBind, which Android calls on the main thread, so every posted Runnable runs on
	 * the main looper.
	 */
	Handler handler;

	/**
	 * Installed on the recognition manager in place of an on-screen dialog so status text reaches
	 * the client instead.
	 */
	private final RecognitionStatusDialog mStatusDialog = new NullStatusDialogImpl();
	private final RecognitionStateListenerImpl mStateListener = new RecognitionStateListenerImpl();
	/**
	 * Request intent kept from startListening until startRecognition copies its options into the
	 * SRContext.
	 */
	private volatile Intent lastRecoIntent;
	
	/**
	 * Set for each run in startListening and cleared on unbind; the state listener and the results
	 * handler check it for null before use.
	 */
	private volatile IVLRecognitionListener m_listener;
	private volatile int m_state = STATE_IDLE;
	
	/**
	 * Replaced on each successful response and returned by getRecognitionResults whatever id is
	 * passed; null until the first one.
	 */
	private List<VLRecognitionResult> m_lastResults = null;

	public static final int MSG_UPDATE_TEXT = 0;

	RecognitionManager recoMgr = RecognitionManager.getInstance();

	/**
	 * The private implementation that is sent back to clients when they bind
	 * on the service
	 */
	private final IVLRecognitionService.Stub mBinder = new IVLRecognitionService.Stub() {
		// Posted, so it takes effect after any start or stop already queued; an idle service
		// ignores it.
		public void cancel() throws RemoteException {
			handler.post(new Runnable() {
				public void run() {
					synchronized(VLRecognitionService.this) {
						if (m_state != STATE_IDLE) {
							cancelRecognition();
						}
					}
				}
			});
		}

		public List<VLRecognitionResult> getRecognitionResults(long recognitionId) throws RemoteException {
			return m_lastResults;
		}

		public void startListening(final Intent recognizerIntent, final IVLRecognitionListener listener) throws RemoteException  {
			handler.post(new Runnable() {
				public void run() {
					synchronized(VLRecognitionService.this) {
						// Busy either when this service is mid-run or when the shared recognition
						// manager reports an active run.
						if (m_state != STATE_IDLE || recoMgr.isActive()) {
							try {listener.onError(VLRecognitionResult.SERVICE_BUSY);} catch (RemoteException e) {}
						} else {
							lastRecoIntent = recognizerIntent;
							m_listener = listener;
							// Set before the TOS check so the WAITING_FOR_TOS guard in
							// startRecognition passes; on the TOS path it returns to idle right
							// after the error.
							m_state = STATE_WAITING_FOR_TOS;
							if (!IUXManager.isTOSAccepted()) {
								Intent i1 = new Intent(VLRecognitionService.this, HomeActivity.class);
								// A service has no task of its own, so FLAG_ACTIVITY_NEW_TASK is
								// needed to start an activity; the client gets TOS_NOT_ACCEPTED
								// and must call startListening again later.
								i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								i1.putExtra("com.belviren.client.EXTRA_EXIT_AFTER_TOS", true);
								startActivity(i1);
								try {listener.onError(VLRecognitionResult.TOS_NOT_ACCEPTED);} catch (RemoteException e) {}
								m_state = STATE_IDLE;
							} else {
								startRecognition();
							}
						}
					}
				}
			});
		}
		
		public void stopListening() {
			handler.post(new Runnable() {
				public void run() {
					synchronized(VLRecognitionService.this) {
						// Only acts while listening; because the state is THINKING afterwards, a
						// later RECORDED event sends no onEndOfSpeech.
						if (m_state == STATE_LISTENING) {
							m_state = STATE_THINKING;
							RecognitionManager.processRecognition();
						}
					}
				}
			});
		}

		// Runs directly on the binder thread, not the handler; cursorPos is narrowed to int, and
		// null comes back when there are no alternatives.
		public List<String> getNBestAtCursor(String alternate, long cursorPos) throws RemoteException {
			NBestManager nBestMan = BelvirenApplication.getInstance().getNBestManager();
			Vector nbestWords = nBestMan.getNBestForWord(alternate, (int)cursorPos);
			return convertNBestListToStringList(nbestWords);
		}

		public List<String> getNBestForWord(String word) throws RemoteException {
			NBestManager nBestMan = BelvirenApplication.getInstance().getNBestManager();
			Vector nbestWords = nBestMan.getNBestForWord(word);
			return convertNBestListToStringList(nbestWords);
		}
	};

	@SuppressWarnings("unchecked")
	private List<String> convertNBestListToStringList(Vector nbest) {
		List<String> stringList = null;
		if (nbest != null && nbest.size() != 0) {
			stringList = new ArrayList<String>();
			for (int x = 0, nbestChoices = nbest.size(); x < nbestChoices; x++)
				stringList.add((String)nbest.elementAt(x));
		}
		return stringList;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Only the AIDL interface name or the RECOGNIZE action gets the binder; any other action
		// gets null. The handler is made anew on each accepted bind.
		if (IVLRecognitionService.class.getName().equals(intent.getAction())
				|| "com.belviren.client.actions.RECOGNIZE".equals(intent.getAction())) {
			handler = new Handler();
			return mBinder;
		}
		return null;
	}

	/**
	 * Drops the listener, ends any running recognition and resets the dialogs.
	 */
	@Override
	public synchronized boolean onUnbind(Intent intent) {
		m_listener = null;
		// This cancels the RecognitionManager if a run is active, then resets the state and
		// detaches the state listener.
		cancelRecognition();
		RecognitionManager.resetDialogs();
		return super.onUnbind(intent);
	}
	
	/**
	 * starts the recognizer using the SRContext info.
	 * m_state must be STATE_WAITING_FOR_TOS at this point, otherwise the recognition is cancelled.
	 * when initiating fails, the m_state goes back to STATE_IDLE
	 */
	private synchronized void startRecognition() {
		// Reached only from startListening with WAITING_FOR_TOS; any other state cancels instead.
		if (m_state == STATE_WAITING_FOR_TOS) {
			// The status dialog, result dispatcher and state listener are put on the shared
			// manager before initiating so events from this run reach this service.
			recoMgr.setStatusDialog(mStatusDialog);
			RecognitionManager recoMgr = RecognitionManager.getInstance();
			SRContext ctx = recoMgr.getSRContext();
			VLRecognizerIntent.fillSRContextFromIntent(ctx, lastRecoIntent, this);
			RecognitionManager.setResultDispatcher(new ServiceResultsHandler());
			RecognitionManager.getInstance().addRecognitionStateListener(mStateListener);
			// On failure endRecognition returns to idle and removes the state listener before
			// NETWORK_ERROR is sent.
			if (!RecognitionManager.initiateRecognition(this, false)) {
				endRecognition();
				try {m_listener.onError(VLRecognitionResult.NETWORK_ERROR);} catch (RemoteException e) {}
			}
		} else {
			cancelRecognition();
		}
	}

	/**
	 * ends the recognition (sets the m_state back to STATE_IDLE).
	 * does nothing if m_state is already STATE_IDLE.
	 */
	private synchronized void endRecognition() {
		// The idle check keeps the listener removal paired with the add in startRecognition and
		// makes repeated calls harmless.
		if (m_state != STATE_IDLE) {
			m_state = STATE_IDLE;
			RecognitionManager.getInstance().removeRecognitionStateListener(mStateListener);
		}
	}

	private synchronized void cancelRecognition() {
		if (m_state != STATE_IDLE) {
			// The manager is stopped only when this service has a run in progress.
			RecognitionManager.cancelRecognition();
			endRecognition();
		}
	}	

	class NullStatusDialogImpl implements RecognitionStatusDialog {
		private RecognitionStatusDialogCallback m_statusCallback = null;

		/**
		 * Posted so the listener is called on the handler thread under the service lock, and only
		 * while a run is in progress.
		 */
		public void setMessage(boolean showWait, final String message) {
			handler.post(new Runnable() {
				public void run() {
					synchronized(VLRecognitionService.this) {
						if (m_state != STATE_IDLE) {
							try {m_listener.onStatusMessage(message);} catch (RemoteException e) {}
						}
					}
				}
			});
		}
		public void setMessageAndNote(boolean showWait, String message, String note) {
			setMessage(showWait, message);
		}
		public void show(String message) {
			// Reports itself painted at once through the callback, since nothing is drawn.
			if (m_statusCallback != null) {
				m_statusCallback.onStatusDialogPainted(this);
			}
		}
		public void setCallback(RecognitionStatusDialogCallback obj) {
			m_statusCallback = obj;
		}
		public void setRecording(boolean showWait) { }
		public void setProcessing() { }
		public void setTimings(TimingRepository timings) { } 
		public void hide() {}
		public void onRecordInfo(int lastSpeechSampleTime,
				int speechLenBytes, int lastSampleVht) {}
		public void setNoteText(String note) {}
	}

	private class RecognitionStateListenerImpl implements RecognitionStateListener {
		public void onRecognitionEvent(RecognitionManager recognitionMgr,
                RecEvent recEvent, MessageType messageType, String message,
                String shortMessage, boolean isRecordingDone,
                boolean isRecognitionFinished) {
			// The posted work checks m_listener and m_state, so events after the run has ended or
			// after unbind are dropped.
			handler.post(new Runnable() {
				public void run() {
					synchronized(VLRecognitionService.this) {
						if (m_listener == null) return;
						switch (recEvent) {
							case LISTENING:
								// The state check sends ready and beginning-of-speech once per run
								// even if LISTENING repeats; no Bundle is passed.
								if (m_state != STATE_LISTENING) {
									m_state = STATE_LISTENING;
									try {m_listener.onReadyForSpeech(null);} catch (RemoteException e) {}
									try {m_listener.onBeginningOfSpeech();} catch (RemoteException e) {}
								}
								break;
							case RECORDED:
								if (m_state == STATE_LISTENING) {
									m_state = STATE_THINKING;
									try {m_listener.onEndOfSpeech();} catch (RemoteException e) {}
									// The results arrive in ServiceResultsHandler
								}
								break;
							// Each failure event maps to one error code and ends the run, e.g.
							// TOO_SHORT gives NO_MATCH and ABORTED gives SERVER_ERROR.
							case TIMEOUT:
								if (m_state != STATE_IDLE) {
									try {m_listener.onError(VLRecognitionResult.NETWORK_TIMEOUT);} catch (RemoteException e) {}
									endRecognition();
								}
								break;
							case TOO_LONG:
								if (m_state != STATE_IDLE) {
									try {m_listener.onError(VLRecognitionResult.SPEECH_TIMEOUT);} catch (RemoteException e) {}
									endRecognition();
								}
								break;
							case TOO_SHORT:
								if (m_state != STATE_IDLE) {
									try {m_listener.onError(VLRecognitionResult.NO_MATCH);} catch (RemoteException e) {}
									endRecognition();
								}
								break;
							case FAIL_CONNECT:
								if (m_state != STATE_IDLE) {
									try {m_listener.onError(VLRecognitionResult.NETWORK_ERROR);} catch (RemoteException e) {}
									endRecognition();
								}
								break;
							case FAIL_OPEN_RECORDER:
								if (m_state != STATE_IDLE) {
									try {m_listener.onError(VLRecognitionResult.AUDIO_ERROR);} catch (RemoteException e) {}
									endRecognition();
								}
								break;
							case ABORTED:
								if (m_state != STATE_IDLE) {
									try {m_listener.onError(VLRecognitionResult.SERVER_ERROR);} catch (RemoteException e) {}
									endRecognition();
								}
								break;
							default:
								break;
						}
					}
				}
			});
		}
		public boolean onRecognitionResults(RecognitionManager recognitionMgr,
													TaggedResults taggedResults) {
			// Returns false without handling; results for the client come through
			// ServiceResultsHandler.
			return false;
		}
	}

	private class ServiceResultsHandler extends ResultDispatcher {
		/**
		 * Returns true at once; the response is handled later on the handler thread.
		 */
		public boolean resultHandler(final SRRecognitionResponse resultRepository) {
			handler.post(new Runnable() {
				public void run() {
					synchronized(VLRecognitionService.this) {
						// Results are reported only in THINKING, and the run is ended afterwards
						// in any state.
						if (m_state == STATE_THINKING) {
							if (resultRepository != null && !resultRepository.isError() &&
									!resultRepository.hasErrorMessageActions()) {
								// Holds at most one entry, the utterance text; missing or empty
								// text leaves it empty, which is reported as NO_MATCH.
								m_lastResults = new ArrayList<VLRecognitionResult>();
								TaggedResults results = resultRepository.getResults();
								if (results != null) {
									RecResults recRes = results.getUttResults();
									if (recRes != null) {
										String t = recRes.getString();
										if (t != null && t.length() > 0) {
											m_lastResults.add(VLRecognitionResult.newVLRecognitionResult(t));
										}
									}
								}

								if (m_listener != null) {
									if (m_lastResults.size() > 0) {
										// The recognition id passed with the results is always 0.
										try {m_listener.onResults(m_lastResults, 0);} catch (RemoteException e) {}
									} else {
										try {m_listener.onError(VLRecognitionResult.NO_MATCH);} catch (RemoteException e) {}
									}
								}
							} else {
								if (m_listener != null) {
									try {m_listener.onError(VLRecognitionResult.NO_MATCH);} catch (RemoteException e) {}
								}
							}
						}
						endRecognition();
					}
				}			
			});
			return true;
		}
	}
}
