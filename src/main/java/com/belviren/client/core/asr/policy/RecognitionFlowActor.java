/*
 * Actions a recognition flow policy hands off to the client: enactNewState calls these for each
 * state it enters, and on failure it hides the dialog, aborts, then displays the failure message.
 */
package com.belviren.client.core.asr.policy;

public interface RecognitionFlowActor {
	public void displayMessage(String message, int messageCode, int messageType);
    public void showStatusDialog(String message);
	public void hideStatusDialog();
	public void displayRecordingStatus();
    public void playStartRecordTone();
    public void playStopRecordTone();
	public void startRecording();
	public void stopRecording();
	public void abortRecognition();
	public void ignoreListeningNotifications();
	public void resumeListeningNoticications();
}
