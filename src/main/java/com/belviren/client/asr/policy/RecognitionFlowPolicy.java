package com.belviren.client.asr.policy;

import android.content.res.Resources;
import android.media.AudioManager;

import com.belviren.client.R;
import com.belviren.client.BelvirenApplication;
import com.belviren.client.asr.MessageType;
import com.belviren.client.audio.AudioCallback;
import com.belviren.client.audio.AudioFocusManager;

/**
 * State machine for one recognition at a time. The normal path is IDLE, WAITING_FOR_DIALOG,
 * WAITING_FOR_BT_CONNECT, WAITING_FOR_BEGIN_RECORDING, WAITING_FOR_TONE,
 * WAITING_FOR_STOP_RECORDING, WAITING_FOR_RECORDED, WAITING_FOR_RESULTS and back to IDLE. The
 * order of the State enum differs from this path.
 */
public class RecognitionFlowPolicy
{
	protected final RecognitionFlowActor flowActor;

	/*
	 * Cached version of the current state. You can directly set this only
	 * from within synchronized blocks. Also the setCurrentState() method should
	 * be used instead of directly setting curState.
	 */
	protected volatile State curState = State.IDLE;

	/*
	 * Message to display after a recognition error occurs.
	 */
	protected String failureMessage = null;
	protected MessageType failureMessageType;

	// cache the resources
	private Resources res = BelvirenApplication.getInstance().getResources();

	AudioFocusManager audioFocusManager;

	/**
	 * Recognition states
	 */
	public enum State
	{
		IDLE,
		WAITING_FOR_DIALOG,
		WAITING_FOR_TONE,
		WAITING_FOR_BT_CONNECT,
		WAITING_FOR_BEGIN_RECORDING,
		WAITING_FOR_STOP_RECORDING,
		WAITING_FOR_RECORDED,
		WAITING_FOR_RESULTS,
		FAIL,
		INVALID_TRANSITION
	}

	/**
	 * Recognition state model events
	 */
	public enum Event
	{
		ASR_START,

		ASR_STOP,

		ABORT,

		DIALOG_DISPLAYED,

		TONE_PLAYED,

		BT_CONNECTED,

		WARMING_UP,

		RECORDING_STARTED,

		RECORDED,

		ASR_ERROR,

		ASR_RESULTS,

		ASR_WARNING;
	}

	public RecognitionFlowPolicy( RecognitionFlowActor flowActor )
	{
		this.flowActor = flowActor;
		audioFocusManager = AudioFocusManager.newInstance(BelvirenApplication.getInstance());
	}

	public synchronized State getCurrentState()
	{
		return curState;
	}

	/**
	 * onRecoStopped() runs on a change into IDLE or FAIL, and before curState is updated. Leaving
	 * FAIL for IDLE, or entering INVALID_TRANSITION, does not call it.
	 */
	protected synchronized void setCurrentState( State newState )
	{
		if( (curState != newState) && (curState != State.FAIL) && (newState == State.IDLE || newState == State.FAIL) ) {
			onRecoStopped();
		}
		curState = newState;
	}

	public synchronized boolean isIdle()
	{
		return curState == State.FAIL || curState == State.IDLE || curState == State.INVALID_TRANSITION;
	}

	public synchronized void resetFlowState() {
		setCurrentState( State.IDLE );
	}

	@Override
	public String toString()
	{
		return getClass().getName() + ": " + "curState: " + getCurrentState();
	}

	/**
	 * Called from processEvent() after a state change, to drive the actor for the state just
	 * entered.
	 */
	protected void enactNewState()
	{
		switch( getCurrentState() ) {
		case IDLE:
		case INVALID_TRANSITION:
			flowActor.hideStatusDialog();
			flowActor.abortRecognition();
			break;

		case WAITING_FOR_DIALOG:
			// Audio focus is taken before the warm-up dialog is shown.
			onRecoStarted();
			flowActor.showStatusDialog( getWarmupMessage() );
			break;

		case WAITING_FOR_TONE:
			flowActor.playStartRecordTone();
			break;

		case WAITING_FOR_BT_CONNECT:
			flowActor.connectBluetooth();
			break;

		case WAITING_FOR_BEGIN_RECORDING:
			flowActor.startRecording();
			break;

		case WAITING_FOR_STOP_RECORDING:
			// Let the display know we are now ready for voice
			flowActor.readyForVoice();
			flowActor.displayRecordingStatus();
			break;

		case WAITING_FOR_RECORDED:
			flowActor.stopRecording();
			break;

		case WAITING_FOR_RESULTS:
			flowActor.playStopRecordTone();
			break;


		case FAIL:
			flowActor.hideStatusDialog();
			flowActor.abortRecognition();
			break;
		}
	}


	/**
	 * Same test as isIdle() but without the lock. It relies on curState being volatile.
	 */
	protected boolean isDone() {
		return ( curState == State.FAIL || curState == State.IDLE || curState == State.INVALID_TRANSITION );
	}

	public boolean isBluetooth() {
		return false;
	}

	protected boolean shouldHandleAudioFocus() {
		return true;
	}

	public String getListeningMessage() {
		return res.getString( R.string.android_core_listening );
	}

	public String getWarmupMessage() {
		return res.getString(R.string.progress_dialog_getting_ready);
	}

	public void playStartRecordSound( final AudioCallback audioCallback ) {
		// by default we just call our callback immediately
		audioCallback.audioDone(false);
	}

	public void playStopRecordSound() {
		// by default this is a noop
	}

	// called when recognition starts, requests audio focus
	protected void onRecoStarted() {

		if( shouldHandleAudioFocus() ) {
			audioFocusManager.requestAudioFocus(AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		}
	}

	// called when recognition stops, abandons audio focus
	protected void onRecoStopped() {

		if( shouldHandleAudioFocus() ) {
			audioFocusManager.abandonAudioFocus();
		}
	}

	public synchronized boolean processEvent( Event event )
	{
		boolean changed = false;

		State oldState = getCurrentState();

		// ASR_ERROR resets to IDLE from any state. This path returns false even when the state
		// changed. ASR_WARNING only hides the dialog here and then goes through the normal switch.
		if( event == Event.ASR_ERROR || event == Event.ASR_WARNING ) {
			flowActor.hideStatusDialog();

			if( event == Event.ASR_ERROR ) {
				setCurrentState(State.IDLE);
				if (oldState != curState) {
					enactNewState();
				}
				return changed;
			}
		}

		if( event == Event.ABORT ) {
			flowActor.hideStatusDialog();
		}

		// Any event a state does not list is ignored, so the state stays the same and
		// processEvent() returns false.
		switch( curState )
		{
			case IDLE:
			case INVALID_TRANSITION:
			case FAIL:
				switch( event )	{
					case ASR_START:
						setCurrentState( State.WAITING_FOR_DIALOG );
						break;
					default:
						break;
				}
				break;

			case WAITING_FOR_DIALOG:
				switch( event ) {
				case DIALOG_DISPLAYED:
					setCurrentState(State.WAITING_FOR_BT_CONNECT);
					break;
				case ASR_STOP:
					audioTooShort();
					break;
				}
				break;

			case WAITING_FOR_TONE:
				switch( event ) {
				case ASR_STOP:
					audioTooShort();
					break;
				case TONE_PLAYED:
					setCurrentState( RecognitionFlowPolicy.State.WAITING_FOR_STOP_RECORDING );
					break;
				}
				break;

			case WAITING_FOR_BT_CONNECT:
				switch( event ) {
				case ASR_STOP:
					audioTooShort();
					break;
				case BT_CONNECTED:
					setCurrentState(State.WAITING_FOR_BEGIN_RECORDING);
					break;
				}
				break;

			case WAITING_FOR_BEGIN_RECORDING:
				switch( event ) {
				case ASR_STOP:
					audioTooShort();
					break;
				case WARMING_UP:
					setCurrentState( State.WAITING_FOR_TONE);
					break;
				}
				break;

			case WAITING_FOR_STOP_RECORDING:
				switch( event ) {
				case ASR_STOP:
					setCurrentState( RecognitionFlowPolicy.State.WAITING_FOR_RECORDED );
					break;
				}
				break;

			case WAITING_FOR_RECORDED:
				switch( event )	{
				case RECORDED:
					setCurrentState( RecognitionFlowPolicy.State.WAITING_FOR_RESULTS );
					break;
				}
				break;

			case WAITING_FOR_RESULTS:
				switch( event )
				{
				case ASR_RESULTS:
					// Results are handled while the state is still WAITING_FOR_RESULTS, before
					// onRecoStopped() runs on entering IDLE.
					flowActor.hideStatusDialog();
					onResults();
					setCurrentState(RecognitionFlowPolicy.State.IDLE);
					break;
				case ASR_ERROR:
				case ASR_WARNING:
					// return to idle rather than the fail state
					setCurrentState(RecognitionFlowPolicy.State.IDLE);
					break;
				}
				break;
		}

		// ABORT is handled by no case in the switch. It always ends here in IDLE, whatever the
		// state was.
		if( event == Event.ABORT )
		{
			setCurrentState( State.IDLE );
		}

		if( oldState != curState ) {
				changed = true;
		}

		if (changed) {
			enactNewState();
		}
		return changed;
	}

	/**
	 * With no headset there is nothing to wait for, so BT_CONNECTED is raised at once. Java
	 * monitors are reentrant, so this works even when called from inside processEvent().
	 */
	public void connectBluetooth() {
		processEvent(Event.BT_CONNECTED);
	}

	/**
	 * ASR_STOP before WAITING_FOR_STOP_RECORDING leaves no usable audio. FAIL is set without
	 * passing through IDLE; setCurrentState() calls onRecoStopped() on entering FAIL.
	 */
	protected void audioTooShort() {
		failureMessage = res.getString(R.string.android_core_audio_too_short);
		failureMessageType = MessageType.WARNING;
		setCurrentState(State.FAIL);
	}

	/* hook for subclasses; does nothing by default */
	protected void onResults() {
	}
}
