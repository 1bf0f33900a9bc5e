/*
 * Runs first-use setup as a coordinator activity that shows no page content of its own. It first
 * shows the terms-of-service dialog if needed; with the only-TOS extra it then finishes, otherwise
 * it launches each page in activity_list for a result. Pages answer RESULT_NEXT or RESULT_BACK,
 * which move currentStep forward or back. Passing the last page stores iux_complete and fires the
 * caller's PendingIntent, and backing out of the first page exits without marking completion.
 */
package com.belviren.client.iux;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.belviren.client.settings.Settings;
import com.belviren.client.tos.TermsOfServiceManager;
import com.belviren.client.ui.VLActivity;
import com.belviren.client.userlogging.UserLoggingEngine;

public class StartIUXFlowActivity extends VLActivity {
    /**
     * Intent extra keys read in onCreate: a PendingIntent to fire on completion, and a flag to
     * handle only the terms dialog.
     */
    public static String EXTRA_PENDING_INTENT = "com.belviren.client.iux.pending_intent";
    public static String EXTRA_ONLY_TOS = "com.belviren.client.iux.only_tos";
    /**
     * When false, isIUXComplete reports true whatever the stored setting says.
     */
    public static boolean IUX_ENABLED = true;
  
    /**
     * Pages in the order shown; currentStep indexes into this array.
     */
    public static final Class<?>[] activity_list =
        {
             WelcomeScreen.class,
             UsingBelvirenScreen.class     		
        };


    /**
     * Always within 0 to activity_list.length - 1: goForward completes the flow instead of
     * stepping past the end, and goBack exits instead of going below zero.
     */
    public int currentStep;
    PendingIntent m_pendingIntent = null;
    

    public static boolean isIUXComplete() {
        if (IUX_ENABLED)
            return Settings.getBoolean("iux_complete", false);
        return true;
    }

    boolean m_onlyTOS = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

		m_onlyTOS = getIntent().getBooleanExtra(EXTRA_ONLY_TOS, false);

        m_pendingIntent = (PendingIntent)(getIntent().getParcelableExtra(EXTRA_PENDING_INTENT));
        currentStep = 0;
        
        // Terms come first; if they are already accepted and only the terms were requested, there
        // is nothing left to do.
        if(!TermsOfServiceManager.isTOSAccepted()) {
            showDialog(0);
        } else if (m_onlyTOS) {
            finish();
        } else {
        	showCurrentStep();
        }        

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
    	   return TermsOfServiceManager.getTOSDialog(
    			   this, 
                  new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog,
                              int which) {
                    	  // Accepting continues to the first page unless only the terms were
                    	  // requested.
                    	  if (!m_onlyTOS) {
                    		  showCurrentStep();
                          	}
                    	  else {
                    		  finish();
                    	  }
                      }
    			   },
    			   new DialogInterface.OnClickListener () {
    				   public void onClick(DialogInterface dialog,
                               int which) {
    					   finish();
    				   }
    			   },
    			   new DialogInterface.OnCancelListener() {
    				   public void onCancel(DialogInterface dialog) {
    					   finish();
    				   }
    			   });
    }


    static final int REQUEST_TOS = 1;
    static final int REQUEST_IUX_PAGE = 2;
    void showCurrentStep() {
        if (currentStep == 0) {
            // Only the first page marks the flow as started.
            Settings.setBoolean("iux_started", true);
        }
        Intent in = new Intent(this, activity_list[currentStep]);
        startActivityForResult(in, REQUEST_IUX_PAGE);
    }

    void goForward() {
        // Example with two pages: NEXT on page 0 moves to page 1, and NEXT on page 1 (index length
        // - 1) completes the flow and finishes.
        if (currentStep >= activity_list.length - 1) {
            onIUXComplete();
            finish();
        } else {
            currentStep++;
            showCurrentStep();
        }
    }

    void goBack() {
        // Back on the first page logs setup-exit and finishes without storing completion, so
        // HomeScreen will start the flow again next time.
        if (currentStep > 0) {
            currentStep--;
            showCurrentStep();
        } else {
            UserLoggingEngine.getInstance().helpPageViewed("setup-exit");
            finish();
        }
    }

    void onIUXComplete() {
        // Completion is stored before the PendingIntent is sent, so it holds even if sending
        // fails.
        Settings.setBoolean("iux_complete", true);
        UserLoggingEngine.getInstance().helpPageViewed("setup-complete");
        if (m_pendingIntent != null) {
            try {
                // A cancelled PendingIntent is caught and ignored; the flow still finishes without
                // reopening the caller.
                m_pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
            }
        }
    }


    public static final int RESULT_NEXT = 2;
    public static final int RESULT_BACK = 3;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (requestCode == REQUEST_IUX_PAGE) {
    		switch (resultCode) {
    		case RESULT_NEXT:
    			goForward();
    			break;
    		case RESULT_BACK:
    		// Any other result code, such as a page closed with the system back key, is treated
    		// like RESULT_BACK.
    		default:
    			goBack();
    			break;
    		}
    	}
	} 
}
