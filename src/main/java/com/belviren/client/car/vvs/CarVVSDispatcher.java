/*
 * Car-mode dispatcher that sits in front of the generic VVSDispatcher. resultHandler catches a few
 * whole phrases under the "car:unknown:def" parse type, an easter egg and Bluetooth on or off,
 * before passing other results to the base handler. executeAction routes actions by name to the
 * registered car handlers, lets a fixed set of names fall through to the base, and collects the
 * rest. processActionList then hands the collected actions to the delegate once the base call
 * returns.
 */
package com.belviren.client.car.vvs;

import android.content.Context;
import android.content.Intent;

import com.belviren.client.R;
import com.belviren.client.car.CarActivityDelegate;
import com.belviren.client.car.CarEasterEggManager;
import com.belviren.client.car.asr.RecoResponderChain;
import com.belviren.client.car.tts.CarTTSManager;
import com.belviren.client.car.vvs.handlers.AnswerQuestionHandler;
import com.belviren.client.car.vvs.handlers.CarIntentHandler;
import com.belviren.client.car.vvs.handlers.CarLPActionHandler;
import com.belviren.client.car.vvs.handlers.CarLaunchHandler;
import com.belviren.client.car.vvs.handlers.CarReplyHandler;
import com.belviren.client.car.vvs.handlers.CarSMSHandler;
import com.belviren.client.car.vvs.handlers.CarShowMessageHandler;
import com.belviren.client.car.vvs.handlers.CarUpdatePageHandler;
import com.belviren.client.car.vvs.handlers.CarVoiceDialHandler;
import com.belviren.client.car.vvs.handlers.SpeakMessageHandler;
import com.belviren.client.recognizer.results.SRRecognitionResponse;
import com.belviren.client.util.BluetoothUtil;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vlservice.response.ActionList;
import com.belviren.client.vvs.AndroidActionEvaluator;
import com.belviren.client.vvs.VVSActionHandlerInt;
import com.belviren.client.vvs.VVSDispatcher;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class CarVVSDispatcher extends VVSDispatcher {
	private final CarActivityDelegate delegate;
	private final Hashtable<String, CarVVSActionHandler> carActionHandlers;
	/**
	 * Turned off only for the length of the two-argument processActionList; true at all other
	 * times.
	 */
	private boolean useCarModeHandlers = true;
	/**
	 * Names that the base dispatcher may still run in car mode when no car handler takes them; any
	 * other name that goes unhandled is deferred to the delegate.
	 */
	private Set<String> allowedActions;

	public CarVVSDispatcher(RecoResponderChain responderChain, CarActivityDelegate delegate) {
		this.delegate = delegate;
		this.carActionHandlers = new Hashtable<String, CarVVSActionHandler>();

		// Add handlers
		addCarHandler("LPAction", new CarLPActionHandler(delegate, responderChain));
		addCarHandler("UpdatePage", new CarUpdatePageHandler(responderChain));
		addCarHandler("ReplyPage", new CarReplyHandler(delegate));
		addCarHandler("SMSPage", new CarSMSHandler(delegate));
		addCarHandler("DialPage", new CarVoiceDialHandler(delegate));
		addCarHandler("AnswerQuestion", new AnswerQuestionHandler(delegate));
		addCarHandler("SpeakMessage", new SpeakMessageHandler(delegate));
		addCarHandler("ShowMessage", new CarShowMessageHandler(delegate));
		addCarHandler("Intent", new CarIntentHandler(delegate));
		addCarHandler("LaunchApp", new CarLaunchHandler(delegate));


		allowedActions = new HashSet<String>();
		allowedActions.add("FetchConfig");
		allowedActions.add("SetConfig");
		allowedActions.add("SetUpdate");
		allowedActions.add("AuditLog");
		allowedActions.add("ShowPage");
		allowedActions.add("NoteToSelfPage");
		allowedActions.add("PlayMedia");
		allowedActions.add("Translate");
	}

	private void addCarHandler(String vvsActionName, CarVVSActionHandler handler) {
		carActionHandlers.put(vvsActionName, handler);
	}

	public boolean resultHandler(SRRecognitionResponse response) {
		if(response != null && response.getResults() != null) {
			String pt = response.getResults().getParseType();
			// Local phrases are checked only under this parse type; any other result goes straight
			// to the base handler.
			if(pt != null && pt.equalsIgnoreCase("car:unknown:def")) {
				if(response.getResults().getUttResults() != null) {
					// Each phrase is compared case-insensitively against the whole utterance, so
					// "Turn Off Bluetooth" matches but "please turn off bluetooth" does not.
					String phrase = response.getResults().getUttResults().toString();
					if(phrase != null) {
						if (phrase.equalsIgnoreCase("who is my speaker")) {
							CarEasterEggManager.doEasterEgg(getContext());
							return true;
						}
						if(phrase.equalsIgnoreCase("bluetooth off") ||
								phrase.equalsIgnoreCase("turn off bluetooth") ||
								phrase.equalsIgnoreCase("disable bluetooth") ||
								phrase.equalsIgnoreCase("bluetooth disable")) {
							// The spoken confirmation is requested before Bluetooth is switched.
							CarTTSManager.speakNotification(R.string.car_tts_BLUETOOTH_OFF, delegate);
							BluetoothUtil.disableBluetooth();
							return true;
						}
						if(phrase.equalsIgnoreCase("bluetooth on") ||
								phrase.equalsIgnoreCase("turn on bluetooth") ||
								phrase.equalsIgnoreCase("enable bluetooth") ||
								phrase.equalsIgnoreCase("bluetooth enable")) {
							CarTTSManager.speakNotification(R.string.car_tts_BLUETOOTH_ON, delegate);
							BluetoothUtil.enableBluetooth();
							return true;
						}
					}
				}
			}
		}

		return super.resultHandler(response);
	}

	/**
	 * executeAction adds to this list; processActionList clears it before and after the base call,
	 * so one call's actions never carry over into the next.
	 */
	private ActionList unhandledActions;

	public void processActionList(ActionList actionList) {
		unhandledActions = null;

		super.processActionList(actionList);

		// If there were unhandled actions, let the delegate handle it
		if (unhandledActions != null) {
			// All deferred actions are handed over as one batch after the base call returns.
			delegate.handleUnsupportedActionList(unhandledActions);
			unhandledActions = null;
		}
	}

	public void processActionList(ActionList actionList, boolean useCarModeHandlers) {
		this.useCarModeHandlers = useCarModeHandlers;
		processActionList(actionList);
		// Restores the default so that later single-argument calls use the car handlers again.
		this.useCarModeHandlers = true;
	}

	protected void executeAction(Context context, Action action,
			AndroidActionEvaluator evaluator) {
		// When car handlers are off or the evaluator rejects the action, the action goes to the
		// base unchanged.
		if (useCarModeHandlers && evaluator.evaluateAction(action)) {
			// Find the handler
			final CarVVSActionHandler handler = carActionHandlers.get(action.name);
			// A handler must be registered for the name and must also accept this action; one that
			// declines falls through to the allowed-name check. The Intent it produces, which is
			// null under the base-class default, is passed to launchIntent.
			if (handler != null && handler.handleAction(action)) {
				handler.execute(action, this, new VVSActionHandlerInt.VVSActionReadyListener() {
					public void onActionReady(Intent intent) {
						CarVVSDispatcher.this.launchIntent(intent);	
					}
				});
				return;
			} else if (!allowedActions.contains(action.getName())) {
				// Save these actions for later
				if (unhandledActions == null) {
					unhandledActions = new ActionList();
				}
				unhandledActions.addElement(action);
				return;
			}
		}

		super.executeAction(context, action, evaluator);
	}
}
