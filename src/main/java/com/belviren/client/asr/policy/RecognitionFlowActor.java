/*
 * Receives the policy's side effects: on entering a state, enactNewState() calls these to update
 * the dialog, tones, recording or Bluetooth.
 */
package com.belviren.client.asr.policy;

/**
 * Callbacks to integrate with policy events.
 */
public interface RecognitionFlowActor
{
	void showStatusDialog( String message );
	void hideStatusDialog();

	void playStartRecordTone();
	void readyForVoice();
	void startRecording();
	void stopRecording();
	void playStopRecordTone();
	void displayRecordingStatus( );
	void abortRecognition( );
	void connectBluetooth();
}
