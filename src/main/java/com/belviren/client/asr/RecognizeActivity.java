package com.belviren.client.asr;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.belviren.client.R;
import com.belviren.client.iux.IUXManager;
import com.belviren.client.recognizer.results.SRRecognitionResponse;
import com.belviren.client.ui.RelativeLayout;
import com.belviren.client.ui.VLActivity;

/**
 * Launch recognizer mode. The recognition results come back to the caller
 * as the activity result and, if given, through the pending intent extra.
 */
public class RecognizeActivity extends VLActivity {

    /**
     * Set once results are handed back, so finish() does not overwrite them with RESULT_CANCELED.
     */
    private boolean recoResultsSet = false;
    
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.recognize_activity);
        setParentContainer((RelativeLayout)findViewById(R.id.parent_container));

        // If the terms are not accepted yet, listening starts later from onTOSAccepted().
        if (IUXManager.isTOSAccepted()) {
            startListening(false);
        }
    }

    @Override
    protected void onTOSAccepted() {
        super.onTOSAccepted();
        startListening(false);
    }

    @Override
    protected boolean supportsAutoListen(Intent intent) {
        return false;
    }

    @Override
    protected String getRecognitionSource() {
        return "RecognizeActivity";
    }

    @Override
    protected boolean showListeningBanner() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen always ends this activity, so the caller gets RESULT_CANCELED unless
        // results were already set.
        finish();
    }

    @Override
    public void finish() {
        if (!recoResultsSet) {
            setResult(Activity.RESULT_CANCELED);
        }
        super.finish();
    }

    @Override
    protected void resetRecognitionUI() {
        super.resetRecognitionUI();
        // Every UI reset ends the activity, so one activity serves a single recognition.
        finish();
    }

    @Override
    protected final void processResults(SRRecognitionResponse results) {
        Intent i = getIntent();
        // unless the caller asks for the action to be executed, only
        // the recognition results are handed back
        boolean executeAction = i.getBooleanExtra("com.belviren.client.actions.RECOGNIZE.execute_action", false);
        if (!executeAction) {
            PendingIntent pi = (PendingIntent)i.getParcelableExtra("com.belviren.client.actions.RECOGNIZE.pending_intent");
            // reset the appId to its default value in case it was changed
            ((BelvirenSoftwareMeta)BelvirenSoftwareMeta.getInstance()).resetAppId();
            Intent data = new Intent();
            // Stays RESULT_CANCELED with an empty intent on an error or when there are no
            // utterance results.
            int resultCode = Activity.RESULT_CANCELED; 
            // on a good recognition, send back the unedited reco results
            // as a string.
            if (results != null && !results.isError() &&
                    results.getResults()!=null && 
                    results.getResults().getUttResults()!=null) {
                data.putExtra("results", results.getResults().getUttResults().getString());
                data.putExtra("com.belviren.client.actions.RESULTS", results.getResults().getUttResults().getString());
                resultCode = Activity.RESULT_OK;
            }
            if (pi != null) {
                try {
                    // A cancelled pending intent is ignored, so the activity result below is still
                    // set.
                    pi.send(this, 0, data);
                } catch(PendingIntent.CanceledException ignore) {}
            }
            // also set the results directly on this activity
            recoResultsSet = true;
            setResult(resultCode, data);
            finish();
        } else {
            super.processResults(results);
        }
    }

}
