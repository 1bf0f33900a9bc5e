/*
 * Home screen of test buttons. Three of them open the contact picker, each with a fixed set of
 * extras: an action word, a list of contact-detail types, a name query, and optional message text.
 * The picker activity reads these extras to decide how to look up and contact the person. The
 * layout supplies every button id used here, and the picker activity named in each intent must be
 * declared for startActivity to resolve it.
 */
package com.belviren.client.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.belviren.client.R;

public class AppSelectorScreen extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	    // Window features must be requested before setContentView adds content; calling this after
	    // it makes the platform throw.
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_launcher);
        
        
        Button emailButton = (Button)findViewById(R.id.button_email);       		
        emailButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Every extra key carries the "com.belviren.client." prefix except "query", so the
            	// receiving activity has to read that one by its bare name.
            	Intent intent = new Intent(AppSelectorScreen.this,com.belviren.client.contacts.ContactSelectActivity.class);
            	intent.putExtra("com.belviren.client.action", "email");
            	// The email type list is sent as a one-element int array. Its single entry is -1,
            	// the same value the call button uses for phone types.
            	int[] emailTypes = { -1 };
            	intent.putExtra("com.belviren.client.emailTypes", emailTypes);
            	intent.putExtra("query", "dana reyes");
            	// Only the email intent carries a subject; the SMS intent sends a message without
            	// one, and the call intent sends neither.
            	intent.putExtra("com.belviren.client.message", "Hey there...");
            	intent.putExtra("com.belviren.client.subject", "Hey");
            	startActivity(intent);
            } 
        } ); 

        

        Button smsButton = (Button)findViewById(R.id.button_sms);      		
        smsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent(AppSelectorScreen.this,com.belviren.client.contacts.ContactSelectActivity.class);
            	intent.putExtra("com.belviren.client.action", "sms");
            	// SMS passes the platform's mobile phone type constant as its only entry. The call
            	// button passes -1 instead.
            	int[] phoneTypes = { android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE };
            	intent.putExtra("com.belviren.client.phoneTypes", phoneTypes);            	
            	intent.putExtra("query", "dana");
            	intent.putExtra("com.belviren.client.message", "Hey there...");
            	
            	startActivity(intent);
            } 
        } ); 
        

        Button voicedialButton = (Button)findViewById(R.id.button_voicedial);        		
        voicedialButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent(AppSelectorScreen.this,com.belviren.client.contacts.ContactSelectActivity.class);     	
            	intent.putExtra("com.belviren.client.action", "call");
            	int[] phoneTypes = { -1 };
            	intent.putExtra("com.belviren.client.phoneTypes", phoneTypes);                     	
            	intent.putExtra("query", "dana");            	
            	// Only the call intent sets this boolean extra; the other buttons leave it absent.
            	intent.putExtra("com.belviren.client.autodialcountdown.enabled", true);  
            	
            	startActivity(intent);
            } 
        } ); 
        
        
        Button searchButton = (Button)findViewById(R.id.button_websearch);        		
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            } 
        } ); 
    }	 
}
