/*
 * Records 16 kHz mono 16-bit audio with AudioRecord, encodes it in frames through SpeexJNI and
 * appends the compressed bytes to a caller-supplied stream. startRecord creates the recorder and a
 * worker thread whose run loop calls updateSamples every 50 ms, or every 20 ms while stopping.
 * stopRecord only marks the state STOPPING; run releases the recorder once the recorded samples
 * cover the time between start and stop. The PlayerListener gets RecordStart, RecordInfo,
 * RecordStop and RecordError events. A static waveform loaded from a file can replace the
 * microphone samples while keeping the recorder's pacing.
 */
package javax.microedition.media.control;

import android.app.Application;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import com.belviren.client.android.core.asr.AndroidRecognitionManager;
import com.belviren.client.android.core.audio.SpeexJNI;
import com.belviren.client.core.common.ApplicationAdaptor;
import com.belviren.client.core.util.NoCopyByteArrayOutputStream;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class RecordControl implements Control, Runnable
{
	static final int MAX_FAKE_WAVEFORM_SIZE = 300000;	// limit size of fake input for Record
	public static final int SAMPLE_RATE = 16000;
	/**
	 * Size in bytes given to AudioRecord: at 2 bytes per sample and 16000 samples/s, 40000 bytes
	 * hold 1.25 s of audio.
	 */
	private static final int RECORDER_BUFFER_SIZE = 40000;
	/**
	 * Slack in ms when run checks whether the recorded audio covers the start-to-stop span.
	 */
	private static final int END_RECORD_THRESHOLD = 50;

	/**
	 * Size of m_codecOutputBuffer and the limit passed to Encode.
	 */
	private static final int MAX_CODEC_OUTPUT_CHUNK = 1000;
	private static final int SPEEX_VBR = 1;
	private static final int SPEEX_QUALITY = 7;
	private static final int SPEEX_WB = 1;
	private static final int SPEEX_COMPLEXITY = 0;
	private static final int USE_SILENCE_DETECTION = 1;
	
	static String lastFakeWaveform;
	static boolean useFakeWaveform = false;
	/**
	 * Shared by all instances; it is reloaded only when SetFakeUtterance gets a different file
	 * name.
	 */
	static short []fakeWaveform = null;
	static int fakeWaveformLen = 0;
	/**
	 * Wraps by modulo fakeWaveformLen during playback and stops advancing at Integer.MAX_VALUE.
	 */
	static int fakeWaveformIndex = 0;
	
	private AudioRecord m_record = null;
	private PlayerListener m_listener;

	private NoCopyByteArrayOutputStream m_outputStream = null;

    /**
     * Default limit of 960000 compressed bytes; past it, every further encoded frame calls
     * processRecognition.
     */
    private int m_maxRecordSize = 1920 * 500;
	
    /**
     * Holds one codec frame of m_speexChunkSize samples; m_currentSamplesInCodecBuffer counts the
     * filled slots.
     */
    private short m_rawAudioCodecBuffer[] = null;
    private int m_currentSamplesInCodecBuffer = 0;
    private SpeexJNI m_speex = null;
    private int m_speexChunkSize = 0;
    
    private enum STATE
    {
    	IDLE,
    	RECORDING,
    	STOPPING
    };
    /**
     * Volatile because the worker thread started in startRecord reads it while other methods write
     * it.
     */
    private volatile STATE m_state = STATE.IDLE;
    private byte m_codecOutputBuffer[] = new byte[MAX_CODEC_OUTPUT_CHUNK];
    
    private int m_totalSamplesRecorded = 0;
    
    private long m_startRecordTime = 0;
    private long m_endRecordTime = 0;
    /**
     * Compressed bytes written since the last RecordInfo event, which is sent once this passes
     * 750.
     */
    private int m_UpdateControl = 0;
    /**
     * In ms; run calls processRecognition once elapsed time exceeds this minus 500, i.e. 59500 ms
     * by default.
     */
    private int m_MaxAudioTime = 60000;


	/**
	 * Reads samples with one AudioRecord.read into the current frame and encodes the frame once it
	 * is full.
	 */
	private void updateSamples()
	{
		if (m_state == STATE.IDLE)
		{
			return;
		}
		
		boolean keepLooping = true;
		while (keepLooping)
		{
			int amount = m_speexChunkSize - m_currentSamplesInCodecBuffer;
			if (amount > 0)
			{
				int actualAmount = m_record.read(m_rawAudioCodecBuffer, m_currentSamplesInCodecBuffer, amount);
								
				if (actualAmount > 0)
				{
					// In fake mode the microphone read only paces the stream; its samples are
					// overwritten with file samples.
					if (useFakeWaveform)
					{
						for (int i=0; i<actualAmount; ++i)
						{
							m_rawAudioCodecBuffer[(m_currentSamplesInCodecBuffer) + i] = fakeWaveform[fakeWaveformIndex % fakeWaveformLen];
							if (fakeWaveformIndex < Integer.MAX_VALUE)
								fakeWaveformIndex++;
						}
					}

					m_currentSamplesInCodecBuffer += actualAmount;
					m_totalSamplesRecorded += actualAmount;
				}
				
				int endOfStream = 0;
				// While stopping, a partial frame is zero-padded so its last samples still get
				// encoded; with a 320-sample frame holding 200, 120 zeros are added, and they are
				// not counted in m_totalSamplesRecorded.
				if ((STATE.STOPPING == m_state) && (m_currentSamplesInCodecBuffer < m_speexChunkSize))
				{
					while (m_currentSamplesInCodecBuffer < m_speexChunkSize)
					{
						m_rawAudioCodecBuffer[m_currentSamplesInCodecBuffer++] = 0;
					}
				}
				
				if (m_currentSamplesInCodecBuffer >= m_speexChunkSize)
				{
					int compressedLength = m_speex.Encode(m_rawAudioCodecBuffer, m_codecOutputBuffer, MAX_CODEC_OUTPUT_CHUNK, endOfStream);
					
					if (compressedLength > 0)
					{
						if (m_outputStream != null)
						{
							m_outputStream.write(m_codecOutputBuffer, 0, compressedLength);
							
							m_UpdateControl += compressedLength;
							
							// The limit is checked after each write, so the stream can exceed it
							// by up to one frame.
							if(m_outputStream.size() > m_maxRecordSize)
							{
								AndroidRecognitionManager.processRecognition();
							}
						}
						
						if (USE_SILENCE_DETECTION == 1)
						{
							// the encoder appends the last speech sample and energy after the compressed data
							if (compressedLength < (MAX_CODEC_OUTPUT_CHUNK - 8))
							{
								int lastsample = convertBytesToInt(m_codecOutputBuffer, compressedLength);
								int lastenergy = convertBytesToInt(m_codecOutputBuffer, compressedLength + 4);	
								
								// RecordInfo carries {last sample, total samples, energy}; the
								// counter resets only when a listener exists.
								if(m_UpdateControl > 750)
								{
									
									if (m_listener != null) 
									{
										m_UpdateControl = 0;
										
										int [] update = {lastsample,m_totalSamplesRecorded,lastenergy};
										m_listener.playerUpdate((Player)m_listener, "RecordInfo", update);
									}
								}
								
							
							}
						}
					}

					// The frame is reset even when Encode produced no bytes, so the next read
					// starts a new frame.
					m_currentSamplesInCodecBuffer = 0;
				}
				keepLooping = false;
			}
		}
		
	}
	
	
	// reads a little-endian 32-bit int
	private int convertBytesToInt(byte [] input,int offset)
	{
		int total;

		total = 0;

		int index = offset;

		// Byte k is shifted by 8*k: bytes 01 02 00 00 give 0x0201 = 513.
		for (int i=index;i<(index+4);i++)
		{
			total = total | ((input[i] & 0xff) << (i-index)*8);
		}

		return(total);
	}


	public void onMarkerReached(AudioRecord recorder)
	{
		updateSamples();
	}

	public void onPeriodicNotification(AudioRecord recorder)
	{
		updateSamples();
	}

	/**
	 * Initializes the encoder to learn its frame size in samples and sizes the raw buffer to
	 * match. Events cast the listener to Player, so it must also be a Player.
	 */
	public RecordControl(PlayerListener listener)
	{		
		m_listener = listener;
		
		m_speex = new SpeexJNI();
		m_speexChunkSize = m_speex.Initialize(SPEEX_WB, SPEEX_QUALITY, SPEEX_COMPLEXITY, SPEEX_VBR, USE_SILENCE_DETECTION);
		m_rawAudioCodecBuffer = new short[m_speexChunkSize];
		m_currentSamplesInCodecBuffer = 0;
	}

	public void commit()
	{
		stopRecord();
	}

	/**
	 * Runs until the state leaves RECORDING or STOPPING; while stopping it polls faster to drain
	 * the recorder sooner.
	 */
	public void run()
	{
		while ((m_state == STATE.RECORDING) || (m_state == STATE.STOPPING))
		{
			long timeToSleep = 50;
			if (m_state == STATE.STOPPING)
			{
				timeToSleep = 20;
			}
			
			try
			{
				Thread.sleep(timeToSleep);
			}
			catch (Exception e)
			{				
			}
			
			updateSamples();
			
			long millisecSinceStart = System.currentTimeMillis() - m_startRecordTime;
			if (millisecSinceStart > (m_MaxAudioTime - 500))
			{
				AndroidRecognitionManager.processRecognition();
			}
			
			// Converts samples to ms: 32000 samples at 16000 Hz give 2000 ms.
			long millisecRecorded = (m_totalSamplesRecorded * 1000) / SAMPLE_RATE;
			// A stop 3000 ms after start ends the loop once 2950 ms, i.e. 47200 samples, have been
			// recorded.
			if ((m_state == STATE.STOPPING)
				&& (millisecRecorded >= (m_endRecordTime - m_startRecordTime - END_RECORD_THRESHOLD)))
			{
				m_state = STATE.IDLE;
				m_listener.playerUpdate((Player)m_listener, "RecordStop", null);

				// stop can throw if recording already ended; the release still runs.
				try { m_record.stop(); } catch (IllegalStateException ise) { }
				m_record.release();
				m_record = null;
				
				// Fake input lasts for one recording only.
				if(useFakeWaveform)
				{
					useFakeWaveform = false;
				}
				break;
			}
		}
	}
	
	private Context getCurrentContext()
	{
		Application app = (Application) ApplicationAdaptor.getInstance().getApplication();
		Context context = ((app != null) ? (Context)app.getApplicationContext() : null);
		return(context);
	}

	public void startRecord()
	{
		{
			// Re-initializes the encoder for each recording and reallocates the frame buffer only
			// when the frame size changed.
			int numberOfShorts = m_speex.Initialize(SPEEX_WB, SPEEX_QUALITY, SPEEX_COMPLEXITY, SPEEX_VBR, USE_SILENCE_DETECTION);
			if (numberOfShorts != m_speexChunkSize)
			{
				m_speexChunkSize = numberOfShorts;
				m_rawAudioCodecBuffer = new short[m_speexChunkSize];
			}
			
			int recordSource = MediaRecorder.AudioSource.DEFAULT;
			int currentapiVersion = Build.VERSION.SDK_INT;
			if (currentapiVersion == 7)
			{
				recordSource = 6; // voice recognition source
			}
			
			m_record = new AudioRecord(recordSource, SAMPLE_RATE,
				                        AudioFormat.CHANNEL_CONFIGURATION_MONO, 
				                        AudioFormat.ENCODING_PCM_16BIT, 
				                        RECORDER_BUFFER_SIZE);
			
			m_currentSamplesInCodecBuffer = 0;

			try
			{
				// If startRecording throws IllegalStateException, the recorder is released and
				// RecordError is sent instead of starting the thread.
				m_record.startRecording();

				m_totalSamplesRecorded = 0;
				
				// The state must be RECORDING before the thread starts, since run exits at once
				// when IDLE.
				m_state = STATE.RECORDING;
				m_listener.playerUpdate((Player)m_listener, "RecordStart", null);

				m_startRecordTime = System.currentTimeMillis();
				Thread dataThread = new Thread(this);
				dataThread.start();
			}
			
			catch (IllegalStateException e0)
			{
				m_record.release();
				m_record = null;
				m_listener.playerUpdate((Player)m_listener, "RecordError", null);

			}
		}

	}

	public void stopRecord()
	{
		// Has no effect unless recording; the thread keeps reading until enough samples arrive.
		if (m_state == STATE.RECORDING)
		{
			m_endRecordTime = System.currentTimeMillis();
			m_state = STATE.STOPPING;
		}
	}

	/**
	 * Without a stream, encoded frames are dropped, but RecordInfo events are still sent.
	 */
	public void setRecordStream(NoCopyByteArrayOutputStream stream)
	{
		m_outputStream = stream;
		m_UpdateControl = 0;
	}

		
	public void setRecordSizeLimit(int nbBytes)
	{
		m_maxRecordSize = nbBytes;
	}
	
	public void setRecordTimeLimit(int audioTime)
	{
		m_MaxAudioTime = audioTime;
	}
	
	
	/**
	 * A null name only marks the fake utterance as finished and leaves useFakeWaveform set.
	 */
	public static void SetFakeUtterance(String fakeWaveFile)
	{
		if (null == fakeWaveFile)
		{
			fakeWaveformIndex = Integer.MAX_VALUE; // marks the fake utterance as done
		}
		else
		{
			useFakeWaveform = true;
			fakeWaveformIndex = 0;
			if ((null == fakeWaveform) || (false == fakeWaveFile.equals(lastFakeWaveform)))
			{
				try
				{
					FileInputStream fis = new FileInputStream(fakeWaveFile);
					DataInputStream dis = new DataInputStream(fis);
		
					if (null == fakeWaveform)
					{
						fakeWaveform = new short[MAX_FAKE_WAVEFORM_SIZE];
					}
					fakeWaveformLen = 0;
					try
					{
						while (fakeWaveformLen < MAX_FAKE_WAVEFORM_SIZE)
						{
							// Reads big-endian shorts until end of file or 300000 samples, which
							// is 18.75 s at 16 kHz.
							fakeWaveform[fakeWaveformLen] = dis.readShort();
							fakeWaveformLen++;
						}
					}
					catch (EOFException eof)
						{ }
					finally
						{ dis.close(); }
					
					// Stored only after a successful load, so a failed file is retried on the next
					// call.
					lastFakeWaveform = fakeWaveFile;
				}
				catch( Exception e ) { useFakeWaveform = false; lastFakeWaveform = null; }
			}
		}
	}
	
	/**
	 * Also true when nothing is loaded, since both values are then 0.
	 */
	public static boolean isFakeWaveformDone()
	{
		return(fakeWaveformIndex >= fakeWaveformLen);
	}

}
