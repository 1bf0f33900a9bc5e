/*
 * Records microphone audio on a worker thread and feeds it, one chunk at a time, to the native
 * spotter, calling the handler whenever a chunk reports a phrase. startRecord waits for any
 * earlier run of this instance to end, opens an AudioRecord, sets the state to RECORDING and
 * starts the thread. run then loops over processAudio until stopRecord moves the state to
 * STOPPING, and finally releases the recorder and returns the state to IDLE. m_state and m_record
 * are shared between the calling thread and the worker, and are guarded by the object lock.
 * Waveform dumping and the periodic tone use static state that every instance shares.
 */
package com.belviren.client.phrasespotter;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;

import com.belviren.client.R;
import com.belviren.client.audio.AudioPlayerProxy;
import com.belviren.client.settings.Settings;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhraseSpotterControl
  implements Runnable
{
  private static final int RECORDING_WAIT_TIME = 2000;
  /**
   * Passed to AudioRecord as its internal buffer size in bytes.
   */
  private static final int RECORDER_BUFFER_SIZE = 40000;
  private AudioRecord m_record;
  private long m_chunkSize;
  private int m_currentSamplesInBuffer;
  private short[] m_rawAudioBuffer;
  private volatile STATE m_state;
  /**
   * These keep their values from the last processAudio call. run sleeps when they differ, which
   * happens after a short read, a failed read or a negative read.
   */
  private int m_numRead;
  private int m_numToRead;
  /**
   * Counts the chunks that returned samples, across all instances, and is never reset. It drives
   * both the waveform dump interval and the tone interval.
   */
  private static int s_processCounter;
  private SensoryJNI sensoryJNI;
  private WakeupPhraseSpotterHandler wakeupPhraseSpotHandler;
  /**
   * Sample rate in Hz handed to AudioRecord; the chunk arithmetic below assumes 16000.
   */
  public static volatile int SAMPLE_RATE;
  private static boolean tonePlayWhenSpotting;
  private static boolean logWaveform;
  private static String lastFakeWaveform;
  private static DataOutputStream logWaveformDOS;
  private static ByteArrayOutputStream logWaveformData;
  private static int logWaveFormCount;
  /**
   * run keeps looping only while this field still points at the thread that is running it.
   */
  private volatile Thread recordingThread;

  {
    m_record = null;

    m_rawAudioBuffer = null;

    m_currentSamplesInBuffer = 0;
    m_chunkSize = 0L;
    m_state = STATE.IDLE;
  }

  static
  {
    SAMPLE_RATE = 16000;
    s_processCounter = 0;
    logWaveform = false;

    logWaveformDOS = null;
    logWaveformData = null;
    logWaveFormCount = 0;
  }

  public PhraseSpotterControl(SensoryJNI jni, WakeupPhraseSpotterHandler h) {
    this.sensoryJNI = jni;
    this.wakeupPhraseSpotHandler = h;
    tonePlayWhenSpotting = false;

    // tonePlayWhenSpotting is static, so each new control overwrites any earlier
    // setTonePlayWhenSpotting value for all instances.
    tonePlayWhenSpotting = Settings.getBoolean("tones_when_spotting", false);
  }

  protected void finalize() throws Throwable
  {
    this.recordingThread = null;

    super.finalize();
  }

  public static void setTonePlayWhenSpotting(boolean play) {
    tonePlayWhenSpotting = play;
  }

  public void run() {
    Thread thisThread = Thread.currentThread();

    while ((this.m_state == STATE.RECORDING) && 
      (thisThread == this.recordingThread))
    {
      // A short read means the recorder had less than a full chunk ready, so the loop waits 50 ms
      // before reading again. On the first pass both counts are 0, so no sleep happens.
      if (this.m_numRead != this.m_numToRead) {
        long timeToSleep = 50L;

        try {
          Thread.sleep(timeToSleep);
        } catch (Exception localException) {
        }
      }
      processAudio();
    }
    // Reached on every exit from the loop. Releasing here, on the worker thread, puts the state
    // back to IDLE, which waitForRecordToStop polls for.
    stopAudioRecording();
  }

  private void waitForRecordToStop() {
    if (getState() != STATE.IDLE) {
      long start = System.currentTimeMillis();
      stopRecord();
      // Polls every 100 ms for up to RECORDING_WAIT_TIME ms for the worker to reach IDLE.
      // On timeout startRecord sees a non-IDLE state and returns false.
      while ((getState() != STATE.IDLE) && ((start + RECORDING_WAIT_TIME) > System.currentTimeMillis())) {
        try {
          Thread.sleep(100L);
        }
        catch (Exception localException1) {
        }
      }
    }
  }

  private synchronized STATE getState()
  {
    return this.m_state;
  }

  public boolean startRecord()
  {
    boolean started = false;

    waitForRecordToStop();

    // If the state is still not IDLE after the wait, the old worker has not finished. The method
    // gives up rather than open a second recorder.
    synchronized (this) {
      if (this.m_state != STATE.IDLE) {
        return started;
      }
    }

    int newChunkSize = 1600;
    // The buffer is reallocated only when the chunk size changes, so with the fixed 1600 it is
    // created once per instance. 1600 samples at 16000 Hz is 100 ms of audio.
    if (newChunkSize != this.m_chunkSize) {
      this.m_chunkSize = newChunkSize;
      this.m_rawAudioBuffer = new short[(int)this.m_chunkSize];
    }

    int source = 0;
    // The VOICE_RECOGNITION source is used on API level 7 and later; older devices get DEFAULT.
    if (Build.VERSION.SDK_INT >= 7)
      source = MediaRecorder.AudioSource.VOICE_RECOGNITION;
    else {
      source = MediaRecorder.AudioSource.DEFAULT;
    }
    try
    {
      synchronized (this) {
        this.m_currentSamplesInBuffer = 0;
        this.m_record = new AudioRecord(source, SAMPLE_RATE, 2, 2, RECORDER_BUFFER_SIZE);

        int state = this.m_record.getState();
        // An AudioRecord that fails to open reports an uninitialized state instead of throwing.
        // Throwing here sends control to the release in the catch block.
        if (state != AudioRecord.STATE_INITIALIZED) {
          throw new IllegalStateException("AudioRecord constructed but in uninitialized state");
        }

        this.m_record.startRecording();
        // The state is set, and recordingThread is assigned, before the thread starts. Otherwise
        // run could see IDLE, or a different thread, and exit at once.
        this.m_state = STATE.RECORDING;
      }
      this.recordingThread = new Thread(this);
      this.recordingThread.start();

      started = true;
    } catch (Exception localException) {
      synchronized (this) {
        if (this.m_record != null) {
          this.m_record.release();
          this.m_record = null;
        }
      }
    }
    return started;
  }

  /**
   * stop can throw IllegalStateException if recording never began, so that exception is swallowed
   * and release still runs. The state ends at IDLE either way.
   */
  private void stopAudioRecording() {
    synchronized (this) {
      if (this.m_record != null) {
        try {
          this.m_record.stop();
        }
        catch (IllegalStateException localIllegalStateException)
        {
        }
        this.m_record.release();
        this.m_record = null;
      }
      this.m_state = STATE.IDLE;
    }
  }

  /**
   * Returns at once and does not release anything itself; the worker notices STOPPING and
   * releases. A call while the state is IDLE or STOPPING does nothing.
   */
  public void stopRecord()
  {
    if (this.m_state == STATE.RECORDING)
      this.m_state = STATE.STOPPING;
  }

  /**
   * Writes the logged samples, as big-endian 16-bit values from DataOutputStream, to
   * PhraseSpotter<counter>.raw in external storage. It then drops both buffers, so processAudio
   * starts fresh ones. It stops dumping after six files, for counts 0 to 5, or whenever logging is
   * off. Example: at counter 15 the file is PhraseSpotter15.raw.
   */
  public static void WriteWaveform()
  {
    if ((logWaveFormCount > 5) || (!logWaveform)) {
      return;
    }

    try
    {
      logWaveformDOS.flush();
      logWaveformData.flush();
    } catch (IOException e1) {
      e1.printStackTrace();
    }

    if (logWaveformData.size() > 0)
    {
      FileOutputStream fos = null;
      try {
        File root = Environment.getExternalStorageDirectory();
        // When the root cannot be written, the data is still reset in finally and the dump count
        // still advances.
        if (root.canWrite()) {
          File audfile = new File(root, new StringBuilder().append("PhraseSpotter").append(s_processCounter).append(".raw").toString());
          FileOutputStream fos1 = new FileOutputStream(audfile);
          fos = fos1;
          fos1.write(logWaveformData.toByteArray());
          fos1.flush();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
      finally {
        if (fos != null) {
          try {
            fos.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        logWaveformData.reset();
      }
    }

    logWaveformData = null;
    logWaveformDOS = null;
    logWaveFormCount += 1;
  }

  /**
   * Reads at most one chunk, logs it when waveform logging is on, and passes it to the native
   * spotter.
   */
  private void processAudio()
  {
    if (this.m_state == STATE.RECORDING) {
      this.m_numToRead = ((int)this.m_chunkSize);

      if (this.m_numToRead > 0) {
        this.m_numRead = 0;

        // The read holds the lock so that stopAudioRecording cannot release m_record mid-read. A
        // null recorder or an exception ends this pass with m_numRead still 0.
        synchronized (this) {
          try {
            if (this.m_record != null)
              this.m_numRead = this.m_record.read(this.m_rawAudioBuffer, 0, this.m_numToRead);
            else
              return;
          }
          catch (Exception localException)
          {
            return;
          }
        }

        // AudioRecord.read returns a negative error code on failure, so only positive counts are
        // processed.
        if (this.m_numRead > 0) {
          if (logWaveform) {
            if (logWaveformDOS == null) {
              logWaveformData = new ByteArrayOutputStream();
              logWaveformDOS = new DataOutputStream(logWaveformData);
            }
            for (int i = 0; i < this.m_numRead; i++) {
              try {
                logWaveformDOS.writeShort(this.m_rawAudioBuffer[i]);
              } catch (IOException e) {
                e.printStackTrace();
              }
            }

            // Dumps every 15 chunks, at counter 15, 30 and 45. The counter is checked before it is
            // incremented below.
            if ((s_processCounter % 15 == 0) && (s_processCounter != 0)) {
              WriteWaveform();
            }
          }
          this.m_currentSamplesInBuffer += this.m_numRead;

          int result = this.sensoryJNI.ProcessShortArray(this.m_rawAudioBuffer, this.m_numRead);
          // Any nonzero result from the native call counts as a spotted phrase, reported at most
          // once per chunk.
          if (result != 0) {
            this.wakeupPhraseSpotHandler.onPhraseSpotted();
          }

          // With full 1600-sample chunks, 50 chunks are 80000 samples, which is 5 s at 16000 Hz.
          // The tone therefore plays about every 5 s while tones are on.
          if ((tonePlayWhenSpotting) && (s_processCounter % 50 == 0) && (s_processCounter != 0)) {
            AudioPlayerProxy.playTone(R.raw.snore_tone);
          }

          s_processCounter += 1;
          this.m_currentSamplesInBuffer = 0;
        }
      }
    }
  }

  /**
   * IDLE means there is no recorder. RECORDING means the worker is reading. STOPPING means a stop
   * was requested and the worker is about to release.
   */
  private static enum STATE
  {
    IDLE, RECORDING, STOPPING;
  }
}
