/*
 * Runs the recognition flow as a state machine over integer states and integer events.
 * processEvent advances it and calls enactNewState when the state changes. Events 3849, 251 and
 * 3843 close the status dialog before the per-state switch. Event 3849 forces state 257 and
 * returns early, and event 3843 resets to state 257 after the switch. audioTooShort fills the
 * inherited failure fields before moving to state -266. The prompt strings are fixed and the
 * record sounds do nothing.
 */
package com.belviren.client.android.core.asr.policy;

import com.belviren.client.core.asr.policy.RecognitionFlowActor;
import com.belviren.client.core.asr.policy.RecognitionFlowPolicy;
import com.belviren.client.core.audio.AudioCallback;

public class AndroidRecoFlowPolicy extends RecognitionFlowPolicy {

	public AndroidRecoFlowPolicy(RecognitionFlowActor flowActor) {
		super(flowActor);
	}

	/**
	 * Returns true only when the state differs from the state on entry; event 3849 always returns
	 * false, even when it enacts state 257.
	 */
	@Override
	public boolean processEvent(int newEvent) {
		boolean stateChanged;
		int oldState = getCurrentState();

		// timeout and engine error events close the status dialog before the state machine runs
		switch (newEvent) {
		case 3849:
		case 251:
			flowActor.hideStatusDialog();
			if (newEvent == 3849)
			{
				setCurrentState(257);
				if (oldState != curState)
				{
					enactNewState();
				}
				// Returning here skips the per-state switch and the final check, so state 257 is
				// enacted at most once for this event.
				return false;
			}
			break;

		case 3843:
			flowActor.hideStatusDialog();
			break;
		}

		switch (curState) {
		// These three states leave only on event 3841, which moves to 258; every other event is
		// ignored here.
		case -267:
		case -266:
		case 257:
			switch (newEvent) {
			case 3841:
				setCurrentState(258);
				break;
			}
			break;

		case 258:
			switch (newEvent) {
			case 3842:
				audioTooShort();
				break;

			case 3844:
				setCurrentState(261);
				break;

			}
			break;

		case 261:
			switch (newEvent) {
			case 3842:
				audioTooShort();
				break;

			case 3847:
				setCurrentState(263);
				break;

			}
			break;

		case 263:
			switch (newEvent) {
			// In state 263 event 3842 moves on to 311 instead of taking the too-short failure path
			// used in states 258 and 261.
			case 3842:
				setCurrentState(311);
				break;

			}
			break;


		case 264:
			switch (newEvent) {
			case 251:
			case 3849:
				setCurrentState(257);
				break;

			case 3850:
				flowActor.hideStatusDialog();
				setCurrentState(257);

				break;
			}
			break;

		case 311:
			switch (newEvent) {
			case 3848:
				setCurrentState(264);
				break;
			}
			break;

		}

		// Runs after the per-state switch, so event 3843 ends in state 257 whatever state was
		// current.
		if (newEvent == 3843)
		{
			setCurrentState(257);	
		}

		// Compares against the state captured on entry, so an event that leaves the state where it
		// started enacts nothing.
		stateChanged = (oldState != curState);
		if (stateChanged) {
			enactNewState();
		}

		return stateChanged;
	}

	@Override
	public String getListeningMessage()
	{
		return "Listening...";
	}

	@Override
	public String getWarmupMessage()
	{
		return  "Getting ready...";
	}

	/**
	 * The failure text, type 3 and code 109 are set before the state change, so they are in place
	 * when processEvent enacts state -266.
	 */
	private void audioTooShort() {

		failureMessage = "Audio too short. Please try again.";
		failureMessageType = 3;
		failureMessageCode = 109;

		setCurrentState(-266);
	}

	@Override
	public void playStartRecordSound(AudioCallback callback) {
	}

	@Override
	public void playStopRecordSound() {
	}
}
