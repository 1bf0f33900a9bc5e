/*
 * Gives static access to one shared SafeReaderProxy that turns each request into an opcode with
 * arguments passed to execute; handleMessage then maps each opcode to a call on the
 * ISafeReaderService it is given. init must run before any static call, since each one calls
 * through instance. Audio listeners are also kept here and re-sent after every start, because the
 * engine clears its own listeners on stop.
 */
package com.belviren.client.safereader;

import android.content.Context;
import android.os.Message;

import com.belviren.client.ClientConfiguration;
import com.belviren.client.R;
import com.belviren.client.audio.IAudioPlaybackService;
import com.belviren.client.util.ActivityUtil;
import com.belviren.client.util.ServiceProxyBase;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a dedicated service proxy for handling requests to the SafeReaderService.
 */
public class SafeReaderProxy extends ServiceProxyBase<ISafeReaderService, SafeReaderService> {
  /**
   * Opcodes shared by execute and handleMessage; each must be distinct.
   */
  private static final int SAFEREADER_ON = 25;
  private static final int SAFEREADER_OFF = 26;
  private static final int SAFEREADER_STATUS = 27;
  private static final int SAFEREADER_GET_LAST_ALERT = 28;

  private static final int REGISTER_LISTENER = 23;
  private static final int UNREGISTER_LISTENER = 24;

  private static SafeReaderProxy instance = null;

  /**
   * Listeners remembered across stop/start so startSafeReader can register them again.
   */
  private List<IAudioPlaybackService.AudioPlaybackListener> listeners =
      new ArrayList<IAudioPlaybackService.AudioPlaybackListener>();

  private SafeReaderProxy(Context context) {
    super(context);
  }

  /**
   * Later calls keep the first proxy and its context.
   */
  public static void init(Context context) {
    if (instance == null) {
      instance = new SafeReaderProxy(context);
    }
  }

  public static void deinit() {
    if (instance != null) {
      instance.release();
      instance = null;
    }
  }

  /**
   * Start up the SafeReader service with the given start-up options.
   */
  public static void start(boolean playStartAnnounce, boolean sticky) {
    // Throws NullPointerException if init has not run or deinit has already cleared instance.
    instance.startSafeReader(playStartAnnounce, sticky);
  }

  /**
   * Stop the SafeReader service.
   */
  public static void stop(boolean playStopAnnounce, boolean sticky) {
    instance.stopSafeReader(playStopAnnounce, sticky);
  }

  /**
   * Request the current status of the SafeReader service to be broadcast.
   */
  public static void requestStatus() {
    instance.requestSafeReaderStatus();
  }

  /**
   * Register a listener so that the client can keep track of the audio playback status.
   */
  public static void registerAudioListener(IAudioPlaybackService.AudioPlaybackListener listener) {
    instance.registerListener(listener);
  }

  /**
   * Unregister a previously registered audio playback listener.
   */
  public static void unregisterAudioListener(IAudioPlaybackService.AudioPlaybackListener listener) {
    instance.unregisterListener(listener);
  }

  /**
   * Request the last alert played.
   */
  public static void getLastAlert(ISafeReaderService.GetLastAlertCallback callback) {
    instance.getLastSRAlert(callback);
  }

  private synchronized void requestSafeReaderStatus() {
    execute(SAFEREADER_STATUS);
  }

  private synchronized void startSafeReader(boolean playStartAnnounce, boolean sticky) {
    // arg1 is 1 when the announcement is suppressed and arg2 is 1 when sticky; start(true, false)
    // gives arg1 0, arg2 0, and handleMessage turns that back into service.start(true, false).
    execute(SAFEREADER_ON, !playStartAnnounce ? 1 : 0, !sticky ? 0 : 1, null);
    // Re-sends every remembered listener; the lock is re-entrant, and the contains check keeps the
    // local list free of duplicates.
    for (IAudioPlaybackService.AudioPlaybackListener l : listeners) {
      registerListener(l);
    }
  }

  private synchronized void stopSafeReader(boolean playStopAnnounce, boolean sticky) {
    execute(SAFEREADER_OFF, !playStopAnnounce ? 1 : 0, !sticky ? 0 : 1, null);
  }

  private synchronized void getLastSRAlert(ISafeReaderService.GetLastAlertCallback callback) {
    execute(SAFEREADER_GET_LAST_ALERT, callback);
  }

  private synchronized void registerListener(IAudioPlaybackService.AudioPlaybackListener alistener) {
    // The listener is stored once, but REGISTER_LISTENER is sent on every call.
    if (!listeners.contains(alistener)) {
      listeners.add(alistener);
    }
    execute(REGISTER_LISTENER, alistener);
  }

  private synchronized void unregisterListener(IAudioPlaybackService.AudioPlaybackListener alistener) {
    listeners.remove(alistener);
    execute(UNREGISTER_LISTENER, alistener);
  }

  @Override
  protected Class<ISafeReaderService> getInterfaceClass() {
    return ISafeReaderService.class;
  }

  @Override
  protected String getMessageName(Message msg) {
    String opcode;

    switch (msg.what) {
      case REGISTER_LISTENER:
        opcode = "REGISTER_LISTENER";
        break;
      case UNREGISTER_LISTENER:
        opcode = "UNREGISTER_LISTENER";
        break;
      case SAFEREADER_ON:
        opcode = "SAFEREADER_ON";
        break;
      case SAFEREADER_OFF:
        opcode = "SAFEREADER_OFF";
        break;
      case SAFEREADER_STATUS:
        opcode = "SAFEREADER_STATUS";
        break;
      default:
        opcode = "UNKNOWN";
    }
    return opcode;
  }

  @Override
  protected void handleMessage(Message msg, ISafeReaderService service) {
    switch (msg.what) {
      case SAFEREADER_ON:
        // If SafeReader is not supported, a toast is shown when a context exists and the service
        // is not started.
        if (!ClientConfiguration.SAFEREADER.isSupported()) {
          if (context != null) {
            ActivityUtil.showToast(context.getResources().getString(R.string.safe_reader_default_error), context);
          }
        } else {
          boolean startQuietly = msg.arg1 != 0;
          boolean sticky = msg.arg2 != 0;
          service.start(!startQuietly, sticky);
        }
        break;
      case SAFEREADER_OFF:
        // arg1 set means stopSafeReader was asked to suppress the stop announcement, so the flag
        // is inverted again here.
        boolean startQuietly = msg.arg1 != 0;
        boolean sticky = msg.arg2 != 0;
        service.stop(!startQuietly, sticky);
        break;
      case SAFEREADER_STATUS:
        service.broadcastStatusUpdate();
        break;
      case REGISTER_LISTENER:
        service.registerListener((IAudioPlaybackService.AudioPlaybackListener)msg.obj);
        break;
      case UNREGISTER_LISTENER:
        service.unregisterListener((IAudioPlaybackService.AudioPlaybackListener)msg.obj);
        break;
      case SAFEREADER_GET_LAST_ALERT:
        service.getLastAlert((ISafeReaderService.GetLastAlertCallback) msg.obj);
        break;
    }
  }

  @Override
  protected Class<SafeReaderService> getServiceClass() {
    return SafeReaderService.class;
  }
}
