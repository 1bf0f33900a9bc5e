/*
 * Recognition flow policy that plays start, stop and result tones while the settings.audio.tones
 * setting is on, which it is by default. Before recording, the start tone plays and, once playback
 * completes, the callback is released only if the policy is still waiting for the tone. With tones
 * off, the superclass decides how the callback is reached.
 */
package com.belviren.client.asr;

import com.belviren.client.R;
import com.belviren.client.asr.policy.RecognitionFlowActor;
import com.belviren.client.asr.policy.RecognitionFlowPolicy;
import com.belviren.client.audio.AudioCallback;
import com.belviren.client.audio.AudioPlaybackListenerBase;
import com.belviren.client.audio.AudioPlayerProxy;
import com.belviren.client.audio.AudioRequest;
import com.belviren.client.settings.Settings;

class VLRecoFlowPolicy extends RecognitionFlowPolicy {

    public VLRecoFlowPolicy(RecognitionFlowActor flowActor) {
        super(flowActor);
    }
    
    public void playStartRecordSound(final AudioCallback audioCallback){
        if (Settings.getBoolean("settings.audio.tones", true)) {
            AudioPlayerProxy.playTone(R.raw.start_tone, new AudioPlaybackListenerBase() {

                @Override
                public void onRequestComplete(AudioRequest request, boolean success) {
                    try {
                        // A short pause after the tone before reporting done; any exception,
                        // including an interrupt, is swallowed, so the pause can end early.
                        Thread.sleep(200);
                    } catch (Exception e) { }
                    handleAudioFinished(audioCallback);
                }

            });
        } else {
            super.playStartRecordSound(audioCallback);
        }
    }
    
    private synchronized void handleAudioFinished(AudioCallback audioCallback) {
        // Checked under the lock so that a playback completion arriving after the flow has left
        // WAITING_FOR_TONE is dropped instead of calling audioDone.
        if (curState == State.WAITING_FOR_TONE) {
            audioCallback.audioDone(true);
        }
    }
    
    public void playStopRecordSound() {
        if (Settings.getBoolean("settings.audio.tones", true)) {
            AudioPlayerProxy.playTone(R.raw.stop_tone);
        }
    }

    @Override
    protected void onResults() {
        // The result tone plays only after the superclass has handled the results.
        super.onResults();
        if (Settings.getBoolean("settings.audio.tones", true)) {
            AudioPlayerProxy.playTone(R.raw.result_tone);
        }
    }

}
