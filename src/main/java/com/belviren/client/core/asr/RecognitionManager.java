/*
 * A singleton that coordinates speech recognition: key presses, status-dialog callbacks and
 * recognizer state changes are turned into numeric events for a RecognitionFlowPolicy, and the
 * policy acts back through the inner flow actor to show dialogs, record audio and play tones. Raw
 * recognizer states are mapped by the inner listener to REC_STATE_* events with display text,
 * handled here first and then broadcast to the target and the registered listeners.
 * setRecoManagerImpl must run before the first getInstance, and init may run only once. A dialog,
 * key handler, target and flow policy must be in place before key events arrive. One
 * TimingRepository is shared by the recognizer, the status dialog and the key handler.
 */
package com.belviren.client.core.asr;

import com.belviren.client.core.asr.handlers.RecognitionKeyHandler;
import com.belviren.client.core.asr.handlers.RecognitionKeyHandlerCallback;
import com.belviren.client.core.asr.policy.RecognitionFlowActor;
import com.belviren.client.core.asr.policy.RecognitionFlowPolicy;
import com.belviren.client.core.asr.ui.RecognitionMessageDialog;
import com.belviren.client.core.asr.ui.RecognitionStatusDialog;
import com.belviren.client.core.asr.ui.RecognitionStatusDialogCallback;
import com.belviren.client.core.audio.AudioCallback;
import com.belviren.client.core.common.ApplicationAdaptor;
import com.belviren.client.core.recognizer.ClientMeta;
import com.belviren.client.core.recognizer.Recognizer;
import com.belviren.client.core.recognizer.RecognizerListener;
import com.belviren.client.core.recognizer.SRContext;
import com.belviren.client.core.recognizer.SRServerDetails;
import com.belviren.client.core.recognizer.SRStatistics;
import com.belviren.client.core.recognizer.SRStatisticsCollection;
import com.belviren.client.core.recognizer.SoftwareMeta;
import com.belviren.client.core.recognizer.TimingRepository;
import com.belviren.client.core.recognizer.results.SRRecognitionResponse;
import com.belviren.client.core.settings.CoreSettingsProvider;

import java.util.Vector;

/**
 * ClientCore API for recognizing audio.
 *
 * This class is implemented as a singleton.
 *
 * This class is meant to be abstracted from any specific UI implementation. You can choose how to display recognition status
 * by passing in values to setStatusDialog, and set how you would like the key presses to be handled by passing in values
 * to setRecognitionKeyHandler.
 *
 * Additionally, messages will be sent to the RecognitionStateListener(s) depending on what is happening with the recognizer.
 *
 * When the recognizer reports an error, the message is shown through the message dialog. You can
 * replace the default message dialog by passing in values to setMessageDialog.
 */
public abstract class RecognitionManager
{
	/**
	 * Upper bound in milliseconds for recognizer.prepare; for example, a prepare that takes 1200
	 * ms makes initializeFlowPolicy return false, and the key-down then sends no start event to
	 * the policy.
	 */
	protected static final long PREPARE_MAX_THRESH = 1000;  // msecs
	
	/**
	 * Created lazily by getInstance from ImplClass through reflection, so ImplClass must name a
	 * concrete subclass with an accessible no-argument constructor.
	 */
	private static RecognitionManager instance = null;
	private static Class ImplClass = null;

	protected RecognitionMessageDialog messageDialog;
	protected RecognitionStatusDialog statusDialog;
	private RecognitionKeyHandler keyHandler = null;

	/**
	 * Guarded by its own monitor rather than the manager's lock; listeners are called in the order
	 * they were added.
	 */
	private final Vector recognitionStateListeners = new Vector();

	protected RecognitionTarget recognitionTarget = null;
	protected RecognitionFlowPolicy flowPolicy = null;
	private boolean initialized = false;
	protected long prepareStartTime = 0;


	/**
	 * Each callback object is created once, so the same instance is handed to every dialog, key
	 * handler or recording that is registered later.
	 */
	private final AudioCallbackImpl iAudioCallback = new AudioCallbackImpl();
	private final StatusDialogCallback iStatusDialogCallback = new StatusDialogCallback();
	private final RecognitionManagerFlowActor iFlowChangeListener = new RecognitionManagerFlowActor();
	private final KeyHandlerCallback iKeyCallback = new KeyHandlerCallback();
	private final RecognizerListenerImpl iRecognizerListener = new RecognizerListenerImpl();
	/**
	 * Shared with the recognizer, the status dialog and the key handler, so short tags such as
	 * RSC, SR, OAI and AUDN are stamped into one timeline.
	 */
	private final TimingRepository timings = new TimingRepository();

	/**
	 * While true, non-error status updates are kept off the status dialog, getMessage returns the
	 * warm-up text, and stopRecording reports a too-short recording; volatile makes a write on one
	 * thread visible to every thread that reads it.
	 */
	protected volatile boolean ignoreListeningNotifications = false;
	protected final Recognizer recognizer;

	protected RecognitionManager()
	{
		recognizer = new Recognizer(timings);
	}

	/**
	 * Only affects the instance built by the next getInstance; once an instance exists, a later
	 * call does not replace it.
	 */
	public static synchronized void setRecoManagerImpl(Class clazz)
	{
		if (clazz==null) throw new RuntimeException("RecognitionManager clazz null");
		if (!RecognitionManager.class.isAssignableFrom(clazz)) throw new RuntimeException("RecognitionManager invalid impl: " + clazz);
		RecognitionManager.ImplClass = clazz;
	}
	
	/**
	 * Handles singleton with the implementation.
	 */
	public static synchronized RecognitionManager getInstance()
	{
		// Synchronized, so concurrent first calls create a single instance.
		if (instance == null)
		{
			if (RecognitionManager.ImplClass == null) throw new RuntimeException("RecognitionManager implementation class is not set");
			try
			{
				// The two checked reflection failures are rethrown unchecked, so callers need no
				// try block.
				RecognitionManager.instance = (RecognitionManager) RecognitionManager.ImplClass.newInstance();
			}
			catch (InstantiationException ex)
			{
				ex.printStackTrace();
				throw new RuntimeException("RecognitionManager InstantiationException: " + ex);
			}
			catch (IllegalAccessException ex)
			{
				ex.printStackTrace();
				throw new RuntimeException("RecognitionManager IllegalAccessException: " + ex);
			}
		}
		return RecognitionManager.instance;
	}

	/**
	 * A second call throws even after destroy, because destroy does not clear the initialized
	 * flag.
	 */
	public synchronized void init(SRServerDetails defaultServerDetails, ClientMeta clientMeta, SoftwareMeta softwareMeta)
	{
		if (initialized)
		{
			throw new IllegalStateException("RecognitionManager already initialized");
		}

		recognizer.init(defaultServerDetails, clientMeta, softwareMeta);
		recognizer.setMaxAudioDuration(60 * 1000);
		initialized = true;
	}

	/**
	 * Starts the recognition process.  This call is the same as pressing and holding the ASR key
	 */
	public void startRecognition()
	{
		// The key handler must be set first; the handler reports back through iKeyCallback, so
		// this follows the same path as a physical key press.
		keyHandler.startRecognition();
	}

	/**
	 * Stops the recognition process.  This call is the same as releasing the ASR key
	 */
	public void stopRecognition()
	{
		keyHandler.stopRecognition();
	}

	/**
	 * Exposes the actor through which a flow policy drives dialogs, recording, tones and the
	 * notification flag of this manager.
	 */
	protected RecognitionFlowActor getDefaultRecognitionFlowActor()
	{
		return iFlowChangeListener;
	}
	
	/**
	 * Returns the Recognizer
	 */
	public synchronized Recognizer getRecognizer()
	{
		return recognizer;
	}

	/**
	 * Null is accepted and clears the dialog, which destroy relies on; a non-null dialog gets the
	 * shared timings and the callback that turns painting and closing into events 3844 and 3843.
	 */
	public synchronized void setStatusDialog(RecognitionStatusDialog statusDialog)
	{
		this.statusDialog = statusDialog;
		if (statusDialog != null)
		{
			this.statusDialog.setTimings(timings);
			this.statusDialog.setCallback(iStatusDialogCallback);
		}
	}

	public synchronized RecognitionStatusDialog getStatusDialog()
	{
		return statusDialog;
	}

	public synchronized void setMessageDialog(RecognitionMessageDialog dialog)
	{
		this.messageDialog = dialog;
	}

	public synchronized RecognitionMessageDialog getMessageDialog()
	{
		return messageDialog;
	}

	public synchronized void setRecognitionTarget(RecognitionTarget target)
	{
		this.recognitionTarget = target;
	}

	public synchronized RecognitionTarget getRecognitionTarget()
	{
		return recognitionTarget;
	}

	protected synchronized void setRecognitionFlowPolicy(RecognitionFlowPolicy flowPolicy)
	{
		this.flowPolicy = flowPolicy;
	}

	public synchronized RecognitionFlowPolicy getRecognitionFlowPolicy()
	{
		return flowPolicy;
	}

	/**
	 * Destroys the current handler before swapping, so two handlers are never live at once;
	 * passing null only tears down the current one.
	 */
	public synchronized void setRecognitionKeyHandler(RecognitionKeyHandler handler)
	{
		if (keyHandler != null)
		{
			keyHandler.destroy();
			keyHandler = null;
		}

		if (handler != null)
		{
			keyHandler = handler;
			keyHandler.setTimingRepository(timings);
			keyHandler.setRecognitionKeyHandlerCallback(iKeyCallback);
			// Called last so the handler already has its timings and callback when it initializes.
			keyHandler.initialize();
		}
	}

	public synchronized RecognitionKeyHandler getRecognitionKeyHandler()
	{
		return keyHandler;
	}

	/**
	 * Duplicates are rejected through contains, so a listener added twice is notified once.
	 */
	public void addRecognitionStateListener(RecognitionStateListener recoListener)
	{
		synchronized (recognitionStateListeners)
		{
			if (!recognitionStateListeners.contains(recoListener))
			{
				recognitionStateListeners.addElement(recoListener);
			}
		}
	}

	public void removeRecognitionStateListener(RecognitionStateListener recoListener)
	{
		synchronized (recognitionStateListeners)
		{
			if (recognitionStateListeners.contains(recoListener))
			{
				recognitionStateListeners.removeElement(recoListener);
			}
		}
	}

	/**
	 * The target is notified before the listeners; the list size is read once before the loop.
	 */
	private void notifyRecognitionStateListenersOfEvent(int eventCode, int eventType, String note, String message, boolean showStatus, boolean recording)
	{
		if (recognitionTarget != null)
		{
			recognitionTarget.onRecognitionEvent(this, eventCode, eventType, note, message, showStatus, recording);
		}

		synchronized (recognitionStateListeners)
		{
			final int size = recognitionStateListeners.size();
			for (int i = 0; i < size; i++)
			{
				final RecognitionStateListener listener = (RecognitionStateListener) recognitionStateListeners.elementAt(i);
				listener.onRecognitionEvent(this, eventCode, eventType, note, message, showStatus, recording);
			}
		}
	}

	/**
	 * The order is: the full response to a response-aware target, then the tagged results to the
	 * target, then the results to the listeners. The tagged results go out only when the response
	 * has them, but the full response goes out even when it has none.
	 */
	private void notifyRecognitionStateListenerOfResults(SRRecognitionResponse response)
	{
		if (recognitionTarget != null)
		{
			// the recognitionTarget gets to see the complete server response first if interested
			// and then it gets the tagged results
			if (recognitionTarget instanceof RecognitionServerResponseTarget)
			{
				final RecognitionServerResponseTarget responseAwareTarget = (RecognitionServerResponseTarget) recognitionTarget;
				responseAwareTarget.onRecognitionResponse(this, response);
			}

			if (response.hasResults())
			{
				recognitionTarget.onRecognitionResults(this, response.getResults());
			}
		}

		if (response.hasResults())
		{
			synchronized (recognitionStateListeners)
			{
				for (int i = 0, size = recognitionStateListeners.size(); i < size; i++)
				{
					final RecognitionStateListener listener = (RecognitionStateListener)recognitionStateListeners.elementAt(i);
					listener.onRecognitionResults(this, response.getResults());
				}
			}
		}
	}

	/**
	 * Returns true only when no message dialog is showing, a target is set, the recognizer is
	 * ready and the target agrees. Only the busy-network case shows a message, and messageDialog
	 * must be non-null.
	 */
	protected boolean recognitionStartCheck()
	{
		boolean rc = true;
		// check whether an error dialog is currently being shown
		if (!messageDialog.isDisplayed())
		{
			// check that we have a target to get audio in
			if (recognitionTarget != null)
			{
				// check that the network is in a good state
				if (!recognizer.readyForRecognition())
				{
					messageDialog.displayMessage("Device network is busy. Please wait a minute and try again.", null, RecognitionStateListener.ERROR);
					rc = false;
				}
				else
				{
					// ask the target if we can start
					rc = recognitionTarget.onRecognitionWillBegin(this);
				}
			}
			else
			{
				// no target to send audio to
				rc = false;
			}
		}
		else
		{
			// ignore, there is an error message being displayed
			rc = false;
		}
		return rc;
	}

	/**
	 * Times the recognizer preparation, then lets the subclass switch policies for the Bluetooth
	 * setting and clears the policy state; flowPolicy must be non-null once
	 * resetFlowPolicyIfRequired returns.
	 */
	protected synchronized boolean initializeFlowPolicy()
	{
		boolean rc = true;

		final boolean useBluetooth = CoreSettingsProvider.getBoolean("bluetooth.enabled");
		prepareStartTime = System.currentTimeMillis();
		recognizer.prepare(useBluetooth);
		// Cleared for every new attempt so suppression left over from an earlier recognition does
		// not hide the new status.
		ignoreListeningNotifications = false;

		// if this is too slow, new policy can't be created
		final long prepareDuration = System.currentTimeMillis() - prepareStartTime;
		// When prepare is too slow, the policy is left untouched and the caller skips the start
		// event.
		if (prepareDuration > PREPARE_MAX_THRESH)
		{
			rc = false;
		}
		else
		{
			resetFlowPolicyIfRequired(useBluetooth);
			flowPolicy.resetFlowState();
			rc = true;
		}

		return rc;
	}

	/**
	 * Runs the start check, stamps RSC, aborts any recognition still in progress, prepares the
	 * policy and, only if that succeeds, sends start event 3841.
	 */
	private void processASRKeyDown()
	{
		if (!recognitionStartCheck()) return;
		timings.recordAndTimeStampEvent("RSC");

		if (!flowPolicy.isIdle())
		{
			// key down is expected in a non-recognizing state;
			// play it safe and abort anyway
			recognizer.abortRecognition();
			timings.recordAndTimeStampEvent("ABORT");
		}

		final boolean initOK = initializeFlowPolicy();
		if (initOK)
		{
			// The policy decides what follows, acting through the flow actor, for example by
			// showing the dialog or playing the start tone.
			flowPolicy.processEvent(3841);
		}
	}

	/**
	 * Key release always becomes event 3842 with no start check, so it reaches the policy even
	 * when the key-down was refused.
	 */
	private void processASRKeyUp()
	{
		flowPolicy.processEvent(3842);
	}

	/**
	 * Event 3843 is also sent when the status dialog closes and when the recognizer reports an
	 * abort.
	 */
	private void processAbortKey()
	{
		flowPolicy.processEvent(3843);
	}

	protected void startRecording()
	{
		timings.recordAndTimeStampEvent("SR");
		final SRContext srContext = recognitionTarget.getSRContext();
		// Listener state is cleared before recording so a note or state from the previous attempt
		// does not leak into the new messages.
		iRecognizerListener.reset();
		recognizer.startRecording(srContext, iRecognizerListener);
	}

	protected void stopRecording()
	{
		// If the policy still has listening notifications suppressed when recording stops, state
		// -6 is reported first. It becomes REC_STATE_TOO_SHORT with type ERROR, which sends event
		// 3849, shows "Audio too short. Please try again." and logs REC109.
		if (ignoreListeningNotifications)
		{
			iRecognizerListener.notifyRecognitionState(-6, null);
		}

		recognizer.stopRecording();
	}

	/**
	 * Reached when the start tone finishes, through the callback passed to playStartRecordSound;
	 * it stamps AUDN and sends event 3846.
	 */
	private void processAudioDone(boolean completed)
	{
		timings.recordAndTimeStampEvent("AUDN");
		flowPolicy.processEvent(3846);
	}

	/**
	 * Translates a mapped recognition event into a policy event; a matching case wins over the
	 * event type, so an abort with type WARNING sends 3843 and shows no message here.
	 */
	private void processRecognitionStateEvent(int eventCode, int eventType, String note, String message, boolean isListening, Object resultObject)
	{
		switch (eventCode)
		{
		case RecognitionStateListener.REC_STATE_LISTENING:
			flowPolicy.processEvent(3847);
			break;

		case RecognitionStateListener.REC_STATE_ABORTED:
			flowPolicy.processEvent(3843);
			break;

		case RecognitionStateListener.REC_STATE_RECORDED:
			flowPolicy.processEvent(3848);
			break;

		// A response that carries messages but no results counts as a server error and sends 3849;
		// every other result sends 3850, including one that has only actions.
		case RecognitionStateListener.REC_STATE_RESULT:
			// see if there was any server error
			if ((resultObject instanceof SRRecognitionResponse) && !((SRRecognitionResponse)resultObject).hasResults() && ((SRRecognitionResponse)resultObject).hasMessages())
			{
				flowPolicy.processEvent(3849);
			}
			else
			{
				flowPolicy.processEvent(3850);
			}
			// The policy is reset after each result so the next key press starts from a fresh flow
			// state.
			flowPolicy.resetFlowState();
			break;

		default:
			// warnings and errors go to the flow policy and the message dialog, everything else updates the status dialog
			if (eventType != RecognitionStateListener.ERROR && eventType != RecognitionStateListener.WARNING)
			{
				// Suppressed during warm-up so the status text set by the policy is not
				// overwritten.
				if (!ignoreListeningNotifications)
				{
					statusDialog.setMessageAndNote(isListening, message, note);
				}
			}
			else
			{
				// Errors send 3849 and warnings 251, and both show the message text in the message
				// dialog.
				final int progressEvent = (eventType == RecognitionStateListener.ERROR) ? 3849 : 251;
				flowPolicy.processEvent(progressEvent);
				messageDialog.displayMessage(message, null, eventType);

				if (eventType == RecognitionStateListener.ERROR)
				{
					// The log tag carries the absolute event code; for example, a timeout (107) is
					// logged as REC107.
					ApplicationAdaptor.getInstance().DEBUG_errorLog("REC" + Math.abs(eventCode), message);
				}
			}
		}
	}

	/**
	 * When accepted text is present and the recognizer has a last ID, an accepted-text statistic
	 * tied to that ID is appended; the collection is sent in every case.
	 */
	public void sendStatsToServer(SRStatisticsCollection statsCollection)
	{
		if( statsCollection.getAcceptedText() != null)
		{
			final String currentGuttId = recognizer.getLastGuttID();
			if (currentGuttId != null)
			{
				final SRStatistics stats = new SRStatistics(currentGuttId, SRStatistics.TYPE_ACCEPTED_TEXT);
				stats.addStatistic(SRStatistics.STAT_ACCEPTED_TEXT, statsCollection.getAcceptedText());
				statsCollection.addStatistics(stats);
			}
		}
		recognizer.sendStatsCollection(statsCollection);
	}

	/**
	 * Empty here; destroy calls it first, so a subclass can release its own resources before the
	 * collaborators are cleared.
	 */
	public void close()
	{
	}

	/**
	 * Destroys the key handler through its setter, then clears the policy, target and dialogs; the
	 * singleton instance itself stays.
	 */
	public void destroy()
	{
		close();
		setRecognitionKeyHandler(null);
		setRecognitionFlowPolicy(null);
		setRecognitionTarget(null);
		setMessageDialog(null);
		setStatusDialog(null);
	}

	/**
	 * Aborts the recognizer and resets the policy directly, without sending an event to the
	 * policy.
	 */
	public void abortRecognition()
	{
		recognizer.abortRecognition();
		flowPolicy.resetFlowState();
	}

	/**
	 * Simple class that handles callbacks when Audio is starting and stopping
	 */
	private class AudioCallbackImpl implements AudioCallback
	{
		/**
		 * Only the end of the tone matters; it feeds processAudioDone.
		 */
		public void audioStart(boolean completed)
		{
		}

		public void audioDone(boolean completed)
		{
			processAudioDone(completed);
		}
	}

	/**
	 * The tone is played with iAudioCallback, so its end comes back as event 3846.
	 */
	private void playStartRecordTone()
	{
		timings.recordAndTimeStampEvent("OAI");
		flowPolicy.playStartRecordSound(iAudioCallback);
	}

	private void playStopRecordTone()
	{
		flowPolicy.playStopRecordSound();
	}

	/**
	 * Runs the recognizer on a file and returns the response directly, without going through the
	 * flow policy, the dialogs or the listeners.
	 */
	public SRRecognitionResponse doCannedRecognition(String filename, String recoType)
	{
		final SRRecognitionResponse response = recognizer.recognize(filename, recoType);
		return response;
	}

	/**
	 * Called with the current Bluetooth setting each time a recognition is prepared, right before
	 * the policy state is reset.
	 */
	protected abstract void resetFlowPolicyIfRequired(boolean useBluetooth);

	/**
	 * Converts raw recognizer states into REC_STATE_* events with text. recognizerState picks the
	 * status text when not recording and starts at 12, which gives "Thinking...". currentNote
	 * keeps a note across states until recording resumes.
	 */
	private class RecognizerListenerImpl implements RecognizerListener
	{
		private int recognizerState = 12;
		private boolean recording = false;
		private String currentNote = null;

		public void reset()
		{
			recognizerState = 12;
			recording = false;
			currentNote = null;
		}

		/**
		 * Each state is handled first by processRecognitionStateEvent, which drives the policy and
		 * dialogs; results then go to the target and listeners, and the event itself is broadcast
		 * last.
		 */
		public void notifyRecognitionState(int state, Object response)
		{
			String message = null;
			String note = null;
			int eventType = RecognitionStateListener.POPUP;
			int eventCode = RecognitionStateListener.REC_STATE_OTHER;
			boolean showStatus = false;

			// map the recognizer state to a recognition state event
			switch (state)
			{
			// Negative states are failures; each sets a fixed error or warning type and message
			// text for the message dialog.
			case -7:
				eventCode = RecognitionStateListener.REC_STATE_TOO_LONG;
				eventType = RecognitionStateListener.WARNING;
				message = "Your message was too long.  Please try a shorter request.";
				break;

			case -6:
				eventType = RecognitionStateListener.ERROR;
				eventCode = RecognitionStateListener.REC_STATE_TOO_SHORT;
				message = "Audio too short. Please try again.";
				break;

			case -5:
				eventCode = RecognitionStateListener.REC_STATE_FAIL_OPEN_RECORDER;
				eventType = RecognitionStateListener.ERROR;
				message = "Can't record.  Please try again.";
				break;

			case -4:
				eventCode = RecognitionStateListener.REC_STATE_TIMEOUT;
				eventType = RecognitionStateListener.ERROR;
				message = "/res/text/requestTimeout.xml";
				break;

			case -3:
				eventCode = RecognitionStateListener.REC_STATE_FAIL_CONNECT;
				eventType = RecognitionStateListener.ERROR;
				message = "/res/text/cantConnect.xml";
				break;

			case -2:
				eventCode = RecognitionStateListener.REC_STATE_ABORTED;
				eventType = RecognitionStateListener.WARNING;
				message = "Recognition stopped. Please try again.";
				break;

			case -1:
			// Both values mean the recorder started; recognizerState -1 makes later text read
			// "Initializing...", while this event shows the policy's warm-up text.
			case 1:
				eventCode = RecognitionStateListener.REC_STATE_RECORD_STARTED;
				recognizerState = -1;
				message = flowPolicy.getWarmupMessage();
				recording = false;
				showStatus = true;
				break;

			case 2:
			// State 3 also carries a RecordingProgressInfo for the status dialog's level display;
			// both states clear the note because speech is being captured again.
			case 3:
				if (state == 3)
				{
					final RecordingProgressInfo recordProgress = (RecordingProgressInfo)response;
					statusDialog.onRecordInfo(recordProgress.lastSpeechSample, recordProgress.numSamples, recordProgress.lastEnergy);
				}
				eventCode = RecognitionStateListener.REC_STATE_LISTENING;
				recording = true;
				message = getMessage();
				currentNote = null;
				showStatus = true;
				break;

			// Connecting and recorded keep the current note, so the note set by state 10 stays
			// visible.
			case 4:
				eventCode = RecognitionStateListener.REC_STATE_CONNECTING;
				recording = false;
				message = getMessage();
				note = currentNote;
				showStatus = true;
				break;

			case 5:
				eventCode = RecognitionStateListener.REC_STATE_RECORDED;
				recording = false;
				message = getMessage();
				note = currentNote;
				showStatus = true;
				break;

			// Storing the state changes the text returned by getMessage: 6 gives "Connecting...",
			// while 7 and 8 give "Thinking...".
			case 6:
				eventCode = RecognitionStateListener.REC_STATE_CONNECTING;
				recognizerState = 6;
				message = getMessage();
				note = currentNote;
				showStatus = true;
				break;

			case 7:
				eventCode = RecognitionStateListener.REC_STATE_CONNECTING;
				recognizerState = 7;
				message = getMessage();
				note = currentNote;
				showStatus = true;
				break;

			case 8:
				eventCode = RecognitionStateListener.REC_STATE_WORKING;
				recognizerState = 8;
				message = getMessage();
				note = currentNote;
				showStatus = true;
				break;

			// A response with actions or results becomes a result event; an empty one is reported
			// as a connection failure with type ERROR.
			case 9:
				final SRRecognitionResponse recoResponse = (SRRecognitionResponse)response;
				if (recoResponse.hasActions() || recoResponse.hasResults())
				{
					eventCode = RecognitionStateListener.REC_STATE_RESULT;
				}
				else
				{
					eventCode = RecognitionStateListener.REC_STATE_FAIL_CONNECT;
					eventType = RecognitionStateListener.ERROR;
					message = "/res/text/cantConnect.xml";
				}
				break;

			// Recording stopped at the length limit: the note is stored so the following states
			// keep showing it until recording restarts.
			case 10:
				recording = false;
				message = getMessage();
				currentNote = "I can only listen to 50 seconds of speech at a time. I'm working on what you said so far.";
				note = currentNote;
				showStatus = true;
				eventCode = RecognitionStateListener.REC_STATE_RECORDED;
				break;

			// Unknown states stay POPUP/OTHER, so processRecognitionStateEvent sends their text to
			// the status dialog.
			default:
				message = "unknown state " + state;
			}

			processRecognitionStateEvent(eventCode, eventType, note, message, recording, response);

			if (eventCode == RecognitionStateListener.REC_STATE_RESULT)
			{
				notifyRecognitionStateListenerOfResults((SRRecognitionResponse)response);
			}

			notifyRecognitionStateListenersOfEvent(eventCode, eventType, note, message, showStatus, recording);
		}

		/**
		 * Priority is suppression first (warm-up text), then recording (listening text), then the
		 * stored recognizer state.
		 */
		private String getMessage()
		{
			if (ignoreListeningNotifications)
			{
				return flowPolicy.getWarmupMessage();
			}

			if (recording)
			{
				return flowPolicy.getListeningMessage();
			}

			switch (recognizerState)
			{
			case -1:
				return "Initializing...";

			case 6:
				return "Connecting...";

			case 7:
			case 8:
			default:
				return "Thinking...";
			}
		}

		/**
		 * Turns raw recognizer state numbers into readable names; an unlisted number gives text
		 * such as --UNKNOWN:42--.
		 */
		public String getStateName(int eventCode)
		{
			switch (eventCode)
			{
			case -7:
				return "REC_STATE_TOO_LONG";

			case -6:
				return "REC_STATE_TOO_SHORT";

			case -5:
				return "REC_STATE_RECORDER_ERROR";

			case -4:
				return "REC_STATE_TIMEOUT";

			case -3:
				return "REC_STATE_CONNECT_FAILURE";

			case -2:
				return "REC_STATE_ABORTED";

			case -1:
				return "REC_STATE_UNINITIALIZED";

			case 1:
				return "REC_STATE_RECORDER_STARTED";

			case 2:
				return "REC_STATE_RECORDING";

			case 4:
				return "REC_STATE_RECORDER_STOPPED";

			case 5:
				return "REC_STATE_RECORDED";

			case 6:
				return "REC_STATE_CONNECTING";

			case 7:
				return "REC_STATE_SENDING";

			case 8:
				return "REC_STATE_RECEIVING";

			case 9:
				return "REC_STATE_RESULT";

			case 10:
				return "REC_STATE_RECORDED_MAX";

			default:
			  return "--UNKNOWN:"+ eventCode + "--";
			}
		}
	}

	private class KeyHandlerCallback implements RecognitionKeyHandlerCallback
	{
		/**
		 * Only key events 3001, 3002 and 3005 are acted on; any other event is ignored.
		 */
		public void onRecognitionKeyHandlerKeyEvent(RecognitionKeyHandler rkh, int keyEvent, int keyCode, int eventInLong)
		{
			switch (keyEvent)
			{
			case 3001 :
				processASRKeyDown();
				break;

			case 3002 :
				processASRKeyUp();
				break;

			case 3005 :
				processAbortKey();
				break;
			}
		}

		/**
		 * Active means the policy is not idle.
		 */
		public boolean isRecognitionActive()
		{
			return !flowPolicy.isIdle();
		}
	}

	/**
	 * Painting becomes event 3844, and closing the dialog counts the same as the abort key (3843).
	 */
	private class StatusDialogCallback implements RecognitionStatusDialogCallback
	{
		public void onStatusDialogPainted(RecognitionStatusDialog statusDialog)
		{
			flowPolicy.processEvent(3844);
		}

		public void onStatusDialogClose(RecognitionStatusDialog statusDialog)
		{
			flowPolicy.processEvent(3843);
		}
	}

	/**
	 * Callbacks through which the flow policy acts on this manager's dialogs, recorder and
	 * notification flag.
	 */
	private class RecognitionManagerFlowActor implements RecognitionFlowActor
	{
		public void showStatusDialog(String prompt)
		{
			statusDialog.show(prompt);
		}

		public void hideStatusDialog()
		{
			statusDialog.hide();
		}

		public void displayMessage(String textMessage, int audioFileID, int errorType)
		{
			messageDialog.displayMessage(textMessage, null, errorType);
		}

		public void startRecording()
		{
			RecognitionManager.this.startRecording();
		}

		/**
		 * In Bluetooth mode the listening text is not written to the status dialog.
		 */
		public void displayRecordingStatus()
		{
			if (!flowPolicy.isBluetooth())
				statusDialog.setMessage(true, flowPolicy.getListeningMessage());
		}

		public void stopRecording()
		{
			RecognitionManager.this.stopRecording();
		}

		public void abortRecognition()
		{
			recognizer.abortRecognition();
		}

		public void playStartRecordTone()
		{
			RecognitionManager.this.playStartRecordTone();
		}

		public void playStopRecordTone()
		{
			RecognitionManager.this.playStopRecordTone();
		}

		/**
		 * Turns on suppression of listening updates until resumeListeningNoticications is called
		 * or the next recognition is prepared.
		 */
		public void ignoreListeningNotifications()
		{
			ignoreListeningNotifications = true;
		}

		/**
		 * Besides clearing the flag, repaints the listening text with the current note, so a note
		 * stored while updates were suppressed becomes visible.
		 */
		public void resumeListeningNoticications()
		{
			ignoreListeningNotifications = false;
			statusDialog.setMessageAndNote(true, flowPolicy.getListeningMessage(), iRecognizerListener.currentNote);
		}
	}
}
