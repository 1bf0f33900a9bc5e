/*
 * Lets the user pick one of a contact's numbers and dials the number picked. onCreate binds the
 * views and then handleIntent reads the ContactMatch extra, plays a one-time spoken prompt, sets
 * the photo and heading, and inflates one row per ContactData into buttonLayout. Each row's
 * listener calls dialContact with its own entry; that call records the contact use, dials through
 * DialActivity and finishes. Back reopens SuperDialActivity with this activity's extras, and each
 * layout change of the parent container re-squares the picture.
 */
package com.belviren.client.superdialer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.asr.RecognitionManager;
import com.belviren.client.audio.AudioPlayerProxy;
import com.belviren.client.audio.TTSRequest;
import com.belviren.client.contacts.ContactData;
import com.belviren.client.contacts.ContactMatch;
import com.belviren.client.contacts.ContactMatcher;
import com.belviren.client.recognizer.SRStatisticsCollection;
import com.belviren.client.ui.LayoutChangeListener;
import com.belviren.client.ui.RelativeLayout;
import com.belviren.client.ui.UIUtils;
import com.belviren.client.ui.VLActivity;
import com.belviren.client.util.ContactUtil;

public class ContactPhoneTypeSelectActivity extends VLActivity {

	/**
	 * Key of the serialized ContactMatch extra; it holds the same string as
	 * AutoDialActivity.EXTRA_CONTACT.
	 */
	public static final String EXTRA_CONTACT = "com.belviren.client.EXTRA_CONTACT";

	private RelativeLayout parentContainer;
	private ImageView picture;
	private TextView callingContactView;
	/**
	 * Makes speak play its prompt at most once for each activity instance.
	 */
	private boolean spokeTTS = false;
	private ScrollView scrollView;
	private ContactMatch contact;
	private LinearLayout buttonLayout;
    
	@Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.vd_contact_phone_type_select_activity);   
        
        parentContainer = (RelativeLayout)findViewById(R.id.parent_container);
        // The picture's size is known only after layout, so it is squared again on every layout of
        // the parent container.
        parentContainer.setLayoutChangeListener(new LayoutChangeListener() {
			@Override
			public void onLayoutChanged(View v, int l, int t, int r, int b) {
				squarePictureFrame();
			}
        });
        picture = (ImageView)findViewById(R.id.picture);
        
        callingContactView = (TextView)findViewById(R.id.calling_name);
        scrollView = (ScrollView)findViewById(R.id.scroll_view);
        buttonLayout = (LinearLayout)findViewById(R.id.button_layout);
        
        // Runs last because handleIntent uses the views found above.
        handleIntent(getIntent());
	}
	
	
	
	private void handleIntent(final Intent intent) {
		// The intent must carry a ContactMatch under EXTRA_CONTACT, and it is kept in a field for
		// the rest of the activity.
		contact = (ContactMatch) intent.getSerializableExtra(ContactPhoneTypeSelectActivity.EXTRA_CONTACT);
        
        speak(getString(R.string.call) + " " + contact.primaryDisplayName);
        
        Uri photoUri = ContactUtil.getPhotoUri(this, contact.primaryContactID);
        if (photoUri != null) {
        	picture.setImageURI(photoUri);
        }
        
        callingContactView.setText(getString(R.string.call) + " " + contact.primaryDisplayName);
        
        
        // Rows appear in the order that getAllData returns the entries.
        for(final ContactData data : contact.getAllData()) {
        	// With a parent given, View.inflate attaches the new cell to buttonLayout and returns
        	// the parent, so the cell is fetched as the last child.
        	View.inflate(this, R.layout.vd_contact_phone_type_select_cell, buttonLayout);
        	View cell = buttonLayout.getChildAt(buttonLayout.getChildCount()-1);
        	
        	TextView type = (TextView) cell.findViewById(R.id.item_heading);
        	TextView number = (TextView) cell.findViewById(R.id.item_subheading);
        	
            // For example, a formatted type "Mobile" is shown as "mobile:".
            type.setText(data.getFormattedType(getResources()).toLowerCase() + ":");

            number.setText(data.address);
            
        	// data is final and new on each pass, so each listener dials its own row's number.
        	cell.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View arg0) {
    				dialContact(data);
    			}
    		});
        }
        
        if(contact.getAllData().size() > 2) {
        }
        
        
	}
	
	/**
	 * Unlike the auto-dial screen there is no done flag here; each tap records the use, dials and
	 * finishes.
	 */
	private void dialContact(ContactData number) {
		ContactMatcher.notifyContactUsed(number.contact.primaryContactID, number.address, "call");
        DialActivity.dialNumber(ContactPhoneTypeSelectActivity.this, number.address, 
        		number.contact.primaryDisplayName, "dial:def");
        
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
		// go back to SuperDial and destroy this activity.
    	showLandingScreen();
    	finish();
    }
	
	/**
	 * Builds accepted-text markup; for example, name Jo and type mobile give <AcceptedText
	 * pt="mobile"><Tag u="contact">Jo</Tag></AcceptedText>, which is then sent as statistics
	 * through RecognitionManager.
	 */
	private void sendAcceptedText(String acceptedName, String acceptedType) {
		SRStatisticsCollection collection = new SRStatisticsCollection();

		StringBuffer text = new StringBuffer();
		text.append("<AcceptedText pt=\"");
		text.append(acceptedType);
		text.append("\">");
		text.append("<Tag u=\"contact\">");
		text.append(acceptedName);
		text.append("</Tag>");
		text.append("</AcceptedText>");

		collection.setAcceptedText(text.toString());

		RecognitionManager.getInstance().sendStatsToServer(collection);
	}
	
	private void showLandingScreen() {
		Intent i = new Intent(this, SuperDialActivity.class);
		// Passes the original extras on, so SuperDialActivity receives the same input it launched
		// with.
		i.putExtras(getIntent().getExtras());
		startActivity(i);
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
	
	private void squarePictureFrame() {
		int w = picture.getWidth();
		int h = picture.getHeight();
		
		// Keeps the smaller side: 180 by 240 becomes 180 by 180.
		if(w > h) {
			w = h; // shrink it to square
		} else {
			h = w; // shrink it to square
		}
		
		ViewGroup.LayoutParams params = UIUtils.copyLayoutParamsFromView(picture);
		params.width = w;
		params.height = h;
		picture.setLayoutParams(params);
		picture.requestLayout();
	}
}
