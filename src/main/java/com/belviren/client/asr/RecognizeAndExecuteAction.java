/*
 * Activity that starts a voice recognition in a home-screen context and then closes itself at
 * once. onCreate exits early if recognition is already active. It sends the user to
 * StartIUXFlowActivity when isIUXComplete is false. Otherwise it sets the field context and ID on
 * the recognition manager's SRContext, installs a new VVSDispatcher as the result dispatcher,
 * resets dialogs and initiates recognition.
 */
package com.belviren.client.asr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belviren.client.android.core.asr.AndroidRecognitionManager;
import com.belviren.client.core.asr.RecognitionTarget;
import com.belviren.client.core.recognizer.SRContext;
import com.belviren.client.iux.StartIUXFlowActivity;
import com.belviren.client.vvs.VVSDispatcher;

/**
 * Activity that launches a recognition dialog.
 */
public class RecognizeAndExecuteAction extends Activity {

    public RecognizeAndExecuteAction() {}

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Fades in and out, since the activity finishes right after it starts its work.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        AndroidRecognitionManager recoMgr = (AndroidRecognitionManager) AndroidRecognitionManager.getInstance();
        if (recoMgr.isActive()) {
        	  // recognition already running, don't start it again
        	  finish();
        	  return;
        }

        if (StartIUXFlowActivity.isIUXComplete() == false) {
        	Intent i = new Intent(this, StartIUXFlowActivity.class);
        	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	startActivity(i);
        	finish();
        	return;
        }

        // Same getInstance call as recoMgr, cast to RecognitionTarget to reach its SRContext.
        RecognitionTarget target = (RecognitionTarget) AndroidRecognitionManager.getInstance();

        SRContext srContext = target.getSRContext();
        srContext.setFieldContext("HomeScreen");
        srContext.setFieldID("vp_main");

        VVSDispatcher dispatcher = new VVSDispatcher();
        dispatcher.setCustom6Context("SearchKey");
        // The dispatcher is installed and dialogs are reset before initiateRecognition is called.
        AndroidRecognitionManager.setResultDispatcher(dispatcher);
        AndroidRecognitionManager.resetDialogs();
        AndroidRecognitionManager.initiateRecognition(this);
        finish();
    }
}
