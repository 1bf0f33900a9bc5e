package com.belviren.client.audio;

import com.belviren.client.audio.IAudioPlaybackService.AudioPlaybackListener;

/*
 * A base class for IAudioPlaybackListeners.
 * Played, ignored and cancelled events default to onRequestComplete.
 */
public abstract class AudioPlaybackListenerBase implements AudioPlaybackListener {
  
  /*
   * Override this to handle a finished request; the flag is true only
   * when the requested audio was played.
   */
  public void onRequestComplete(AudioRequest request, boolean playedRequestedAudio) {
  }

  /**
   * Does nothing by default and does not count as completion.
   */
  public void onRequestWillPlay(AudioRequest request) {
  }

  public void onRequestDidPlay(AudioRequest request) {
    onRequestComplete(request, true);
  }

  /**
   * Ignored and cancelled both complete with false and drop the reason; override these directly to
   * tell them apart.
   */
  public void onRequestIgnored(AudioRequest request, ReasonIgnored reason) {
    onRequestComplete(request, false);
  }

  public void onRequestCancelled(AudioRequest request, ReasonCanceled reason) {
    onRequestComplete(request, false);
  }
}
