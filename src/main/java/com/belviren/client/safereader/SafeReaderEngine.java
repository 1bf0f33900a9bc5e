/*
 * Reads incoming SMS and email alerts aloud one at a time through AudioPlayerProxy while the
 * reader is on. Alerts arrive through onNewSafeReaderAlert and queue changes during a session go
 * through messages to the engine's handler: PROCESS_QUEUE starts the head alert only when the
 * phone is idle, nothing is playing, the reader is not paused and speech recognition is not
 * running. AudioListener turns playback callbacks into ALERT_COMPLETE or ALERT_FAILED, which clear
 * the current alert and post PROCESS_QUEUE again, and it forwards the callbacks to registered
 * remote listeners. start must run before any alert is accepted, and stop clears the queue,
 * pending messages and remote listeners.
 */
package com.belviren.client.safereader;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.belviren.client.R;
import com.belviren.client.asr.RecognitionManager;
import com.belviren.client.audio.AudioPlayerProxy;
import com.belviren.client.audio.AudioRequest;
import com.belviren.client.audio.IAudioPlaybackService;
import com.belviren.client.audio.TTSRequest;
import com.belviren.client.settings.Settings;
import com.belviren.client.util.ShakeMotionDetector;
import com.belviren.client.widget.WidgetManager;

import java.util.ArrayList;
import java.util.LinkedList;

public class SafeReaderEngine implements SafeReaderAlertSource.SafeReaderAlertTarget {

  public final static int SAFEREADER_NOTIFICATION_ID = 2000;

  /**
   * Message codes for EngineHandler; ALERT_FAILED and ALERT_COMPLETE carry the finished request in
   * msg.obj, ADD_ALERT carries the new alert.
   */
  private final int ADD_ALERT = 1;
  private final int ALERT_FAILED = 2;
  private final int ALERT_COMPLETE = 4;
  private final int PROCESS_QUEUE = 5;
  private final int RESUME = 6;
  private final int SKIP = 7;
  
  private final ArrayList<SafeReaderAlertSource> alertSources;
  private final PhoneListener phoneListener;
  private final Context context;
  private final ArrayList<IAudioPlaybackService.AudioPlaybackListener> remoteListeners;
  private final SafeReaderNotificationManager notificationManager;
  /**
   * Pending alerts in arrival order; an alert that failed but may be retried is put back at the
   * head, not the tail.
   */
  private final LinkedList<SafeReaderAlert> alertQueue;
  private final ShakeMotionDetector shakeDetector;

  private boolean isSafeReaderOn = false;
  private boolean isPaused = false;
  private boolean isAudioPlaying = false;

  private TelephonyManager telephonyManager;
  private AudioListener audioListener;
  /**
   * Non-null from the moment PROCESS_QUEUE hands an alert to the player until ALERT_COMPLETE or
   * ALERT_FAILED is handled; it keeps playback to one alert at a time, and AudioListener compares
   * callbacks against it by identity.
   */
  private SafeReaderAlert currentlyPlayingAlert = null;  
  /**
   * Set by SKIP so the cancellation that follows is not retried.
   */
  private SafeReaderAlert currentlySkippedAlert = null;
  /**
   * Last alert handed to the player; it is kept after playback ends.
   */
  private SafeReaderAlert lastAlert = null;
  private Handler handler;

  public SafeReaderEngine(Context context) {
    this.context = context;
    remoteListeners = new ArrayList<IAudioPlaybackService.AudioPlaybackListener>();
    telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    notificationManager = new SafeReaderNotificationManager(context,
        SAFEREADER_NOTIFICATION_ID);
    handler = new EngineHandler();
    alertQueue = new LinkedList<SafeReaderAlert>();
    audioListener = new AudioListener();
    
    alertSources = new ArrayList<SafeReaderAlertSource>();

    phoneListener = new PhoneListener();

    alertSources.add(new SMSAlertSource());
    alertSources.add(new EmailAlertSource());

    // The detector only listens while an engine alert is playing and the shake setting is on.
    shakeDetector = new ShakeMotionDetector(new ShakeListener(), context);
    
    for (SafeReaderAlertSource source : alertSources) {
      source.onCreate(context);
    }
  }
  
  public void start() {
    start(true);
  }
  
  public void start(boolean playAnnouncement) {
    if (!isSafeReaderOn()) {

      // Drops anything still pending, such as a delayed PROCESS_QUEUE, before the new session
      // starts.
      handler.removeCallbacksAndMessages(null);

      // stop does not clear this, so a value left over from an earlier session would keep
      // PROCESS_QUEUE from ever playing again.
      currentlyPlayingAlert = null;
      isPaused = false;
      isSafeReaderOn = true;

      // announce safe reader has been turned on
      if (playAnnouncement) {
        TTSRequest req = TTSRequest.getNotification(R.string.safereader_announce_on, context);
        req.setFlag(1);
        req.audioFocusType = AudioManager.STREAM_MUSIC;
        AudioPlayerProxy.play(req);
      }

      // Call-state changes let the queue be retried once a call ends.
      telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

      for (SafeReaderAlertSource source : alertSources) {
        source.onStart(context, this);
      }

      notifyChange("com.belviren.client.safereader.NOTIFY_SAFEREADER_ON");
    }
  }

  public void stop() {
    stop(true);
  }
  
  public void stop(boolean playAnnouncement) {
    if (isSafeReaderOn()) {
      isAudioPlaying = false;
      // The flag is cleared first so that any message reaching EngineHandler from now on is
      // dropped.
      isSafeReaderOn = false;

      // make sure to no longer listen for phone call state changes
      telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);

      for (SafeReaderAlertSource source : alertSources) {
        source.onStop(context);
      }

      alertQueue.clear();
      handler.removeCallbacksAndMessages(null);

      // Callbacks this stop may trigger still post ALERT_FAILED, but the handler discards them
      // because the reader is already off.
      AudioPlayerProxy.stop();
      shakeDetector.stopListening();
      // Listeners must be registered again after the next start; SafeReaderProxy.startSafeReader
      // re-sends its own list for this reason.
      remoteListeners.clear();

      // announce safe reader has been turned off; play after calling stop
      if (playAnnouncement) {
        TTSRequest req = TTSRequest.getNotification(R.string.safereader_announce_off, context);
        req.setFlag(1);
        req.audioFocusType = AudioManager.STREAM_MUSIC;
        AudioPlayerProxy.play(req);
      }

      notifyChange("com.belviren.client.safereader.NOTIFY_SAFEREADER_OFF");
    }
  }

  /**
   * Has an effect only once onRequestWillPlay has marked audio as playing; an earlier SKIP is
   * dropped.
   */
  public void skipCurrentlyPlayingItem() {
    if (isSafeReaderOn()) {
      handler.sendMessage(handler.obtainMessage(SKIP));
    }
  }

  public void pause() {
    if (isSafeReaderOn()) {
      // If the stopped alert is reported cancelled, it is usually handed back and requeued at the
      // head, and PROCESS_QUEUE leaves it there until resume clears isPaused.
      isPaused = true;
      AudioPlayerProxy.stop();
    }
  }

  public void resume() {
    if (isSafeReaderOn()) {
      // Posted rather than applied here, so isPaused is cleared on the handler thread right before
      // the queue is processed.
      handler.sendMessage(handler.obtainMessage(RESUME));
    }
  }

  public SafeReaderAlert getLastAlert() {
    return lastAlert;
  }

  public boolean isSafeReaderOn() {
    return isSafeReaderOn;
  }
  
  public void onDestroy() {
    stop();

    for (SafeReaderAlertSource source : alertSources) {
      source.onDestroy(context);
    }
    
    shakeDetector.destroy();
    remoteListeners.clear();
    // After this, start would fail on the nulled telephonyManager.
    telephonyManager = null;
  }

  private void notifyChange(String what) {
    Intent intent = new Intent(what);
    context.sendBroadcast(intent);
    // Runs after the on/off flag has changed, so widgets get the new state.
    WidgetManager.updateAllWidgets(context, isSafeReaderOn());
  }

  @Override
  public void onNewSafeReaderAlert(SafeReaderAlert alert, SafeReaderAlertSource source) {
    // Posting keeps queue changes from alert sources on the handler's thread.
    handler.sendMessage(handler.obtainMessage(ADD_ALERT, alert));
  }

  private class EngineHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
      if (!isSafeReaderOn()) {
        removeCallbacksAndMessages(null);
        return;
      }

      // Null for PROCESS_QUEUE, RESUME and SKIP; for ALERT_FAILED a null means the alert is not
      // retried.
      SafeReaderAlert alert = (SafeReaderAlert)msg.obj;

      switch (msg.what) {

        case ADD_ALERT:
          alertQueue.add(alert);
          handler.sendMessage(handler.obtainMessage(PROCESS_QUEUE));
          break;

        case RESUME:
          isPaused = false;
          handler.sendMessage(handler.obtainMessage(PROCESS_QUEUE));
          break;

        case PROCESS_QUEUE:
          if (!isPaused) {

            // While recognition runs, the queue is re-checked every 15 s and left untouched.
            if (RecognitionManager.isRecognizing()) {
              // reschedule the alert playing while recognition is running
              handler.sendMessageDelayed(handler.obtainMessage(PROCESS_QUEUE), 15 * 1000); // 15 seconds delay
              break;
            }

            // During a call nothing starts; PhoneListener posts PROCESS_QUEUE 5 s after the phone
            // returns to idle.
            if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE &&
                alertQueue.size() != 0 && currentlyPlayingAlert == null) {
              SafeReaderAlert alertToPlay = alertQueue.remove();

              currentlyPlayingAlert = alertToPlay;
              currentlySkippedAlert = null;
              lastAlert = alertToPlay;
              
              AudioPlayerProxy.play(alertToPlay, audioListener);
            }
          }
          break;

        case SKIP:

          // The skip marker makes onRequestCancelled pass null, so the stopped alert is dropped,
          // not requeued.
          if (isAudioPlaying) {
            currentlySkippedAlert = currentlyPlayingAlert;
            // this will trigger a ALERT_FAILED message which will play the next message
            AudioPlayerProxy.stop();
          }

          break;

        case ALERT_FAILED:

          if (isAudioPlaying) {
            isAudioPlaying = false;
            notificationManager.updateNotification(context, isSafeReaderOn(), isAudioPlaying);
          }

          currentlySkippedAlert = null;
          currentlyPlayingAlert = null;
          
          // A non-null alert is retried: it goes back to the head and the queue is re-checked
          // after 5 s; with null the next alert is tried right away.
          if (alert != null) {
            alertQueue.add(0, alert);
            handler.sendMessageDelayed(handler.obtainMessage(PROCESS_QUEUE), 5 * 1000); // 5 seconds delay
          } else {
            handler.sendMessage(handler.obtainMessage(PROCESS_QUEUE));
          }
          break;

        case ALERT_COMPLETE:
          if (isAudioPlaying) {
            isAudioPlaying = false;
            notificationManager.updateNotification(context, isSafeReaderOn(), isAudioPlaying);
          }

          currentlyPlayingAlert = null;
          handler.sendMessage(handler.obtainMessage(PROCESS_QUEUE));
          break;
      }
    }
  }
  
  private class AudioListener implements IAudioPlaybackService.AudioPlaybackListener {

	    @Override
	    public void onRequestWillPlay(AudioRequest request) {
	      // Runs before the identity check, so any request starting to play, not only this
	      // engine's alert, cancels pending queue checks, including delayed retries.
	      handler.removeMessages(PROCESS_QUEUE);
	      
	      if (!(currentlyPlayingAlert == request)) {
	        return;
	      }

	      isAudioPlaying = true;
	      notificationManager.updateNotification(context, isSafeReaderOn(), isAudioPlaying);
	      
	      for (IAudioPlaybackService.AudioPlaybackListener l : remoteListeners) {
	        l.onRequestWillPlay(request);
	      }
	      
	      // The setting is read on each callback, so a change applies from the next alert.
	      if (isShakeToStopEnabled()) {
	        shakeDetector.startListening();
	      }
	    }

	    @Override
	    public void onRequestDidPlay(AudioRequest request) {
	      if (!(currentlyPlayingAlert == request)) {
	        return;
	      }
	      
	      if (isShakeToStopEnabled()) {
	        shakeDetector.stopListening();
	      }

	      // ALERT_COMPLETE is posted before remote listeners are told.
	      handler.sendMessage(handler.obtainMessage(ALERT_COMPLETE, request));

	      for (IAudioPlaybackService.AudioPlaybackListener l : remoteListeners) {
	        l.onRequestDidPlay(request);
	      }
	    }

	    @Override
	    public void onRequestIgnored(AudioRequest request, IAudioPlaybackService.AudioPlaybackListener.ReasonIgnored reasonIgnored) {
	      if (!(currentlyPlayingAlert == request)) {
	        return;
	      }
	      
	      if (isShakeToStopEnabled()) {
	        shakeDetector.stopListening();
	      }

	      // An ignored alert is requeued at the head and tried again 5 s later; its retry count is
	      // not touched.
	      handler.sendMessage(handler.obtainMessage(ALERT_FAILED, request));
	      
	      for (IAudioPlaybackService.AudioPlaybackListener l : remoteListeners) {
	        l.onRequestIgnored(request, reasonIgnored);
	      }
	    }

	    @Override
	    public void onRequestCancelled(AudioRequest request, IAudioPlaybackService.AudioPlaybackListener.ReasonCanceled reasonCanceled) {
	      // request becomes null whenever the alert must not be retried. Unlike the other
	      // callbacks, a cancel for a request that is not the current alert still posts
	      // ALERT_FAILED with null, which clears currentlyPlayingAlert and moves to the next
	      // alert; remote listeners then receive null.
	      if (!(currentlyPlayingAlert == request)) {
	        request = null;
	      } else {
	        if (isShakeToStopEnabled()) {
	          shakeDetector.stopListening();
	        }

	        if (reasonCanceled == IAudioPlaybackService.AudioPlaybackListener.ReasonCanceled.ERROR) { 
	          SafeReaderAlert alert = (SafeReaderAlert)request;
	          // With maxRetries 3, the first two error cancels raise curRetry to 1 and 2 and the
	          // alert is requeued; the third makes it 3 and the alert is dropped.
	          if (++alert.curRetry >= alert.maxRetries) {
	            request = null;
	          }
	        } else if (currentlySkippedAlert == request){
	          request = null;
	        }
	      }

	      for (IAudioPlaybackService.AudioPlaybackListener l : remoteListeners) {
	        l.onRequestCancelled(request, reasonCanceled);
	      }

	      handler.sendMessage(handler.obtainMessage(ALERT_FAILED, request));
	    }
	  }
  
  private class ShakeListener implements ShakeMotionDetector.ShakeMotionDetectorListener {
	    @Override
	    public void onShakeDetected() {
	      skipCurrentlyPlayingItem();
	    }
  }
  
  /**
   * Null and duplicate listeners are ignored; listeners only get callbacks for this engine's
   * alerts.
   */
  public void registerListener(IAudioPlaybackService.AudioPlaybackListener listener) {
	    if (listener != null && !remoteListeners.contains(listener)) {
	      remoteListeners.add(listener);
	    }
  }

  public void unregisterListener(IAudioPlaybackService.AudioPlaybackListener listener) {
	    if (listener != null && remoteListeners.contains(listener)) {
	      remoteListeners.remove(listener);
	    }
  }
  
  private boolean isShakeToStopEnabled() {
	    return Settings.getBoolean("shake_to_skip", false);
  }
  
  class PhoneListener extends PhoneStateListener {
	    @Override
	    public void onCallStateChanged(int state, String incomingNumber) {
	      // Only the return to idle is handled; an alert that is already playing is not stopped
	      // when a call starts.
	      switch(state){
	        case TelephonyManager.CALL_STATE_IDLE:
	          // delayed update after phone call
	          handler.sendMessageDelayed(handler.obtainMessage(PROCESS_QUEUE), 5 * 1000);
	          break;
	      } 
	    }
  }
  
  /**
   * Includes ticker text, unlike the refreshes from updateNotification, and reflects whether audio
   * is playing now.
   */
  Notification getNotification() {
	  return notificationManager.getNotification(context, isAudioPlaying, true /*showTicker*/);
  }
}
