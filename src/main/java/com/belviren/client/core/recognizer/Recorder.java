/*
 * Drives one audio capture player through a stopped, starting, started and stopping cycle and
 * hands the captured bytes to a RecorderListener. Callers invoke start, stop, prepareRecord,
 * streamAudioData and cleanUp under the object's lock. The media framework reports progress
 * through playerUpdate, whose RecordStart and RecordStop or commit events move the state on to
 * started and stopped. A request that arrives while a transition is in flight is parked in a
 * queue, later handed out through queueAction, and comes back in through notify. All recordings
 * write into one preallocated byte array, and m_Offset marks how much of it has already been
 * delivered.
 */
package com.belviren.client.core.recognizer;

import com.belviren.client.core.audio.AudioDevice;
import com.belviren.client.core.logging.Logger;
import com.belviren.client.core.restricted.RestrictedMethods;
import com.belviren.client.core.util.NoCopyByteArrayOutputStream;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.RecordControl;

/**
 * Registers itself as the player's listener, so player events arrive on playerUpdate rather than
 * on the caller's thread.
 */
public class Recorder implements PlayerListener {
    private static Logger log = Logger.getLogger(Recorder.class);

    /**
     * Queued actions are compared by reference (==), so only these two instances may be put in the
     * queue or passed to notify.
     */
    private static final Integer ACTION_STOP  = new Integer(0);
    private static final Integer ACTION_START = new Integer(1);

    // States
    private static final int STATE_STOPPED  = 0;
    private static final int STATE_STARTING = 1;
    private static final int STATE_STARTED  = 2;
    private static final int STATE_STOPPING = 3;

    /**
     * Durations are in milliseconds: recordings under 500 ms are reported as too short, and the
     * maximum duration is clamped to 2000..50000.
     */
    private static final int AUDIO_DURATION_LOWER       =  500;
    private static final int AUDIO_DURATION_MIN_UPPER   = 2000;
    private static final int AUDIO_DURATION_MAX_UPPER   = 50000;
    private static final int RECORD_BYTES_PER_SEC       = 1620;
    /**
     * 50000 / 1000 * 1620 = 50 * 1620 = 81000 bytes, the fixed capacity of m_Data and the ceiling
     * for any record size limit.
     */
    private static final int RECORD_BUFFER_BYTES        = AUDIO_DURATION_MAX_UPPER / 1000 * RECORD_BYTES_PER_SEC;

    private static int MIN_AUDIO_SEGMENT_SIZE = 500;
    /**
     * About 308 ms, the time needed at 1620 bytes per second to collect one 500-byte segment (500
     * / 1620 * 1000 = 308.6, truncated).
     */
    public static int MIN_STREAMING_CHECK_INTERVAL = (int)((float)MIN_AUDIO_SEGMENT_SIZE / (float)RECORD_BYTES_PER_SEC * 1000.0f);

    /**
     * Starts at zero, which is STATE_STOPPED, and is only changed while this object's lock is
     * held.
     */
    private int                           m_State;
    private RecorderListener              m_Listener;
    private Queue                         m_Queue;
    private Player                        m_Player;
    private RecordControl                 m_Recorder;
    /**
     * Wall-clock time of RecordStart, used by enterStopped to measure the recording length; zeroed
     * after a failure.
     */
    private long                          m_Time;
    private NoCopyByteArrayOutputStream   m_Buffer;
    private byte []                       m_Data;
    /**
     * Index in the buffer of the first byte not yet passed to audioDataAvailable.
     */
    private int                           m_Offset;
    private int                           m_MaxAudioDuration = AUDIO_DURATION_MAX_UPPER;

	/**
	 * Changes the segment size used by streamAudioData and recomputes the interval; with sz 1000
	 * and multiplier 2 the interval is 2000 / 1620 * 1000, about 1234 ms. The multiplier changes
	 * only the interval, not the segment threshold.
	 */
	public static void debugSetAudioStreamingSize(int sz, float streamingCheckMultiplier) {
		MIN_AUDIO_SEGMENT_SIZE = sz;
		MIN_STREAMING_CHECK_INTERVAL = 
			(int)((float)(MIN_AUDIO_SEGMENT_SIZE * streamingCheckMultiplier) / (float)RECORD_BYTES_PER_SEC * 1000.0f);
	}

    public Recorder(RecorderListener listener) {
        // Allocated once; every player created later records into this same array.
        m_Data     = new byte[RECORD_BUFFER_BYTES];
        m_Queue    = new Queue();
        m_Listener = listener;
    }

    private TimingRepository m_timings = null;
    public void setTimings(TimingRepository t) {
        m_timings = t;
    }

    public int getMaxAudioDuration() {
        return m_MaxAudioDuration;
    }

    /**
     * Clamps the value to 2000..50000 ms, so 1000 becomes 2000 and 60000 becomes 50000. The value
     * is read when a player is set up and when enterStopped checks for a nearly full buffer.
     */
    public void setMaxAudioDuration(int v) {
        if (v < AUDIO_DURATION_MIN_UPPER) {
            m_MaxAudioDuration = AUDIO_DURATION_MIN_UPPER;
        }
        else if (v > AUDIO_DURATION_MAX_UPPER) {
            m_MaxAudioDuration = AUDIO_DURATION_MAX_UPPER;
        }
        else {
            m_MaxAudioDuration = v;
        }
    }

    synchronized void start() {
        if (m_Queue.isEmpty()) {
            enterStarting();
        }
		else { //TODO: do we need this else? do we really need a queue?
            m_Queue.add(ACTION_START);
        }
    }

    /**
     * Builds and prefetches the player ahead of start so enterStarting can skip that work; does
     * nothing if a player or recorder already exists. The useBluetooth flag is not read here.
     */
    synchronized void prepareRecord(boolean useBluetooth) {
        if (m_timings != null) {
            m_timings.recordAndTimeStampEvent("PPRS");
        }
        if ((m_Player == null) && (m_Recorder == null)) {
            try {
                m_Player   = RestrictedMethods.managerCreatePlayer("capture://audio");

                m_Player.addPlayerListener(this);
                m_Player.realize();
                m_Player.prefetch();

                AudioDevice.getInstanceShared().setBestAudioPath(m_Player);

                m_Buffer   = new NoCopyByteArrayOutputStream(m_Data, 0);
                m_Recorder = (RecordControl)m_Player.getControl("RecordControl");

                m_Recorder.setRecordStream(m_Buffer);
                m_Recorder.setRecordTimeLimit(m_MaxAudioDuration);

                // Twice the duration in ms, used as a byte count and capped at the buffer size:
                // 50000 ms gives 100000, cut to 81000, while 2000 ms gives 4000.
                int sizeLimit = m_MaxAudioDuration * 2;

                if (sizeLimit > RECORD_BUFFER_BYTES) {
                    sizeLimit = RECORD_BUFFER_BYTES;
                }

                m_Recorder.setRecordSizeLimit(sizeLimit);
                if (m_timings != null) {
                    m_timings.recordAndTimeStampEvent("PPRE");
                }
            }
            catch (Throwable t) {
                // Any failure tears down whatever was created so the next prepare or start begins
                // from nothing, then reports a recorder error.
                t.printStackTrace();

                m_State = STATE_STOPPED;
                m_Time  = 0;

                if (m_Recorder != null) {
                    try {
                        m_Recorder.commit();
                    }
                    catch (Throwable t2) {
                    }
                }

                if (m_Player != null) {
                    m_Player.close();
                }

                m_Recorder = null;
                m_Player   = null;

                m_Listener.recordError(RecognizerListener.REC_STATE_RECORDER_ERROR);
            }
        }
    }

    /**
     * Runs with the lock held by start or notify. While stopping, the start is queued and replayed
     * after the stop event; while starting or started it is a no-op. Otherwise it reuses a
     * prepared player or builds one, then starts recording, and completion is signalled later by
     * the RecordStart event.
     */
    private void enterStarting() {
        switch (m_State) {
            case STATE_STOPPING: {
                m_Queue.add(ACTION_START);

                break;
            }
            case STATE_STARTING:
            case STATE_STARTED: {
                break;
            }
            default: {
                try {
                    if (m_timings != null) {
                        m_timings.recordAndTimeStampEvent("STRB");
                    }

                    if (m_Player == null) {
                        m_Player   = RestrictedMethods.managerCreatePlayer("capture://audio");

                        m_Player.addPlayerListener(this);
                        m_Player.realize();
                        m_Player.prefetch();
                        
                        AudioDevice.getInstanceShared().setBestAudioPath(m_Player);

                        m_Buffer   = new NoCopyByteArrayOutputStream(m_Data, 0);
                        m_Recorder = (RecordControl)m_Player.getControl("RecordControl");

                        m_Recorder.setRecordStream(m_Buffer);

                        int sizeLimit = m_MaxAudioDuration * 2;

                        if (sizeLimit > RECORD_BUFFER_BYTES) {
                            sizeLimit = RECORD_BUFFER_BYTES;
                        }

                        m_Recorder.setRecordSizeLimit(sizeLimit);
                    }

                    // Set before startRecord so that a stop arriving before RecordStart is queued
                    // by enterStopping rather than acted on.
                    m_State = STATE_STARTING;

                    m_Listener.recordStarting();

                    m_Recorder.startRecord();
                    m_Player.start();

                    if (m_timings != null) {
                        m_timings.recordAndTimeStampEvent("STRE");
                    }
                }
                catch (Throwable t) {
                    t.printStackTrace();

                    m_State = STATE_STOPPED;
                    m_Time  = 0;

                    if (m_Recorder != null) {
                        try {
                            m_Recorder.commit();
                        }
                        catch (Throwable t2) {
                        }
                    }

                    if (m_Player != null) {
                        m_Player.close();
                    }

                    m_Recorder = null;
                    m_Player   = null;

                    m_Listener.recordError(RecognizerListener.REC_STATE_RECORDER_ERROR);
                }
            }
        }
    }

    /**
     * Commits and closes any current player and forgets it, leaving m_State and the queue
     * untouched; the next start then builds a new player.
     */
    public synchronized void rebuildRecorder() {
        if (m_Recorder != null) {
            try {
                m_Recorder.commit();
            }
            catch (Throwable t) {
            }
        }

        if (m_Player != null) {
            m_Player.close();
        }

        m_Recorder = null;
        m_Player = null;
    }

    /**
     * Runs on the RecordStart event and drains the queue. Queued starts are dropped because
     * recording is already running, and the first queued stop is handed to the listener, leaving
     * later entries queued. m_Offset is reset to 0 only when the queue empties without a stop.
     */
    private synchronized void enterStarted() {
        log.info("enterStarted: " + m_State + " recorder: " + m_Recorder);
        m_Time  = System.currentTimeMillis();
        m_State = STATE_STARTED;

        if (m_timings != null) {
            m_timings.recordAndTimeStampEvent("STARTED");
        }
        m_Listener.recordStarted();

        while (true) {
            Integer v = (Integer)m_Queue.pop();

            if (v == null) {
                m_Offset = 0;
                break;
            }
            else if (v == ACTION_STOP) {
                m_Listener.queueAction(v);
                break;
            }
        }
    }

    /**
     * Replays an action handed out earlier through queueAction; anything other than ACTION_STOP is
     * treated as a start.
     */
    synchronized void notify(Integer action) {
        if (action == ACTION_STOP) {
            enterStopping();
        }
        else {
            enterStarting();
        }
    }

    /**
     * A non-empty queue means a transition is pending, so the stop waits its turn behind it.
     */
    synchronized void stop() {
        if (m_Queue.isEmpty()) {
            enterStopping();
        }
		else { //TODO: do we need this else? do we really need a queue?
            m_Queue.add(ACTION_STOP);
        }
    }

    /**
     * While starting, the stop is queued and replayed by enterStarted. From started it commits the
     * recording and closes the player, and the stopped state is reached later through the
     * RecordStop or commit event.
     */
    private void enterStopping() {
        switch (m_State) {
            case STATE_STARTING: {
                log.info("still starting");
                m_Queue.add(ACTION_STOP);

                break;
            }
            case STATE_STOPPING:
            case STATE_STOPPED: {
                log.info("already stopping");
                break;
            }
            default: {
                m_State = STATE_STOPPING;

                m_Listener.recordStopping();

                if (m_Recorder != null) {
                    try {
						log.info("calling commit");
                        m_Recorder.commit();
                    }
                    catch (Throwable t) {
                        // The recording cannot be finished; drop the player and report an error
                        rebuildRecorder();

                        m_State = STATE_STOPPED;
                        m_Time  = 0;

                        // Pending actions are discarded because the recording has failed.
                        while (m_Queue.pop() != null) {
                        }

                        m_Listener.recordError(RecognizerListener.REC_STATE_RECORDER_ERROR);
                    }
                }

                if (m_Player != null) {
                    try {
                        m_Player.close();
                    }
                    catch (Throwable t) {
                    }
                }
            }
        }
    }

    /**
     * Reached from both the RecordStop and the commit events, so it may run twice for one
     * recording; the state check makes the second call do nothing.
     */
    private synchronized void enterStopped() {
        if (m_State != STATE_STOPPED) {
            m_Recorder = null;
            m_Player   = null;

            // Elapsed ms since RecordStart; a stop 300 ms in gives 300, which is under the 500 ms
            // floor, so TOO_SHORT is reported and no audio is delivered.
            int time = (int)(System.currentTimeMillis() - m_Time);

            m_State = STATE_STOPPED;

            while (true) {
                Integer v = (Integer)m_Queue.pop();

                if (v == null) {
                    break;
                }
                else if (v == ACTION_START) {
                    // A queued start takes over; no audio is delivered for this recording
                    m_Listener.queueAction(v);
                    return;
                }
            }

            if (time < AUDIO_DURATION_LOWER) {
                m_Listener.recordError(RecognizerListener.REC_STATE_TOO_SHORT);
            }
            else {
                int     length   = m_Buffer.size();
                // Near max when fewer than 162 bytes (1620 / 10, about 0.1 s) of the record size
                // limit remain.
                int     sizeLimit = Math.min(m_MaxAudioDuration * 2, RECORD_BUFFER_BYTES);
                boolean isMax    = (sizeLimit - length) < RECORD_BYTES_PER_SEC / 10;

                // Passes only the bytes not yet streamed, with done set; after streaming up to
                // offset 3000 of a 3400-byte buffer, the 400 bytes from 3000 are sent.
                m_Listener.audioDataAvailable(m_Buffer.getByteArray(), m_Offset, length - m_Offset, true, isMax);
            }

            // Marks everything as delivered, so streaming sends nothing more until enterStarted
            // resets the offset.
            m_Offset = m_Buffer.size();
        }
    }

    /**
     * Steers the recorder toward stopped from any state: finishes a stop without waiting for its
     * event, stops a running recording when nothing is queued, and clears stale queued actions
     * when already stopped.
     */
    synchronized void cleanUp() {
        switch (m_State) {
            case STATE_STOPPING: {
                enterStopped();

                break;
            }
            case STATE_STARTING:
            case STATE_STARTED: {
                if (m_Queue.isEmpty()) {
                    enterStopping();
                }

                break;
            }
            case STATE_STOPPED: {
                while (true) {
                    Integer v = (Integer)m_Queue.pop();

                    if (v == null) {
                        break;
                    }
                }

                break;
            }
        }
    }

    /**
     * Sends a chunk only once at least MIN_AUDIO_SEGMENT_SIZE new bytes exist, with done and
     * nearMaxSize false. With offset 0, 620 buffered bytes are sent and the offset moves to 620,
     * while 400 bytes would send nothing.
     */
    synchronized void streamAudioData() {
        if (m_State == STATE_STARTED) {
            int length = m_Buffer.size();
            int delta  = length - m_Offset;

            /*
             * Do we have enough data for a packet?
             */
            if (delta >= MIN_AUDIO_SEGMENT_SIZE) {
                m_Listener.audioDataAvailable(m_Buffer.getByteArray(), m_Offset, length - m_Offset, false, false);

                m_Offset = length;
            }
        }
    }

    @Override
    public void playerUpdate(Player player, String event, Object eventData) {
        if (event.equals("RecordInfo")) {
            int [] stats = (int [])eventData;

            if ((stats != null) && (stats.length >= 3)) {
                m_Listener.recordInfo(stats[0], stats[1], stats[2]);
            }
        }
        else if (event.equals("RecordStart")) {
            log.info("calling enterStarted()");
            enterStarted();
        }
        else if (event.equals("RecordStop")) {
            // recordStopped is reported before enterStopped decides whether any audio is
            // delivered.
            m_Listener.recordStopped();
            enterStopped();
        }
        else if (event.equals("RecordError")) {
            m_Listener.recordError(RecognizerListener.REC_STATE_RECORDER_ERROR);
        }
        else if (event.equals("net.rim.device.internal.media.recordCommitted")) {
            enterStopped();
        }
    }
}
