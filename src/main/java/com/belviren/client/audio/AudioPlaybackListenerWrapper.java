/*
 * Wraps an AudioPlaybackListener so that each playback callback is posted to the given Activity's
 * UI thread instead of running on the calling thread. The arguments are captured as finals and
 * passed on unchanged, so the wrapped listener sees the same request and reason. When a callback
 * already arrives on the UI thread, runOnUiThread runs it at once rather than queueing it.
 */
package com.belviren.client.audio;

import android.app.Activity;

import com.belviren.client.audio.IAudioPlaybackService.AudioPlaybackListener;

public class AudioPlaybackListenerWrapper implements AudioPlaybackListener {
  final AudioPlaybackListener listener;
  final Activity activity;
  
  public AudioPlaybackListenerWrapper(AudioPlaybackListener listener, Activity activity) {
    this.activity = activity;
    this.listener = listener;
  }

  public void onRequestCancelled(final AudioRequest request, final ReasonCanceled reason) {
    activity.runOnUiThread(new Runnable() {
      public void run() {
        listener.onRequestCancelled(request, reason);
      }
    });
  }

  public void onRequestDidPlay(final AudioRequest request) {
    activity.runOnUiThread(new Runnable() {
      public void run() {
        listener.onRequestDidPlay(request);
      }
    });
  }

  public void onRequestIgnored(final AudioRequest request, final ReasonIgnored reason) {
    activity.runOnUiThread(new Runnable() {
      public void run() {
        listener.onRequestIgnored(request, reason);
      }
    });
  }

  public void onRequestWillPlay(final AudioRequest request) {
    activity.runOnUiThread(new Runnable() {
      public void run() {
        listener.onRequestWillPlay(request);
      }
    });
  }

}
