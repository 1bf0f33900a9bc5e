package com.belviren.client.recognizer;

import com.belviren.client.net.ConnectionManager;
import com.belviren.client.net.ConnectionProvider;
import com.belviren.client.recognizer.results.SRRecognitionResponse;
import com.belviren.client.settings.Settings;
import com.belviren.client.settings.util.CoreSettingsProvider;
import com.belviren.client.util.FileUtils;
import com.belviren.client.vlservice.response.ServerMessage;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * An SR client framework that handles coordinating both things that need to be
 * done both locally (recording, UI) and remotely (communicating with server)
 */
public class Recognizer
{
   /**
    * Default value if not excplicitly set
    */
   public static final float AUTO_ENDPOINT_TIMELIMIT_WITH_SPEECH_SEC_DEFAULT = 1.8f;

   /**
    * Value to use for time limit when we want auto-endpointing effectively
    * disabled
    */
   private static final float AUTO_ENDPOINT_TIMELIMIT_WITH_SPEECH_SEC_DISABLED_DEFAULT = 30.0f;

   /**
    * If this much time passes with no speech and it seems like we never talking
    * to begin with then we quit
    */
   public static final float AUTO_ENDPOINT_TIMELIMIT_WITHOUT_SPEECH_SEC_DEFAULT = 3.0f;

   /**
    * Value to use for time limit when we want auto-endpointing effectively
    * disabled
    */
   private static final float AUTO_ENDPOINT_TIMELIMIT_WITHOUT_SPEECH_SEC_DISABLED_DEFAULT = 30.0f;

   /**
    * The default sec in car mode to trigger endpoint with speech
    */
   public static final float AUTO_ENDPOINT_TIMELIMIT_WITH_SPEECH_SEC_CAR_DEFAULT = 2.0f;

   /**
    * The early sec in car mode to trigger endpoint with speech
    */
   public static final float AUTO_ENDPOINT_TIMELIMIT_WITH_SPEECH_SEC_CAR_EARLY = 1.0f;

   /**
    * The default sec in car mode to trigger endpoint withOUT speech
    */
   public static final float AUTO_ENDPOINT_TIMELIMIT_WITHOUT_SPEECH_SEC_CAR_DEFAULT = 3.0f;

   // These should not be necessary, but just in case
   private static volatile int MIN_TIMEOUT = 30000; // 30 seconds
   /**
    * MIN_TIMEOUT is a floor for the post-recording timeout, but MAX_TIMEOUT only scales it and
    * does not cap it.
    */
   private static volatile int MAX_TIMEOUT = 60000; // 60 seconds

   /**
    * Default value for the warmup connection percent setting.
    */
   public static final String DEFAULT_WARMUP_CONN_PERCENT = "0";

   /**
    * When set, it bypasses the percent setting and every connection is warmed up.
    */
   private static boolean ALWAYS_WARMUP = false;

   /**
    * The min amount of time we seem to have talked for recording to be based on
    * silence detection
    */
   private static final float MIN_SPEECH_TIME = 0.5f;

   /**
    * These limits are static, so they are shared by all Recognizer instances, and they are
    * reloaded from settings on every progress callback.
    */
   private static float m_autoEndpointingTimeWithSpeech = AUTO_ENDPOINT_TIMELIMIT_WITH_SPEECH_SEC_DEFAULT;
   private static float m_autoEndpointingTimeWithoutSpeech = AUTO_ENDPOINT_TIMELIMIT_WITHOUT_SPEECH_SEC_DEFAULT;

   private static float m_autoEndpointingTimeWithSpeechCar = AUTO_ENDPOINT_TIMELIMIT_WITH_SPEECH_SEC_CAR_DEFAULT;
   private static float m_autoEndpointingTimeWithoutSpeechCar = AUTO_ENDPOINT_TIMELIMIT_WITHOUT_SPEECH_SEC_CAR_DEFAULT;

   /**
    * A single listener is registered on every live request; it is detached from a request before
    * that request is cancelled, and swapped out for canned recognitions.
    */
   private final SRRequestListenerImpl requestListener = new SRRequestListenerImpl();
   /**
    * Each notification is delivered to the listener that was current when it was queued, so a
    * queued notification does not reach a listener set by a later startRecording.
    */
   private     volatile RecognizerListener     listener;
   private     Queue        notificationQueue;
   private     Notifier                        notifier;
   private     Recorder                        recorder;
   private     SRManager                       srManager;
   /**
    * Non-null while a recording is active; startRecording compares it by identity to spot a
    * repeated start.
    */
   private volatile SRContext recContext;
   private     StreamingTask  streamingTask;
   private     final Timer                     timer = new Timer();
   private     boolean                         initialized;
   private final TimingRepository timings;

   // Various timing information...
   private volatile long                         startTime;
   /**
    * Each delta is milliseconds since startTime and stays -1 until that stage is reached, so -1 in
    * the timing statistics means the stage never happened.
    */
   private volatile int                          startDelta;
   private volatile int                          beginStopDelta;
   private volatile int                          endStopDelta;
   private volatile int                          sendStartDelta;
   private volatile int                          sendFinishDelta;
   private volatile int                          gotResultDelta;
   private int                                   parseResultDelta;
   private int uttBytes;

   private volatile boolean isAborting;
   private volatile SRRequest                         currentRequest;
   private RequestTimeoutTask            timeoutTask;

   private ClientMeta clientMeta;
   private SoftwareMeta softwareMeta;

   private ConnectionProvider connectionProvider = null;

   private final RecognizerController controller;

   /**
    * @param timings
    *           use this for all of the timing eventing an top-level timing
    *           information
    * @param connectionProvider
    * @param controller
    */
   public Recognizer(TimingRepository timings, ConnectionProvider connectionProvider, RecognizerController controller)
   {
      this.timings = timings;
      this.connectionProvider = connectionProvider;
      this.controller = controller;
   }

   public Recognizer(TimingRepository timings, RecognizerController controller)
   {
      this.timings = timings;
      this.controller = controller;
      this.connectionProvider = ConnectionManager.getInstance();
   }

   public static void setMinTimeout(int timeout)
   {
      MIN_TIMEOUT = timeout;
   }

   public static void setMaxTimeout(int timeout)
   {
      MAX_TIMEOUT = timeout;
   }

   public void setConnectionProvider(ConnectionProvider connectionProvider)
   {
      this.connectionProvider = connectionProvider;
      if (srManager != null)
      {
         srManager.setConnectionProvider(connectionProvider);
      }
   }

   /**
    * Reloads the auto-endpointing time limits from the settings; when silence
    * detection is turned off the limits are set high enough to effectively
    * disable auto-endpointing.
    */
   public static void setAutoEndpointingFromSettings()
   {
      m_autoEndpointingTimeWithSpeech = Settings.getFloat("behavior.auto_endpointing.timelimit.withspeech", AUTO_ENDPOINT_TIMELIMIT_WITH_SPEECH_SEC_DEFAULT);
      m_autoEndpointingTimeWithoutSpeech = Settings.getFloat("behavior.auto_endpointing.timelimit.withoutspeech", AUTO_ENDPOINT_TIMELIMIT_WITHOUT_SPEECH_SEC_DEFAULT);

      m_autoEndpointingTimeWithSpeechCar = Settings.getFloat("behavior.auto_endpointing.timelimit.withspeechcar", AUTO_ENDPOINT_TIMELIMIT_WITH_SPEECH_SEC_CAR_DEFAULT);
      m_autoEndpointingTimeWithoutSpeechCar = Settings.getFloat("behavior.auto_endpointing.timelimit.withoutspeechcar", AUTO_ENDPOINT_TIMELIMIT_WITHOUT_SPEECH_SEC_CAR_DEFAULT);

      if (!Settings.getBoolean("silence_detect_use_car", true))
      {
         m_autoEndpointingTimeWithSpeechCar = AUTO_ENDPOINT_TIMELIMIT_WITH_SPEECH_SEC_DISABLED_DEFAULT;
         m_autoEndpointingTimeWithoutSpeechCar = AUTO_ENDPOINT_TIMELIMIT_WITHOUT_SPEECH_SEC_DISABLED_DEFAULT;
      }

      if (!Settings.getBoolean("silence_detect_use", true))
      {
         m_autoEndpointingTimeWithSpeech = AUTO_ENDPOINT_TIMELIMIT_WITH_SPEECH_SEC_DISABLED_DEFAULT;
         m_autoEndpointingTimeWithoutSpeech = AUTO_ENDPOINT_TIMELIMIT_WITHOUT_SPEECH_SEC_DISABLED_DEFAULT;
      }
   }

   /**
    * Based on the warmup connection percent setting -- Check to see whether or
    * not we should do our Socket connection warmup on this socket connection.
    * 
    * @return whether this Recognizer believes we should attempt to warmup the
    *         connection
    */
   public static boolean shouldWarmupThisConncetion()
   {
      boolean result = true;

      /*
       * We pick a random number in the range [0,98], and if it is less than the
       * preference then we warm up, else not. A preference of 0 never warms up.
       */
      if (!ALWAYS_WARMUP)
      {
         long number = new Random().nextInt(99);
         if (number >= Integer.parseInt(Settings.getString("Config.WarmupConnection.Percent", DEFAULT_WARMUP_CONN_PERCENT)))
            result = false;
      }
      return result;
   }

   public static void alwaysWarmup(boolean on)
   {
      ALWAYS_WARMUP = on;
   }

   /**
    * @param serverDetails
    *           Should not be null
    * @param cMeta
    *           must not be null
    * @param sMeta
    *           must not be null
    */
   public synchronized void init(SRServerDetails serverDetails, ClientMeta cMeta, SoftwareMeta sMeta)
   {
      // serverDetails is not checked here. It is passed straight to the SR manager.
      if (cMeta == null || sMeta == null)
         throw new IllegalArgumentException();

      setAutoEndpointingFromSettings();

      clientMeta = cMeta;
      softwareMeta = sMeta;

      if (recorder == null)
      {
         recorder = new Recorder(new RecorderListenerImpl());
         recorder.setTimings(timings);
      }

      if (srManager == null)
      {
         srManager = new SRManager(connectionProvider, timings);
      }
      srManager.init(serverDetails, requestListener, clientMeta, softwareMeta);

      if (notificationQueue == null)
      {
         notificationQueue = new Queue();
      }

      if (notifier == null)
      {
         notifier = new Notifier();
         notifier.start();
      }
      initialized = true;
   }

   public void setServer(SRServerDetails serverDetails)
   {
      srManager.setServer(serverDetails);
   }

   /**
    * Once this is called, the calling Object must call {@link #init} again
    * before recognitions are performed again
    */
   public synchronized void destroy()
   {
      stopAudioStreaming();
      if (timeoutTask != null)
         timeoutTask.cancel();

      // The notifier is stopped before the queue is nulled, because Notifier.destroy synchronizes
      // on notificationQueue and needs it to be non-null.
      if (notifier != null)
      {
         notifier.destroy();
         notifier = null;
      }

      if (notificationQueue != null)
      {
         notificationQueue.clear();
         notificationQueue = null;
      }

      if (srManager != null)
      {
         srManager.destroy();
         srManager = null;
      }

      if (recorder != null)
      {
         recorder = null;
      }
      initialized = false;
   }

   /**
    * @return whether the SR manager is ready for recognition
    */
   public boolean readyForRecognition()
   {
      return srManager.readyForRecognition();
   }

   /**
    * Prepares the recorder for recording.
    * 
    * @param useBluetoothIfAvailable
    */
   public void prepare(boolean useBluetoothIfAvailable)
   {
      recorder.prepareRecord(useBluetoothIfAvailable);
   }

   /**
    * The client calls this when they want to recognize something (eg -- hold a
    * button is pushed)
    * 
    * @param context
    *           The context of the recognition this upcoming expression is in.
    *           If a recognition with another context is ongoing, it is aborted.
    * 
    *           Must not be null
    * @param listener
    *           A call-back mechanism to inform the caller about SR state -- must
    *           not be null
    */
   public synchronized void startRecording(SRContext context, RecognizerListener listener)
   {
      if (context == null || listener == null || context.getFieldID() == null)
         throw new IllegalArgumentException();

      if (!initialized)
      {
         listener.notifyRecognitionState(RecState.UNINITIALIZED, null);
      }
      else
      {
         // The same context object returns early and keeps the current listener. A different one
         // aborts the current recognition, which queues ABORTED, before the new one starts. A
         // request still waiting for its result is aborted the same way.
         if (recContext != null)
         {
            if (recContext == context)
            {
               return; // don't restart a recording if already started
            }
            else
            {
               abortRecognition();
            }
         }
         else if (currentRequest != null && !currentRequest.isCancelled() && !currentRequest.isResponseReceived())
         {
            abortRecognition();
         }

         initRecTimings();
         recContext = context;
         this.listener = listener;
         // This must be cleared, because once an abort sets it, notifyRecognizerListener drops
         // every state notification.
         isAborting = false;
         recorder.start();
      }
   }

   public synchronized void readyForVoice()
   {
      recorder.readyForVoice();
   }

   /**
    * The caller must call this once the user has indicated that they are done
    * talking.
    * 
    */
   public synchronized void stopRecording()
   {
      if (recContext != null)
      {
         recorder.stop();
         // Clearing the context lets a later startRecording with the same context start a new
         // recording instead of returning early.
         recContext = null;
         timeoutTask = new RequestTimeoutTask();
         // The timeout grows with the time since startRecording relative to the recorder's max
         // audio duration, and Math.max keeps it at least MIN_TIMEOUT. For example, 6000 elapsed
         // against 40000 gives 60000 * 0.15 = 9000, so 30000 is used. An elapsed time equal to the
         // max gives 60000. A zero max duration makes the float division infinite, which casts to
         // Integer.MAX_VALUE, or NaN when elapsed is also 0, which casts to 0.
         int proportionalTimeout = (int) (MAX_TIMEOUT * ((float) (System.currentTimeMillis() - startTime) / recorder.getMaxAudioDuration()));
         timer.schedule(timeoutTask, Math.max(MIN_TIMEOUT, proportionalTimeout));
      }
   }

   /**
    * Useful if a resource needed for recording (perhaps a mode like VoiceDial)
    * is no longer context or if a user cancels their intent mid-way through.
    */
   public synchronized void abortRecognition()
   {
      abortRecognition(true, false);
   }

   private synchronized void abortRecognition(boolean userRequested, boolean timeout)
   {
      // With no live request, only the recorder is stopped. isAborting stays false, so later
      // notifications still flow.
      if (currentRequest == null || currentRequest.isCancelled() || currentRequest.isResponseReceived())
      {
         recContext = null;
         if (userRequested)
         {
            Notification n = new Notification(RecState.ABORTED, null);
            notificationQueue.add(n);
         }
         recorder.stop();
         return;
      }
      isAborting = true;
      // The listener is detached before cancel so the cancelled request cannot report results or
      // failures back into this Recognizer.
      currentRequest.removeListener(requestListener); // don't care anymore what
                                              // happens
      if (userRequested)
      {
         // ABORTED is queued directly, because isAborting is already true and
         // notifyRecognizerListener would drop it.
         Notification n = new Notification(RecState.ABORTED, null);
         notificationQueue.add(n);
      }

      if (timeoutTask != null)
         timeoutTask.cancel();

      stopAudioStreaming();

      // We don't want to send anymore requests when canceled
      recorder.stop();
      recorder.cleanUp();
      currentRequest.cancel(timeout);
      recContext = null;
   }

   private synchronized void handleRecognitionFailure(RecState errorState)
   {
      // The error must be notified before the abort, since the abort sets isAborting and would
      // suppress it. userRequested is false, so no ABORTED follows the error.
      notifyRecognizerListener(errorState, null);
      boolean timedOut = false;
      if (errorState == RecState.TIMEOUT)
      {
         timedOut = true;
      }
      abortRecognition(false, timedOut);

      if (errorState == RecState.RECORDER_ERROR)
      {
         // The recorder is rebuilt only after the abort has stopped and cleaned it up.
         recorder.rebuildRecorder();
      }
   }

   /**
    * The purpose of this method is to allow clients to send in asynchronous stats
    * Generally -- the libraries handle all stats -- but in certain cases, they
    * client can opt to collect some of their own
    * 
    * @param stats
    */
   public void sendStatistics(SRStatistics stats)
   {
      srManager.sendStatistics(stats);
   }

   /**
    * The purpose of this method is to allow a user to send some telemetry
    * information directly to the logger server
    * 
    * @param collection
    */
   public void sendStatsCollection(SRStatisticsCollection collection)
   {
      srManager.sendStatsCollection(collection);
   }

   public int getMaxAudioDuration()
   {
      return recorder.getMaxAudioDuration();
   }

   public void setMaxAudioDuration(int max)
   {
      recorder.setMaxAudioDuration(max);
   }

   /**
    * @return the GUttID of the most recent request, as reported by the SR
    *         manager
    */
   public String getLastGuttID()
   {
      return srManager.getLastGuttID();
   }

   // =============================================================================================
   // START: PRIVATE HELPER METHODS
   // =============================================================================================
   void notifyRecognizerListener(RecState state, Object data)
   {
      // We do not want to send these anymore after asked to abort
      if (isAborting)
         return;

      // Just add it to a queue, which the notifier will pickup and send a UI
      // thread
      Notification n = new Notification(state, data);
      // The notifier thread delivers these in queue order, so the caller's listener is never
      // called on the thread that raised the state.
      notificationQueue.add(n);
   }

   private void initRecTimings()
   {
      startTime = System.currentTimeMillis();
      startDelta = -1;
      beginStopDelta = -1;
      endStopDelta = -1;
      sendStartDelta = -1;
      sendFinishDelta = -1;
      gotResultDelta = -1;
      parseResultDelta = -1;
      uttBytes = 0;
   }

   private void sendRecTiming(String guttId)
   {
      SRStatistics stats = new SRStatistics(guttId, SRStatistics.TYPE_REC_TIMING);
      stats.addStatistic("BOR", "" + startDelta);
      stats.addStatistic("EOS", "" + beginStopDelta);
      stats.addStatistic("EOR", "" + endStopDelta);
      stats.addStatistic("Custom1", "" + sendStartDelta);
      stats.addStatistic("EOD", "" + sendFinishDelta);
      // SED is always reported as -1.
      stats.addStatistic("SED", "-1");
      stats.addStatistic("RES", "" + gotResultDelta);
      stats.addStatistic("PAR", "" + parseResultDelta);
      stats.addStatistic("UTT", "" + uttBytes);

      // The detailed timing string is added only when this preference is on, matching
      // recognize(byte[]), which resets the repository under the same preference.
      if (CoreSettingsProvider.getBoolean("pref.internal.detailed_timings"))
      {
         stats.addStatistic("Custom2", timings.getStatString());
      }

      srManager.sendStatistics(stats);
   }

   private void startAudioStreaming()
   {
      streamingTask = new StreamingTask();
      // The streaming task repeats at this interval until it is cancelled on abort or when the
      // last chunk of audio is sent.
      timer.schedule(streamingTask, Recorder.MIN_STREAMING_CHECK_INTERVAL, Recorder.MIN_STREAMING_CHECK_INTERVAL);
   }

   private void stopAudioStreaming()
   {
      if (streamingTask != null)
      {
         streamingTask.cancel();
      }
   }

   public void warmup()
   {
      srManager.newConnectRequest();
   }

   /**
    * Recognizes the audio read from a file ("file://" prefix) or a resource.
    * Blocks until a response arrives or the wait times out.
    * 
    * @param audioFile
    *           the file or resource holding the audio to recognize
    * @param fieldID
    * @return the response, or null if none arrived in time
    */
   public SRRecognitionResponse recognize(String audioFile, final String fieldID)
   {
      byte[] data;
      if (audioFile.startsWith("file://"))
         data = FileUtils.readFile(audioFile);
      else
         data = FileUtils.readResource(audioFile);

      return recognize(data, fieldID);
   }

   /**
    * Sends the given audio for recognition and blocks until a response arrives
    * or the wait times out. Not thread safe.
    * 
    * @param utterance
    *           the bytes to recognize
    * @param fieldID
    * @return the response, or null if none arrived in time
    */
   public SRRecognitionResponse recognize(byte[] utterance, final String fieldID)
   {

      if (CoreSettingsProvider.getBoolean("pref.internal.detailed_timings"))
      {
         timings.clear();
         timings.markTimeZero();
      }

      SRContext srContext = new CannedRecognitionSRContext(fieldID);
      SRRequest request = srManager.newRequest(srContext);
      // The shared listener is swapped for a private one so a canned result is not pushed to the
      // UI listener or its timing statistics.
      request.removeListener(requestListener);
      CannedRecognitionRequestListener cannedListener = new CannedRecognitionRequestListener();
      request.addListener(cannedListener);
      request.sendAudio(utterance, 0, utterance.length);
      request.finish();

      // Wait for the listener to get the response
      long endTime = System.currentTimeMillis() + 140000L; // Just make sure this
      // doesn't run
      // indefinitely
      while ((cannedListener.response == null) && (System.currentTimeMillis() < endTime))
      {
         try
         {
            Thread.sleep(100);
         }
         catch (InterruptedException e)
         {
            Thread.currentThread().interrupt();
            break;
         }
      }

      return cannedListener.response;
   }

   /**
    * Lets the caller stop the recognition when auto-endpointing detects that
    * the user is done talking.
    */
   public interface RecognizerController
   {
      void stopRecognition();
   }

   // =============================================================================================
   // START: LISTENER IMPLEMENTATIONS
   // =============================================================================================
   class RecorderListenerImpl implements RecorderListener
   {
      RecognizerListener.RecordingProgressInfo   info;

      public void recordStarting()
      {
         if (isAborting)
         {
            return;
         }

         notifyRecognizerListener(RecState.RECORDER_STARTED, null);
      }

      public void warmingUp()
      {
         if (isAborting)
         {
            return;
         }
         notifyRecognizerListener(RecState.WARMING_UP, null);
      }

      public void recordStarted()
      {
         if (isAborting)
         {
            return;
         }

         startDelta = (int) (System.currentTimeMillis() - startTime);
         // The request is created only once recording has actually started. Audio callbacks before
         // this point would have no request to send to.
         currentRequest = srManager.newRequest(recContext);
         startAudioStreaming(); 
         notifyRecognizerListener(RecState.RECORDING, null);
      }

      public void recordStopping()
      {
         if (isAborting)
         {
            return;
         }

         beginStopDelta = (int) (System.currentTimeMillis() - startTime);
         // No notification being done
      }

      public void recordStopped()
      {
         if (isAborting)
         {
            return;
         }

         endStopDelta = (int) (System.currentTimeMillis() - startTime);
         notifyRecognizerListener(RecState.RECORDER_STOPPED, null);
      }

      public void audioDataAvailable(byte[] data, int offset, int len, boolean endOfWaveform, boolean maxDurReached)
      {
         if (isAborting)
         {
            return;
         }

         // RECORDED or RECORDED_MAX is queued before the last chunk is sent and the request
         // finished.
         if (endOfWaveform)
         {
            if (maxDurReached)
            {
               notifyRecognizerListener(RecState.RECORDED_MAX, null);
            }
            else
            {
               notifyRecognizerListener(RecState.RECORDED, null);
            }
         }

         currentRequest.sendAudio(data, offset, len);
         if (endOfWaveform)
         {
            // Called when either button is release or autoendpoint has been
            // reached
            stopAudioStreaming();
            currentRequest.finish();
         }

         // uttBytes counts every byte sent to the request and is reported as UTT.
         uttBytes += len;
      }

      public void recordError(RecState errorState)
      {
         handleRecognitionFailure(errorState);
      }

      public void queueAction(Integer action)
      {
         // Recorder actions skip the isAborting check, so they are delivered even during an abort.
         Notification n = new Notification(RecState.RECORDER_NOTIFY, action);
         notificationQueue.add(n);
      }

      public void recordInfo(int lastSpeechSample, int numSamples, int lastEnergy, boolean isInCarMode)
      {
         // One info object is reused for every progress callback. Fields can be overwritten before
         // the notifier delivers an earlier notification.
         if (info == null)
         {
            info = new RecognizerListener.RecordingProgressInfo();
         }

         info.lastSpeechSample = lastSpeechSample;
         info.numSamples = numSamples;
         info.lastEnergy = lastEnergy;

         // Pass this back to the UI thread
         notifyRecognizerListener(RecState.RECORDING_PROGRESS, info);

         // Reloading here lets setting changes take effect in the middle of a recording.
         setAutoEndpointingFromSettings();
         float autoEndpointingTimeWithSpeech = m_autoEndpointingTimeWithSpeech;
         float autoEndpointingTimeWithoutSpeech = m_autoEndpointingTimeWithoutSpeech;
         if (isInCarMode)
         {
            autoEndpointingTimeWithSpeech = m_autoEndpointingTimeWithSpeechCar;
            autoEndpointingTimeWithoutSpeech = m_autoEndpointingTimeWithoutSpeechCar;
         }

         // A negative with-speech limit turns auto-endpointing off entirely, including the
         // without-speech limit.
         if (autoEndpointingTimeWithSpeech < 0)
            return;

         // Sample counts become seconds through SAMPLE_RATE. With rate R, numSamples -
         // lastSpeechSample = 2R means 2.0 s since speech, which exceeds the default 1.8 s limit.
         float timeSinceLastSpeechSample = (numSamples - lastSpeechSample) / (float) RecordControl.SAMPLE_RATE;
         float lastSpeechTime = lastSpeechSample / (float) RecordControl.SAMPLE_RATE;
         float timeThresholdToUse = autoEndpointingTimeWithoutSpeech;

         // lastSpeechTime is how far into the recording the last speech fell, not how long the
         // speech lasted. Speech last heard by 0.5 s or earlier keeps the without-speech limit.
         if (lastSpeechTime > MIN_SPEECH_TIME)
         {
            timeThresholdToUse = autoEndpointingTimeWithSpeech;
         }
         // Once past the limit, stopRecognition is called again on every later progress callback
         // until recording stops.
         if ((timeSinceLastSpeechSample > timeThresholdToUse) &&
           (controller != null))
         {
            // signal the ui to stop
            controller.stopRecognition();
         }
      }
   }

   class SRRequestListenerImpl implements SRRequestListener
   {
      public void resultReceived(SRRecognitionResponse private_response)
      {

         if (null != timeoutTask)
         {
            timeoutTask.cancel();
         }

         notifyRecognizerListener(RecState.RESULT, private_response);

         // initRecTimings resets this to -1, so timing statistics are sent only for the first
         // result of each recording.
         if (parseResultDelta < 0)
         {
            sendStartDelta = (int) (currentRequest.getTimeSendStart() - startTime);
            sendFinishDelta = (int) (currentRequest.getTimeSendFinish() - startTime);
            gotResultDelta = (int) (currentRequest.getTimeGotResult() - startTime);
            parseResultDelta = (int) (System.currentTimeMillis() - startTime);
            sendRecTiming(private_response.getGUttId());
         }

      }

      public void requestFailed(RecState state)
      {
         handleRecognitionFailure(state);
      }

      public void stateChanged(RecState state)
      {
         notifyRecognizerListener(state, null);
      }
   }

   private class CannedRecognitionRequestListener implements SRRequestListener
   {

      private volatile SRRecognitionResponse response;

      public CannedRecognitionRequestListener()
      {
         super();
         this.response = null;
      }

      public void resultReceived(SRRecognitionResponse recResponse)
      {
         this.response = recResponse;
      }

      public void requestFailed(RecState state)
      {
         // The error is added to any response already received. Because response becomes non-null,
         // a waiting recognize returns at once with the message.
         if (response == null) {
            response = new SRRecognitionResponse();
         }
         ServerMessage errorMsg = new ServerMessage();
         errorMsg.setMessage("Can't connect to server");
         errorMsg.setType(3);
         response.addMessage(errorMsg);
      }

      public void stateChanged(RecState state)
      {

      }
   }

   /**
    * A SRContext used internally
    * 
    */
   private static class CannedRecognitionSRContext extends SRContext
   {

      /**
       * @param fieldID
       */
      public CannedRecognitionSRContext(String fieldID)
      {
         super(fieldID, "", "", "", 0);
      }
   }

   // =============================================================================================
   // End: LISTENER IMPLEMENTATIONS
   // =============================================================================================

   // =============================================================================================
   // BEGIN: PRIVATE INNER CLASSES
   // =============================================================================================

   private class Notification
   {
      RecState m_Status;
      Object          m_Data;
      RecognizerListener m_Listener = listener;

      Notification(RecState status, Object data)
      {
         m_Status = status;
         m_Data = data;
      }

   }

   private class Notifier extends Thread
   {
      /**
       * When destroy is called, the thread may be waiting -- if it is we
       * wake it up by notifying the queue
       */
      boolean stopRequested = false;

      public Notifier()
      {
         super("SRNotifier"); //$NON-NLS-1$
      }

      public void destroy()
      {
         stopRequested = true;

         synchronized (notificationQueue)
         {
            notificationQueue.notifyAll();
         }
      }

      @Override
      public void run()
      {

         while (!stopRequested)
         {

            try
            {
               // Checking isEmpty under the queue lock before waiting avoids sleeping while items
               // are already queued. destroy's notifyAll also wakes this wait.
               synchronized (notificationQueue)
               {
                  if (notificationQueue.isEmpty())
                  {
                     notificationQueue.wait();
                  }
               }

            }
            catch (InterruptedException e1)
            {
            }

            while (!stopRequested)
            {
               // The queue is drained until pop returns null, then the thread goes back to
               // waiting.
               Notification n = (Notification) notificationQueue.pop();

               if (n == null)
               {
                  break;
               }

               // If this is a recorder notification, we pass the message asynchrounously
               // through this thread instead of back to the Recorder to ensure that the recorder
               // was properly reset by the time it starts processing further off of this message
               if (n.m_Status == RecState.RECORDER_NOTIFY)
               {
                  recorder.notify(((Integer) n.m_Data).intValue());
               }
               else
               {
                  if (n.m_Listener != null)
                  {
                     try
                     {
                        // Exceptions from the listener are swallowed so one failing callback does
                        // not end the notifier thread.
                        n.m_Listener.notifyRecognitionState(n.m_Status, n.m_Data);
                     }
                     catch (Exception e)
                     {
                     }
                  }
               }
            }
         }
      }
   }

   private class StreamingTask extends TimerTask
   {
      @Override
      public void run()
      {
         recorder.streamAudioData();
      }
   }
   
   private class RequestTimeoutTask extends TimerTask
   {
      public void run()
      {
         // A timeout goes through the same failure path, which cancels the request with the
         // timeout flag set.
         handleRecognitionFailure(RecState.TIMEOUT);
      }
   }
}
