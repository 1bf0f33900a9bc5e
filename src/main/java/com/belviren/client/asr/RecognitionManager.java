/*
 * Runs one speech-recognition session at a time as a lazily created singleton that sits between
 * the app, a pluggable flow policy, the recognizer and the status dialog. The static
 * initiateRecognition entry point checks that there is no phone call and that the network is
 * connected, picks a policy factory and calls startRecognition, which prepares the recognizer and
 * sends ASR_START to the flow policy. The policy then drives the work through
 * RecognitionManagerFlowActor (dialog, tones, recording). The recognizer reports each RecState to
 * RecognizerListenerImpl, which turns it into a RecEvent, feeds it back to the policy, and then
 * notifies the result dispatcher, the registered listeners and the dialog. The flowPolicy,
 * statusDialog, tonePlayed and the shared TimingRepository are the state these paths share. A
 * status dialog must be set before recognizer events arrive, because onRecognitionEvent uses it
 * without a null check.
 */
package com.belviren.client.asr;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.belviren.client.R;
import com.belviren.client.BelvirenApplication;
import com.belviren.client.asr.policy.RecognitionFlowActor;
import com.belviren.client.asr.policy.RecognitionFlowPolicy;
import com.belviren.client.asr.policy.RecognitionFlowPolicyFactory;
import com.belviren.client.asr.ui.RecognitionStatusDialog;
import com.belviren.client.asr.ui.RecognitionStatusDialogCallback;
import com.belviren.client.audio.AudioCallback;
import com.belviren.client.audio.AudioPlayerProxy;
import com.belviren.client.core.ApplicationAdaptor;
import com.belviren.client.recognizer.ClientMeta;
import com.belviren.client.recognizer.RecState;
import com.belviren.client.recognizer.Recognizer;
import com.belviren.client.recognizer.RecognizerListener;
import com.belviren.client.recognizer.RecordControl;
import com.belviren.client.recognizer.SRContext;
import com.belviren.client.recognizer.SRServerDetails;
import com.belviren.client.recognizer.SRStatistics;
import com.belviren.client.recognizer.SRStatisticsCollection;
import com.belviren.client.recognizer.SoftwareMeta;
import com.belviren.client.recognizer.TimingRepository;
import com.belviren.client.recognizer.results.SRRecognitionResponse;
import com.belviren.client.recognizer.results.TaggedResults;
import com.belviren.client.settings.util.CoreSettingsProvider;
import com.belviren.client.userlogging.UserLoggingEngine;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vlservice.response.ActionList;
import com.belviren.client.vvs.VVSDispatcher;
import com.belviren.client.vvs.handlers.ShowMessageHandler;

import java.util.Vector;

/**
 * The RecognitionManager orchestrates all links between
 *  a) Application facing event callbacks (RecognitionStateListener)
 *  b) Flow control policies (RecognitionFlowPolicy)
 *  c) Event and state handling (AudioCallbacks, RecognizerListener)
 *  d) Event dispatchers (Recognizer)
 *  
 *  The RecognitionManager is a singleton instance which serves as the Recognizer
 *  facade for the framework. 
 */
public class RecognitionManager 
	implements Recognizer.RecognizerController
{
	/**
	 * Created on first use by getInstance under the class lock; every static helper below works on
	 * this one instance.
	 */
	private static RecognitionManager instance = null;

	/**
	 * Upper limit on how long recognizer.prepare may block. If preparation takes 1200 ms,
	 * initializeFlowPolicy returns false and ASR_START is never sent.
	 */
	protected static final long PREPARE_MAX_THRESH = 1000;  // msec

	/**
	 * Guarded by synchronizing on the vector itself; add ignores a listener that is already
	 * present, so each listener is notified once per event.
	 */
	private final Vector recognitionStateListeners = new Vector();
	
	/**
	 * The state machine every recognizer, dialog and audio event is routed through; it is replaced
	 * from currentPolicyFactory and reset between sessions.
	 */
	protected RecognitionFlowPolicy flowPolicy = null;
	protected RecognitionStatusDialog statusDialog;
	
	private boolean initialized = false;
	/**
	 * Set once the start-record tone has finished and cleared when the recorder starts, so the
	 * level graph is not drawn before the user can hear the tone.
	 */
	private boolean tonePlayed = false;
	
	protected long prepareStartTime = 0;
	/**
	 * Utterance id for which accepted text was last attached to a stats collection, so the same
	 * text is not sent twice.
	 */
	private String lastGuttID = null;

    /**
     * Passed to the recognizer on every startRecording; setResultDispatcher updates its Custom6
     * context.
     */
    private AndroidSRContext m_RecognitionContext = null;
    private ResultDispatcher m_ResultDispatcher = null;

	/**
	 * Adapters that route callbacks from the audio player, the status dialog, the flow policy and
	 * the recognizer into this manager's private methods, each kept for the manager's lifetime.
	 */
	private final AudioCallbackImpl iAudioCallback = new AudioCallbackImpl();
	private final StatusDialogCallback iStatusDialogCallback = new StatusDialogCallback();
	private final RecognitionManagerFlowActor iFlowChangeListener = new RecognitionManagerFlowActor();
	private final RecognizerListenerImpl iRecognizerListener = new RecognizerListenerImpl();
	
	// delegate access to the abstract recognizer instance
	private final TimingRepository timings = new TimingRepository();
	/**
	 * Shares the same TimingRepository that setStatusDialog hands to the dialog, and receives this
	 * manager as its controller.
	 */
	protected final Recognizer recognizer = new Recognizer(timings, this);
	
	/**
	 * Used whenever initiateRecognition is called without a factory; setFlowPolicyFactory compares
	 * factories by identity against it.
	 */
	private final RecognitionFlowPolicyFactory defaultPolicyFactory;
	private RecognitionFlowPolicyFactory currentPolicyFactory;

	/**
	 * The factory is assigned before resetFlowPolicyIfRequired, so flowPolicy is non-null by the
	 * time any public method calls isIdle on it.
	 */
	public RecognitionManager() {
	    super();
	    
	    // set custom recognition context
        m_RecognitionContext = (AndroidSRContext) SRContext.newInstance();

		defaultPolicyFactory = new RecognitionFlowPolicyFactory(this);
		currentPolicyFactory = defaultPolicyFactory; 	
		this.resetFlowPolicyIfRequired(false);
	}

	public synchronized static RecognitionManager getInstance() {
		if (instance == null) {
            instance = new RecognitionManager();
		}
        
		return instance;
	}

	/**
	 * Configures the recognizer with server and client metadata and passes 60000 as its maximum
	 * audio duration.
	 */
	public synchronized void init(SRServerDetails details, ClientMeta clientMeta, SoftwareMeta swMeta) {
		recognizer.init(details, clientMeta, swMeta);
		recognizer.setMaxAudioDuration(60000);
		initialized = true;
	}
	
	public RecognitionFlowActor getDefaultRecognitionFlowActor() {
		return iFlowChangeListener;
	}
	
	public synchronized Recognizer getRecognizer() {
		return this.recognizer;
	}

	/**
	 * Passing null detaches the dialog, which destroy does; a non-null dialog gets the shared
	 * timings and the callback that turns paint and close into policy events.
	 */
	public synchronized void setStatusDialog(RecognitionStatusDialog statusDialog) {	
		this.statusDialog = statusDialog;
		if (statusDialog!=null) {
			statusDialog.setTimings(timings);
			statusDialog.setCallback(iStatusDialogCallback);
		}
	}

	public synchronized RecognitionStatusDialog getStatusDialog() {
		return this.statusDialog;
	}
	
	protected synchronized void setRecognitionFlowPolicy(RecognitionFlowPolicy policy) {
		this.flowPolicy = policy;
	}
	
	public synchronized RecognitionFlowPolicy getRecognitionFlowPolicy() {
		return this.flowPolicy;
	}

	public void addRecognitionStateListener(RecognitionStateListener recoListener) {
		synchronized(recognitionStateListeners) {
			if (!recognitionStateListeners.contains(recoListener)) {
				recognitionStateListeners.addElement(recoListener);
			}
		}
	}

	/**
	 * Removing a listener that was never added has no effect.
	 */
	public void removeRecognitionStateListener(RecognitionStateListener recoListener) {
		synchronized(recognitionStateListeners) {
			if (recognitionStateListeners.contains(recoListener)) {
				recognitionStateListeners.removeElement(recoListener);
			}
		}
	}
	
	/**
	 * The manager's own hook runs first, so the dispatcher and dialog react before outside
	 * listeners. Listeners are called on a clone, so one that adds or removes listeners on the
	 * same thread does not change the loop in progress.
	 */
	private void notifyRecognitionStateListenersOfEvent(RecEvent event, MessageType messageType, String note, String message,  boolean displayStatus, boolean recording) {
		// convenience hook for now
	    this.onRecognitionEvent(this, event, messageType, note, message, displayStatus, recording);

	    synchronized(recognitionStateListeners) {
	    	Vector snapshot = (Vector) recognitionStateListeners.clone();
	    	int size = snapshot.size();
	    	for (int i=0;i<size;i++ ) {
	    		RecognitionStateListener listener = (RecognitionStateListener) snapshot.elementAt(i);
	    		listener.onRecognitionEvent(this, event, messageType, note, message, displayStatus, recording);
	    	}
	    }
	}
	
	/**
	 * onRecognitionResponse runs for every response, but onRecognitionResults and the listeners
	 * run only when the response has results. This loop walks the live vector, not a copy.
	 */
	private void notifyRecognitionStateListenerOfResults(SRRecognitionResponse response) {

		this.onRecognitionResponse(this, response);
		
		if (response.hasResults()) {
	        this.onRecognitionResults(this, response.getResults());
	        synchronized(recognitionStateListeners) {
	        	int size = recognitionStateListeners.size();
	        	for (int i=0;i<size;i++ ) {
	        		RecognitionStateListener listener = (RecognitionStateListener) recognitionStateListeners.elementAt(i);
	        		listener.onRecognitionResults(this, response.getResults());
	        	}
	        }
		}
	}

	protected boolean recognitionStartCheck() {
		return recognizer.readyForRecognition();
	}

	/**
	 * Reads the bluetooth setting, then times recognizer.prepare. For example, a prepare that
	 * returns after 1500 ms gives a latency over 1000, so the method returns false and leaves the
	 * current policy untouched. Otherwise the policy is refreshed from the factory and its state
	 * is reset.
	 */
	protected synchronized boolean initializeFlowPolicy() {
		boolean initOK = true;
		
		// get recognition context
		boolean useBluetooth = CoreSettingsProvider.getBoolean("bluetooth.enabled");			

		// prepare the recognizer
		prepareStartTime = System.currentTimeMillis();
		recognizer.prepare(useBluetooth);
		long warmupLatency = System.currentTimeMillis() - prepareStartTime;

		if (warmupLatency > PREPARE_MAX_THRESH) {
			// it is taking too long to warm up, bail
			initOK = false;
		} 
		else {
			resetFlowPolicyIfRequired(useBluetooth);
			flowPolicy.resetFlowState();
		}

		return initOK;
	}

	/**
	 * Returns false only when the recognizer is not ready. A prepare that runs over the time limit
	 * skips ASR_START but still leaves this method's result true.
	 */
	private boolean performRecognition() {
		boolean initiateOK = true;
		
		if (!recognitionStartCheck()) {
			initiateOK = false;
		}
		else {		
			this.timings.recordAndTimeStampEvent("RSC"); 

			// A session that is still running is aborted before the recognizer is prepared again.
			if (!flowPolicy.isIdle()) {
				// abort recognition for now
				recognizer.abortRecognition();
				this.timings.recordAndTimeStampEvent("ABORT");
			}


			// initialize the recognizer
			boolean initializeOK = initializeFlowPolicy();            
			if (initializeOK) {
			    // From here the policy calls back through RecognitionManagerFlowActor to show the
			    // dialog, play tones and start recording.
			    flowPolicy.processEvent(RecognitionFlowPolicy.Event.ASR_START);
			}
		}
		
		return initiateOK;
	}

	/**
	 * The listener's state, recording flag and note are cleared before each recording, so a note
	 * such as RECORDED_MAX from the last utterance does not carry over.
	 */
	protected void startRecording() {
		this.timings.recordAndTimeStampEvent("SR-WARMUP");
		SRContext recognitionContext = this.getSRContext();
		this.iRecognizerListener.reset();
		this.recognizer.startRecording(recognitionContext, this.iRecognizerListener);
	}

	protected void readyForVoice() {
		this.recognizer.readyForVoice();
	}

	protected void stopRecording() {
		this.recognizer.stopRecording();
	}

	/**
	 * The audioPlayed flag is ignored: any completion counts as the tone having played, which lets
	 * recording-progress updates reach the dialog.
	 */
	private void processAudioDone(boolean audioPlayed) {
		this.tonePlayed = true;

		this.timings.recordAndTimeStampEvent("AUDN");
		flowPolicy.processEvent(RecognitionFlowPolicy.Event.TONE_PLAYED);
	}
	
	/**
	 * Turns a RecEvent into a flow-policy event. RECORD_STARTED, CONNECTING, CONNECTED and WORKING
	 * with a POPUP type reach no case that sends an event, so the policy never sees them. Errors
	 * additionally go to the debug log with the listener state appended, for example ";
	 * listenstate=CONNECTING".
	 */
	private void processRecognitionStateEvent(RecEvent event, MessageType messageType, String note, String message, boolean recording, Object response) {		
	    String errorInfo = "";
	    
	    switch (event) {
    	case LISTENING:
    		flowPolicy.processEvent(RecognitionFlowPolicy.Event.RECORDING_STARTED);
    		break;
	    case WARMING_UP:
	    	flowPolicy.processEvent(RecognitionFlowPolicy.Event.WARMING_UP);
	    	break;
	    case RECORDED:
	    	flowPolicy.processEvent(RecognitionFlowPolicy.Event.RECORDED);
            break;
	    case ABORTED:
	    	flowPolicy.processEvent(RecognitionFlowPolicy.Event.ABORT);
	    	break;	
        case RESULT:
            // A response with no results but with messages counts as an error, for example a
            // server message without a transcription; any other RESULT counts as results.
            if ((response instanceof SRRecognitionResponse) &&
                (!((SRRecognitionResponse)response).hasResults()) && (((SRRecognitionResponse)response).hasMessages()))
            {
                flowPolicy.processEvent(RecognitionFlowPolicy.Event.ASR_ERROR);
            } else {
                flowPolicy.processEvent(RecognitionFlowPolicy.Event.ASR_RESULTS);
            }
	        // Resetting after either outcome leaves the policy ready for the next
	        // startRecognition.
	        flowPolicy.resetFlowState();  
	    	break;
	    default: 
	    	if (messageType==MessageType.ERROR || messageType==MessageType.WARNING) {
	    		// ERROR becomes ASR_ERROR and WARNING becomes ASR_WARNING; only ERROR is written
	    		// to the debug log, tagged "REC" plus the event name, such as "RECTIMEOUT".
	    		RecognitionFlowPolicy.Event errEvent = (messageType==MessageType.ERROR ) ? 
	    				RecognitionFlowPolicy.Event.ASR_ERROR : RecognitionFlowPolicy.Event.ASR_WARNING;
	    		flowPolicy.processEvent(errEvent);
	    		errorInfo = "; listenstate=" + iRecognizerListener.recognizerState.toString();
	    		// log error to debug file
	    		String fullMessage =  message + errorInfo;
	    		if (messageType==MessageType.ERROR) {
	    		    ApplicationAdaptor.getInstance().DEBUG_errorLog("REC"+event, fullMessage);
	    		}
	    	}
	    }
	}

	/**
	 * send the stats to the server
	 * 
	 * @param stats the stats
	 */
	public void sendStatsToServer(SRStatisticsCollection stats) {
		// Accepted text is attached at most once per utterance id. If two calls both see id "A",
		// only the first adds the accepted-text statistics, while both still send the collection.
		String acceptedText = stats.getAcceptedText();
		if (acceptedText!=null) {
			// get last gutter id received
			String newGuttID = this.recognizer.getLastGuttID();
			// Skips the extra statistics when the recognizer has no id yet or the id matches
			// lastGuttID.
			if (newGuttID != null && !(lastGuttID!=null && newGuttID.equals(lastGuttID)) ) {
				// create special collection just for sending off the accepted text
				SRStatistics acceptedTextStats = new SRStatistics(newGuttID, SRStatistics.TYPE_ACCEPTED_TEXT);
				acceptedTextStats.addStatistic(SRStatistics.STAT_ACCEPTED_TEXT, stats.getAcceptedText());
				stats.addStatistics(acceptedTextStats);
				lastGuttID = newGuttID;
			}
		}
		recognizer.sendStatsCollection(stats);
	}
	
	public void close() {
	}
	
	/**
	 * Drops the policy, the factory and the dialog; the dialog's callback and timings are not
	 * re-wired until setStatusDialog is called again.
	 */
	public void destroy() {
		close();
		setRecognitionFlowPolicy(null);
		currentPolicyFactory = null;
		setStatusDialog(null);
	}
		
	/**
	 * The policy state is reset before the recognizer is aborted; the actor's abortRecognition, by
	 * contrast, aborts only the recognizer.
	 */
	public void abortRecognition() {
		flowPolicy.resetFlowState();
		this.recognizer.abortRecognition();
	}
	
	private void playStartRecordTone() {
		this.timings.recordAndTimeStampEvent("OAI");		
    	flowPolicy.playStartRecordSound(iAudioCallback);
	}

	private void playStopRecordTone() {
		flowPolicy.playStopRecordSound();
	}

	private void connectBluetooth() {
		flowPolicy.connectBluetooth();
	}

	/**
	 * Recognizes a recorded file directly, without going through the flow policy, the dialog or
	 * the listener notifications.
	 */
	public SRRecognitionResponse doCannedRecognition(String waveformFilename, String guid) {
		return recognizer.recognize(waveformFilename, guid);
	}
	
	/**
	 * Creates the singleton if needed and reports whether its policy is outside the idle state.
	 */
	public static synchronized boolean isRecognizing() {
		RecognitionManager me = RecognitionManager.getInstance();		
		return me.isActive();
	}

    public static void resetDialogs() {
    }
	
	/**
	 * set the recognition policy from the current policy factory
	 * @param useBlueTooth whether bluetooth is requested
	 */
	protected void resetFlowPolicyIfRequired(boolean useBlueTooth){
		setRecognitionFlowPolicy(currentPolicyFactory.getFlowPolicy());
	}
	
	/**
	 * set the default flow policy factory.
	 */
	protected void setDefaultFlowPolicyFactory(){
		setFlowPolicyFactory(this.defaultPolicyFactory);
	}
	
	/**
	 * set the flow policy factory, and reset the flow policy.
	 * @param factory the flow policy factory
	 */
	protected void setFlowPolicyFactory(RecognitionFlowPolicyFactory factory){
		if (currentPolicyFactory!=factory){
			currentPolicyFactory = factory;
			setRecognitionFlowPolicy(currentPolicyFactory.getFlowPolicy());
		}
	}
	
	public static boolean initiateRecognition(Context activityContext) {
	    return initiateRecognition(activityContext, true, null);
	}

    public static boolean initiateRecognition(Context activityContext, boolean zeroMessageDialogs) {
        return initiateRecognition(activityContext, zeroMessageDialogs, null);
    }
    
    /**
     * Returns true only when the phone is idle, the active network is CONNECTED and
     * startRecognition succeeds. Any playing audio is stopped before recording so it is not
     * captured.
     */
    public static boolean initiateRecognition(Context activityContext, boolean zeroMessageDialogs, RecognitionFlowPolicyFactory policyFactory) {        
        boolean recognizerStarted = false;
        
        if (zeroMessageDialogs) {
            // clear any pending message dialog
            RecognitionManager.resetDialogs();
        }

        TelephonyManager telMgr = (TelephonyManager) activityContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (telMgr.getCallState()==TelephonyManager.CALL_STATE_IDLE) {
            ConnectivityManager cm = (ConnectivityManager) activityContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo!=null && networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {

                // stop any playing audio before starting recording
                AudioPlayerProxy.stop();

                RecognitionManager me = RecognitionManager.getInstance();
                if (policyFactory==null) {
                    me.setDefaultFlowPolicyFactory();
                } else {
                    me.setFlowPolicyFactory(policyFactory);
                }

                recognizerStarted = me.startRecognition();
            }
        }

        return recognizerStarted;
    }
    
	/**
	 * Runs only when the recognizer reports a warmup is due, no session is active and the network
	 * is connected; it then logs CONNECT_RQ and asks the recognizer to warm up its connection.
	 */
	public void warmup()
	{
		boolean ok = true;
		// only perform warmup for the following cases:
		// 1.) recognizer indicates it is time 
		// 2.) we are not already actively doing listen-proc
		if (Recognizer.shouldWarmupThisConncetion() && this.flowPolicy.isIdle()) {
			ConnectivityManager cm = (ConnectivityManager) BelvirenApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo!=null && networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {

				// check whether the recognizer is ready
				ok = recognitionStartCheck();    
				if (!ok) {
				}

				this.timings.recordAndTimeStampEvent("CONNECT_RQ");
				this.recognizer.warmup();
			}
		}

		return ;

	}
    
    /**
     * Asks the policy to stop recording normally with ASR_STOP, so results still come back, unlike
     * cancelRecognition, which aborts.
     */
    public static void processRecognition() {
        RecognitionManager me = RecognitionManager.getInstance();        
        me.stopRecognition();
    }

    public static void cancelRecognition() {
        RecognitionManager me = RecognitionManager.getInstance();
        me.abortRecognition();
    }

    /**
     * Only a VVSDispatcher provides a Custom6 value; any other dispatcher, or null, sets the
     * context's Custom6 value to null, replacing what an earlier VVSDispatcher set.
     */
    public static void setResultDispatcher(ResultDispatcher dispatcher) {
        RecognitionManager me = RecognitionManager.getInstance();
        me.m_ResultDispatcher = dispatcher;
        
        // set the Custom6 NetParam as necessary
        String custom6Context = null;
        if (dispatcher instanceof VVSDispatcher) {
            custom6Context = ((VVSDispatcher) dispatcher).custom6Context();
        }
        me.m_RecognitionContext.setCustom6Context(custom6Context);
    }

    /**
     * Non-empty results are registered with the N-best manager and their utterance id is marked
     * finished. A dispatcher then gets the response; if it returns false, a ShowMessage action in
     * the response is run as the fallback.
     */
    public void onRecognitionResponse(RecognitionManager manager, SRRecognitionResponse response) {
        
        if (response != null) { 
            TaggedResults results = response.getResults();
            if ((results != null) && !results.isEmpty()) {
                RecordControl.onFinishedRecognition(response.getGUttId());
                BelvirenApplication.getInstance().getNBestManager().registerResults(results);
            }
        }
        // handle the response using a custom dispatcher if present
        if (m_ResultDispatcher != null) {
            
            boolean dispatchHandled = m_ResultDispatcher.resultHandler(response);
        
            if (!dispatchHandled) {
                
                // use default handler if custom dispatcher did not handle it
                ActionList actions = response.getActionList();
                if (actions != null) {
                
                    Action displayMsg = actions.getActionByName("ShowMessage");
                    if (displayMsg != null) {
                        ShowMessageHandler sms = new ShowMessageHandler();
                        sms.execute(displayMsg);
                    }
                }
            }
        }
    }

	/**
	 * Default hook for results; it does nothing and reports them as not handled.
	 */
	public boolean onRecognitionResults(RecognitionManager manager, TaggedResults taggedResults) {
	    return false;
	}
    
    public SRContext getSRContext() {
        return this.m_RecognitionContext;
    }
    
	/**
	 * Keeps the dialog's recording indicator in sync on every event. With a dispatcher set, each
	 * failure case falls through to a single resultHandler(null), which is how the dispatcher
	 * learns that no response will come.
	 */
	public void onRecognitionEvent(RecognitionManager manager, RecEvent event, MessageType messageType, String note, String message,  boolean displayStatus, boolean recording) {
        this.getStatusDialog().setRecording(recording);
        if (this.m_ResultDispatcher != null) {
            switch (event) {
            case ABORTED:
                // notify listeners that recognition was cancelled
            case FAIL_CONNECT:
                // notify listeners that recognition failed to connect
            case TIMEOUT:
                // notify listeners that recognition timed out
            case FAIL_OPEN_RECORDER:
                // notify listeners that recording failed to start
            case TOO_SHORT:
                // notify listeners that recording too short
            case TOO_LONG:
                // notify listeners that recording too long
            case NO_RESULTS:
                // notify listeners that no results are available
            case OTHER:
                // notify listeners of unknown exception
                this.m_ResultDispatcher.resultHandler(null);
                break;
            // WORKING comes from RECEIVING, meaning audio has been sent and the server is
            // answering.
            case WORKING:
                // notify listeners that recording has completed and processing started
                this.getStatusDialog().setProcessing();
                this.m_ResultDispatcher.notifyWorking();
                break;
            default:
                break;
            }
        }
	}

	public boolean isActive() {
		return !this.flowPolicy.isIdle();
	}

	/**
	 * Returns false without side effects if a session is running; otherwise the timings are reset
	 * and zeroed so the events logged by this session are measured from its start.
	 */
	public boolean startRecognition() {
	    boolean initiated = false;
	    
		if (!this.flowPolicy.isIdle()) {
			// already recognizing, just bail
		}
		else {
			// clear pending timers just to set clock back to zero
			this.timings.clear();

			// log the start of a recording sequence
			UserLoggingEngine.getInstance().helpPageViewed("recStart");            

            // mark the time to zero
            this.timings.markTimeZero();
			
			initiated = this.performRecognition();
		}		
		
		return initiated;
	}

	/**
	 * Ignored when idle, so a stop with no session sends nothing to the policy.
	 */
	public void stopRecognition() {
		if (!this.flowPolicy.isIdle()) {
			flowPolicy.processEvent(RecognitionFlowPolicy.Event.ASR_STOP);
		}
	}

	/**
	 * The operations the flow policy performs on the manager; dialog operations are skipped when
	 * no dialog is set.
	 */
	private class RecognitionManagerFlowActor
		implements RecognitionFlowActor 
	{
		RecognitionManagerFlowActor() {
		}
		
		public void showStatusDialog(String warmupMessage) {
			if (RecognitionManager.this.statusDialog!=null) {			
				RecognitionManager.this.statusDialog.show(warmupMessage);
			}
		}
		
		public void hideStatusDialog() {
			if (RecognitionManager.this.statusDialog!=null) {
				RecognitionManager.this.statusDialog.hide();
			}
		}
		
		public void startRecording() {
			RecognitionManager.this.startRecording();
		}
	
		public void readyForVoice() {
			RecognitionManager.this.readyForVoice();
		}

		/**
		 * Shows the policy's listening message with the recording flag on.
		 */
		public void displayRecordingStatus() {
			if (RecognitionManager.this.statusDialog!=null) {			
				RecognitionManager.this.statusDialog.setMessage(true, RecognitionManager.this.flowPolicy.getListeningMessage());
			}
		}
		
		public void stopRecording() {
			RecognitionManager.this.stopRecording();
		}
		
		/**
		 * Aborts only the recognizer, leaving the policy to manage its own state.
		 */
		public void abortRecognition() {
			RecognitionManager.this.recognizer.abortRecognition();
		}
		
		public void playStartRecordTone() {
			RecognitionManager.this.playStartRecordTone();
		}
		
		public void connectBluetooth() {
			RecognitionManager.this.connectBluetooth();
		}
		
		public void playStopRecordTone() {
			RecognitionManager.this.playStopRecordTone();
		}
				
	}
	
	/**
	 * A painted dialog lets the policy move on with DIALOG_DISPLAYED; closing it by the user
	 * aborts the session.
	 */
	private class StatusDialogCallback
		implements RecognitionStatusDialogCallback	
	{	
		public void onStatusDialogPainted(RecognitionStatusDialog dialog) {
			flowPolicy.processEvent(RecognitionFlowPolicy.Event.DIALOG_DISPLAYED);
		}
		
		public void onStatusDialogClose(RecognitionStatusDialog dialog) {
			flowPolicy.processEvent(RecognitionFlowPolicy.Event.ABORT);
		}	
	}

	/**
	 * Only completion matters; the start notification is ignored.
	 */
	private class AudioCallbackImpl 
		implements AudioCallback
	{
		public void audioDone(boolean done) {
			processAudioDone(done);
		}

		public void audioStart(boolean done) {
		}	
	}
	
	/**
	 * Tracks one recording's state. recognizerState picks the status text when not recording and
	 * is appended to error logs, while currentNote carries a note across later states.
	 */
	private class RecognizerListenerImpl 
		implements RecognizerListener
	{	
		private RecState recognizerState = RecState.IDLE;
		private boolean recording = false;
		private String currentNote = null;
		
		RecognizerListenerImpl() {
		}
	
		public void reset() {
			this.recognizerState = RecState.IDLE;
			this.recording = false;
			this.currentNote = null;
		}
		
		/**
		 * Each recognizer state sets a RecEvent, a message type, a message and a note. The policy
		 * then gets the event first, results are delivered next when the event is RESULT, and all
		 * listeners hear about the event last.
		 */
		public void notifyRecognitionState(RecState recState, Object response) {
			String message = null;
			String note = null;
			MessageType messageType = MessageType.POPUP;
			boolean displayStatus = false;
			
			RecEvent recognitionEvent = RecEvent.OTHER;

	        Resources res = BelvirenApplication.getInstance().getResources();

			switch (recState) {
			case RECORDER_STARTED:
			// Both states mark the start of a new attempt: recording and tonePlayed are cleared
			// and the policy's warmup message is shown.
			case UNINITIALIZED:
				this.recognizerState = RecState.UNINITIALIZED;
				message = flowPolicy.getWarmupMessage();
                recognitionEvent = RecEvent.RECORD_STARTED;
				this.recording = false;
				tonePlayed = false;
				displayStatus = true;
				break;
			case WARMING_UP:
                recognitionEvent = RecEvent.WARMING_UP;
				break;
			case RECORDING_PROGRESS:
				// update recorder graph. Only do this if tone has finished playing.
				// Since the StartRecordTonePlayer() is asynchronous in respect
				// to the mic recorder, we need to defer that UI until the start record tone has finished
				// playing otherwise it may show up on the screen before it can actually be heard by the user.
				// Progress updates then continue as a RECORDING state.
				RecordingProgressInfo progress = (RecordingProgressInfo) response;
				if (statusDialog != null && tonePlayed) {
					statusDialog.onRecordInfo(progress.lastSpeechSample, progress.numSamples, progress.lastEnergy);
				}
			case RECORDING:
                recognitionEvent = RecEvent.LISTENING;
				this.recording = true;
				message = getMessage();
				this.currentNote = null;
				displayStatus = true;
                break;
				
	        // UI event notification  (these represent the main state changes, and supercede the other
	        // more specific messages that are now useless for the UI, but useful for parsing state transitions)
			case RECORDED:
				this.recording = false;
				message = getMessage();
				note = currentNote;
				displayStatus = true;
                recognitionEvent = RecEvent.RECORDED;
				break;
			// The max-length note is stored in currentNote, so the connecting, sending and
			// receiving states that follow keep showing it until the next RECORDING.
			case RECORDED_MAX:
                this.recording = false;
                message = getMessage();
				this.currentNote = res.getString(R.string.client_core_RECORDED_MAX);
				note = currentNote;
				displayStatus = true;
                recognitionEvent = RecEvent.RECORDED;
				break;	
			// Reported as CONNECTING but recognizerState is left unchanged, so getMessage still
			// uses the previous state's text.
			case RECORDER_STOPPED:
				this.recording = false;
				message = getMessage();
				note = currentNote;
				displayStatus = true;
				recognitionEvent = RecEvent.CONNECTING;
				break;
				
			case CONNECTING:
				this.recognizerState = RecState.CONNECTING;
				message = getMessage();
				note = currentNote;
				displayStatus = true;
				recognitionEvent = RecEvent.CONNECTING;
				break;
			case CONNECTED:
				this.recognizerState = RecState.CONNECTED;
				message = getMessage();
				note = currentNote;
				displayStatus = true;
				recognitionEvent = RecEvent.CONNECTED;
				break;
			case SENDING:
				this.recognizerState = RecState.SENDING;
				message = getMessage();
				note = currentNote;
				displayStatus = true;
				recognitionEvent = RecEvent.CONNECTING;
				break;
			case RECEIVING:
				this.recognizerState = RecState.RECEIVING;
				message = getMessage();
				note = currentNote;
				displayStatus = true;
	            recognitionEvent = RecEvent.WORKING;
				break;
				
			// Failure states leave displayStatus false. Their message type sends ASR_ERROR or
			// ASR_WARNING to the policy, and ERROR types are also logged; for example, TIMEOUT
			// becomes an ERROR with event TIMEOUT.
			case ABORTED:
				messageType = MessageType.WARNING;
				message = res.getString(R.string.client_core_RECOGNITION_ABORTED);
	            recognitionEvent = RecEvent.ABORTED;
				break;
			case CONNECT_FAILURE:
				messageType = MessageType.ERROR;
				message = "/res/text/cantConnect.xml";
	            recognitionEvent = RecEvent.FAIL_CONNECT;
				break;
			case TIMEOUT:
				messageType = MessageType.ERROR;
				message = "/res/text/requestTimeout.xml";
	            recognitionEvent = RecEvent.TIMEOUT;
				break;
			case RECORDER_ERROR:
				messageType = MessageType.ERROR;
				message = res.getString(R.string.client_core_RECORDER_ERROR);
	            recognitionEvent = RecEvent.FAIL_OPEN_RECORDER;
				break;
			case TOO_SHORT:
				messageType = MessageType.ERROR;
				message = res.getString(R.string.client_core_TOO_SHORT1);
	            recognitionEvent = RecEvent.TOO_SHORT;
				break;
			case TOO_LONG:
				messageType = MessageType.WARNING;
				message = res.getString(R.string.client_core_TOO_LONG);
	            recognitionEvent = RecEvent.TOO_LONG;
				break;
				
			// A response with neither actions nor results is treated as a connect failure. It then
			// reaches the policy as ASR_ERROR, is not passed to listeners as results, and makes a
			// dispatcher receive resultHandler(null).
			case RESULT:
			    SRRecognitionResponse srResponse = (SRRecognitionResponse)response;
			    if(( srResponse.hasActions() == false ) && ( srResponse.hasResults() == false ))
			    {
			        messageType = MessageType.ERROR;
			        message = "/res/text/cantConnect.xml";
			        recognitionEvent = RecEvent.FAIL_CONNECT;
			    }
			    else
			    {
			        recognitionEvent = RecEvent.RESULT;
			    }
				break;
			// Unknown states keep event OTHER and type POPUP, so the policy gets no event, while
			// listeners still get the text.
			default:
				message = "unknown state " + recState;
				break;
			}

			processRecognitionStateEvent(recognitionEvent, messageType, note, message, this.recording, response);
            
			if (recognitionEvent == RecEvent.RESULT) {
				notifyRecognitionStateListenerOfResults((SRRecognitionResponse)response);
			}

			notifyRecognitionStateListenersOfEvent(recognitionEvent, messageType, note, message, displayStatus, this.recording);
		}
		
		/**
		 * While recording, the policy's listening message is shown; otherwise the text comes from
		 * the message id of recognizerState, for example CONNECTED after a CONNECTED state.
		 */
		private String getMessage() {
			String message;
			
			if (this.recording) {
				message = flowPolicy.getListeningMessage();
			} 
			else {
   		        Resources res = BelvirenApplication.getInstance().getResources();
			    message = res.getString(recognizerState.getMessageId());
			}
			
			return message;
		}
	}
	
}
