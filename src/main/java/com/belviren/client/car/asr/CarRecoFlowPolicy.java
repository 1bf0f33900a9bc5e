/*
 * Car variant of the recognition flow policy. Its audio-focus and safe-reader hooks return false,
 * and it plays the start and stop tones through the audio player proxy. The start tone signals
 * completion to the waiting callback only if the policy is still in WAITING_FOR_TONE when playback
 * ends.
 */
package com.belviren.client.car.asr;

import com.belviren.client.R;
import com.belviren.client.asr.policy.RecognitionFlowActor;
import com.belviren.client.asr.policy.RecognitionFlowPolicy;
import com.belviren.client.audio.AudioCallback;
import com.belviren.client.audio.AudioPlaybackListenerBase;
import com.belviren.client.audio.AudioPlayerProxy;
import com.belviren.client.audio.AudioRequest;

public class CarRecoFlowPolicy extends RecognitionFlowPolicy {

    public CarRecoFlowPolicy(RecognitionFlowActor gui) {
        super(gui);
    }

    protected boolean handleAudioFocus() {
        return false;
    }

    protected boolean handleSafeReader() {
        return false;
    }

    @Override
    public void playStartRecordSound(final AudioCallback audioCallback) {
        AudioPlayerProxy.playTone(R.raw.start_tone, new AudioPlaybackListenerBase() {
            public void onRequestComplete(AudioRequest request,
                    boolean ranToCompletion) {
                // Runs whether or not the tone played to the end; ranToCompletion is ignored.
                handleAudioFinished(audioCallback);
            }
        });
    }

    /**
     * Signals that the tone is done, but only while the policy is still waiting for it.
     */
    private synchronized void handleAudioFinished(AudioCallback audioCallback) {
        // If the state has moved on by the time the tone ends, audioDone is never called for this
        // tone.
        if (curState == State.WAITING_FOR_TONE) {
            audioCallback.audioDone(true);
        }
    }

    @Override
    public void playStopRecordSound() {
        // The stop tone is played with no completion listener.
        AudioPlayerProxy.playTone(R.raw.stop_tone);
    }
}
