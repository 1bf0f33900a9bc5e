/*
 * Wraps the shared RecognitionManager for car screens, running one recognition at a time and
 * reporting to a single CarRecognizerListener. startListening fills the manager's speech context,
 * then installs a results dispatcher, a state listener and a status dialog that draws nothing.
 * After that it starts recognition with the car flow policies. Manager events, status messages and
 * results are reposted through a Handler and applied under this object's lock. They move m_state
 * from GETTING_READY to LISTENING to THINKING, and endRecognition returns it to IDLE.
 */
package com.belviren.client.car.asr;

import android.content.Context;
import android.os.Handler;

import com.belviren.client.asr.MessageType;
import com.belviren.client.asr.RecEvent;
import com.belviren.client.asr.RecognitionManager;
import com.belviren.client.asr.RecognitionStateListener;
import com.belviren.client.asr.ui.RecognitionStatusDialog;
import com.belviren.client.asr.ui.RecognitionStatusDialogCallback;
import com.belviren.client.recognizer.SRContext;
import com.belviren.client.recognizer.TimingRepository;
import com.belviren.client.recognizer.results.SRRecognitionResponse;
import com.belviren.client.recognizer.results.TaggedResults;
import com.belviren.client.vvs.VVSDispatcher;

public class CarRecognizer {
    public static final int MSG_UPDATE_TEXT = 0;

    /**
     * GETTING_READY is set on start, LISTENING on the manager's LISTENING event, THINKING when
     * recording ends or on stopListening; result, error or cancel return it to IDLE.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_GETTING_READY = 1;
    public static final int STATE_LISTENING = 2;
    public static final int STATE_THINKING = 3;

    /**
     * Replaced on every startListening call, so callbacks that were posted earlier reach whichever
     * listener is current when they run.
     */
    private CarRecognizerListener m_listener;
    /**
     * Draws nothing; it forwards status messages and energy levels to the listener.
     */
    private final RecognitionStatusDialog mStatusDialog = new NullStatusDialogImpl();
    private final RecognitionStateListenerImpl mStateListener = new RecognitionStateListenerImpl();

    /**
     * Besides the synchronized methods, the RECORDED branch of the state listener also reads it
     * outside the lock.
     */
    private volatile int m_state = STATE_IDLE;

    private final RecognitionManager recoMgr = RecognitionManager.getInstance();
    /**
     * Created with no looper argument, so it binds to the thread that constructs this object, and
     * every listener callback runs there.
     */
    private final Handler handler = new Handler();
    /**
     * Built once; its default car flow policy instance is reused for every recognition.
     */
    private final CarRecognizerFlowPolicyFactory flowPolicyFactory = new CarRecognizerFlowPolicyFactory(RecognitionManager.getInstance());

    /**
     * Returns the state of the CarRecognizer
     * 
     * @return The state of the CarRecognizer
     */
    public synchronized int getState() {
        return m_state;
    }

    /**
     * Returns the current state of the CarRecognizer
     * 
     * @return true if the recognizer is processing a request, false otherwise
     */
    public synchronized boolean isRunning() {
        return (m_state != STATE_IDLE);
    }

    /**
     * Cancels an ongoing request
     */
    public synchronized void cancel() {
        // Does nothing while IDLE, so a second cancel has no effect.
        if (m_state != STATE_IDLE) {
            RecognitionManager.cancelRecognition();
            endRecognition();
        }
    }

    /**
     * Requests a speech recognition
     * 
     * @param context - The current SRContext
     * @param activity - The current Context
     * @param listener - The CarRecognizerListener to notify when the
     *            recognition completes
     */
    public synchronized void startListening(SRContext context, Context activity, CarRecognizerListener listener) {
        m_listener = listener;

        // If the manager is already active, the listener gets error 8 and the state is left
        // unchanged, although m_listener has already been replaced.
        if (recoMgr.isActive()) {
            listener.onError(8); // already
                                 // running
        } else {
            m_state = STATE_GETTING_READY;
            attachRecoDialogs();
            SRContext c = recoMgr.getSRContext();
            // Copies the field ID, cursor position, field type and custom flag from the caller's
            // context into the manager's own SRContext; the field context is fixed and the current
            // text is cleared.
            c.setFieldID(context.getFieldID());
            c.setCursorPos(context.getCursorPositionInt());
            c.setFieldContext("BelvirenCar");
            c.setCurText("");
            c.setFieldType(context.getFieldType());

            /* Copy the custom flag to the context */
            c.customFlag = context.customFlag;

            RecognitionManager.setResultDispatcher(new ServiceResultsHandler());
            // Registered before recognition starts, so events from this request reach
            // mStateListener.
            RecognitionManager.getInstance().addRecognitionStateListener(mStateListener);

            // If recognition cannot start, the state goes back to IDLE and the listener is
            // unregistered, and then error 2 is reported (the same code as FAIL_CONNECT).
            if (!RecognitionManager.initiateRecognition(activity, false, flowPolicyFactory)) {
                endRecognition();
                m_listener.onError(2);
            }
        }
    }

    /**
     * Not synchronized; it calls the manager directly and leaves m_state unchanged.
     */
    public void warmup() {
        RecognitionManager.getInstance().warmup();
    }

    private synchronized void endRecognition() {
        // The IDLE guard makes listener removal happen once per request, even if endRecognition is
        // reached again by a result, an error or cancel.
        if (m_state != STATE_IDLE) {
            m_state = STATE_IDLE;
            RecognitionManager.getInstance().removeRecognitionStateListener(mStateListener);
        }
    }

    /*
     * Hook up the status dialog to the main RecoMgr so its events reach the listener
     */
    private void attachRecoDialogs() {
        recoMgr.setStatusDialog(mStatusDialog);
    }

    /**
     * Stops an ongoing request
     */
    public synchronized void stopListening() {
        // Acts only while LISTENING; in GETTING_READY or THINKING the call does nothing.
        if (m_state == STATE_LISTENING) {
            RecognitionManager.processRecognition();
            m_state = STATE_THINKING;
        }
    }

    /*
     * Forwards recognition state changes to the listener
     */
    private class RecognitionStateListenerImpl implements RecognitionStateListener {
        @Override
        public void onRecognitionEvent(RecognitionManager man, RecEvent event,
                MessageType type, String message, String note,
                boolean recognizing, boolean busy) {
            // -1 means no error; the codes are TIMEOUT 1, FAIL_CONNECT 2, FAIL_OPEN_RECORDER 3,
            // TOO_LONG 6, TOO_SHORT 7, ABORTED 11.
            int error = -1;
            switch (event) {
                case LISTENING:
                    handler.post(new Runnable(){
                        @Override
                        public void run() {
                            synchronized (CarRecognizer.this) {
                                // A LISTENING event that arrives after the request has ended finds
                                // IDLE and is dropped, so a finished request is not reopened.
                                if (m_state != STATE_IDLE) {
                                    m_state = STATE_LISTENING;
                                    // onReadyForSpeech and onBeginningOfSpeech are sent together
                                    // at this one point.
                                    m_listener.onReadyForSpeech();
                                    m_listener.onBeginningOfSpeech();
                                }
                            }
                        }
                    });
                    break;

                case RECORDED:
                    // Only a recording that ends while LISTENING moves the state to THINKING and
                    // triggers onEndOfSpeech.
                    if (m_state == STATE_LISTENING) {
                        handler.post(new Runnable(){
                            @Override
                            public void run() {
                                synchronized (CarRecognizer.this) {
                                    m_state = STATE_THINKING;
                                    m_listener.onEndOfSpeech();
                                }
                            }
                        });
                    }
                    break;

                case TIMEOUT:
                    error = 1;
                    break;

                case TOO_LONG:
                    error = 6;
                    break;

                case TOO_SHORT:
                    error = 7;
                    break;

                case FAIL_CONNECT:
                    error = 2;
                    break;

                case FAIL_OPEN_RECORDER:
                    error = 3;
                    break;

                case ABORTED:
                    error = 11;
                    break;

                default:
                    // Ignore
            }
            if (error != -1) {
                final int realError = error;
                handler.post(new Runnable(){
                    @Override
                    public void run() {
                        synchronized (CarRecognizer.this) {
                            // ABORTED (11) ends the request silently: the state returns to IDLE,
                            // but the listener gets no onError.
                            if (realError != 11) {
                                m_listener.onError(realError);
                            }
                            endRecognition();
                        }
                    }
                });
            }
        }

        @Override
        public boolean onRecognitionResults(RecognitionManager man,
                TaggedResults results) {
            return false;
        }
    }

    class NullStatusDialogImpl implements RecognitionStatusDialog {
        private RecognitionStatusDialogCallback m_statusCallback = null;
        @Override
        public void setMessage(boolean busy, final String message) {
            // Status messages are delivered on the handler thread, and only while a request is
            // active.
            handler.post(new Runnable(){
                @Override
                public void run() {
                    synchronized (CarRecognizer.this) {
                        if (m_state != STATE_IDLE) {
                            m_listener.onStatusMessage(message);
                        }
                    }
                }
            });
        }

        @Override
        public void setMessageAndNote(boolean busy, String message, String note) {
            setMessage(busy, message);
        }
        @Override
        public void show(String message) {
            // Nothing is drawn, but a registered callback is still told the dialog was painted.
            if (m_statusCallback != null) {
                m_statusCallback.onStatusDialogPainted(this);
            }
        }
        @Override
        public void setCallback(RecognitionStatusDialogCallback callback) {
            m_statusCallback = callback;
        }

        @Override
        public void hide() {
        }
        @Override
        public void setRecording(boolean recording) {
            // Ignore
        }
        @Override
        public void setProcessing() {
        }
        @Override
        public void onRecordInfo(int lastSpeechSample, int numSamples, final int lastEnergy) {
            // Energy updates are forwarded without the state check that status messages get.
            handler.post(new Runnable(){
                @Override
                public void run() {
                    m_listener.onRmsChanged(lastEnergy);
                }
            });
        }
        @Override
        public void setNoteText(String note) {
        }
        @Override
        public void setTimings(TimingRepository timings) {
        }
    };

    /**
     * Implementation of VVSDispatcher to pass the results to the CarRecognizer listener
     */
    private class ServiceResultsHandler extends VVSDispatcher {
        @Override
        public boolean resultHandler(final SRRecognitionResponse results) {
            // Results reach the listener on the handler thread before the state returns to IDLE;
            // returning true reports the response as handled.
            handler.post(new Runnable(){
                @Override
                public void run() {
                    synchronized (CarRecognizer.this) {
                        m_listener.onResults(results);
                        endRecognition();
                    }
                }
            });
            return true;
        }
      
        /**
         * Left empty, so this dispatcher plays no speech of its own.
         */
        @Override
        protected synchronized void playTTS() {
        }
    }
}
