/*
 * Operations of the SafeReader service: starting and stopping it per SMS and email source,
 * pausing, resuming and skipping playback, registering playback listeners, and fetching the last
 * alert.
 */
package com.belviren.client.safereader;

import com.belviren.client.audio.IAudioPlaybackService;

public interface ISafeReaderService {

  public boolean isSafeReaderOn();
  public void start(boolean smsEnabled, boolean emailEnabled);
  public void stop(boolean smsEnabled, boolean emailEnabled);
  public void pause();
  public void resume();
  public void skipCurrentlyPlayingItem();
  public void registerListener(IAudioPlaybackService.AudioPlaybackListener listener);
  public void unregisterListener(IAudioPlaybackService.AudioPlaybackListener listener);
  public void getLastAlert(GetLastAlertCallback callback);
  public void broadcastStatusUpdate();

  /**
   * getLastAlert delivers its result through this callback rather than as a return value.
   */
  public interface GetLastAlertCallback {
    void onLastAlertAvailable(SafeReaderAlert lastAlert);
  }
}
