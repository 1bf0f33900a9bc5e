/*
 * Base activity for the "What Can I Say" detail pages. Each subclass sets its own layout and title
 * in onCreate and then calls initScreen, so the views it looks up already exist. initScreen
 * renders the example text as HTML and makes the record button start speech recognition. Each tap
 * reuses one VVSDispatcher that the activity creates on first use. The tap also points the shared
 * recognition manager's context at the "Belviren" field and "vp_main" id, registers the
 * dispatcher, resets the manager's dialogs and starts a session with this activity.
 */
package com.belviren.client.help.wcis;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.android.core.asr.AndroidRecognitionManager;
import com.belviren.client.core.asr.RecognitionTarget;
import com.belviren.client.core.recognizer.SRContext;
import com.belviren.client.ui.VLActivity;
import com.belviren.client.vvs.VVSDispatcher;

public class WCISDetailScreen extends VLActivity {

	protected Button	m_talkbutton;
    protected ImageView headerImage;
    protected TextView headerTitle;
    protected TextView exampleText;	
    /**
     * Stays null until the first record tap, then is reused by every later tap on this screen.
     */
    private VVSDispatcher m_VVSDispatcher	= null;	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	/**
	 * Needs a layout with text_examples and belvirenRecordButton; text_did_you_know is optional,
	 * hence the null check before using it.
	 */
	void initScreen() {
		/*
		 * Wire in HTML formatting for the example textview.
		 */
        TextView tv = (TextView)findViewById(R.id.text_examples);
        // getText().toString() drops any styling, so the layout's literal tag text is what
        // Html.fromHtml parses.
        tv.setText(Html.fromHtml(tv.getText().toString()));
        if(findViewById(R.id.text_did_you_know)!=null) {
	        tv = (TextView)findViewById(R.id.text_did_you_know);
	        tv.setText(Html.fromHtml(tv.getText().toString()));
        }
		
		// Unlike text_did_you_know this view is not null-checked, so a layout without
		// belvirenRecordButton throws here.
		m_talkbutton = (Button)findViewById(R.id.belvirenRecordButton);
		m_talkbutton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				startRecognition();
			}
		});	
	}	
	
	/**
	 * synchronized keeps the null check and the creation of m_VVSDispatcher together, so two
	 * overlapping calls cannot each build a dispatcher.
	 */
	private synchronized void startRecognition()
	{
		if (m_VVSDispatcher == null) 
		{
			m_VVSDispatcher = new VVSDispatcher();
		}

		// The manager singleton is cast to RecognitionTarget to reach its SRContext, and a
		// ClassCastException follows if it does not implement that interface.
		RecognitionTarget target = (RecognitionTarget)(AndroidRecognitionManager.getInstance());
		SRContext srContext = target.getSRContext();
		srContext.setFieldContext("Belviren");
		srContext.setFieldID("vp_main");


		AndroidRecognitionManager.setResultDispatcher(m_VVSDispatcher);
		AndroidRecognitionManager.resetDialogs();
		AndroidRecognitionManager.initiateRecognition(this);
	}
} // end WCISDetailScreen.
