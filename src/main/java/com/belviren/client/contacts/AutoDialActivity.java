/*
 * Dialog-style activity that shows who is about to be called and runs a countdown view. Clicking
 * that view places a phone call through ACTION_CALL. onCreate reads the intent extras into fields
 * and fills or hides the contact views. It then wires the cancel button and the countdown view,
 * and starts a background photo load and the countdown. When there is no contact ID (-1), only the
 * name is shown. Both cancel and launchAction finish the activity, and launchAction does nothing
 * once the activity is finishing.
 */
package com.belviren.client.contacts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.userlogging.UserLoggingEngine;

/**
 * Shows a dialog with a countdown view that places a voice call when clicked.
 * If the user presses the cancel button, the action is cancelled.
 */
public class AutoDialActivity extends Activity
{
	public static final String EXTRA_CONTACT_ID = "com.belviren.client.autodial.contact_id";
	public static final String EXTRA_NAME = "com.belviren.client.autodial.name";
	public static final String EXTRA_ADDRESS = "com.belviren.client.autodial.address";
	public static final String EXTRA_ADDRESS_TYPE = "com.belviren.client.autodial.address_type";
	public static final String EXTRA_AUTODIAL_COUNTDOWN_TIME_MS = "com.belviren.client.autodial.countdownTime";
	
	/**
	 * Countdown length in ms. extractExtras overwrites it and uses the same 4000 default when the
	 * extra is absent.
	 */
	int m_autodialCountdownTimeMs = 4000;
	
	/**
	 * -1 when the intent lacks EXTRA_CONTACT_ID, which the activity treats as dialing a bare phone
	 * number.
	 */
	int m_contactId;
	String m_contactName;
	String m_contactAddress;
	String m_contactAddressType;
	QuickContactBadge m_qcb;
	
	AutoDialCountDownView m_countDownView;
	
    @Override
    public void onCreate(Bundle icicle) 
    {
        super.onCreate(icicle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.auto_dial_dialog);
        
        // Must run before the views are filled, since everything below reads the fields it sets.
        extractExtras();
        
        boolean dialingPhoneNumber = m_contactId == -1;
        
    	TextView tvName = (TextView) findViewById(R.id.text_contact_name);
    	tvName.setText(m_contactName);
    	
        TextView tvAddress = (TextView) findViewById(R.id.text_contact_address);
        TextView tvAddressType = (TextView) findViewById(R.id.text_contact_type);
        m_qcb = (QuickContactBadge) findViewById(R.id.image_contact);
        
        if (dialingPhoneNumber)
        {
        	// Don't show the contact-related fields
        	tvAddress.setVisibility(View.GONE);
        	tvAddressType.setVisibility(View.GONE);
        	m_qcb.setVisibility(View.GONE);
        }
        else
        {
        	tvAddress.setText(m_contactAddress);
        	tvAddressType.setText(m_contactAddressType);
        }
        
    	Button btn = (Button) findViewById(R.id.button_cancel);
    	btn.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v) 
			{
				cancel();
			}
    	});
    	
    	m_countDownView = (AutoDialCountDownView) findViewById(R.id.count_down_view);
    	// The duration is set here, before start() runs in the Runnable below.
    	m_countDownView.setDuration(m_autodialCountdownTimeMs);
    	m_countDownView.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v)
			{
				launchAction();
			}
    	});
    	
		// onCreate already runs on the UI thread, so runOnUiThread runs this Runnable at once,
		// before onCreate returns.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				// load the contact image
                new ContactImageLoadTask().execute((Void[]) null);
				
				// start the countdown
				m_countDownView.start();
			}
		});
	}
	
    void extractExtras()
    {
        Intent intent = getIntent();
    	m_contactId = intent.getIntExtra(EXTRA_CONTACT_ID, -1);
    	m_contactName = intent.getStringExtra(EXTRA_NAME);
    	m_contactAddress = intent.getStringExtra(EXTRA_ADDRESS);
    	m_contactAddressType = intent.getStringExtra(EXTRA_ADDRESS_TYPE);
    	m_autodialCountdownTimeMs = intent.getIntExtra(EXTRA_AUTODIAL_COUNTDOWN_TIME_MS, 4000);
    }
	
	/**
	 * Stops the countdown view before closing, so it is not left running on a finishing activity.
	 */
	void cancel()
	{
		m_countDownView.cancel();
		
		// exit the activity
		finish();
	}
	
	void launchAction()
	{
		// Returns when cancel or an earlier launch has already called finish, so a late click
		// places no call.
		if (isFinishing())
		{
			return;
		}
		UserLoggingEngine.getInstance().landingPageAction("voicecall", null);
		
        // Separators are stripped, e.g. "(555) 010-0199" becomes "tel:5550100199".
        String address = "tel:" + PhoneNumberUtils.stripSeparators(m_contactAddress);
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(address));
        // NEW_TASK lets the call activity start in its own task, and NO_HISTORY keeps it out of
        // the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        startActivity(intent);
        // The result reaches a caller only if that caller started this activity for a result.
        setResult(RESULT_OK);
        
        // exit the activity
        finish();
	}

	/**
	 * Loads the contact photo off the UI thread. onPostExecute then runs on the UI thread, where
	 * the badge is updated and a null result is passed through as is.
	 */
	private class ContactImageLoadTask extends AsyncTask<Void, Void, Bitmap>
	{
		@Override
		protected Bitmap doInBackground(Void... params) 
		{
			return AndroidContactUtil.getPhotoForContactId(m_contactId, AutoDialActivity.this);
		}
		
		@Override
        protected void onPostExecute(Bitmap result)
		{
			m_qcb.setImageBitmap(result);
        }
	}
}
