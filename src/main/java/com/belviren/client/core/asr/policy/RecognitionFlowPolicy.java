package com.belviren.client.core.asr.policy;

import com.belviren.client.core.audio.AudioCallback;

/**
 * State machine for one recognition. Subclass processEvent moves curState and enactNewState runs
 * the actor step for the new state. State codes are 0x01xx, failure states are negative, and
 * events are 0x0Fxx except the warning, 0x00FB.
 */
public abstract class RecognitionFlowPolicy {

    /** Initial state */
    public static final int FLOW_STATE_IDLE = 0x0101;
    
    /** Waiting for the warm up dialog (before recording can start) */
    public static final int FLOW_STATE_WAITING_FOR_DIALOG = 0x0102; 
    
    /** Waiting for record start tone to finish */
    public static final int FLOW_STATE_WAITING_FOR_TONE = 0x0104;
    
    /** Waiting for begin recording event */
    public static final int FLOW_STATE_WAITING_FOR_BEGIN_RECORDING = 0x0105;
    
    /** Waiting for stop recording event */
    public static final int FLOW_STATE_WAITING_FOR_STOP_RECORDING = 0x0107;
    
    /** Waiting for recognition results */
    public static final int FLOW_STATE_WAITING_FOR_RESULTS = 0x0108;
    
    /** Unused/Reserved */
    public static final int FLOW_STATE_WAITING_FOR_VIBRATE = 0x0114;
    
    /** Waiting for recording to finish */
    public static final int FLOW_STATE_WAITING_FOR_RECORDED = 0x0137;

    /** Illegal state transition has occured */
    public static final int FLOW_STATE_INVALID_TRANSITION = -267;
    
    /** An error has occurred. See getFailureMessage */
    public static final int FLOW_STATE_FAIL = -266;
    
    /** Start recognition event */ // instead of key
    public static final int FLOW_EVENT_ASR_KEY_DOWN = 0X0F01;
    
    /** Stop recognition event */ // instead of key
    public static final int FLOW_EVENT_ASR_KEY_UP = 0X0F02;
    
    /** Shutdown event */
    public static final int FLOW_EVENT_ABORT = 0X0F03;
    
    /** Warm up dialog has been painted */
    public static final int FLOW_EVENT_DIALOG_DISPLAYED = 0X0F04;
    
    /** Start record tone has finished playing */
    public static final int FLOW_EVENT_TONE_PLAYED = 0X0F06;
    
    /** Recording has started */
    public static final int FLOW_EVENT_RECORDING_STARTED = 0X0F07;
    
    /** Recording has finished */
    public static final int FLOW_EVENT_RECORDED = 0X0F08;
    
    /** An ASR error has been detected */
    public static final int FLOW_EVENT_ASR_ERROR = 0X0F09;
    
    /** An ASR result has been parsed */
    public static final int FLOW_EVENT_ASR_RESULTS = 0X0F0A;
    
    /** An ASR warning has been detect */
    public static final int FLOW_EVENT_ASR_WARNING = 0X00FB;
    
    /** The actor that carries out the actions of this policy */
    protected final RecognitionFlowActor flowActor;
    
    /** Current state */
    protected int curState = FLOW_STATE_IDLE;
    
    /** The error that occurred, may lead to a state transition */
    protected String failureMessage = null;
    /** The error message type */
    protected int failureMessageType;
    /** The code of the error message */
    protected int failureMessageCode; 

    /**
     * enactNewState calls flowActor with no null check, so a null actor throws on the first
     * transition.
     */
    protected RecognitionFlowPolicy(RecognitionFlowActor flowActor) {
        this.flowActor = flowActor;
    }
        
    /**
     * Returns the failure message associated with the current state, if any 
     * @return may be null
     */
    public synchronized String getFailureMessage() {
    	return failureMessage;
    }
    
    /**
     * @return failureMessageType the failure message type
     */
    public synchronized int getFailureMessageType() {
    	return failureMessageType;
    }
    
    /**
     * @return failureMessageCode the failure message code
     */
    public synchronized int getFailureMessageCode() {
    	return failureMessageCode;
    }
        
    /**
     * Returns the current flow state
     * @return FLOW_STATE value
     */
    public synchronized int getCurrentState() {
    	return curState;
    }
    
    /**
     * The default is not Bluetooth; subclasses may override it.
     */
    public boolean isBluetooth() {
    	return false;
    }

    /**
     * Player for the start record tone
     */
    public abstract void playStartRecordSound(AudioCallback audioCallback);
    
    /**
     * Player for the stop record tone
     */
    public abstract void playStopRecordSound();
    
	public abstract boolean processEvent(final int event);
	
	public abstract String getListeningMessage();
	
	public abstract String getWarmupMessage();
	
	/** 
	 * Sets the state of the policy
	 */
	protected synchronized void setCurrentState(int newState) {
		// This is synchronized so the getters on other threads see the new state.
		this.curState = newState;
	}
	
	/**
     * Returns true, if the current state is terminal.
     * @return as described
     */
    protected boolean isDone() {
    	// This is the same three-state test as isIdle. IDLE counts as done together with both
    	// failure states.
    	return (curState == FLOW_STATE_FAIL) || (curState == FLOW_STATE_IDLE) || (curState == FLOW_STATE_INVALID_TRANSITION);
    }
      
	/**
     * Evaluate the current recognition state and take correpsonding actions.
     */
    protected void enactNewState() { 
        // The state is read once under the lock. The actor calls below run without holding it.
        switch (getCurrentState()) {
            case FLOW_STATE_WAITING_FOR_DIALOG:
            	flowActor.showStatusDialog(getWarmupMessage());
            	break;
            case FLOW_STATE_WAITING_FOR_TONE: 
            	flowActor.playStartRecordTone();
                break;
            case FLOW_STATE_WAITING_FOR_BEGIN_RECORDING:
            	flowActor.startRecording();
            	break;
            // Recording has already begun, so only the status display changes here.
            case FLOW_STATE_WAITING_FOR_STOP_RECORDING:
            	flowActor.displayRecordingStatus();
            	break;
            // Recording stops on entering this state. The stop tone waits until
            // WAITING_FOR_RESULTS.
            case FLOW_STATE_WAITING_FOR_RECORDED:
            	flowActor.stopRecording();
            	break;
            case FLOW_STATE_WAITING_FOR_RESULTS:
            	flowActor.playStopRecordTone();
            	break;
            // The dialog is hidden and recognition aborted before the failure message is shown.
            // That message may be null.
            case FLOW_STATE_FAIL:
            	flowActor.hideStatusDialog();
            	flowActor.abortRecognition();
            	flowActor.displayMessage(getFailureMessage(), getFailureMessageCode(), getFailureMessageType());
            	break;
            // Both states tear down the dialog and recognition, and neither shows a message.
            case FLOW_STATE_INVALID_TRANSITION:
            case FLOW_STATE_IDLE:
            	flowActor.hideStatusDialog();
            	flowActor.abortRecognition();
            	break;
            // WAITING_FOR_VIBRATE and unknown codes have no action.
            default:
            	break;
        }
    }
    
    /**
     * Resets the state to IDLE
     */
    public synchronized void resetFlowState() {
    	// This only sets the field. Unlike entering IDLE through enactNewState, it makes no actor
    	// calls.
    	this.curState = FLOW_STATE_IDLE;
    }
    
    /**
     * Is the policy inactive in its current state.
     * @return boolean as defined
     */
    public synchronized boolean isIdle() {
    	return (curState == FLOW_STATE_FAIL) || (curState == FLOW_STATE_IDLE) || (curState == FLOW_STATE_INVALID_TRANSITION);
    } 
    
    
    /**
     * {@inheritDoc}
     */
    public String toString() {
    	return getClass().getName() + ": curState: " + getNameOfState(getCurrentState());
    }
    
    /**
     * Returns the name of the internal state
     * @param state
     * @return 
     */
    public static String getNameOfState(int state) {
    	String stateName = "";
    	// WAITING_FOR_VIBRATE has no case here, so 0x0114 prints as "--INVALID STATE: 276--".
    	switch (state) {
    	case FLOW_STATE_FAIL:
    		stateName = "FLOW_STATE_FAIL";
    		break;
    	case FLOW_STATE_IDLE:
    		stateName = "FLOW_STATE_IDLE";
    		break;
    	case FLOW_STATE_INVALID_TRANSITION:
    		stateName = "FLOW_STATE_INVALID_TRANSITION";
    		break;
    	case FLOW_STATE_WAITING_FOR_BEGIN_RECORDING:
    		stateName = "FLOW_STATE_WAITING_FOR_BEGIN_RECORDING";
    		break;
    	case FLOW_STATE_WAITING_FOR_DIALOG:
    		stateName = "FLOW_STATE_WAITING_FOR_DIALOG";
    		break;
    	case FLOW_STATE_WAITING_FOR_RECORDED:
    		stateName = "FLOW_STATE_WAITING_FOR_RECORDED";
    		break;
    	case FLOW_STATE_WAITING_FOR_STOP_RECORDING:
    		stateName = "FLOW_STATE_WAITING_FOR_STOP_RECORDING";
    		break;
    	case FLOW_STATE_WAITING_FOR_RESULTS:
    		stateName = "FLOW_STATE_WAITING_FOR_RESULTS";
    		break;
    	case FLOW_STATE_WAITING_FOR_TONE:
    		stateName = "FLOW_STATE_WAITING_FOR_TONE";
    		break;
    	default:
    		// Unknown values still yield text, for example 5 gives "--INVALID STATE: 5--", so
    		// logging never throws.
    		stateName = "--INVALID STATE: " + state + "--";
    		break;
    	}
    	
    	return stateName;
    }
    
    /**
     * Returns the name of the internal event
     * @param event
     * @return 
     */
    public static String getNameOfEvent(int event) {
    	String eventName = "";
    	// Any code outside the listed events yields "--INVALID EVENT: n--" with the decimal value.
    	switch (event) {
    	case FLOW_EVENT_ABORT:
    		eventName = "FLOW_EVENT_ABORT";
    		break;
    	case FLOW_EVENT_ASR_ERROR:
    		eventName = "FLOW_EVENT_ASR_ERROR";
    		break;
    	case FLOW_EVENT_ASR_RESULTS:
    		eventName = "FLOW_EVENT_ASR_RESULTS";
    		break;
    	case FLOW_EVENT_DIALOG_DISPLAYED:
    		eventName = "FLOW_EVENT_DIALOG_DISPLAYED";
    		break;
    	case FLOW_EVENT_RECORDED:
    		eventName = "FLOW_EVENT_RECORDED";
    		break;
    	case FLOW_EVENT_RECORDING_STARTED:
    		eventName = "FLOW_EVENT_RECORDING_STARTED";
    		break;
    	case FLOW_EVENT_TONE_PLAYED:
    		eventName = "FLOW_EVENT_TONE_PLAYED";
    		break;
    	case FLOW_EVENT_ASR_KEY_DOWN:
    		eventName = "FLOW_EVENT_ASR_KEY_DOWN";
    		break;
    	case FLOW_EVENT_ASR_KEY_UP:
    		eventName = "FLOW_EVENT_ASR_KEY_UP";
    		break;
    	case FLOW_EVENT_ASR_WARNING:
    		eventName = "FLOW_EVENT_ASR_WARNING";
    		break;
    	default:
    		eventName = "--INVALID EVENT: " + event + "--";
    		break;
    	}
    	
    	return eventName;
    }
}
