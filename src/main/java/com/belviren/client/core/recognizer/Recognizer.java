/*
 * Runs one speech recognition session at a time. startRecording starts the Recorder; its callbacks
 * in RecorderListenerImpl open a request through srManager once recording begins, push audio into
 * it and finish it at end of waveform. Recorder and request events become Notification objects on
 * a queue, which the Notifier thread drains and delivers to the listener captured when each was
 * queued. stopRecording arms a result timeout on the shared Timer, and timeouts, request failures
 * and recorder errors all end in handleRecognitionFailure and abortRecognition. init must run
 * before startRecording, and a blocking recognize path sends canned audio outside this flow.
 */
package com.belviren.client.core.recognizer;

import com.belviren.client.core.asr.RecognitionManager;
import com.belviren.client.core.common.ApplicationAdaptor;
import com.belviren.client.core.deviceinfo.PhoneInfo;
import com.belviren.client.core.logging.Logger;
import com.belviren.client.core.net.ConnectionManager;
import com.belviren.client.core.net.ConnectionProvider;
import com.belviren.client.core.recognizer.results.SRRecognitionResponse;
import com.belviren.client.core.recognizer.sr3.SR3Manager;
import com.belviren.client.core.settings.CoreSettingsProvider;
import com.belviren.client.core.util.FileUtils;
import com.belviren.client.core.vlservice.response.ServerMessage;

import java.util.Timer;
import java.util.TimerTask;

public class Recognizer {
	private static Logger log = Logger.getLogger(Recognizer.class);
	
	/**
	 * A status code outside the listener states; it marks a notification that the Notifier hands
	 * back to the recorder instead of the listener.
	 */
	static final int RECORDER_NOTIFY = 1000000;
	
	private Notifier notifier;
	private Queue notificationQueue;
	private ClientMeta clientMeta;
	private SoftwareMeta softwareMeta;
	private SRManager srManager;
	
	private Recorder recorder;
	/**
	 * Holds ASR_IDLE or ASR_ABORTING. While aborting, recorder callbacks and
	 * notifyRecognizerListener drop their events.
	 */
	private volatile int recognizerState;
	
	/**
	 * Passed to srManager.init; abortRecognition and the canned recognize path detach it from a
	 * request.
	 */
	private final SRRequestListenerImpl requestListener = new SRRequestListenerImpl();
	private volatile RecognizerListener listener;
	/**
	 * Non-null while a recording session is active; startRecording uses it to spot a repeated or
	 * competing start.
	 */
	private volatile SRContext recContext;
	private volatile SRRequest currentRequest;
	
	private boolean initialized;
	
	/**
	 * Bounds in milliseconds for waiting on a result after stopRecording. They are static, so
	 * setMinTimeout and setMaxTimeout affect every instance.
	 */
	private static volatile int MIN_TIMEOUT = 30000;
	private static volatile int MAX_TIMEOUT = 60000;
	private RequestTimeoutTask timeoutTask;
	/**
	 * One timer thread runs both the streaming poll and the result timeout, so these tasks never
	 * run at the same time.
	 */
	private final Timer timer = new Timer();
	
	private StreamingTask streamingTask;
	
	private final TimingRepository timings;
	
	/**
	 * Seconds of trailing silence before auto-endpointing stops recognition; init overwrites both
	 * values from settings.
	 */
	private float m_autoEndpointingTimeWithSpeech = 1.800f;
	private float m_autoEndpointingTimeWithoutSpeech = 3.000f;

	public static final float AUTO_ENDPOINT_TIMELIMIT_WITH_SPEECH_SEC_DEFAULT = 1.800f;
	public static final float AUTO_ENDPOINT_TIMELIMIT_WITHOUT_SPEECH_SEC_DEFAULT = 3.000f;

	private static final float MIN_SPEECH_TIME = 0.5f;

	
	private ConnectionProvider connectionProvider = null;
	
	public Recognizer(TimingRepository timings) {
		this.timings = timings;
		this.connectionProvider = ConnectionManager.getInstance();
	}
	
	public Recognizer(TimingRepository timings, ConnectionProvider connectionProvider) {
		this.timings = timings;
		this.connectionProvider = connectionProvider;
		
	}
	
	public static void setMinTimeout(int timeout) {
		MIN_TIMEOUT = timeout;
	}
	
	public static void setMaxTimeout(int timeout) {
		MAX_TIMEOUT = timeout;
	}
	
	public void setConnectionProvider(ConnectionProvider connectionProvider) {
		this.connectionProvider = connectionProvider;
		if (srManager != null) {
			srManager.setConnectionProvider(connectionProvider);
		}
	}
	
	
	/**
	 * Each collaborator is created only if absent. A second call therefore refreshes the metadata
	 * and endpointing limits but keeps the existing srManager, so new server details take effect
	 * only through setServer.
	 */
	public synchronized void init(SRServerDetails serverDetails, ClientMeta cMeta, SoftwareMeta sMeta) {
		if (cMeta == null || sMeta == null) {
			throw new IllegalArgumentException();
		}

		m_autoEndpointingTimeWithSpeech = CoreSettingsProvider.getFloatValue("behavior.auto_endpointing.timelimit.withspeech", AUTO_ENDPOINT_TIMELIMIT_WITH_SPEECH_SEC_DEFAULT);
		m_autoEndpointingTimeWithoutSpeech = CoreSettingsProvider.getFloatValue("behavior.auto_endpointing.timelimit.withoutspeech", AUTO_ENDPOINT_TIMELIMIT_WITHOUT_SPEECH_SEC_DEFAULT);
		
		this.clientMeta = cMeta;
		this.softwareMeta = sMeta;
		if (recorder == null) {
			recorder = new Recorder(new RecorderListenerImpl());
			recorder.setTimings(timings);
		}
		if (srManager == null) {
			srManager = new SR3Manager(this.connectionProvider, this.timings);
			srManager.init(serverDetails, requestListener, this.clientMeta, this.softwareMeta);
		}
		if (notificationQueue == null) {
			notificationQueue = new Queue();
		}
		if (notifier == null) {
			notifier = new Notifier();
			notifier.start();
		}
		
		initialized = true;
	}
	
	//Allows switching among recognizer backends
	public void setServer(SRServerDetails serverDetails) {
		// Needs init first, because srManager is null before init and after destroy.
		srManager.setServer(serverDetails);
	}
	
	/**
	 * Cancels the streaming and timeout tasks before releasing the recorder and srManager, so
	 * neither task fires afterwards. After this, startRecording reports uninitialized until init
	 * runs again.
	 */
	public synchronized void destroy() {
		stopAudioStreaming();
		if (timeoutTask != null) {
			timeoutTask.cancel();
		}
		if (notifier != null) {
			notifier.destroy();
			notifier = null;
		}

		if (notificationQueue != null) {
			notificationQueue.clear();
			notificationQueue = null;
		}
		if (srManager != null) {
			srManager.destroy();
			srManager = null;
		}
		if (recorder != null) {
			recorder = null;
		}
		
		initialized = false;
	}
	
	public boolean readyForRecognition() {
		return srManager.readyForRecognition();
	}
	
	public void prepare(boolean useBluetoothIfAvailable) {
		recorder.prepareRecord(useBluetoothIfAvailable);
	}
	
	/**
	 * A null context, listener or field ID throws. Before init, the listener gets state -1
	 * directly on the caller's thread rather than through the queue.
	 */
	public synchronized void startRecording(SRContext context, RecognizerListener listener) {
		if (context == null || listener == null || context.getFieldID() == null) {
			throw new IllegalArgumentException();
		}
		
		if (!initialized) {
			// -1: uninitialized
			listener.notifyRecognitionState(-1, null);
			return;
		}
		
		// The same context again is ignored; a different one aborts the running session before
		// this one starts.
		if (recContext != null) {
			if (recContext == context) {
				log.info("recognition on same context already in progress");
				return;
			} else {
				log.info("aborting in-progress recognition");
				abortRecognition();
			}
		}
		
		// Resets startTime, which every later delta and the stopRecording timeout are measured
		// from.
		initRecTimings(); //(re)initialize timings
		
		recContext = context;
		this.listener = listener;
		setState(ASR_IDLE);
		log.info("calling recorder start");
		// Recording starts asynchronously; the request is opened only in recordStarted.
		recorder.start();
	}
	
	/**
	 * Does nothing unless a session is active. Clearing recContext ends the session for
	 * startRecording, while the request still waits for its result under the new timeout.
	 */
	public synchronized void stopRecording() {
		if (recContext != null) {
			log.info("calling recorder.stop()");
			recorder.stop();
			recContext = null;
			if (timeoutTask != null) {
				timeoutTask.cancel();
			}
			timeoutTask = new RequestTimeoutTask();
			
			// Scales MAX_TIMEOUT by the elapsed share of getMaxAudioDuration(), with MIN_TIMEOUT
			// as the floor. With the defaults, at half the maximum duration this gives
			// 60000*0.5=30000 and max(30000,30000)=30000; at the full duration it gives 60000.
			int proportionalTimeout = (int)(MAX_TIMEOUT * ((float)(System.currentTimeMillis() - startTime) / recorder.getMaxAudioDuration()));
			timer.schedule(timeoutTask, Math.max(MIN_TIMEOUT, proportionalTimeout));
		}
	}
	
	public synchronized void abortRecognition() {
		abortRecognition(true, false);
	}
	
	/**
	 * Only a live request (not cancelled and without a response) is torn down; otherwise only the
	 * context is cleared. userRequested adds an aborted notice, and timeout is passed on to
	 * cancel.
	 */
	private synchronized void abortRecognition(boolean userRequested, boolean timeout) {
		if (currentRequest != null && !currentRequest.isCancelled() && !currentRequest.isResponseReceived()) {
			// The state stays ASR_ABORTING until the next startRecording sets ASR_IDLE, so events
			// from the dropped session are ignored.
			setState(ASR_ABORTING);
			// Detached first, so later callbacks of this request no longer reach this recognizer
			// during teardown.
			currentRequest.removeListener(requestListener);
			if (userRequested) {
				// -2: aborted
				Notification n = new Notification(-2, null);
				// Queued directly because notifyRecognizerListener would now drop it under
				// ASR_ABORTING.
				notificationQueue.add(n);
			}
			if (timeoutTask != null) {
				timeoutTask.cancel();
			}
			stopAudioStreaming();
			recorder.stop();
			recorder.cleanUp();
			currentRequest.cancel(timeout);
			recContext = null;
		} else {
			recContext = null;
		}
	}

	/**
	 * The listener hears the error before the abort sets ASR_ABORTING, which would otherwise
	 * suppress it. A timeout cancels the request with the timeout flag, and a recorder error also
	 * rebuilds the recorder.
	 */
	private synchronized void handleRecognitionFailure(int errorState)
	{
		notifyRecognizerListener(errorState, null);
		// -4: timeout, -5: recorder error
		abortRecognition(false, errorState == -4);
		if (errorState == -5) {
			recorder.rebuildRecorder();
		}
	}
	
	public void sendStatistics(SRStatistics stats) {
		srManager.sendStatistics(stats);
	}

    public void sendStatsCollection(SRStatisticsCollection collection) {
        srManager.sendStatsCollection(collection);
    }
	
	public int getMaxAudioDuration() {
		return recorder.getMaxAudioDuration();
	}
	
	public void setMaxAudioDuration(int max) {
		recorder.setMaxAudioDuration(max);
	}
	
	public String getLastGuttID() {
		return srManager.getLastGuttID();
	}
	
	private static final int ASR_IDLE = 0;
	private static final int ASR_ABORTING = 1000;
	
	/**
	 * Queues events so the listener is called on the Notifier thread, not on recorder, timer or
	 * request threads.
	 */
	void notifyRecognizerListener(int state, Object data) {
		if (recognizerState != ASR_ABORTING) {
			Notification n = new Notification(state, data);
			notificationQueue.add(n);
		}
	}
	
	private volatile long startTime;
	private volatile int startDelta;
	private volatile int beginStopDelta;
	private volatile int endStopDelta;
	private volatile int sendStartDelta;
	private volatile int sendFinishDelta;
	private volatile int gotResultDelta;
	private int parseResultDelta;
	private int uttBytes;
	
	/**
	 * -1 marks a stage not yet measured. resultReceived relies on parseResultDelta < 0 to send
	 * timings only once per session.
	 */
	private void initRecTimings() {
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
	
	/**
	 * Each delta is in milliseconds since startTime, or -1 if that stage was never reached; SED is
	 * always sent as -1.
	 */
	private void sendRecTiming(String guttId) {
		SRStatistics stats = new SRStatistics(guttId, SRStatistics.TYPE_REC_TIMING);
		stats.addStatistic("BOR", "" + startDelta); // time spent by recorder before calling start()
		stats.addStatistic("EOS", "" + beginStopDelta); // time spent recording
		stats.addStatistic("EOR", "" + endStopDelta); // time spent by recorder before calling stop()
		stats.addStatistic("Custom1", "" + sendStartDelta); // time to begin sending
		stats.addStatistic("EOD", "" + sendFinishDelta); // time to finish sending
		stats.addStatistic("SED", "" + -1);
		stats.addStatistic("RES", "" + gotResultDelta); // time to get result
		stats.addStatistic("PAR", "" + parseResultDelta); // time to parse result
		stats.addStatistic("UTT", "" + uttBytes); // utterance size (bytes)
		if (CoreSettingsProvider.getBoolean("pref.internal.detailed_timings")) {
			stats.addStatistic("Custom2", timings.getStatString());
		}
		log.info("Sending stats srmanager " + srManager);
		srManager.sendStatistics(stats);
		log.info("done with sendRecTiming");
	}
	
	private synchronized void setState(int state) {
		recognizerState = state;
	}
	
	/**
	 * Polls the recorder at a fixed interval on the shared timer, so recorded audio reaches the
	 * request while recording goes on.
	 */
	private void startAudioStreaming() {
		streamingTask = new StreamingTask();
		timer.schedule(streamingTask, Recorder.MIN_STREAMING_CHECK_INTERVAL, Recorder.MIN_STREAMING_CHECK_INTERVAL);
	}
	
	private void stopAudioStreaming() {
		if (streamingTask != null) {
			streamingTask.cancel();
		}
	}
	
	/**
	 * Maps the numeric listener states used in this class to labels for logging; any other code
	 * gives UNKNOWN.
	 */
	public static String rlStateToString(int recognizerListenerState)
	{
		String s;
		switch(recognizerListenerState) {
		case -4:
			s = "TIMEOUT";
			break;
		case -1:
			s = "UNINITIALIZED";
			break;
		case 1:
			s = "RECORDER_STARTED";
			break;
		case 4:
			s = "RECORDER_STOPPED";
			break;
		case 5:
			s = "RECORDED";
			break;
		case 2:
			s = "RECORDING";
			break;
		case 6:
			s = "CONNECTING";
			break;
		case 7:
			s = "SENDING";
			break;
		case 8:
			s = "RECEIVING";
			break;
		case 9:
			s = "RESULT";
			break;
		case -2:
			s = "ABORTED";
			break;
		case -3:
			s = "CONNECT_FAILURE";
			break;
		case -5:
			s = "RECORDER_ERROR";
			break;
		case 3:
			s = "RECORDING AUDIO";
			break;
		case -6:
			s = "TOO_SHORT";
			break;
		case -7:
			s = "TOO_LONG";
			break;
		case 10:
			s = "RECORDED_MAX";
			break;
		case RECORDER_NOTIFY:
			s = "RECORDER_NOTIFY";
			break;
		default:
			s = "UNKNOWN";
		}
		
		return s;
	}
	
	
    // test
    public SRRecognitionResponse recognize(String audioFile, String fieldID) {
    	byte data[];
    	if (audioFile.startsWith("file://")) {
    		data = FileUtils.readFile(audioFile);
    	} else {
    		data = FileUtils.readResource(audioFile);
    	}
        return recognize(data, fieldID);	
    }
    
    /**
     * A minimal context for test requests: only the field ID is set, and getCustomParam answers
     * Custom2, Custom3 and Custom5, with an empty string for any other name.
     */
    private static class CannedRecognitionSRContext extends SRContext {
    	public CannedRecognitionSRContext(String fieldID) {
    		super(fieldID, "", "", "", 0);
    	}
    	
    	public String getCustomParam(String name) {
    		final String currentConnectionType;
    		if ("Custom2".equals(name)) {
    			currentConnectionType = ConnectionManager.getInstance().getCurrentConnectionType();
    		} else if ("Custom3".equals(name)) {
    			final StringBuffer sb = new StringBuffer();
    			final PhoneInfo phoneInfo = PhoneInfo.getInstance();
    			sb.append(phoneInfo.getCurrentNetworkISO3CountryCode());
    			sb.append("/");
    			sb.append(phoneInfo.getCurrentCarrier());
    			currentConnectionType = sb.toString();
    		} else if ("Custom5".equals(name)) {
    			currentConnectionType = "TestRecognition";
    		} else {
    			currentConnectionType = "";
    		}
    		return currentConnectionType;
    	}
    	
    }
    
    /**
     * Holds the result for the polling loop in recognize. On failure it creates a response if none
     * arrived and attaches an error message, so the caller then gets a non-null response.
     */
    private class CannedRecognitionRequestListener implements SRRequestListener {
    	private volatile SRRecognitionResponse response = null;
    	
		public void resultReceived(SRRecognitionResponse recResponse) {
			response = recResponse;
		}
		
		public void stateChanged(int state) {
		}

		public void requestFailed(int state) {
			if (response == null) {
				response = new SRRecognitionResponse();
			}
			ServerMessage errorMsg = new ServerMessage();
			errorMsg.setMessage("Can't connect to server");
			errorMsg.setType(3);
			response.addMessage(errorMsg);
		}
    }
    
    /**
     * Blocks the caller: it sends the whole utterance at once, then polls every 100 ms for up to
     * 140 seconds. It returns null if nothing arrives in time or the thread is interrupted first;
     * in that case the interrupt flag is restored.
     */
    public SRRecognitionResponse recognize(byte[] utterance, String fieldID) {
    	if (CoreSettingsProvider.getBoolean("pref.internal.detailed_timings")) {
			timings.clear();
			timings.markTimeZero();
    	}
    	
    	SRContext srContext = new CannedRecognitionSRContext(fieldID);

    	final SRRequest request = srManager.newRequest(srContext);
    	// Swaps the shared listener for a private one, so this result never reaches the Notifier
    	// or touches the live session's state.
    	request.removeListener(requestListener);
    	final CannedRecognitionRequestListener cannedListener = new CannedRecognitionRequestListener();
    	request.addListener(cannedListener);
    	request.sendAudio(utterance, 0, utterance.length);
    	request.finish();

    	final long endTime = System.currentTimeMillis() + 140 * 1000L;
    	while (cannedListener.response == null && System.currentTimeMillis() < endTime) {
    		try {
				Thread.sleep(100);
			} catch (final InterruptedException ignored) {
				Thread.currentThread().interrupt();
				break;
			}
    	}

    	return cannedListener.response;
    }
	
	private class StreamingTask extends TimerTask {
		public void run() {
			recorder.streamAudioData();
		}
	}
	
	private class RequestTimeoutTask extends TimerTask {
		public void run() {
			// -4: timeout
			handleRecognitionFailure(-4);
		}
	}
	
	
	/**
	 * Consumer thread for notificationQueue: it waits while the queue is empty, then drains it
	 * until pop returns null.
	 */
	private class Notifier extends Thread {
		boolean stopRequested = false;
		
		public Notifier() {
			super("SRNotifier");
		}
		
		/**
		 * Shadows Thread.destroy. run checks stopRequested before each pop, so pending
		 * notifications are dropped rather than delivered.
		 */
		public void destroy() {
			stopRequested = true;
			synchronized (notificationQueue) {
				// Don't wait for queue to be empty
				notificationQueue.notifyAll();
			}
		}

		public void run() {
			while (!stopRequested) {
				try {
					synchronized (notificationQueue) {
						// An InterruptedException is swallowed; the loop then simply drains
						// whatever is queued.
						if (notificationQueue.isEmpty()) {
							notificationQueue.wait();
						}
					}
				} catch (InterruptedException e) {
				}
				
				do {
					if (stopRequested) {
						break;
					}
					Notification n = (Notification) notificationQueue.pop();
					if (n == null) {
						break;
					} else if (n.m_Status == RECORDER_NOTIFY) {
						recorder.notify((Integer)n.m_Data);
					} else if (n.m_Listener != null) {
						try {
							n.m_Listener.notifyRecognitionState(n.m_Status, n.m_Data);
						} catch (Exception e) {
							e.printStackTrace();
							log.info("Notify " + rlStateToString(n.m_Status) + " " + e);
						}
					}
				} while(true);
			}
		}
	}
	private class Notification {
		int m_Status;
		Object m_Data;
		/**
		 * Captures the listener current at construction, so events queued for one session still
		 * reach that session's listener after startRecording replaces it.
		 */
		RecognizerListener m_Listener = listener;
		
		Notification(int status, Object data) {
			m_Status = status;
			m_Data = data;
		}
	}
	
	class SRRequestListenerImpl implements SRRequestListener {
		public void resultReceived(SRRecognitionResponse response) {
			if (timeoutTask != null) {
				timeoutTask.cancel();
			}
			
			// 9: result
			notifyRecognizerListener(9, response);

			// send timing stats
			if (parseResultDelta < 0) { // haven't done this yet
				// Uses the request's own timestamps, converted to offsets from startTime.
				sendStartDelta = (int) (currentRequest.getTimeSendStart() - startTime);
				sendFinishDelta = (int) (currentRequest.getTimeSendFinish() - startTime);
				gotResultDelta = (int) (currentRequest.getTimeGotResult() - startTime);
				parseResultDelta = (int) (System.currentTimeMillis() - startTime);
				sendRecTiming(response.getGUttId());
			}
		}

		public void stateChanged(int state) {
			notifyRecognizerListener(state, null);
		}

		public void requestFailed(int state) {
			handleRecognitionFailure(state);
		}
	}
	
	class RecorderListenerImpl implements RecorderListener {
		
    	RecognizerListener.RecordingProgressInfo info;

		public void recordStarting() {
			if (recognizerState != ASR_ABORTING) {
				// 1: recorder started
				notifyRecognizerListener(1, null);
			}
		}

		/**
		 * Opening the request here lets the connection form while the user speaks. Streaming, if
		 * enabled, starts only after a request exists for audio to be written into.
		 */
		public void recordStarted() {
			if (recognizerState != ASR_ABORTING) {
				startDelta = (int)(System.currentTimeMillis() - startTime);
	    		currentRequest = srManager.newRequest(recContext); // connect while recording
	    		if (ApplicationAdaptor.getInstance().isAudioStreamingEnabled()) {
	    			startAudioStreaming();
	    		}
	    		// 2: recording
	    		notifyRecognizerListener(2, null);
			}
		}

		public void recordStopping() {
			if (recognizerState != ASR_ABORTING) {
				beginStopDelta = (int)(System.currentTimeMillis() - startTime);		
			}
		}

		public void recordStopped() {
			if (recognizerState != ASR_ABORTING) {
				endStopDelta = (int)(System.currentTimeMillis() - startTime);
				// 4: recorder stopped
				notifyRecognizerListener(4, null);
			}
		}
		
		/**
		 * Every chunk goes to the current request. At end of waveform the listener gets 10 if the
		 * maximum duration cut recording off, else 5; then streaming stops and the request is
		 * finished so a result can come back.
		 */
		public void audioDataAvailable(byte[] data, int offset, int len, boolean endOfWaveform, boolean maxDurReached) {
			if (recognizerState != ASR_ABORTING) {
				if (endOfWaveform) {
					if (maxDurReached) {
						// 10: recorded max
						notifyRecognizerListener(10, null);
					} else {
						// 5: recorded
						notifyRecognizerListener(5, null);
					}
				}
				currentRequest.sendAudio(data, offset, len);
				if (endOfWaveform) {
					stopAudioStreaming();
					currentRequest.finish();
				}
				// Running total of bytes sent, reported as UTT.
				uttBytes += len;
			}
		}
		
		public void recordError(int errorState) {
			handleRecognitionFailure(errorState);
		}
		
		/**
		 * Bypasses notifyRecognizerListener, so recorder actions are queued even while aborting.
		 */
		public void queueAction(Integer action) {
			Notification n = new Notification(RECORDER_NOTIFY, action);
			notificationQueue.add(n);
		}

		public void recordInfo(int lastSpeechSample, int numSamples, int lastEnergy)
		{
			// One progress object is reused, so listeners receive the same instance with its
			// fields overwritten.
			if (info == null)
				info = new RecognizerListener.RecordingProgressInfo();

			info.lastSpeechSample = lastSpeechSample;
			info.numSamples = numSamples;
			info.lastEnergy = lastEnergy;

			// 3: recording audio
			notifyRecognizerListener(3, info);
			
			// A negative with-speech limit turns auto-endpointing off entirely.
			if (m_autoEndpointingTimeWithSpeech >= 0f) {
				// samples are converted to seconds at 16 kHz
				float timeSinceLastSpeechSample = (float)(numSamples - lastSpeechSample) / 16000.0f;
				float lastSpeechTime = (float)lastSpeechSample / 16000.0f;
				
				// Example: lastSpeechSample 24000 is 1.5 s, above MIN_SPEECH_TIME, so the 1.8 s
				// default applies; with numSamples 54400, silence is (54400-24000)/16000 = 1.9 s
				// and recognition stops. With lastSpeechSample 4000 (0.25 s) the 3.0 s limit
				// applies instead.
				float timeThresholdToUse = m_autoEndpointingTimeWithoutSpeech;
				if(lastSpeechTime > MIN_SPEECH_TIME)
					timeThresholdToUse = m_autoEndpointingTimeWithSpeech;
				
				if (timeSinceLastSpeechSample > timeThresholdToUse)
				{
					RecognitionManager.getInstance().stopRecognition();
				}
			}
		}
	}
}
