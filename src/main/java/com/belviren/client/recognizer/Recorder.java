/*
 * Runs a single-utterance recording state machine over a RecordControl, moving STOPPED to STARTING
 * to WARMING_UP to STARTED to STOPPING and back to STOPPED. start and stop act at once only when
 * no actions are queued; otherwise they append to m_queue. enterWarmup, enterStarted and
 * enterStopped drain that queue and hand the first opposing action back to the listener through
 * queueAction. Recorded bytes land in the preallocated m_Data array. streamAudioData passes out
 * slices beginning at m_Offset, and enterStopped flushes the remainder. Most entry points
 * synchronize on the instance, so state, queue and offset change under one lock.
 */
package com.belviren.client.recognizer;

import com.belviren.client.settings.Settings;
import com.belviren.client.util.NoCopyByteArrayOutputStream;

public class Recorder
{

    private enum State
    {
        STOPPED, STARTING, WARMING_UP, STARTED, STOPPING
    }

    private static final int      AUDIO_DURATION_MIN_UPPER      = 2000;                    // 2 second
    private static final int      AUDIO_DURATION_MAX_UPPER      = 50000;                   // 50 seconds
    private static final int      AUDIO_DURATION_LOWER          = 500;                     // .5 second

    /**
     * Sizes the shared buffer: 50000 ms * 1620 / 1000 gives RECORD_BUFFER_BYTES = 81000 bytes.
     */
    private static final int   RECORD_BYTES_PER_SEC           = 1620;
    // make the buffer big enough for duration upper limit seconds worth of
    // audio
    private static final int      RECORD_BUFFER_BYTES           = AUDIO_DURATION_MAX_UPPER * RECORD_BYTES_PER_SEC / 1000;

    /**
     * These are distinct boxed instances, and the queue logic compares actions with ==, so only
     * these exact objects count as start or stop.
     */
    private static final Integer  ACTION_STOP                   = new Integer(0);
    private static final Integer  ACTION_START                  = new Integer(1);

    private RecordControl         m_controller;
    private NoCopyByteArrayOutputStream m_Buffer;
    private byte[]                m_Data;
    private int                   m_Offset;
    private Queue                 m_queue;
    private RecorderListener m_Listener;
    private long                  m_Time;
    private State                 m_state;
    /**
     * setMaxAudioDuration clamps this into the range 2000 to 50000.
     */
    private int                   m_MaxAudioDuration            = AUDIO_DURATION_MAX_UPPER;
    /**
     * Used by streamAudioData as a byte threshold: a slice is delivered only once at least this
     * many new bytes exist.
     */
    private static int MIN_AUDIO_SEGMENT_SIZE        = AUDIO_DURATION_LOWER;
    /**
     * With the default of 500, 500 / 1620 * 1000 is about 308.6, which the cast truncates to 308.
     */
    public static int MIN_STREAMING_CHECK_INTERVAL = (int) (MIN_AUDIO_SEGMENT_SIZE / 1620f * 1000);

    private TimingRepository timings = null;
    
    /**
     * Changes both static values for every Recorder; for example, 1000 and 2f give 1000 * 2 / 1620
     * * 1000, about 1234.5, truncated to 1234.
     */
    public static void debugSetAudioStreamingSize(int audioSegmentSize, float segmentCheckIntervalMultiplier) {
      MIN_AUDIO_SEGMENT_SIZE = audioSegmentSize;
      MIN_STREAMING_CHECK_INTERVAL = (int) (MIN_AUDIO_SEGMENT_SIZE * segmentCheckIntervalMultiplier / 1620f * 1000);
    }
    
    
    public void setTimings(final TimingRepository timings) {
      this.timings = timings;
    }
    
    
    public int getMaxAudioDuration()
    {
        return m_MaxAudioDuration;
    }

    /**
     * Clamps the value, so 1000 becomes 2000 and 60000 becomes 50000; it only affects a controller
     * configured after the call.
     */
    public void setMaxAudioDuration(final int max)
    {
        if (max < AUDIO_DURATION_MIN_UPPER)
        {
            m_MaxAudioDuration = AUDIO_DURATION_MIN_UPPER;
        }
        else if (max > AUDIO_DURATION_MAX_UPPER)
        {
            m_MaxAudioDuration = AUDIO_DURATION_MAX_UPPER;
        }
        else
        {
            m_MaxAudioDuration = max;
        }
    }


    /**
     * @param listener
     *            the recognizer listening for audio data from this Recorder
     */
    public Recorder(final RecorderListener listener)
    {
        m_Data = new byte[RECORD_BUFFER_BYTES];
        m_queue = new Queue();
        m_Listener = listener;
        m_state = State.STOPPED;
    }

    /**
     * Creates and configures the record controller if it doesn't exist yet.
     * 
     * @param useBluetoothIfAvailable
     */
    synchronized void prepareRecord(boolean useBluetoothIfAvailable)
    {
        // Does nothing when a controller already exists, apart from the timing event.
        if( this.timings != null ) this.timings.recordAndTimeStampEvent("PPRS");
        
        if (m_controller == null)
        {
            try
            {
                // The stream writes straight into m_Data from index 0, so getByteArray later
                // exposes the same array the listener reads.
                m_Buffer = new NoCopyByteArrayOutputStream(m_Data, 0);
                m_controller = RecordControl.instance();
                m_controller.bind(this);
                m_controller.setRecordStream(m_Buffer);
                m_controller.setRecordTimeLimit(m_MaxAudioDuration);
                
                // limit the record size to the size of the audio buffer
                int maxRecordSize = m_MaxAudioDuration << 1;
                // The size limit is twice the duration, capped at the buffer: 50000 gives 100000,
                // capped to 81000, while 30000 gives 60000.
                if( maxRecordSize > RECORD_BUFFER_BYTES ) {
                  maxRecordSize = RECORD_BUFFER_BYTES;
                }
                m_controller.setRecordSizeLimit( maxRecordSize );
                
                if( this.timings != null ) this.timings.recordAndTimeStampEvent("PPRE");
            }
            catch (final Throwable e)
            {
                // Any failure during setup leaves the recorder STOPPED with the partly built
                // controller reset.
                handleStartError();
            }
        }
    }

    /**
     * Starts recording an utterance, or queues the start if other actions
     * are still pending.
     */
    synchronized void start()
    {
        // Queuing behind pending actions keeps starts and stops in the order they were requested.
        if (m_queue.isEmpty())
        {
            enterStarting();
        }
        else
        {
            m_queue.add(ACTION_START);
        }
    }

    private void enterStarting()
    {
        // Only STOPPED and STOPPING react; a start in any other state is ignored.
        switch (m_state)
        {
        case STOPPING:
            m_queue.add(ACTION_START);
            break;
        case STOPPED:
            try {
                if( this.timings != null ) this.timings.recordAndTimeStampEvent("STRB");
                
                // The controller is null after enterStopped or rebuildRecorder, so it is rebuilt
                // here around the same m_Data array.
                if (m_controller == null) {
                    m_controller = RecordControl.instance();
                    m_controller.bind(this);
                    m_Buffer = new NoCopyByteArrayOutputStream(m_Data, 0);
                    m_controller.setRecordStream(m_Buffer);
                    // limit the record size to the size of the audio buffer
                    int maxRecordSize = m_MaxAudioDuration << 1;
                    if( maxRecordSize > RECORD_BUFFER_BYTES ) {
                      maxRecordSize = RECORD_BUFFER_BYTES;
                    }
                    m_controller.setRecordSizeLimit( maxRecordSize );
                }
                // STARTING is set before recordStarting, so the catch block can tell whether the
                // listener already heard about the start.
                m_state = State.STARTING;
                
                m_Listener.recordStarting();

                // A false result from prepareRecord is treated like an exception: reset, then
                // report RECORDER_ERROR.
                if (m_controller.prepareRecord(Settings.getBoolean("in_car_mode", false)) == true)
                {
                    if( this.timings != null ) this.timings.recordAndTimeStampEvent("STRE");
                }
                else
                {
                    handleStartError();
                    m_Listener.recordError(RecState.RECORDER_ERROR);
                }
            }
            catch (final Throwable t){
                // Captured before handleStartError resets the state, so an error is reported only
                // if recordStarting was reached.
                final boolean announced = m_state == State.STARTING;
                handleStartError();
                if (announced)
                {
                    m_Listener.recordError(RecState.RECORDER_ERROR);
                }
            }
            break;
        }
    }

    /**
     * The controller is committed, with errors ignored, and reset but kept; the time is zeroed.
     */
    public void handleStartError()
    {
        m_state = State.STOPPED;
        m_Time = 0;

        if (m_controller != null)
        {
            try
            {
                m_controller.commit();
            }
            catch (final Throwable t){
            }
            m_controller.reset();
        }
    }

    /**
     * Drops the controller so the next prepareRecord or start obtains and binds a fresh one.
     */
    public synchronized void rebuildRecorder()
    {
        if (m_controller != null)
        {
            try
            {
                m_controller.commit();
            }
            catch (final Throwable t)
            {
            }
        }
        m_controller = null;
    }

    /**
     * Enters the warm-up state and forwards a pending stop action, if any.
     */
    synchronized void enterWarmup()
    {
        m_state = State.WARMING_UP;
        
        if( this.timings != null ) this.timings.recordAndTimeStampEvent("SR");
        
        m_Listener.warmingUp();
        // Queued starts are discarded; the first stop is handed to the listener and ends the
        // drain, leaving any later actions queued.
        for (;;)
        {
            final Integer action = (Integer) m_queue.pop();
            if (action == null)
            {
                return;
            }
            if (action == ACTION_STOP)
            {
                m_Listener.queueAction(action);
                return;
            }
        }
    }

    /**
     * Start recording voice data.
     */
    synchronized void readyForVoice()
    {
        if (m_controller != null)
        {
            m_controller.startRecord();
        }
    }

    /**
     * Enters the started state and forwards a pending stop action, if any.
     */
    synchronized void enterStarted()
    {
        // This start time is what enterStopped uses to measure the utterance length.
        m_Time = System.currentTimeMillis();
        m_state = State.STARTED;
        
        if( this.timings != null ) this.timings.recordAndTimeStampEvent("STARTED");
        
        m_Listener.recordStarted();
        for (;;)
        {
            final Integer action = (Integer) m_queue.pop();
            if (action == null)
            {
                // The streaming offset resets only when no stop is pending.
                m_Offset = 0;
                return;
            }
            if (action == ACTION_STOP)
            {
                m_Listener.queueAction(action);
                return;
            }
        }
    }

    /**
     * Perform a queued action.
     * 
     * @param action
     *            the queued action
     */
    synchronized void notify(final Integer action)
    {
        // Anything other than the ACTION_STOP instance is treated as a start.
        if (action == ACTION_STOP)
        {
            enterStopping();
        }
        else
        {
            enterStarting();
        }
    }

    /**
     * Stops an utterance, or queues the stop if other actions are still
     * pending.
     */
    synchronized void stop()
    {
        if (m_queue.isEmpty())
        {
            enterStopping();
        }
        else
        {
            m_queue.add(ACTION_STOP);
        }
    }

    private void enterStopping()
    {
        // An unfinished start is aborted immediately; a STARTED recording is only committed and
        // waits for recordStopped or cleanUp to finish it. STOPPED and STOPPING ignore the
        // request.
        switch (m_state)
        {
        case STARTING:
        case WARMING_UP:
            while (!m_queue.isEmpty())
            {
                m_queue.pop();
            }
            handleStartError();
            m_Listener.recordStopped();
            break;
        case STARTED:
            m_state = State.STOPPING;
            
            m_Listener.recordStopping();
            if (m_controller != null)
            {
                try
                {
                    m_controller.commit();
                }
                catch (final Throwable t) {}
            }
            break;
        }
    }

    /**
     * Private and unsynchronized; both callers hold the instance lock when they reach it.
     */
    private void enterStopped()
    {
        if (m_state != State.STOPPED)
        {
            // Clearing the controller forces the next start to build a new one.
            m_controller = null;
            final int recordTime = (int) (System.currentTimeMillis() - m_Time);
            m_state = State.STOPPED;
            for (;;)
            {
                final Integer action = (Integer) m_queue.pop();
                if (action == null)
                {
                    // Under 500 ms of recording gives TOO_SHORT, and no audio is delivered.
                    if (recordTime < AUDIO_DURATION_LOWER)
                    {
                        m_Listener.recordError(RecState.TOO_SHORT);
                    }
                    else
                    {
                        // lastBufferPacket is true when fewer than 162 bytes (100 ms at 1620
                        // bytes/s) of the record size limit remain.
                        final int dataCount = m_Buffer.size();
                        // The limit matches the one given to the controller; with 81000 and 80900
                        // bytes recorded, 100 remain, so lastBufferPacket is true.
                        final int sizeLimit = Math.min(m_MaxAudioDuration << 1, RECORD_BUFFER_BYTES);
                        m_Listener.audioDataAvailable(m_Buffer.getByteArray(),
                                m_Offset, dataCount - m_Offset, true, 
                                sizeLimit - dataCount < 162 );
                    }
                    // The offset moves to the end even after TOO_SHORT, so stale bytes are never
                    // streamed.
                    m_Offset = m_Buffer.size();
                    return;
                }
                // A pending start is passed to the listener rather than run here, and the drain
                // stops.
                if (action == ACTION_START)
                {
                    m_Listener.queueAction(action);
                    return;
                }
            }
        }
    }
    
    synchronized void cleanUp(){
    	// Forces the machine toward STOPPED according to the current state.
    	switch(m_state){
    	case STOPPING:
    		if (m_controller != null){
    			m_controller.cleanUp();
    		}
    		enterStopped();
    		break;
    	case STOPPED:
    		while(m_queue.pop() != null){};
    		break;
    	case STARTING:
    	case WARMING_UP:
    	case STARTED:
    		// With actions still queued, the active states are left untouched.
    		if(m_queue.isEmpty()){
    			enterStopping();
    		}
    		break;
    	}
    }

    /**
     * Passes newly recorded audio to the listener once enough data has
     * accumulated.
     */
    synchronized void streamAudioData()
    {
        // Example: with an offset of 0 and 600 bytes recorded, 600 bytes go out and the offset
        // becomes 600; at 900 bytes only 300 are new, below 500, so nothing is sent.
        if( m_state == State.STARTED ) {
          final int dataCount = m_Buffer.size();
          final int streamingLength = dataCount - m_Offset;
          if (streamingLength >= MIN_AUDIO_SEGMENT_SIZE) {
              m_Listener.audioDataAvailable(m_Buffer.getByteArray(), m_Offset, streamingLength, false, false );
              m_Offset = dataCount;
          }
        }
    }

    /**
     * A record error occurred.
     * 
     */
    void recordError()
    {
        m_Listener.recordError(RecState.RECORDER_ERROR);
    }

    /**
     * The recording has stopped. Recording may have stopped due to the recorder
     * timing out, or because the record limit was reached.
     */
    void recordStopped()
    {
        // The listener hears recordStopped before the lock is taken and before enterStopped
        // flushes the final audio.
        m_Listener.recordStopped();
        synchronized (this)
        {
            enterStopped();
        }
    }

    /**
     * @param lastSpeechSample
     *            the offset where the last speech sample was found
     * @param totalSamplesRecorded
     *            the total number of samples in the recording buffer
     * @param lastEnergy
     *            the energy from the last analysis window
     */
    void recordInfo(final int lastSpeechSample, final int totalSamplesRecorded,
            final int lastEnergy)
    {
    	// The in_car_mode setting is read again on every call.
    	m_Listener.recordInfo(lastSpeechSample, totalSamplesRecorded, lastEnergy, Settings.getBoolean("in_car_mode", false));
    }
}
