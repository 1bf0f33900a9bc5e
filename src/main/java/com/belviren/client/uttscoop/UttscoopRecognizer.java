package com.belviren.client.uttscoop;

import android.content.Context;
import android.os.Handler;

import com.belviren.client.BelvirenApplication;
import com.belviren.client.asr.AndroidSRContext;
import com.belviren.client.asr.MessageType;
import com.belviren.client.asr.RecEvent;
import com.belviren.client.asr.RecognitionManager;
import com.belviren.client.asr.RecognitionStateListener;
import com.belviren.client.asr.BelvirenSoftwareMeta;
import com.belviren.client.asr.ui.RecognitionStatusDialog;
import com.belviren.client.asr.ui.RecognitionStatusDialogCallback;
import com.belviren.client.deviceinfo.PhoneInfo;
import com.belviren.client.recognizer.ClientMeta;
import com.belviren.client.recognizer.RecordControl;
import com.belviren.client.recognizer.SRContext;
import com.belviren.client.recognizer.SRServerDetails;
import com.belviren.client.recognizer.SoftwareMeta;
import com.belviren.client.recognizer.TimingRepository;
import com.belviren.client.recognizer.results.SRRecognitionResponse;
import com.belviren.client.recognizer.results.TaggedResults;
import com.belviren.client.settings.Settings;
import com.belviren.client.vvs.VVSDispatcher;

/**
 * Method of interaction with the ASR
 * must first call startListening to get the recording going
 * then call cancel or stopListening to end the recognition
 *  
 *  <code>cancel()<code> cancels the recognition, the results will not be returned
 *  <code>stopListening()<code> stops the recording as soon as this is called if in listening state,
 *  otherwise it does nothing
 * 
 *
 */
public class UttscoopRecognizer
{
	/**
	 * Set from each result's tagged results. It is null until the first result arrives.
	 */
	private String lastUttID;
	public static final int STATE_IDLE = 0;
	public static final int STATE_GETTING_READY = 1;
	public static final int STATE_LISTENING = 2;
	public static final int STATE_THINKING = 3;

	private final CollectionSession collectionSession;
	
	/**
	 * init() changes global Settings and the RecognitionManager setup. Pair every instance with
	 * destroy() to restore them.
	 */
	public UttscoopRecognizer(CollectionSession collectionSession) {
		super();
		this.collectionSession = collectionSession;
		init(collectionSession);
    }
	String getLastUttID(){
		return lastUttID;
	}
	
	/**
	 * Callbacks are delivered through the handler's thread. Only onError and onResults must be
	 * implemented.
	 */
	public static abstract class UttscoopRecognizerListener{
		public abstract void onError(int errorCode);
		public void onStatusMessage(String text){};
		public void onEndOfSpeech(){};
		public abstract void onResults(SRRecognitionResponse srResponse);
		public void onReadyForSpeech(){};
		public void onBeginningOfSpeech(){};
		public void onRmsChanged(float rms){};
	}
	
	/** Private Members */
    private final RecognitionStatusDialog mStatusDialog = new NullStatusDialogImpl();
    private final RecognitionStateListenerImpl mStateListener = new RecognitionStateListenerImpl();
    private UttscoopRecognizerListener m_listener;

    private final RecognitionManager recoMgr = RecognitionManager.getInstance();
    /**
     * Moves IDLE -> GETTING_READY -> LISTENING -> THINKING and back to IDLE through
     * endRecognition().
     */
    private volatile int m_state = STATE_IDLE;
    
    /**
     * Bound to the constructing thread's Looper, so construct on the UI thread for callbacks to
     * run there.
     */
    private final Handler handler = new Handler(); // "this" is the current thread's handler
    public static final int MSG_UPDATE_TEXT = 0;
    String  oldLanguage;

    /**
     * Saves the current language for destroy() to restore, then points recognition at the
     * session's language and the data-collection server with silence detection off.
     */
    protected synchronized void init(CollectionSession collectionSession)
    {
    	Settings.setBoolean("silence_detect_use", false);
    	oldLanguage = Settings.getString("language", "en-US");
    	Settings.setString("language", collectionSession.getLanguageCode());
        RecordControl.setLogWaveformData(true);        
        
        SRServerDetails.setServerName("demo.belviren.com");
        SoftwareMeta.clearSoftwareMetaClass();
        SoftwareMeta.setSoftwareMetaClass(UttscoopSoftwareMeta.class);
		RecognitionManager.getInstance().init(new SRServerDetails(), ClientMeta.getInstance(), SoftwareMeta.getInstance());
		RecognitionManager.setResultDispatcher(new ServiceResultsHandler());

    }

    /**
     * Cancels any running recognition first, then reverts each global change made by init() and
     * startListening().
     */
    public synchronized void destroy(){
        cancel();
        RecordControl.setLogWaveformData(false);
        
        SRServerDetails.setServerName("androidasr.belviren.com");
        SoftwareMeta.clearSoftwareMetaClass();
        SoftwareMeta.setSoftwareMetaClass(BelvirenSoftwareMeta.class);
    	Settings.setString("language", oldLanguage);
		recoMgr.init(new SRServerDetails(), ClientMeta.getInstance(), SoftwareMeta.getInstance());
		AndroidSRContext context = (AndroidSRContext) recoMgr.getSRContext();
		// Clears the data-collection tag set in startListening so later recognitions don't carry
		// it.
		context.reserved1 = null;
		RecognitionManager.getInstance().init(new SRServerDetails(), ClientMeta.getInstance(), SoftwareMeta.getInstance());
		// Turned on in startListening, so it must be switched off here.
		recoMgr.getSRContext().useStaticFieldType = false;
		Settings.setBoolean("silence_detect_use", true);
    
    }
    /**
     * @return state of the ASR (appropriately data-sync(ed))
     */
    public synchronized int getState(){return m_state;}
    
    /**
     * Use to check if the ASR is currently running (NOT idle)
     * 
     * @return	TRUE: if something is to be done in the ASR engine
     */
    public synchronized boolean isRunning(){
        return m_state != STATE_IDLE;
    }
    
    /**
     * cancel recording, will remove callbacks from the RecognitionManager & reset recognizer to IDLE state
     */
	public synchronized void cancel() {
        // Does nothing when idle.
        if(m_state != STATE_IDLE){
            RecognitionManager.cancelRecognition();
            endRecognition();
        }
	}
    
	/**
     * gets the ASR doing things, must be called before calling stop or cancel
     * @param context context used to initiate the recognition
     * @param currentPhrase number of the phrase being recorded
     * @param l_ovr UttscoopRecognizerListener to handle results and states
     */
    public synchronized void startListening(Context context, int currentPhrase, UttscoopRecognizerListener l_ovr) {
        m_listener = l_ovr;

        // Error 8 is reported and the state stays unchanged.
        if(recoMgr.isActive()){
            m_listener.onError(8); // recognizer already active
        } else {
            m_state = STATE_GETTING_READY;
            attachRecoDialogs();

            SRContext srCon = recoMgr.getSRContext();
            srCon.setFieldID("datacollection");
            srCon.setCursorPos(0);
            AndroidSRContext aCon = (AndroidSRContext) srCon;
			// Tags the utterance with the device, subject and session ids.
			aCon.reserved1 = "datacollector:"+PhoneInfo.getInstance().getDeviceID()
            		+",subject:"+collectionSession.getSubjectId()
            		+",session:"+collectionSession.getSessionId();
            
            
            srCon.setFieldContext("Belviren");
            srCon.setCurText("");
            
            // Pad the phrase number to 3 digits
            String phraseNum = ""+currentPhrase;
            // Pads to 3 digits, e.g. 7 -> "007". Numbers with 3 or more digits are unchanged, e.g.
            // 1234 stays "1234".
            for(int i = phraseNum.length(); i < 3; i++){
            	phraseNum = "0"+phraseNum;
            }
            
			
            // Gives e.g. "list:<full list id>;phrase:007".
            String fieldType	= 
            		  "list"   	+ ":" + collectionSession.getFullListId()
            		+";phrase" + ":" + phraseNum;

            srCon.setFieldType(fieldType);
            // Keeps the manager using this field type. destroy() resets it.
            srCon.useStaticFieldType = true;

            // Registered before initiation so the LISTENING event isn't missed.
            RecognitionManager.getInstance().addRecognitionStateListener(
                    mStateListener);

            // On failure the state returns to IDLE before error 2 is reported.
            if (!RecognitionManager.initiateRecognition(context, false)) {
                endRecognition();
                m_listener.onError(2); // connection failure
            }
        }

    }



	/** deregisters result & state handlers & sets state to IDLE
	 * 
	 */
    private synchronized void endRecognition() {
    	// Safe to call repeatedly; the listener is removed only once.
    	if (m_state != STATE_IDLE) {
    		m_state = STATE_IDLE;
			RecognitionManager.getInstance().removeRecognitionStateListener(mStateListener);
    	}
    }

	/**
	 * attaches a silenced status indicator 
	 */
    private void attachRecoDialogs() {
		recoMgr.setStatusDialog(mStatusDialog);
    }

    /**
     * Use to immediately stop recording while preserving the results from the speech
     * 
     * Does nothing if it is not in the listening state
     */
	public synchronized void stopListening() {
		// Outside LISTENING this does nothing.
		if(m_state == STATE_LISTENING){
			RecognitionManager.processRecognition();
			m_state = STATE_THINKING;
		}
	}

	/**
	 * VVSDispatcher allows direct interface to the serviceHandler
	 * overriding the resultHandler to let this class handle all results
	 */
	private class ServiceResultsHandler extends VVSDispatcher
	{
		@Override
		protected synchronized void playTTS() {
			// No TTS playback
		}
		@Override
		public boolean resultHandler(final SRRecognitionResponse srResponse){
	        // onResults runs before endRecognition, so the state is still non-idle during the
	        // callback.
	        handler.post (new Runnable()  {// run them on the ui thread
	            public void run()  {
	                synchronized (UttscoopRecognizer.this){

		                m_listener.onResults(srResponse);
		                endRecognition();
	                }
	            }
	        });
			// Returns true only for a non-null response with results.
			return srResponse != null && srResponse.hasResults();
		}
	}

	/**
	 * this class will be bypassing the status dialog and sending messages to the listener
	 */
    class NullStatusDialogImpl implements RecognitionStatusDialog {
        private RecognitionStatusDialogCallback m_statusCallback = null;

        @Override
        public void setTimings(TimingRepository timings) {

        }

        @Override
        public void setMessage(boolean clear, final String message) {
	        handler.post (new Runnable()  {// run them on the ui thread
	            public void run()  {
	                synchronized (UttscoopRecognizer.this){
		                // Status messages arriving after the recognizer went idle are dropped.
		                if(m_state != STATE_IDLE){
		                    m_listener.onStatusMessage(message);
		                }
	                }
	            }
	        });
        }

        @Override
        public void setMessageAndNote(boolean clear, String m, String note) {
            setMessage(clear, m);
        }
        
        @Override
        public void show(String l_overr)
        {

            // simulate RecognitionStatusDialog behavior by invoking the status callback
            if(m_statusCallback != null) {
                m_statusCallback.onStatusDialogPainted(this);
            }
        }
        @Override
        public void setNoteText(String noteText) {

        }

        @Override
        public void setCallback(RecognitionStatusDialogCallback callback)
        {
            m_statusCallback = callback; // intercept the callback so we can use it for our own purposes
        }
    

        @Override
        public void hide() {
        	// Not used
        }

		@Override
		public void setProcessing() {
			// Not used
		}

		@Override
		public void setRecording(boolean b) {
			// Not used
		}

		@Override
		public void onRecordInfo(final int index, final int recordingLengthMs,
				final int volume) {
            // Volume updates are posted without a state check or lock.
            handler.post(new Runnable() {
                public void run() {
                    m_listener.onRmsChanged(volume);
                }
            });

		}
    }
    

    /**
     * this class handles all recording events except for those specifically handled by ServiceResultsHandler
     */
    private class RecognitionStateListenerImpl implements RecognitionStateListener {

		@Override
		public boolean onRecognitionResults(RecognitionManager rm, TaggedResults tr) {
			if(tr != null)
			{
   			     lastUttID = tr.getGUttID();
			}
			return false;
		}

		@Override
		public void onRecognitionEvent(RecognitionManager rm, RecEvent event, MessageType mt,
		                               String messageKey, String binaryImageFileName, boolean isServerTransaction, boolean isRequestTagged)
		{
			// -1 means the event is not reported as an error. Other values are the codes passed to
			// onError.
			int errorCode = -1;
			switch (event)
			{
			case LISTENING:
				handler.post(new Runnable() {public void run()  {
	                synchronized (UttscoopRecognizer.this){
						// A recognition cancelled before this ran stays idle.
						if(m_state != STATE_IDLE){
							m_state = STATE_LISTENING;
							m_listener.onReadyForSpeech();
							m_listener.onBeginningOfSpeech();
						}
	                }
				}});
				break;
			case RECORDED:
				// After stopListening the state is already THINKING, so onEndOfSpeech isn't fired
				// a second time.
				if(m_state == STATE_LISTENING){
					handler.post(new Runnable() {public void run()  {
		                synchronized (UttscoopRecognizer.this){
							m_state = STATE_THINKING;
							m_listener.onEndOfSpeech();
		                }
					}});
				}
				break;
			case TIMEOUT:
				errorCode = 1;
				break;
			case TOO_LONG:
				errorCode = 6;
				break;
			case TOO_SHORT:
				errorCode = 7;
				break;
			case FAIL_CONNECT:
				errorCode = 2;
				break;
			case FAIL_OPEN_RECORDER:
				errorCode = 3;
				break;
			case ABORTED:
				errorCode = 11; // client abort
				break;
			default:
				break;
			}

            if(errorCode != -1){
            	final int realError = errorCode;
            	handler.post(new Runnable() { public void run() {
                synchronized (UttscoopRecognizer.this){
						// client aborts are not reported to the listener
						if(realError != 11){
		                	m_listener.onError(realError);
						}
						// Runs for aborts too, so every error event returns the recognizer to
						// IDLE.
						endRecognition();
                }}});
            }
		}

    }


    /**
     * Indicates the version of software that is being used for this class.
     */
    public static class UttscoopSoftwareMeta extends SoftwareMeta {

        @Override
        public String getAppId() {
            return "com.belviren.client.datacollection";
        }

        @Override
        public String getName() {
            return "uttscoop";
        }

        @Override
        public String getVersion() {
            return BelvirenApplication.getAppVersion();
        }
    }
}
