/*
 * Callbacks that CarRecognizer posts through its Handler during a recognition; errors arrive as
 * integer codes, and rms carries the recorder's last energy value.
 */
package com.belviren.client.car.asr;

import com.belviren.client.recognizer.results.SRRecognitionResponse;

public interface CarRecognizerListener {
    public void onResults(SRRecognitionResponse results);

    public void onBeginningOfSpeech();

    public void onEndOfSpeech();

    public void onError(int error);

    public void onReadyForSpeech();

    public void onRmsChanged(float rms);

    public void onStatusMessage(String msg);
}
