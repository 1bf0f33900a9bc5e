/*
 * Drives the speech-recognition progress dialog from the state of the AndroidRecoDialog singleton.
 * A single Handler receives codes, either the public states COMPLETED to PROCESSING or the private
 * START_ANIM and ENABLE_BUTTON, and updateDisplay swaps the animation, button label and message
 * text for each. The stop button either moves a recording into processing through
 * AndroidRecognitionManager or cancels while processing. The cancel button hides the dialog and
 * cancels recognition. The lifecycle callbacks register and unregister this activity with the
 * singleton, which pushes new states through updateMessage.
 */
package com.belviren.client.ui;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.android.core.asr.AndroidRecoDialog;
import com.belviren.client.android.core.asr.AndroidRecognitionManager;

/**
 * Progress dialog class 
 */
public class ProgressScreen extends VLActivity {
    private TextView m_ProgressText;
    private ImageView m_Animation;
    private Handler m_Updater;
    boolean m_isAnimating = false;
    
    private Button m_StopRecording;
    private ImageButton m_cancelButton;
    
    /**
     * Private codes 5 and 4 sit outside the public states 0 to 3, so both kinds can travel through
     * the same Handler without clashing.
     */
    private static final int START_ANIM = 5;
    private static final int ENABLE_BUTTON = 4;
    
    public static final int COMPLETED = 0;
    public static final int STARTING = 1;
    public static final int RECORDING = 2;
    public static final int PROCESSING = 3;
    
	/**
	 * The last state shown, which lets STARTING reset the label and image only when it is entered
	 * from a different state.
	 */
	private int m_LastAction = COMPLETED;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Created before the activity is reported as activated, so m_Updater is already set by the
        // time the singleton holds a reference to this activity.
        m_Updater = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            		updateDisplay(msg.what);
            }
        };
        
        
        AndroidRecoDialog recoDialog = AndroidRecoDialog.getInstance();
        recoDialog.activated(this);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.progress_dialog);        
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                
        m_Animation = (ImageView) findViewById(R.id.ProgressAnimation);
        m_Animation.setImageResource(R.drawable.getting_ready);
        
        m_ProgressText = (TextView) findViewById(R.id.ProgressMsg);
       
        m_StopRecording = (Button) findViewById(R.id.StopRecording);
        m_StopRecording.setEnabled(true);
        
        // Shows the singleton's current state right away instead of waiting for the next pushed
        // update.
        updateDisplay(recoDialog.getState());
             
        m_StopRecording.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AndroidRecoDialog recoDialog = AndroidRecoDialog.getInstance();

                if (recoDialog != null) {
                    // While RECORDING, a press ends recording, marks the dialog as processing,
                    // disables the button and queues ENABLE_BUTTON. The button is re-enabled once
                    // that message runs, now labelled Cancel. While PROCESSING, a press hides the
                    // dialog and cancels recognition. Other states are ignored.
                    switch (recoDialog.getState()) {
                        case ProgressScreen.RECORDING:
                            AndroidRecognitionManager.processRecognition();

                            m_StopRecording.setEnabled(false);
                            recoDialog.setProcessing();
                            updateMessage(ProgressScreen.ENABLE_BUTTON);
                            break;
                        case ProgressScreen.PROCESSING:
                            m_StopRecording.setEnabled(false);
                            recoDialog.hide();
                            AndroidRecognitionManager.cancelRecognition();
                            break;
                    }
                }
            }
        });
        
        m_cancelButton = (ImageButton) findViewById(R.id.button_cancel);
        m_cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AndroidRecoDialog recoDialog = AndroidRecoDialog.getInstance();

        		if (recoDialog != null) {
        			m_StopRecording.setEnabled(false);
	        		recoDialog.hide();
	        		AndroidRecognitionManager.cancelRecognition();  
        		} 
            }
        });
    }
    
    @Override
    public void onStart() {
    		super.onStart();
    		AndroidRecoDialog recoDialog = AndroidRecoDialog.getInstance();
    		recoDialog.activated(this);
    }
    
    @Override
    public void onResume() {
    		super.onResume();
    		AndroidRecoDialog recoDialog = AndroidRecoDialog.getInstance();
    		recoDialog.activated(this);
    }

    @Override
    public void onStop() {
    		AndroidRecoDialog recoDialog = AndroidRecoDialog.getInstance();
    		recoDialog.deactivated(this);
    		super.onStop();
    }

    @Override
    public void onPause() {
    		AndroidRecoDialog recoDialog = AndroidRecoDialog.getInstance();
    		recoDialog.deactivated(this);
    		super.onPause();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The frame animation is started when the window gains focus, once the view is attached
        // and showing.
        if (hasFocus) {
            startAnimation();
        }
    }
    
    /**
     * Posts a state or private code to the Handler, so a caller on any thread gets updateDisplay
     * run on the UI thread.
     */
    public void updateMessage(int what) {
        m_Updater.sendEmptyMessage(what);
    }
   
    public void onRecordInfo(int nth, int ntotal, int rms) {}
    
    /**
     * Acts only when the ImageView's current drawable is an AnimationDrawable that is running.
     * Static images are left untouched.
     */
    void stopAnimation() {
		Drawable drawle = m_Animation.getDrawable();
		
		if (drawle instanceof AnimationDrawable) {
			AnimationDrawable anim = (AnimationDrawable) m_Animation.getDrawable();
			
			if (anim != null) {
				if (anim.isRunning()) {
					anim.stop();
				}
			}
		}
    }

    /**
     * Starts the current drawable only if it is an AnimationDrawable that is not already running,
     * so repeated START_ANIM messages or focus gains do not restart it.
     */
    void startAnimation() {
    		if (m_isAnimating == false) {
    			Drawable drawle = m_Animation.getDrawable();
    			
    			if (drawle instanceof AnimationDrawable) {
    				AnimationDrawable anim = (AnimationDrawable) drawle;

    				if (anim != null) {
    					if (!anim.isRunning()) {
    						anim.start();
    					}
    				}
    			} 
    		}
    }

    /**
     * COMPLETED, START_ANIM and ENABLE_BUTTON return early without touching the text or
     * m_LastAction. The other codes, including any unknown value, fall through to copy the
     * singleton's message into the text and record the code as the last state.
     */
    private void updateDisplay(int newAction) {
        AndroidRecoDialog recoDialog = AndroidRecoDialog.getInstance();

		if (recoDialog != null) {
			String strMessage;

			switch (newAction) {
			case START_ANIM:
				startAnimation();
				return;
			case COMPLETED:
				stopAnimation();

				// COMPLETED stops the animation and closes the activity, which ends the dialog for
				// this recognition.
				finish();
				return;
			case STARTING:
				if (m_LastAction != newAction) {
					m_StopRecording.setText("Done");
					m_Animation.setImageResource(R.drawable.getting_ready);
				}
				break;
			case RECORDING:
				m_Animation.setImageResource(R.drawable.listening_animation);
				// The START_ANIM message is posted 100 ms after the image is swapped, so the new
				// AnimationDrawable is started by a later message rather than in the same pass
				// that set it.
				m_Updater.sendEmptyMessageDelayed(START_ANIM, 100);
				break;
			case PROCESSING:
				// The label becomes Cancel with a close icon above it (top position of the
				// compound drawables), matching the click handler, where a press while PROCESSING
				// cancels.
				m_StopRecording.setText("Cancel");
				m_StopRecording.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.close_small, 0, 0);
				stopAnimation();
				m_Animation.setImageResource(R.drawable.thinking_animation);
				m_Updater.sendEmptyMessageDelayed(START_ANIM, 100);
				break;
			case ENABLE_BUTTON:
				m_StopRecording.setEnabled(true);
				return;
			}

			strMessage = recoDialog.getMessage();
			m_ProgressText.setText(strMessage);

			m_LastAction = newAction;
		}
	}
}
