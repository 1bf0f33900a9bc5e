package com.belviren.client.recognizer;

/**
 * Listener interface for Recorder
 * 
 */
interface RecorderListener
{

    /**
     * Called when the Recorder begins starting a recording
     */
    public void recordStarting();
    
    /**
     * Recording started.
     */
    public void recordStarted();
    
    /**
     * Available data hasn't been read, but new data has become available
     * @param data data buffer to use
     * @param offset where in the data buffer to start
     * @param dataLength amount of valid data in the data buffer
     * @param flush true if the recording has ended and no new data will become available, false otherwise
     * @param lastBufferPacket true if this should be the last buffer packet, i.e. max record limit reached,
     *                         false otherwise
     *                         
     * @see Recorder#streamAudioData()
     */
    void audioDataAvailable( byte[] data, int offset, int dataLength, boolean flush, boolean lastBufferPacket );
    
    
    /**
     * The recording has stopped. Recording may have stopped due to the recorder
     * timing out, or because the record limit was reached.
     */
    public void recordStopped();

    /**
     * Called when the recorder is in the process of shutting down
     */
    public void recordStopping();

    /**
     * Called when an error was encountered during recording
     * 
     * @param errorState
     *            what type of error was encountered
     */
    public void recordError(RecState errorState);

    /**
     * Called when the recorder enters the warm-up state
     */
    public void warmingUp();

    /**
     * @param lastSpeechSample
     *            the offset where the last speech sample was found
     * @param totalSamplesRecorded
     *            the total number of samples in the recording buffer
     * @param lastEnergy
     *            the energy from the last analysis window
     * @param inCarMode whether in-car mode is enabled
     */
    public void recordInfo(int lastSpeechSample, int totalSamplesRecorded,
            int lastEnergy, boolean inCarMode);

    /**
     * Enqueue the action requested to wait until the Recorder is done
     * 
     * @param action the action to enqueue
     */
    public void queueAction(final Integer action);

}
