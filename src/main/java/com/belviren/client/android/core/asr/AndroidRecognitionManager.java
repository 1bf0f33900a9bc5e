/*
 * Binds the core recognition manager to Android. Construction installs an Android SR context, a
 * flow policy, this object as the server response target, and the two dialog singletons. Static
 * helpers start, stop and cancel recognition on the core's shared instance, which they cast to
 * this class. Server responses first register non-empty tagged results with the application, then
 * go to the current result dispatcher; when it declines them, ShowMessage actions in the response
 * still run. Recognition events drive the status dialog and notify the dispatcher.
 */
package com.belviren.client.android.core.asr;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.belviren.client.BelvirenApplication;
import com.belviren.client.android.core.asr.policy.AndroidRecoFlowPolicy;
import com.belviren.client.asr.AndroidSRContext;
import com.belviren.client.asr.ResultDispatcher;
import com.belviren.client.core.asr.RecognitionManager;
import com.belviren.client.core.asr.RecognitionServerResponseTarget;
import com.belviren.client.core.recognizer.SRContext;
import com.belviren.client.core.recognizer.results.SRRecognitionResponse;
import com.belviren.client.core.recognizer.results.TaggedResults;
import com.belviren.client.core.vlservice.response.Action;
import com.belviren.client.core.vlservice.response.ActionList;
import com.belviren.client.vvs.VVSAction;
import com.belviren.client.vvs.VVSDispatcher;

import java.util.Enumeration;

public class AndroidRecognitionManager extends RecognitionManager
    implements RecognitionServerResponseTarget {

    private AndroidSRContext m_RecognitionContext = null;

    public AndroidRecognitionManager() {
        super();
        // The cast requires SRContext.newInstance to create an AndroidSRContext.
        m_RecognitionContext = (AndroidSRContext)SRContext.newInstance();

        resetFlowPolicyIfRequired(false); // always initialize flowPolicy in this constructor
        setRecognitionTarget(this);
        setMessageDialog(AndroidMsgDialog.getInstance());
        setStatusDialog(AndroidRecoDialog.getInstance());
    }
    public static void resetDialogs() {
        getInstance().setMessageDialog(AndroidMsgDialog.getInstance());
        getInstance().setStatusDialog(AndroidRecoDialog.getInstance());
    }

    /**
     * useBluetooth is ignored here, and an existing policy is kept.
     */
    protected void resetFlowPolicyIfRequired(boolean useBluetooth) {
        // Only creates the Android flow policy if none is set yet
        if (flowPolicy == null) {
            setRecognitionFlowPolicy(new AndroidRecoFlowPolicy(getDefaultRecognitionFlowActor()));
        }
    }

    /**
     * Initiates speech capture on the device.
     *
     * @param context Context variable to use the Telephony manager API
     * @return returns true if we are not currently on a call
     */
    static public boolean initiateRecognition(Context context) {
        // The flag is cleared before the call-state check, so even a refused start re-enables
        // messages.
        AndroidMsgDialog.setIgnored(false);
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any call state other than idle, such as ringing or an active call, returns false. In
        // that case speech output is not cancelled and capture does not start.
        if ((tm.getCallState() != TelephonyManager.CALL_STATE_IDLE)) {
            return false;
        }
        else {
            VVSDispatcher.cancelTTS();
            AndroidRecognitionManager me = (AndroidRecognitionManager)getInstance();
            me.startRecognition();
            return true;
        }
    }

    /**
     * Allows the active recognition dialog to stop recording
     * and send the audio for processing at the server
     */
    static public void processRecognition() {
        AndroidRecognitionManager me = (AndroidRecognitionManager)getInstance();
        me.stopRecognition();
    }

    /**
     * Cancels the active recognition, including recording
     */
    static public void cancelRecognition() {
        AndroidRecognitionManager me = (AndroidRecognitionManager)getInstance();
        me.abortRecognition();
    }

    private ResultDispatcher m_ResultDispatcher = null;
    /**
     * Any dispatcher other than a VVSDispatcher, including null, resets the custom6 context to
     * null. A VVSDispatcher supplies its own value.
     */
    static public void setResultDispatcher(ResultDispatcher resultDispatcher) {
        AndroidRecognitionManager me = (AndroidRecognitionManager)getInstance();
        me.m_ResultDispatcher = resultDispatcher;
        String custom6Context = null;
        if (resultDispatcher instanceof com.belviren.client.vvs.VVSDispatcher) {
            VVSDispatcher vvsResultDispatcher = (com.belviren.client.vvs.VVSDispatcher)resultDispatcher;
            custom6Context = vvsResultDispatcher.custom6Context();
        }
        me.m_RecognitionContext.setCustom6Context(custom6Context);
    }

    public void onRecognitionResponse(RecognitionManager srManager, SRRecognitionResponse results) {
        // A null response skips registration but is still passed, as null, to the dispatcher.
        if (results!=null) {
            TaggedResults tr = results.getResults();
            if (tr!=null && !tr.isEmpty()) {
                BelvirenApplication.registerResults(tr);
            }
        }
        boolean handled = false;
        if (m_ResultDispatcher != null) {
            handled = m_ResultDispatcher.resultHandler(results);
        }
        
        // Actions not handled by the result dispatcher: execute ShowMessage actions
        if (m_ResultDispatcher != null && !handled && results != null)
        {
        	// The fallback runs only when a dispatcher is set and returned false. One
        	// VVSDispatcher is created lazily and reused for every ShowMessage action, and none is
        	// created if the list has no such action.
        	VVSDispatcher resultDispatcher = null;
        	
        	ActionList actionList = results.getActionList();
        	if (actionList != null) {
        		Enumeration e = actionList.elements();
        		while (e.hasMoreElements()) {
        			Action a = (Action)e.nextElement();
        			if (a != null) {        				
        				// Actions with any other name are skipped.
        				if (a.getName().equals("ShowMessage"))
        				{
	        				if (resultDispatcher == null)
	        					resultDispatcher = new VVSDispatcher();
	        				
	        				// ShowMessage actions are executed with a VVSDispatcher
	        				// directly rather than the user specified result dispatcher
	        				VVSAction.execute(a, resultDispatcher);
        				}
        					
        			}
        		}
        	}        	
        }
    }

    public SRContext getSRContext() {
        return m_RecognitionContext;
    }

    public boolean onRecognitionWillBegin(RecognitionManager srManager) {
        return true;
    }
    public void onRecognitionEvent(RecognitionManager srManager, int type, int subType, String message, String methodName, boolean recognizing, boolean streaming) {
        // setRecording acts only on true, so a non-streaming event leaves the dialog state
        // unchanged.
        getStatusDialog().setRecording(streaming);
        // Type 104 switches the dialog to processing and tells the dispatcher that work is under
        // way. Any type above 104 except 112 hands the dispatcher a null result. So type 110 calls
        // resultHandler(null), while 112 and types below 104 only update recording.
        if (type == 104) {
        	getStatusDialog().setProcessing();
            if (m_ResultDispatcher != null) {
                m_ResultDispatcher.notifyWorking();
            }
        }
        else if (type > 104 &&
                 type != 112 &&
                 m_ResultDispatcher != null) {
            m_ResultDispatcher.resultHandler(null);
        }
    }

    public boolean onRecognitionResults(RecognitionManager srManager, TaggedResults results) {
        return false;
    }

    /**
     * Active means the flow policy reports any state other than idle.
     */
    public boolean isActive() {
        return (flowPolicy.isIdle() == false);
    }
}
