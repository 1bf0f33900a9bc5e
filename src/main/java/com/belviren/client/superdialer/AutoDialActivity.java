/*
 * Shows a countdown screen for the first number of one contact and places the call when the
 * countdown view or the dial button is tapped. onCreate binds the views and listeners, then
 * handleIntent reads the ContactMatch extra, plays a one-time spoken announcement, fills in the
 * photo, name and coloured type and number, and starts the countdown. dialContact uses the done
 * flag so that only the first tap dials; it records the contact use, logs the action and finishes.
 * Cancel and back both reopen SuperDialActivity with this activity's extras, and every layout
 * change re-squares the picture.
 */
package com.belviren.client.superdialer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.audio.AudioPlayerProxy;
import com.belviren.client.audio.TTSRequest;
import com.belviren.client.contacts.AutoDialCountDownView;
import com.belviren.client.contacts.ContactData;
import com.belviren.client.contacts.ContactMatch;
import com.belviren.client.contacts.ContactMatcher;
import com.belviren.client.ui.LayoutChangeListener;
import com.belviren.client.ui.RelativeLayout;
import com.belviren.client.ui.UIUtils;
import com.belviren.client.ui.VLActivity;
import com.belviren.client.userlogging.UserLoggingEngine;
import com.belviren.client.util.ContactUtil;

public class AutoDialActivity extends VLActivity {
    
	public static final String PAGE_ID = "auto-dial";
	/**
	 * Countdown length in milliseconds, handed to the countdown view, so 6000 means six seconds.
	 */
	private final static int AUTODIAL_COUNTDOWN_MS = 6000;
	public static final String EXTRA_CONTACT = "com.belviren.client.EXTRA_CONTACT";
	
	private RelativeLayout parentContainer;
	private ImageView picture;
	private TextView typeAndNumberView;
	private TextView callingContactView;
	private Button cancelBtn;
	/**
	 * Set by the first dialContact call; it is volatile so that a later tap on the dial button or
	 * the countdown view sees it and returns without dialing a second time.
	 */
	private volatile boolean done = false;
	/**
	 * Makes speak play its announcement at most once for each activity instance.
	 */
	private boolean spokeTTS = false;
	AutoDialCountDownView countDownView;
	
	private ContactData contactDataToDial;
    
	@Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.vd_auto_dial_activity);   
        
        parentContainer = (RelativeLayout)findViewById(R.id.parent_container);
        // The ImageView's size is only known after layout, so the picture is squared again each
        // time the parent container lays out.
        parentContainer.setLayoutChangeListener(new LayoutChangeListener() {
			@Override
			public void onLayoutChanged(View v, int l, int t, int r, int b) {
				squarePictureFrame();
			}
        });
        picture = (ImageView)findViewById(R.id.picture);
        
        cancelBtn = (Button)findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showLandingScreen();
				finish();
			}
        });
        typeAndNumberView = (TextView)findViewById(R.id.type_and_number);
        
        callingContactView = (TextView)findViewById(R.id.calling_name);
        
        View dialBtn = findViewById(R.id.btn_dial);
        // findViewById returns null when the inflated layout has no such view, so the listener is
        // attached only when the button exists.
        if(dialBtn != null) {
	        dialBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialContact();
				}
	        });
        }
        
        countDownView = (AutoDialCountDownView) findViewById(R.id.count_down_view);
        countDownView.setDuration(AUTODIAL_COUNTDOWN_MS);
        countDownView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialContact();
			}
		});
        
        // Runs last because handleIntent uses every view and listener set up above.
        handleIntent(getIntent());
	}

	private void handleIntent(final Intent intent) {
		// The intent must carry a ContactMatch under EXTRA_CONTACT; only the first entry of its
		// data is shown and dialed.
		ContactMatch contact = (ContactMatch) intent.getSerializableExtra(AutoDialActivity.EXTRA_CONTACT);
        
        contactDataToDial = contact.getAllData().firstElement();
        
        // The spoken text joins the calling string, the display name and the formatted phone type
        // with single spaces.
        speak(getString(R.string.vd_autodial_calling) + " " + contactDataToDial.contact.primaryDisplayName + " " + contactDataToDial.getFormattedType(getResources()));
        
        Uri photoUri = ContactUtil.getPhotoUri(this, contactDataToDial.contact.primaryContactID);
        if (photoUri != null) {
        	picture.setImageURI(photoUri);
        }
        
        callingContactView.setText(getString(R.string.vd_autodial_calling) + " " + contactDataToDial.contact.primaryDisplayName);
        
        // Only the number is wrapped in a font tag before Html.fromHtml, so the type and colon
        // keep the default colour.
        String formattedNumber = "<font color=\"#8dc0f1\">" + contactDataToDial.address + "</font>";
        Spanned html = Html.fromHtml(contactDataToDial.getFormattedType(getResources()) + ": " + formattedNumber);
        typeAndNumberView.setText(html);
        
        // Called from onCreate on the UI thread, so runOnUiThread runs the start immediately.
        runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        countDownView.start();
			}
        });
	}
	
	@Override
	protected void onFirstView() {
		UserLoggingEngine.getInstance().landingPageViewed(PAGE_ID);
	}
	
	private void dialContact() {
		// A second trigger returns here, so the number is dialed once.
		if (done) {
			return;
		}
		done = true;
		// Records the use of this contact and number with the "call" action before the dial
		// starts.
		ContactMatcher.notifyContactUsed(contactDataToDial.contact.primaryContactID, contactDataToDial.address, "call");
        DialActivity.dialNumber(AutoDialActivity.this, contactDataToDial.address, 
    			contactDataToDial.contact.primaryDisplayName, "dial:def");
        UserLoggingEngine.getInstance().landingPageAction(PAGE_ID, null, true);
        finish();
	}
	
	private void speak(final String tts) {
		if(!spokeTTS) {
			AudioPlayerProxy.play(TTSRequest.getNotification(tts, this));
			spokeTTS = true;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Logs the cancel; the cancel button goes to showLandingScreen without this logging call.
		UserLoggingEngine.getInstance().landingPageCanceled(PAGE_ID, null);
		
		// go back to landing page
    	showLandingScreen();
    	finish();
    }
	
	private void showLandingScreen() {
		Intent i = new Intent(this, SuperDialActivity.class);
		// Passes all of this activity's extras, including the contact, so SuperDialActivity
		// receives the same input.
		i.putExtras(getIntent().getExtras());
		startActivity(i);
		finish();
		// Called after startActivity and finish, so the slide-left/slide-right animation applies
		// to this transition.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
	
	private void squarePictureFrame() {
		int w = picture.getWidth();
		int h = picture.getHeight();
		
		// Keeps the smaller side: for example, 300 by 200 becomes 200 by 200, and equal sides stay
		// unchanged.
		if(w > h) {
			w = h; // shrink it to square
		} else {
			h = w; // shrink it to square
		}
		
		// Works on a copy of the current layout params, so only the width and height change.
		ViewGroup.LayoutParams params = UIUtils.copyLayoutParamsFromView(picture);
		params.width = w;
		params.height = h;
		picture.setLayoutParams(params);
		picture.requestLayout();
	}
	
	
}
