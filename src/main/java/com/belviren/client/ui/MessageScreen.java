/*
 * Shows the message held by the AndroidMsgDialog singleton in a dialog-styled activity, with a
 * left icon chosen by the dialog's type. If there is no message, it goes to the home screen
 * instead. The lifecycle callbacks report this activity to the singleton as activated or
 * deactivated. updateMessage posts to a Handler made in onCreate, which rereads the message on the
 * thread that created it. Pressing OK finishes the activity and clears the stored message.
 */
package com.belviren.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.BelvirenApplication;
import com.belviren.client.android.core.asr.AndroidMsgDialog;
import com.belviren.client.home.HomeScreen;

/**
 * Message dialog class 
 */
public class MessageScreen extends VLActivity {
    private TextView m_MessageText;
    private Button m_okButton;
    private Handler m_Updater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			AndroidMsgDialog msgDialog = AndroidMsgDialog.getInstance();

			String strMessage = null;

			if (msgDialog != null) {
				strMessage = msgDialog.getMessage();
			}

			// With no message to show, the activity finishes at once and starts HomeScreen from
			// the application object. FLAG_ACTIVITY_NEW_TASK is added because that start is made
			// from the application context, not from an activity.
			if (strMessage == null) {
				finish();
				Intent intent = new Intent(BelvirenApplication.s_Me, HomeScreen.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				BelvirenApplication.s_Me.startActivity(intent);
			} else {
				// requestWindowFeature must come before setContentView, and the left-icon drawable
				// is set after the content view, so these steps keep this order.
				requestWindowFeature(Window.FEATURE_LEFT_ICON);
				final Window window = getWindow();

				setContentView(R.layout.showmessage);
				window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, msgDialog.getType());

				m_MessageText = (TextView) findViewById(R.id.MessageText);
				m_okButton = (Button) findViewById(R.id.ok_button);

				// Created on the UI thread, so updateDisplay runs there even when updateMessage is
				// called from another thread. m_Updater is only assigned on this branch, so
				// updateMessage relies on a message having existed when the activity was created.
				m_Updater = new Handler() {
					public void handleMessage(Message msg) {
						updateDisplay();
					}
				};
				m_MessageText.setText(strMessage);

				m_okButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						hide();
					}
				});
			}
    }
    
    @Override
    public void onStart() {	
	    	AndroidMsgDialog msgDialog = AndroidMsgDialog.getInstance();
	    	msgDialog.activated(this);
	    	super.onStart();
    }
    
    @Override
    public void onResume() {
	    	AndroidMsgDialog msgDialog = AndroidMsgDialog.getInstance();
	    	msgDialog.activated(this);
	    	super.onResume();
    }

    @Override
    public void onPause() {
    		AndroidMsgDialog msgDialog = AndroidMsgDialog.getInstance();
    		msgDialog.deactivated(this);
    		super.onPause();
    }
    
    @Override
    public void onStop() {
	    	AndroidMsgDialog msgDialog = AndroidMsgDialog.getInstance();
	    	msgDialog.deactivated(this);
	    	super.onStop();
    }

    public void updateMessage() {
    		m_Updater.sendEmptyMessage(0);
    }
    
    /**
     * Finishes first, then clears the singleton's message, so a MessageScreen created later
     * without a new message takes the home-screen path in onCreate.
     */
    public void hide() {
    		finish();
    		AndroidMsgDialog msgDialog = AndroidMsgDialog.getInstance();
    		if (msgDialog != null) {
    			msgDialog.clearMessage();
    		} 
    }
    
    private void updateDisplay() {
			AndroidMsgDialog msgDialog = AndroidMsgDialog.getInstance();

			if (msgDialog != null) {
				String strMessage;

				strMessage = msgDialog.getMessage();
				m_MessageText.setText(strMessage);
			}			
    }
}
