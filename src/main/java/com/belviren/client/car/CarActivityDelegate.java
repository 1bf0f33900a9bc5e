/*
 * Contract that car-mode items and task controllers call to drive the hosting activity: running or
 * rejecting action lists, managing the current task's stack of scrollable items, starting speech
 * recognition, playing prompts and error tones, and ending the activity. The item classes reach it
 * through getCarActivityDelegate() and use getActivity() for resources, the window and starting
 * other screens.
 */
package com.belviren.client.car;

import android.app.Activity;
import android.view.View;

import com.belviren.client.audio.AudioRequest;
import com.belviren.client.audio.IAudioPlaybackService;
import com.belviren.client.audio.TTSRequest;
import com.belviren.client.recognizer.SRContext;
import com.belviren.client.vlservice.response.ActionList;

public interface CarActivityDelegate {
	public abstract void executeActionList(ActionList actionList);
	public abstract void handleUnsupportedActionList(ActionList actionList);
	public abstract void finishAndExecuteActionList(ActionList actionList);
	public abstract void playErrorToneAndMessage(AudioRequest audioRequest);
	public abstract void scrollHome();
	public abstract void startTask(CarScrollableItem item, TaskController taskController);
	/**
	 * Variant that also receives an array of items alongside the starting item and its controller.
	 */
	public abstract void startTask(CarScrollableItem item, CarScrollableItem[] items, TaskController taskController);
	public abstract void removeItemFromTask(CarScrollableItem item);
	public abstract void pushTaskItem(CarScrollableItem item, CarScrollableItem otherSender);
	public abstract TaskController getCurrentTaskController();
	public abstract CarScrollableItem[] getTaskItems();
	public abstract Activity getActivity();
	public abstract void taskCancelled();
	public abstract void taskFinished();
	public abstract void overloadBottomContainerWithView(View v);
	public abstract void startRecognition(SRContext srContext);
	public abstract void startRecognition(SRContext srContext, TTSRequest ttsRequest, String stringHint);
	/**
	 * Overload taking an AudioPlaybackListener for playback events; the single-argument form below
	 * takes none.
	 */
	public abstract void speak(AudioRequest audioRequest, IAudioPlaybackService.AudioPlaybackListener audioPlaybackListener);
	public abstract void speak(AudioRequest audioRequest);
	public abstract void cancelPlayingAudio();
	public abstract void finish();//finish the activity
}
