package com.belviren.client.car;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.belviren.client.R;
import com.belviren.client.audio.AudioPlaybackListenerBase;
import com.belviren.client.audio.AudioPlayerProxy;
import com.belviren.client.audio.AudioRequest;
import com.belviren.client.audio.IAudioPlaybackService;
import com.belviren.client.audio.TTSRequest;
import com.belviren.client.car.asr.CarRecognizer;
import com.belviren.client.car.asr.CarRecognizerListener;
import com.belviren.client.car.asr.RecoResponderChain;
import com.belviren.client.car.iux.CarIUXManager;
import com.belviren.client.car.safereader.SafeReaderController;
import com.belviren.client.car.tts.CarTTSManager;
import com.belviren.client.car.vvs.CarVVSDispatcher;
import com.belviren.client.help.InCarScreen;
import com.belviren.client.phrasespotter.WakeupPhraseSpotter;
import com.belviren.client.phrasespotter.WakeupPhraseSpotterHandler;
import com.belviren.client.recognizer.SRContext;
import com.belviren.client.recognizer.results.SRRecognitionResponse;
import com.belviren.client.safereader.SafeReaderProxy;
import com.belviren.client.scroller.ScrollableContainer;
import com.belviren.client.scroller.ScrollableItem;
import com.belviren.client.scroller.ScrollableItemChangeListener;
import com.belviren.client.settings.Settings;
import com.belviren.client.ui.VLActivityBase;
import com.belviren.client.userlogging.UserLoggingEngine;
import com.belviren.client.vlservice.response.ActionList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-car mode: large controls, spoken prompts and hands-free recognition. The scroller holds the
 * control buttons, the home buttons (the home screen) and then the screens of the current task;
 * recognition runs through CarRecognizer and its results through CarVVSDispatcher, whose car
 * handlers start tasks (voice dial, SMS, SafeReader, navigation, answers) through this delegate.
 * The wake-up word starts listening while the screen is idle. On first use the car intro runs
 * first (CarIUXManager).
 */
public class CarActivity extends VLActivityBase implements CarActivityDelegate, CarRecognizerListener,
		CarRecoButton.CarRecoButtonListener, ScrollableItemChangeListener, WakeupPhraseSpotterHandler {

	private CarHeaderView header;
	private ScrollableContainer scroller;
	private FrameLayout bottomContainer;
	private CarRecoButton recoButton;
	private CarPopup popup;
	private CarControlButtonsItem controlItem;
	private CarAppButtonsItem homeItem;

	private CarRecognizer recognizer;
	private CarVVSDispatcher dispatcher;
	private final RecoResponderChain responderChain = new RecoResponderChain();
	private WakeupPhraseSpotter phraseSpotter;
	private CarSystemEventManager systemEventManager;
	private final CarNotificationManager notificationManager = new CarNotificationManager();

	private TaskController taskController;
	/**
	 * The screens of the current task, in scroller order.
	 */
	private final List<CarScrollableItem> taskItems = new ArrayList<CarScrollableItem>();
	private CarScrollableItem currentItem;
	/**
	 * The item whose delegate is being attached; a bottom view it hands over belongs to it.
	 */
	private CarScrollableItem attachingItem;
	private final Map<CarScrollableItem, View> bottomViews = new HashMap<CarScrollableItem, View>();

	/**
	 * The prompt spoken before listening starts; its end starts the recognition.
	 */
	private AudioRequest pendingPrompt;
	private boolean listeningStarting = false;
	private boolean inCall = false;
	private boolean started = false;
	private boolean resumed = false;

	/**
	 * A message SafeReader starts to read aloud shows on its own screen, which takes "read",
	 * "reply" and "call".
	 */
	private final IAudioPlaybackService.AudioPlaybackListener safeReaderListener = new AudioPlaybackListenerBase() {
		public void onRequestWillPlay(AudioRequest request) {
			SafeReaderController.startSafeReaderMessageViewTask(CarActivity.this, (TTSRequest) request);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intro (and prompt caching, wake-up word intro) come first; the last step opens
		// car mode again.
		if (CarIUXManager.requiresIUX()) {
			CarIUXManager.processIUX(this);
			return;
		}
		started = true;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_home_layout);

		header = (CarHeaderView) findViewById(R.id.header);
		scroller = (ScrollableContainer) findViewById(R.id.scroll_container);
		bottomContainer = (FrameLayout) findViewById(R.id.bottom_container);
		recoButton = (CarRecoButton) findViewById(R.id.car_reco_button);
		popup = (CarPopup) findViewById(R.id.popup);
		controlItem = (CarControlButtonsItem) findViewById(R.id.layout_button_pane);
		homeItem = (CarAppButtonsItem) findViewById(R.id.pane_app_buttons);

		// Leaving car mode from the control screen.
		findViewById(R.id.button_exit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		recoButton.init(this, this);
		popup.init(this);
		recognizer = new CarRecognizer();
		dispatcher = new CarVVSDispatcher(responderChain, this);
		phraseSpotter = new WakeupPhraseSpotter(getResources(), this);
		phraseSpotter.init(this);
		systemEventManager = new CarSystemEventManager(this);

		controlItem.setCarActivityDelegate(this);
		homeItem.setCarActivityDelegate(this);
		scroller.setChangeListener(this);
		scroller.init();
		int home = scroller.indexOfChild(homeItem);
		scroller.setCurrentScreenIndex(home);
		// The first screen is the starting state; the container reports only later changes.
		onScrollableContainerItemChanged(scroller, null, homeItem, home);
		SafeReaderProxy.registerAudioListener(safeReaderListener);
		UserLoggingEngine.getInstance().landingPageViewed("car-home");
	}

	@Override
	protected void onFirstView() {
		if (started) {
			speak(CarTTSManager.getStartupPrompt(this));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (started) {
			resumed = true;
			// The recorder takes the car's silence detection and end-of-speech limits meanwhile.
			Settings.setBoolean("in_car_mode", true);
			systemEventManager.handleResume();
			startPhraseSpotting();
			notificationManager.showCarModeNotification(this);
			recognizer.warmup();
		}
	}

	@Override
	protected void onPause() {
		if (started) {
			resumed = false;
			Settings.setBoolean("in_car_mode", false);
			cancelRecognition();
			stopPhraseSpotting();
			systemEventManager.handlePause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (started) {
			notificationManager.hideCarModeNotification();
			SafeReaderProxy.unregisterAudioListener(safeReaderListener);
			AudioPlayerProxy.stop();
			clearTask();
			homeItem.onRemoved();
			controlItem.onRemoved();
			phraseSpotter.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Back cancels listening, then steps back through the task's screens (from the control
	 * screen, home), then leaves car mode.
	 */
	@Override
	public void onBackPressed() {
		int index = scroller.getCurrentScreenIndex();
		int home = scroller.indexOfChild(homeItem);
		if (isListening()) {
			cancelRecognition();
		} else if (currentItem != null && currentItem.ignoreBackKey()) {
			// The screen finishes its step by itself (e.g. a text being sent).
		} else if (index > home) {
			onGoBackButtonClicked();
		} else if (index < home) {
			scrollHome();
		} else {
			super.onBackPressed();
		}
	}

	private static final int MENU_HELP = 1;
	private static final int MENU_EXIT = 2;

	/**
	 * The screen's own entries, then the in-car help and leaving car mode.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		if (currentItem != null) {
			currentItem.onCreateOptionsMenu(menu);
		}
		menu.add(0, MENU_HELP, 0, R.string.car_help).setIcon(android.R.drawable.ic_menu_help);
		menu.add(0, MENU_EXIT, 0, R.string.car_exit).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_HELP) {
			startActivity(new Intent(this, InCarScreen.class));
			return true;
		} else if (item.getItemId() == MENU_EXIT) {
			finish();
			return true;
		}
		return (currentItem != null && currentItem.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
	}

	// ====================================================================
	// Screens and tasks
	// ====================================================================

	public void onScrollableContainerItemChanged(ScrollableContainer container, ScrollableItem oldItem,
			ScrollableItem newItem, int newItemIndex) {
		currentItem = newItem instanceof CarScrollableItem ? (CarScrollableItem) newItem : null;
		if (isListening()) {
			cancelRecognition();
		}
		// The newest responder is the screen on show, behind it its task.
		responderChain.removeAllResponders();
		if (currentItem != null) {
			if (currentItem.getTaskController() != null) {
				responderChain.pushResponderOnToChain(currentItem.getTaskController());
			}
			responderChain.pushResponderOnToChain(currentItem);
		}
		updateBottomContainer();
		showReady(false);
		setHeaderBasedOnCurrentItem();
	}

	public void startTask(CarScrollableItem item, TaskController taskController) {
		startTask(item, null, taskController);
	}

	/**
	 * The given items come before the item, which is shown. A new task replaces the screens of
	 * the old one; the same task keeps those that stay at a task's start (its main screen).
	 */
	public void startTask(CarScrollableItem item, CarScrollableItem[] items, TaskController taskController) {
		if (isListening()) {
			cancelRecognition();
		}
		for (CarScrollableItem old : new ArrayList<CarScrollableItem>(taskItems)) {
			if (taskController != this.taskController || old.removeOnTaskStart()) {
				removeItemFromTask(old);
			}
		}
		this.taskController = taskController;
		if (items != null) {
			for (CarScrollableItem other : items) {
				addTaskItem(other, taskController, taskItems.size());
			}
		}
		addTaskItem(item, taskController, taskItems.size());
		scroller.setCurrentScreenIndex(scroller.indexOfChild(item));
	}

	/**
	 * The item follows the sender; screens after the sender are dropped.
	 */
	public void pushTaskItem(CarScrollableItem item, CarScrollableItem otherSender) {
		int index = taskItems.indexOf(otherSender);
		if (index >= 0) {
			for (CarScrollableItem later : new ArrayList<CarScrollableItem>(taskItems.subList(index + 1, taskItems.size()))) {
				removeItemFromTask(later);
			}
		}
		addTaskItem(item, taskController, taskItems.size());
		scroller.setCurrentScreenIndex(scroller.indexOfChild(item));
	}

	private void addTaskItem(CarScrollableItem item, TaskController controller, int position) {
		item.setTaskController(controller);
		attachingItem = item;
		try {
			item.setCarActivityDelegate(this);
		} finally {
			attachingItem = null;
		}
		taskItems.add(position, item);
		int after = position == 0 ? scroller.indexOfChild(homeItem) : scroller.indexOfChild(taskItems.get(position - 1));
		scroller.addItem(item, after + 1);
	}

	/**
	 * When the task's last screen goes, the task ends.
	 */
	public void removeItemFromTask(CarScrollableItem item) {
		if (!taskItems.remove(item)) {
			return;
		}
		bottomViews.remove(item);
		scroller.removeItem(item);
		if (taskItems.isEmpty()) {
			taskController = null;
		}
	}

	private void clearTask() {
		for (CarScrollableItem item : new ArrayList<CarScrollableItem>(taskItems)) {
			removeItemFromTask(item);
		}
		taskController = null;
	}

	public TaskController getCurrentTaskController() {
		return taskController;
	}

	public CarScrollableItem[] getTaskItems() {
		return taskItems.toArray(new CarScrollableItem[taskItems.size()]);
	}

	public void taskFinished() {
		clearTask();
		scrollHome();
	}

	public void taskCancelled() {
		taskFinished();
		CarTTSManager.speakNotification(R.string.car_tts_TASK_CANCELLED, this);
	}

	/**
	 * Shows the home screen; the task's screens stay to its right.
	 */
	public void scrollHome() {
		if (scroller.getCurrentScreenIndex() != scroller.indexOfChild(homeItem)) {
			scroller.setCurrentScreenIndex(scroller.indexOfChild(homeItem));
		}
	}

	/**
	 * Confirms before leaving car mode for actions that car mode does not carry out.
	 */
	public void handleUnsupportedActionList(ActionList actionList) {
		startTask(ExitCarModeItem.newInstance(this, actionList), null);
	}

	/**
	 * Runs the actions as outside car mode: the phone handlers open their screens over this one.
	 */
	public void executeActionList(ActionList actionList) {
		dispatcher.processActionList(actionList, false);
	}

	public void finishAndExecuteActionList(ActionList actionList) {
		finish();
		executeActionList(actionList);
	}

	/**
	 * Null gives the bottom container back to the talk button.
	 */
	public void overloadBottomContainerWithView(View v) {
		CarScrollableItem owner = attachingItem != null ? attachingItem : currentItem;
		if (owner != null) {
			if (v != null) {
				bottomViews.put(owner, v);
			} else {
				bottomViews.remove(owner);
			}
		}
		updateBottomContainer();
	}

	private void updateBottomContainer() {
		View v = null;
		if (currentItem != null && currentItem.isOverloadingBottomContainer()) {
			v = bottomViews.get(currentItem);
		}
		if (v == null) {
			v = recoButton;
		}
		if (bottomContainer.getChildCount() != 1 || bottomContainer.getChildAt(0) != v) {
			bottomContainer.removeAllViews();
			if (v.getParent() != null) {
				((android.view.ViewGroup) v.getParent()).removeView(v);
			}
			bottomContainer.addView(v);
		}
	}

	public Activity getActivity() {
		return this;
	}

	// ====================================================================
	// Header and control buttons
	// ====================================================================

	public void setHeaderBasedOnCurrentItem() {
		if (header == null || isListening()) {
			return;
		}
		TaskController controller = currentItem != null ? currentItem.getTaskController() : null;
		if (controller == null) {
			header.showLogo(phraseSpotter.isListening());
		} else if (controller.getTaskIconResourceID() != 0) {
			header.showIcon(controller.getTaskIconResourceID());
		} else {
			header.showTitle(controller.getTaskName());
		}
	}

	public void updateControlButtons() {
		controlItem.updateButtonStates();
	}

	// ====================================================================
	// Speaking
	// ====================================================================

	public void speak(AudioRequest audioRequest) {
		speak(audioRequest, null);
	}

	/**
	 * When the screen on show waits for this request (its auto-listen request), listening starts
	 * as it ends.
	 */
	public void speak(AudioRequest audioRequest, final IAudioPlaybackService.AudioPlaybackListener audioPlaybackListener) {
		AudioPlayerProxy.play(audioRequest, new IAudioPlaybackService.AudioPlaybackListener() {
			public void onRequestWillPlay(AudioRequest request) {
				if (audioPlaybackListener != null) {
					audioPlaybackListener.onRequestWillPlay(request);
				}
			}

			public void onRequestDidPlay(AudioRequest request) {
				if (audioPlaybackListener != null) {
					audioPlaybackListener.onRequestDidPlay(request);
				}
				onSpoken(request);
			}

			public void onRequestIgnored(AudioRequest request, ReasonIgnored reason) {
				if (audioPlaybackListener != null) {
					audioPlaybackListener.onRequestIgnored(request, reason);
				}
			}

			public void onRequestCancelled(AudioRequest request, ReasonCanceled reason) {
				if (audioPlaybackListener != null) {
					audioPlaybackListener.onRequestCancelled(request, reason);
				}
			}
		});
	}

	private void onSpoken(AudioRequest request) {
		CarScrollableItem item = currentItem;
		if (item == null || isFinishing()) {
			return;
		}
		item.onTTSRequestDidPlay(request);
		if (request == item.getAutoListenRequest() && item.supportsAutoListen() && item.shouldAutoListenTrigger()
				&& item.isRecognitionSupported() && !isListening() && !inCall) {
			listen(item.getSRContext(), null, item.getShownPrompt());
		}
	}

	public void playErrorToneAndMessage(AudioRequest audioRequest) {
		AudioPlayerProxy.playTone(R.raw.error_tone);
		speak(audioRequest);
	}

	public void cancelPlayingAudio() {
		AudioPlayerProxy.stop();
	}

	// ====================================================================
	// Recognition
	// ====================================================================

	private boolean isListening() {
		return listeningStarting || (recognizer != null && recognizer.isRunning());
	}

	public void startRecognition(SRContext srContext) {
		startRecognition(srContext, null, null);
	}

	public void startRecognition(SRContext srContext, TTSRequest ttsRequest, String stringHint) {
		listen(srContext, ttsRequest, stringHint);
	}

	/**
	 * Speaks the prompt (if any) with the shown prompt in the popup, then listens.
	 */
	private void listen(final SRContext srContext, final AudioRequest spokenPrompt, String shownPrompt) {
		if (srContext == null || isListening()) {
			return;
		}
		stopPhraseSpotting();
		listeningStarting = true;
		header.cancelWordSpottingHint();
		recoButton.showListeningStarting(true);
		boolean hints = currentItem != null && currentItem.supportsHints();
		popup.showListeningStartingWithPromptPopup(shownPrompt, hints ? Hints.getRandomPromptExamples() : null, true);
		if (spokenPrompt == null) {
			pendingPrompt = null;
			beginRecognition(srContext);
			return;
		}
		pendingPrompt = spokenPrompt;
		speak(spokenPrompt, new IAudioPlaybackService.AudioPlaybackListener() {
			public void onRequestWillPlay(AudioRequest request) {
			}

			public void onRequestDidPlay(AudioRequest request) {
				promptDone(request, true);
			}

			public void onRequestIgnored(AudioRequest request, ReasonIgnored reason) {
				promptDone(request, true);
			}

			public void onRequestCancelled(AudioRequest request, ReasonCanceled reason) {
				// A prompt stopped by the user (or cut off by another) cancels the listening; one
				// that could not be played does not.
				promptDone(request, reason == ReasonCanceled.ERROR);
			}

			private void promptDone(AudioRequest request, boolean go) {
				// A prompt given up on (listening cancelled, another prompt) starts nothing.
				if (pendingPrompt != spokenPrompt) {
					return;
				}
				pendingPrompt = null;
				if (go && listeningStarting) {
					beginRecognition(srContext);
				} else {
					listeningStarting = false;
					resetRecognitionUI();
				}
			}
		});
	}

	private void beginRecognition(SRContext srContext) {
		listeningStarting = false;
		recognizer.startListening(srContext, this, this);
	}

	private void cancelRecognition() {
		if (pendingPrompt != null) {
			pendingPrompt = null;
			AudioPlayerProxy.stop();
		}
		listeningStarting = false;
		recognizer.cancel();
		resetRecognitionUI();
	}

	private void resetRecognitionUI() {
		popup.hide(true);
		showReady(true);
		setHeaderBasedOnCurrentItem();
		startPhraseSpotting();
	}

	private void showReady(boolean animated) {
		if (currentItem == null) {
			return;
		}
		boolean isTask = taskItems.contains(currentItem);
		recoButton.showReady(animated, isTask && currentItem.displayTryAgain(), currentItem.displayLabel(),
				currentItem.getRecoButtonDisplayLabel());
		recoButton.setListenButtonEnabled(currentItem.isRecognitionSupported() && currentItem.isTalkButtonEnabled());
		if (currentItem.supportsHints()) {
			String hint = currentItem.getRandomHint();
			if (hint != null) {
				recoButton.showHint(hint, currentItem.getHintDelay());
			}
		}
	}

	public void onResults(SRRecognitionResponse results) {
		resetRecognitionUI();
		dispatcher.resultHandler(results);
	}

	public void onReadyForSpeech() {
		header.showListeningStatus();
		popup.showListeningStarted();
		recoButton.showListeningStarted();
	}

	public void onBeginningOfSpeech() {
	}

	public void onEndOfSpeech() {
		header.showThinkingStatus();
		popup.showThinking();
		recoButton.showThinking(true);
	}

	/**
	 * 1 timeout, 2 connect or start failure, 3 recorder open failure, 6 too long, 7 too short,
	 * 8 already running (CarRecognizerListener).
	 */
	public void onError(int error) {
		listeningStarting = false;
		resetRecognitionUI();
		if (error == 2 || error == 3) {
			playErrorToneAndMessage(TTSRequest.getNotification(R.string.car_tts_ERROR_OCCURRED, this));
		} else if (error != 8) {
			AudioPlayerProxy.playTone(R.raw.error_tone);
		}
	}

	public void onRmsChanged(float rms) {
		popup.onRMSChanged(rms);
	}

	public void onStatusMessage(String msg) {
	}

	// ====================================================================
	// Talk button bar
	// ====================================================================

	public void onReadyButtonClicked() {
		if (currentItem != null && currentItem.isRecognitionSupported()) {
			listen(currentItem.getSRContext(), currentItem.getSpokenPrompt(), currentItem.getShownPrompt());
		}
	}

	/**
	 * The recognizer sends no end of speech for a stop it was asked for; the screen shows it.
	 */
	public void onDoneListeningButtonClicked() {
		recognizer.stopListening();
		if (recognizer.getState() == CarRecognizer.STATE_THINKING) {
			onEndOfSpeech();
		}
	}

	public void onGoBackButtonClicked() {
		int index = scroller.getCurrentScreenIndex();
		if (index > scroller.indexOfChild(homeItem)) {
			scroller.setCurrentScreenIndex(index - 1);
		}
	}

	public void onCancelButtonClicked() {
		cancelRecognition();
	}

	// ====================================================================
	// Wake-up word and system events (CarSystemEventManager)
	// ====================================================================

	public WakeupPhraseSpotter getWakeupPhraseSpotter() {
		return phraseSpotter;
	}

	/**
	 * Asks for the wake-up word while the screen is on show and idle; the spotter itself follows
	 * its settings and the power state.
	 */
	public void startPhraseSpotting() {
		if (resumed && !inCall && !isListening()) {
			phraseSpotter.setListeningRequested(true, this);
		}
	}

	public void stopPhraseSpotting() {
		phraseSpotter.setListeningRequested(false, this);
	}

	public void phraseSpottingStarted() {
		header.setPhraseSpotting(true);
	}

	public void phraseSpottingStopped() {
		header.setPhraseSpotting(false);
	}

	/**
	 * Runs on the spotter's recording thread; the screen on show starts listening.
	 */
	public boolean onPhraseSpotted() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (currentItem != null && currentItem.isRecognitionSupported() && !isListening() && !isFinishing()) {
					UserLoggingEngine.getInstance().landingPageViewed("car-wakeup");
					listen(currentItem.getSRContext(), null, currentItem.getShownPrompt());
				}
			}
		});
		return true;
	}

	/**
	 * A call stops listening, speaking and the wake-up word until it ends.
	 */
	public void onCallStateChanged(int state, String incomingNumber) {
		if (state == TelephonyManager.CALL_STATE_IDLE) {
			if (inCall) {
				inCall = false;
				startPhraseSpotting();
			}
		} else {
			inCall = true;
			cancelRecognition();
			AudioPlayerProxy.stop();
			stopPhraseSpotting();
		}
	}
}
