/*
 * Creates the SafeReader car task and acts as the listener for both of its screens. The static
 * entry points each build a controller around a CarActivityDelegate. They inflate either the inbox
 * list screen or a single-message screen, hand it to the delegate as a task, and log a
 * landing-page view. Reply requests from either screen start an SMS flow through SMSController,
 * and dial requests launch a call intent. Most TaskController callbacks here return a fixed
 * string, null, false or zero, so the screens supply their own prompts and voice actions.
 */
package com.belviren.client.car.safereader;

import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.view.View;

import com.belviren.client.R;
import com.belviren.client.BelvirenApplication;
import com.belviren.client.asr.AndroidSRContext;
import com.belviren.client.audio.TTSRequest;
import com.belviren.client.car.CarActivityDelegate;
import com.belviren.client.car.CarScrollableItem;
import com.belviren.client.car.TaskController;
import com.belviren.client.car.sms.SMSController;
import com.belviren.client.recognizer.SRContext;
import com.belviren.client.userlogging.UserLoggingEngine;
import com.belviren.client.vlservice.response.Action;

public class SafeReaderController implements TaskController, SafeReaderMainScreen.SafeReaderMainScreenListener, SafeReaderMessageItem.SafeReaderMessageListener{


	private CarActivityDelegate delegate;

	public SafeReaderController(CarActivityDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * Each entry point makes a fresh controller; the only thing shared between tasks is the
	 * delegate passed in.
	 */
	public static void startSafeReaderHomeTask(CarActivityDelegate delegate) {
		SafeReaderController controller = new SafeReaderController(delegate);
		controller.startSafeReaderHome();
	}

	public static void startSafeReaderMessageViewTask(CarActivityDelegate delegate, TTSRequest request) {		
		SafeReaderController controller = new SafeReaderController(delegate);
		controller.startSafeReaderMessageView(request);
	}

	private void startSafeReaderHome() {
		// The layout's root view must be a SafeReaderMainScreen, or this cast throws
		// ClassCastException; the listener is set before the view is handed to the delegate.
		SafeReaderMainScreen view = (SafeReaderMainScreen) View.inflate(delegate.getActivity(), R.layout.car_item_safereader_main, null);
		view.initialize(this);
		delegate.startTask(view, this);
		UserLoggingEngine.getInstance().landingPageViewed("car-safereader-home");
	}

	public void startSafeReaderMessageView(TTSRequest request) {
		SafeReaderMessageItem view = (SafeReaderMessageItem) View.inflate(delegate.getActivity(), R.layout.car_item_safereader_message, null);
		// The sender name, body and address are taken from the TTS request; the address is what
		// later reaches onReply and onDial.
		view.initialize(request.senderDisplayName, request.body, request.senderAddress, this);
		delegate.startTask(view, this);
		UserLoggingEngine.getInstance().landingPageViewed("car-safereader-message");
	}

	@Override
	public String getCommandForItem(CarScrollableItem item) {
		// Returns the same command string whatever item is passed in.
		return BelvirenApplication.getInstance().getResources().getString(R.string.car_safereader_safereader_tts);
	}

	@Override
	public String getFieldIDForItem(CarScrollableItem item) {
		return null;
	}

	@Override
	public int getTaskIconResourceID() {
		return 0;
	}

	@Override
	public String getTaskName() {
		return BelvirenApplication.getInstance().getResources().getString(R.string.safereader);
	}

	@Override
	public TaskType getType() {
		return TaskType.TypeSafeReader;
	}

	public void onFinalize(CarActivityDelegate delegate) {

	}

	public void onInitialize(CarActivityDelegate delegate) {

	}

	@Override
	public SRContext getSRContext() {
		return new AndroidSRContext("vp_car_main_safereader");
	}

	@Override
	public String getShownPrompt() {
		return null;
	}

	@Override
	public TTSRequest getSpokenPrompt() {
		return null;
	}

	@Override
	public boolean handleLPAction(String action) {
		return false;
	}

	@Override
	public boolean handleUpdatePage(Action action) {
		return false;
	}

	@Override
	public void onReply(String name, String address) {
		SMSController controller = new SMSController(delegate);
		// Starts the SMS flow on the same delegate with the sender's name and address, two empty
		// strings and true.
		controller.startSMSFlow(name, address, "", "",true);
	}

	@Override
	public void onDial(String name, String address) {
		// stripSeparators drops formatting characters such as spaces, dashes and parentheses, so
		// "(555) 123-4567" becomes "tel:5551234567".
		String url = "tel:" + PhoneNumberUtils.stripSeparators(address);
		// ACTION_CALL places the call directly instead of opening the dialer, which requires the
		// CALL_PHONE permission.
		Intent dialIntent = new Intent(Intent.ACTION_CALL);
		dialIntent.setData(Uri.parse(url));
		dialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		delegate.getActivity().startActivity(dialIntent);
	}

}
