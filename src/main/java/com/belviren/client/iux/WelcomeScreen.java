/*
 * First setup page: sets the welcome layout and title before delegating to IUXBaseActivity's
 * onCreate, logs a view of setup-welcome, and starts the layout's ViewFlipper cycling through its
 * views automatically.
 */
package com.belviren.client.iux;

import android.os.Bundle;
import android.widget.ViewFlipper;

import com.belviren.client.R;
import com.belviren.client.userlogging.UserLoggingEngine;

public class WelcomeScreen extends IUXBaseActivity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	setContentView(R.layout.iux_welcome);
        
    	//set title
        setTitle("Welcome");
		
		// call parent		
		super.onCreate(savedInstanceState);
		
        UserLoggingEngine.getInstance().helpPageViewed("setup-welcome");
        ViewFlipper vf = (ViewFlipper) findViewById(R.id.ViewFlipper01);
        vf.startFlipping();
	}	
}
