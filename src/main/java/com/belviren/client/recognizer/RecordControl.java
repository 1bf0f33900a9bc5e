package com.belviren.client.recognizer;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.belviren.client.BelvirenApplication;
import com.belviren.client.android.core.audio.SpeexJNI;
import com.belviren.client.asr.RecognitionManager;
import com.belviren.client.bluetooth.BluetoothHeadset;
import com.belviren.client.core.DeviceWorkarounds;
import com.belviren.client.settings.Settings;
import com.belviren.client.util.NoCopyByteArrayOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Process-wide singleton that drives one AudioRecord capture at a time, feeds its samples through
 * the speex encoder in fixed-size chunks and writes the encoded bytes to the stream given to
 * setRecordStream. State moves IDLE to WARMING_UP in prepareRecord, to RECORDING in startRecord
 * (which also starts the worker thread), to STOP_REQUESTED in stopRecord, then the worker sets
 * STOPPING and reset returns it to IDLE.
 */
public class RecordControl {

    /**
     * Mode codes passed to Initialize: narrowband is chosen when recording through a Bluetooth
     * headset, wideband otherwise.
     */
    private static final int SPEEX_NB = 0, SPEEX_WB = 1;
    private static final int SPEEX_VBR = 1;
    private static final int SPEEX_QUALITY = 7;
    private static final int SPEEX_COMPLEXITY = 0;
    /**
     * Fixed at 1, so prepareRecord always loads the silence-detection settings and passes
     * detection as enabled to the encoder.
     */
    private static final int USE_SILENCE_DETECTION = 1;
    /**
     * Fallbacks used when the settings store has no value; the car-mode set below uses a lower
     * threshold (9 instead of 15) and a larger voice portion.
     */
    public static final float DEFAULT_SILENCE_THRESHOLD = 15.0f;
    public static final float DEFAULT_MIN_VOICE_DURATION = 0.08f;
    public static final float DEFAULT_VOICE_PORTION = 0.02f;
    public static final float DEFAULT_MIN_VOICE_LEVEL = 0.0f;

    public static final float DEFAULT_SILENCE_THRESHOLD_CAR = 9.0f;
    public static final float DEFAULT_MIN_VOICE_DURATION_CAR = 0.08f;
    public static final float DEFAULT_VOICE_PORTION_CAR = 0.025f;
    public static final float DEFAULT_MIN_VOICE_LEVEL_CAR = 0.0f;

    private static float m_silenceThreshold;
    private static float m_minVoiceDuration;
    private static float m_voicePortion;
    private static float m_minVoiceLevel;

    /**
     * Switched between 16000 and 8000 by prepareRecord and read by the worker thread to turn
     * sample counts into time, e.g. 16000 samples are 1000 ms at the wideband rate.
     */
    public volatile static int SAMPLE_RATE = 16000;
    /**
     * Milliseconds the worker sleeps between reads while recording, and also the slack allowed
     * when comparing recorded audio time with wall-clock time.
     */
    private static final int END_RECORD_THRESHOLD = 50;
    /**
     * Upper bound in ms both for the worker draining audio after a stop request and for
     * waitForRecordToStop.
     */
    private static final int RECORDING_WAIT_TIME = 4000;

    private static final int MAX_CODEC_OUTPUT_CHUNK = 1000;
    static final int MAX_FAKE_WAVEFORM_SIZE = 300000;
    /**
     * AudioRecord buffer size in bytes; at 16000 Hz, 16-bit mono that is 40000 / 2 / 16000 = 1.25
     * s of audio.
     */
    private static final int RECORDER_BUFFER_SIZE = 40000;

    /**
     * Limit on encoded bytes; once the output stream grows past it, each further chunk triggers
     * processRecognition.
     */
    private int m_maxRecordSize = 0;
    /**
     * Time limit in ms; the worker calls processRecognition on each pass once elapsed time exceeds
     * this minus 500, i.e. after 59500 ms by default.
     */
    private int m_MaxAudioTime = 60000;

    private Recorder m_recorder;

    private AudioRecord m_record = null;
    private NoCopyByteArrayOutputStream m_outputStream = null;
    /**
     * Holds exactly one encoder chunk of m_speexChunkSize samples; m_currentSamplesInCodecBuffer
     * counts how many are filled.
     */
    private short m_rawAudioCodecBuffer[] = null;
    private int m_currentSamplesInCodecBuffer = 0;
    private SpeexJNI m_speex = null;
    private int m_speexChunkSize = 0;
    /**
     * Volatile because the worker thread polls it while other threads call stopRecord and reset.
     */
    private volatile State m_state = State.IDLE;
    private byte [] m_codecOutputBuffer = new byte[MAX_CODEC_OUTPUT_CHUNK];
    private int m_totalSamplesRecorded = 0;
    /**
     * m_endRecordTime is set by stopRecord and, together with m_startRecordTime, bounds how much
     * audio the worker must drain.
     */
    private long m_startRecordTime = 0, m_endRecordTime = 0;

    private enum State {
        IDLE,
        WARMING_UP,
        RECORDING,
        STOP_REQUESTED,
        STOPPING
    }

    private static RecordControl m_instance;

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls share one object.
     */
    static synchronized RecordControl instance() {
        if (m_instance == null) {
            m_instance = new RecordControl();
        }

        return m_instance;
    }

    /**
     * The bound Recorder receives every callback (enterWarmup, enterStarted, recordInfo,
     * recordStopped, handleStartError) and is used without a null check, so bind must come before
     * prepareRecord.
     */
    void bind(Recorder recorder) {
        m_recorder = recorder;
    }

    private RecordControl() {
        // Thirty seconds of 16-bit samples in bytes: 16000 * 30 * 2 = 960000.
        m_maxRecordSize = SAMPLE_RATE * 30 * 2;

        m_speex = new SpeexJNI();
        m_currentSamplesInCodecBuffer = 0;
    }

    /**
     * Loads the four detection values into static fields, one key set for car mode and one
     * otherwise, each falling back to the matching DEFAULT_ constant.
     */
    private void getSilenceDetectionSettings(boolean isInCarMode) {
        if (isInCarMode) {
            m_silenceThreshold = Settings.getFloat("silenct_detect_threshold_car", DEFAULT_SILENCE_THRESHOLD_CAR);
            m_minVoiceDuration = Settings.getFloat("silence_detect_min_voice_duration_car", DEFAULT_MIN_VOICE_DURATION_CAR);
            m_voicePortion = Settings.getFloat("silence_detect_voice_portion_car", DEFAULT_VOICE_PORTION_CAR);
            m_minVoiceLevel = Settings.getFloat("silence_detect_min_voice_level_car", DEFAULT_MIN_VOICE_LEVEL_CAR);
        } else {
            m_silenceThreshold = Settings.getFloat("silenct_detect_threshold", DEFAULT_SILENCE_THRESHOLD);
            m_minVoiceDuration = Settings.getFloat("silence_detect_min_voice_duration", DEFAULT_MIN_VOICE_DURATION);
            m_voicePortion = Settings.getFloat("silence_detect_voice_portion", DEFAULT_VOICE_PORTION);
            m_minVoiceLevel = Settings.getFloat("silence_detect_min_voice_level", DEFAULT_MIN_VOICE_LEVEL);
        }
    }

    /**
     * Little-endian decode of four bytes: byte k is shifted left by 8*k, so bytes 0x10, 0x27,
     * 0x00, 0x00 give 0x2710 = 10000. Masking with 0xFF keeps negative bytes from sign-extending;
     * the caller must ensure startIndex + 4 fits in the array.
     */
    private int convertBytesToInt(byte[] input, int startIndex) {
        int value = 0, shift = 0;

        for (int i = startIndex; i < startIndex+4; ++i) {
            value |= ((int)input[i] & 0x000000FF) << shift;
            shift += 8;
        }

        return value;
    }

    /**
     * Worker loop on its own thread: it pulls and encodes audio while RECORDING or STOP_REQUESTED,
     * and on any exit releases the recorder and returns the state to IDLE.
     */
    private class RecordThread implements Runnable {
        RecordThread() {
        }

        public void run() {
            while (m_state == State.RECORDING ||
                    m_state == State.STOP_REQUESTED) {
                // Polls every 50 ms while recording and every 20 ms after a stop request, so the
                // tail drains sooner.
                long timeToSleep = END_RECORD_THRESHOLD;
                if (m_state == State.STOP_REQUESTED) {
                    timeToSleep = 20;
                }
                try { Thread.sleep(timeToSleep); } catch (Exception x) {}

                updateSamples();

                long millisecSinceStart = System.currentTimeMillis() - m_startRecordTime;
                if (millisecSinceStart > m_MaxAudioTime-500) {

                    RecognitionManager.processRecognition();
                }

                long millisecRecorded = (m_totalSamplesRecorded * 1000) / SAMPLE_RATE;

                // Stop completes when the audio read covers the time up to the stop request less
                // 50 ms, or 4000 ms after the request. Example: start at 0 and stop at 3000 needs
                // at least 2950 ms, i.e. 47200 samples at 16000 Hz.
                if (m_state == State.STOP_REQUESTED &&
                        (millisecRecorded >= m_endRecordTime - m_startRecordTime - END_RECORD_THRESHOLD ||
                         System.currentTimeMillis() - m_endRecordTime > RECORDING_WAIT_TIME)) {
                    // STOPPING is set before recordStopped, so a cleanUp call made meanwhile waits
                    // for IDLE instead of requesting another stop.
                    m_state = State.STOPPING;
                    m_recorder.recordStopped();
                    break;
                }
            }

            // Written on every exit from the loop, before reset.
            Settings.setFloat("behavior.auto_endpointing.timelimit.withspeechcar", 2.0f);
            reset();
        }

        /**
         * Reads and encodes repeatedly until the recorder returns fewer samples than asked for or
         * the audio read has caught up with wall time less 50 ms.
         */
        private void updateSamples() {
            if (m_state == State.IDLE ||
                m_state == State.WARMING_UP) {
                return;
            }

            boolean done = false;

            while (!done) {
                int numRead = 0;

                // Asks only for enough samples to complete the current chunk, so every Encode call
                // gets exactly m_speexChunkSize samples.
                int numToRead = m_speexChunkSize - m_currentSamplesInCodecBuffer;
                if (numToRead > 0) {
                    // Locks the outer instance so reset cannot release m_record mid-read; a null
                    // m_record means reset already ran, so the read is abandoned.
                    synchronized (RecordControl.this) {
                        try {
                            if (m_record == null) {
                                return;
                            }
                            numRead = m_record.read(m_rawAudioCodecBuffer,
                                        m_currentSamplesInCodecBuffer,
                                        numToRead);
                        } catch (Exception e) {
                            return;
                        }
                    }
                    if(numRead > 0){
                        int i;

                        // Replaces the samples just read with the fake waveform, cycling by
                        // modulo: with 1000 samples loaded, index 1005 gives sample 5. The index
                        // stops at Integer.MAX_VALUE so it never wraps negative.
                        if(useFakeWaveform){

                            for(i=0; i<numRead; i++){
                                m_rawAudioCodecBuffer[i + m_currentSamplesInCodecBuffer] = fakeWaveform[fakeWaveformIndex % fakeWaveformLen];
                                if (fakeWaveformIndex < Integer.MAX_VALUE)
                                    fakeWaveformIndex++;
                            }
                        }

                        // Reads the static stream once into a local so a concurrent
                        // setLogWaveformData clearing the field cannot null it between the check
                        // and the writes.
                        DataOutputStream logDOS = logWaveformDOS;
                        if(isLoggingWaveformData() && logDOS != null){
                            // store used data in byte array
                            for(i=0; i<numRead; i++){
                                try {

                                    // DataOutputStream writes each sample as two big-endian bytes.
                                    logDOS.writeShort(m_rawAudioCodecBuffer[i+m_currentSamplesInCodecBuffer]);
                                } catch (IOException e) {

                                    e.printStackTrace();
                                }
                            }
                        }
                        m_currentSamplesInCodecBuffer += numRead;
                        m_totalSamplesRecorded += numRead;
                    }

                    int isEnd = 0;
                    // After a stop request a partial chunk is zero-padded to full size so the
                    // final samples are still encoded.
                    if(m_state == State.STOP_REQUESTED &&
                       m_currentSamplesInCodecBuffer < m_speexChunkSize) {
                        while (m_currentSamplesInCodecBuffer < m_speexChunkSize) {
                            m_rawAudioCodecBuffer[m_currentSamplesInCodecBuffer++] = 0;
                        }
                    }

                    if (m_currentSamplesInCodecBuffer >= m_speexChunkSize) {
                        int outLen = m_speex.Encode(m_rawAudioCodecBuffer,
                                                    m_codecOutputBuffer,
                                                    MAX_CODEC_OUTPUT_CHUNK,
                                                    isEnd);
                        if (outLen > 0) {
                            if (m_outputStream != null) {
                                m_outputStream.write(m_codecOutputBuffer, 0, outLen);

                                if (m_outputStream.size() > m_maxRecordSize) {
                                    RecognitionManager.processRecognition();
                                }
                            }

                            if (m_state == State.RECORDING) {
                                // the encoder appends the last speech sample and energy after the encoded data
                                if (outLen < 992) {
                                    int lastSpeechSample = convertBytesToInt(m_codecOutputBuffer, outLen);
                                    int lastEnergy = convertBytesToInt(m_codecOutputBuffer, outLen + 4);
                                    m_recorder.recordInfo(lastSpeechSample, m_totalSamplesRecorded, lastEnergy);
                                }
                            }
                        }
                        // The chunk is consumed even when Encode returned nothing, so the next
                        // read starts filling from index 0.
                        m_currentSamplesInCodecBuffer = 0;
                    }
                    // The 1000L multiplier forces long arithmetic for the catch-up comparison.
                    done = numRead < numToRead ||
                           (m_totalSamplesRecorded * 1000L) / SAMPLE_RATE >=
                           System.currentTimeMillis() - m_startRecordTime - END_RECORD_THRESHOLD;
                }
            }
        }
    }

    /**
     * Only requests a stop; the worker finishes draining and calls recordStopped asynchronously.
     */
    public void commit() {
         stopRecord();
    }

    /**
     * RECORDING only requests a stop without waiting; STOPPING blocks until IDLE or 4000 ms; other
     * states do nothing.
     */
    public void cleanUp() {
        switch (m_state) {
        default:
            break;
        case RECORDING:
            stopRecord();
            break;
        case STOPPING:
            waitForRecordToStop();
            break;
        }
    }

    /**
     * Requests a stop, then polls every 100 ms until the state is IDLE or 4000 ms have passed,
     * returning in either case.
     */
    private void waitForRecordToStop() {
        if (m_state != State.IDLE) {
            long start = System.currentTimeMillis();
            stopRecord();
            while (m_state != State.IDLE && (start + RECORDING_WAIT_TIME > System.currentTimeMillis())) {
                try { Thread.sleep(100); } catch (Exception x) {}
            }
        }
    }

    /**
     * Returns false after handleStartError if the previous recording has not reached IDLE after
     * waiting; otherwise configures rate, encoder, chunk buffer and logging, then enters
     * WARMING_UP.
     */
    public boolean prepareRecord(boolean isInCarMode) {
        waitForRecordToStop();
        synchronized (RecordControl.this) {
            if (m_state != State.IDLE) {
                m_recorder.handleStartError();
                return false;
            }
        }

        // speex nb or wb & sample rate
        boolean isBluetooth = BluetoothHeadset.useHeadsetForRecord();
        // A new SpeexJNI is made only when the rate changes; an unchanged rate keeps the existing
        // instance, which is re-initialised below.
        int speex_mode = SPEEX_WB;
        if (isBluetooth) {
            speex_mode = SPEEX_NB;
            if (SAMPLE_RATE == 16000) {
                SAMPLE_RATE = 8000;
                m_speex = new SpeexJNI();
            }
        } else {
            if (SAMPLE_RATE == 8000) {
                SAMPLE_RATE = 16000;
                m_speex = new SpeexJNI();
            }
        }

        // Recomputed for the chosen rate (8000 Hz gives 480000 bytes), overriding any earlier
        // setRecordSizeLimit, so a custom limit must be set after prepareRecord.
        m_maxRecordSize = SAMPLE_RATE * 30 * 2;

        if (USE_SILENCE_DETECTION == 1) {
            getSilenceDetectionSettings(isInCarMode);
        }

        // Initialize returns the samples per encoder chunk; the sample buffer is reallocated only
        // when that size changes.
        int newChunkSize =
            m_speex.Initialize(speex_mode,
                               SPEEX_QUALITY,
                               SPEEX_COMPLEXITY,
                               SPEEX_VBR,
                               USE_SILENCE_DETECTION,
                               m_silenceThreshold,
                               m_minVoiceDuration,
                               m_voicePortion,
                               m_minVoiceLevel);

        if (newChunkSize != m_speexChunkSize) {
            m_speexChunkSize = newChunkSize;
            m_rawAudioCodecBuffer = new short[m_speexChunkSize];
        }

        synchronized (RecordControl.this) {
            m_currentSamplesInCodecBuffer = 0;
            m_totalSamplesRecorded = 0;


            // check to see if we should collect this utterance on the server
            checkIfCollectingRawUttOnServer();

            // A fresh in-memory log buffer is made per utterance whenever device or server logging
            // is on.
            if (isLoggingWaveformData()) {
                // for logging
                logWaveformStartDate = new Date();
                logWaveformData = new ByteArrayOutputStream();
                logWaveformDOS = new DataOutputStream(logWaveformData);
            }

            m_state = State.WARMING_UP;
            m_recorder.enterWarmup();

            return true;
        }
    }

    /**
     * Must follow prepareRecord. On any failure handleStartError is called and the state stays
     * WARMING_UP; on success the state and start time are set before the worker starts, because
     * its loop exits at once unless the state is RECORDING.
     */
    public void startRecord() {
        synchronized (RecordControl.this) {
            int source = MediaRecorder.AudioSource.MIC;
            // Use the voice recognition audio path on devices that need it.
            if(DeviceWorkarounds.useVoiceRecognitionAudioPath() && !BluetoothHeadset.useHeadsetForRecord()) {
                source = MediaRecorder.AudioSource.VOICE_RECOGNITION;
            }
            try {
                m_record = new AudioRecord(source,
                                           SAMPLE_RATE,
                                           AudioFormat.CHANNEL_CONFIGURATION_MONO,
                                           AudioFormat.ENCODING_PCM_16BIT,
                                           RECORDER_BUFFER_SIZE
                                           );
                // An uninitialised recorder is released and thrown into the same catch, so every
                // start failure takes one path.
                if (m_record.getState() != AudioRecord.STATE_INITIALIZED){
                    m_record.release();
                    m_record = null;
                    throw new IllegalStateException("AudioRecord constructed but in uninitialized state");
                }
                m_record.startRecording();
            }
            catch (Exception x) {
                m_recorder.handleStartError();
                return;
            }
        }

        m_state = State.RECORDING;
        m_startRecordTime = System.currentTimeMillis();
        m_recorder.enterStarted();

        Thread dataThread = new Thread(new RecordThread());
        dataThread.start();
    }

    /**
     * Acts only in RECORDING, so repeated calls keep the first stop time that the worker's drain
     * check uses.
     */
    public synchronized void stopRecord() {
        if (m_state == State.RECORDING) {
            m_endRecordTime = System.currentTimeMillis();
            m_state = State.STOP_REQUESTED;
        }
    }

    /**
     * With a null stream, encoded bytes are dropped and the size limit is never checked.
     */
    public void setRecordStream(NoCopyByteArrayOutputStream stream) {
        m_outputStream = stream;
    }

    public void setRecordSizeLimit(int maxRecordSize) {
        m_maxRecordSize = maxRecordSize;
    }

    public void setRecordTimeLimit(int maxAudioTime) {
        m_MaxAudioTime = maxAudioTime;
    }

    /**
     * Stop and release errors are swallowed so the state always ends IDLE; fake-waveform use is
     * cleared, so it covers a single recording.
     */
    public void reset() {
        synchronized (RecordControl.this) {
            if (m_record != null) {
                try { m_record.stop(); } catch (Exception x) {}
                try { m_record.release(); } catch (Exception x) {}
            }
            m_record = null;

            if(useFakeWaveform){
                useFakeWaveform = false;
            }
        }

        m_state = State.IDLE;
    }

    // Reads a file of 16-bit samples whose contents replace the recorded audio,
    // repeated in a loop, to fake an endless audio source.
    static String lastFakeWaveform;
    static boolean useFakeWaveform = false;
    static short [] fakeWaveform = null;
    static int fakeWaveformLen = 0;
    static int fakeWaveformIndex = 0;

    /**
     * A null filename moves the index to Integer.MAX_VALUE so isFakeWaveformDone reports true.
     */
    public static void SetFakeUtterance(String filename){
        if(filename == null){
            fakeWaveformIndex = Integer.MAX_VALUE;
            return;
        }

        // load the file
        useFakeWaveform = true;
        fakeWaveformIndex = 0;

        // if its already loaded from last time, dont do it again
        if(fakeWaveform != null && filename.equals(lastFakeWaveform)){
            return;
        }

        try{
            FileInputStream fis = new FileInputStream(filename);
            DataInputStream dis = new DataInputStream(fis);
            try {
            if(fakeWaveform == null){

                // Allocated once with room for 300000 samples and reused; longer files are cut
                // there, which is 18.75 s at 16000 Hz.
                fakeWaveform = new short[MAX_FAKE_WAVEFORM_SIZE];
            }
            fakeWaveformLen = 0;

            while (fakeWaveformLen < MAX_FAKE_WAVEFORM_SIZE) {
                try {
                    // readShort reads big-endian, the same byte order the logging path writes with
                    // writeShort.
                    fakeWaveform[fakeWaveformLen] = dis.readShort();
                    fakeWaveformLen++;
                } catch (EOFException e) {
                    break;
                }
            }

            } finally {
                dis.close();
            }
            // An empty file leaves fake mode off.
            useFakeWaveform = fakeWaveformLen > 0;
            lastFakeWaveform = filename;
        }
        catch (Exception x) {
            // Any failure turns fake mode off and forgets the filename, so the next call reloads
            // the file.
            useFakeWaveform = false;
            lastFakeWaveform = null;
        }
    }

    /**
     * True once playback has passed the loaded length, i.e. after one full pass through the file.
     */
    public static boolean isFakeWaveformDone(){

        if(fakeWaveformIndex >= fakeWaveformLen){
            return true;
        }else{
            return false;
        }
    }

    private static boolean shouldLogRawUttOnDevice = false;
    private static boolean shouldLogRawUttOnServer = false; // used to log persistent raw utterances on server
    private static DataOutputStream logWaveformDOS = null;
    private static ByteArrayOutputStream logWaveformData = null;
    private static Date logWaveformStartDate = null;

    /**
     * A change drops the current log buffers; prepareRecord creates new ones for the next
     * utterance. Passing the current value does nothing.
     */
    public static void setLogWaveformData(boolean log){

        if(log != shouldLogRawUttOnDevice){
            shouldLogRawUttOnDevice = log;

            logWaveformData = null;
            logWaveformDOS = null;

            logWaveformStartDate = null;
        }
    }

    /**
     * Either flag makes updateSamples copy raw samples into the log buffer.
     */
    public static boolean isLoggingWaveformData(){

        return(shouldLogRawUttOnDevice || shouldLogRawUttOnServer);
    }

    // Asks the raw utterance collector whether the next utterance should be collected.
    public void checkIfCollectingRawUttOnServer(){
        // Decided once per utterance, from prepareRecord.
        shouldLogRawUttOnServer = RawUttCollector.shouldLogThisSample();

    }

    /**
     * Sends the logged samples to the collector and/or writes belviren_<id>.raw to external storage,
     * then empties the buffer.
     */
    public static void onFinishedRecognition(String guttID){

        if(isLoggingWaveformData() && logWaveformDOS != null && logWaveformData != null){

            try {

                logWaveformDOS.flush();
                logWaveformData.flush();
            } catch (IOException e) {

                e.printStackTrace();
            }

           // Nothing is sent or written when no samples were logged.
           if(logWaveformData.size() > 0){

                if(guttID == null) guttID = "null-ID";

                FileOutputStream fos = null;
                try{
	                if(RawUttCollector.shouldLogThisSample() == true){

	                    // send the raw utterance to the collector
	                    RawUttCollector.xmit(logWaveformData.toByteArray(), guttID);
	                }

	                if(shouldLogRawUttOnDevice == true){
		                File root = Environment.getExternalStorageDirectory();
		                // The file is written only when the external storage root is writable;
		                // otherwise the samples are dropped silently.
		                if(root.canWrite()){

		                    File audfile = new File(root, "belviren_"  + guttID + ".raw");


	                		fos = new FileOutputStream(audfile);
		                    fos.write(logWaveformData.toByteArray());
		                    fos.flush();
		                }
	                }

                }catch (IOException e){
                	e.printStackTrace();
                }finally{
                	try {
                		if(fos!= null){
                			fos.close();
                		}
					} catch (IOException e) {
						e.printStackTrace();
					}
                    // Reset in finally, so even after an I/O failure the next utterance starts
                    // with an empty buffer; logWaveformDOS keeps writing into the same
                    // ByteArrayOutputStream.
                    logWaveformData.reset();

                    logWaveformStartDate = null;
                }
            }
        }
    }

    /**
     * Reads the audio-log preference, false when unset, and applies it through setLogWaveformData.
     */
    public static void initAudioLogging(){
        // set to false by default
        boolean shouldCollect = PreferenceManager.getDefaultSharedPreferences(BelvirenApplication.getInstance()).getBoolean("audiofilelog_enabled", false);
        setLogWaveformData(shouldCollect);
    }
}
