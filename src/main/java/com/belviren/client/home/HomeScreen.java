/*
 * Main screen: the talk button starts speech recognition through AndroidRecognitionManager with
 * results routed to a lazily created VVSDispatcher, and a gallery shows hints. Help, Settings and
 * What Can I Say buttons open their screens. Long-pressing Help and then Settings toggles a hidden
 * debug menu with debug settings, a speed test and a reset of the setup flags. On creation, an
 * unaccepted terms-of-service dialog comes first; accepting it (or having accepted earlier) leads
 * to runIUXIfRequired, which may hand off to the setup flow and finish this screen.
 */
package com.belviren.client.home;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.Toast;

import com.belviren.client.R;
import com.belviren.client.android.core.asr.AndroidRecognitionManager;
import com.belviren.client.core.asr.RecognitionTarget;
import com.belviren.client.core.recognizer.SRContext;
import com.belviren.client.help.HelpHomeScreen;
import com.belviren.client.help.wcis.WhatCanISayScreen;
import com.belviren.client.iux.StartIUXFlowActivity;
import com.belviren.client.settings.Settings;
import com.belviren.client.speedtest.SpeedtestScreen;
import com.belviren.client.tos.TermsOfServiceManager;
import com.belviren.client.ui.VLActivity;
import com.belviren.client.vvs.VVSDispatcher;

public class HomeScreen extends VLActivity {

	/**
	 * Item ids for the hidden debug menu, matched in onOptionsItemSelected.
	 */
	public static final int MENU_SPEEDTEST = 4; 
	public static final int MENU_DEBUG = 3; 
	public static final int MENU_RESET = 5; 
	
	private Button m_talkbutton;
	private Gallery m_hintGallery;
	private VVSDispatcher m_VVSDispatcher = null;
	private Button m_HelpBtn, m_SettingBtn;
	private HintAdapter m_hintAdaptor;
    
	/**
	 * Long-press sequence state: 2 means idle, 1 means Help was long-pressed and a Settings
	 * long-press is awaited. Any short click on Help, Settings or What Can I Say resets it to 2.
	 */
	private int s_Debug = 2;  //Set State for easter egg.
	/**
	 * Static, so the toggled debug menu stays on across new HomeScreen instances in the same
	 * process.
	 */
	private static boolean s_HiddenDebug = false;
	/**
	 * Kept from onCreateOptionsMenu so a later long-press can add or remove items on the existing
	 * menu.
	 */
	private Menu m_HiddenDebugMenu = null;
	
	private class ShortClick implements View.OnClickListener {
		public void onClick(View v) {
			s_Debug = 2;
		}
	}
    
	private class EnableHidden implements View.OnLongClickListener {
		public boolean onLongClick(View v) {
			// Example: long-press Help (2 becomes 1), then long-press Settings (debug toggles on,
			// back to 2); repeating the pair toggles it off. Long-pressing Settings first, or Help
			// twice, matches neither branch.
			if( s_Debug == 2 && v == m_HelpBtn ) {
				s_Debug = 1;
			} else if ( s_Debug == 1 && v == m_SettingBtn ) {
				s_HiddenDebug = !s_HiddenDebug;
				s_Debug = 2;
				SetHiddenDebugMenu();
			} else {
				// Unmatched long presses leave the state unchanged and report the press as not
				// consumed.
				return false;
			}
			return true;
		}
	}
	
	private class ShowWYCS extends ShortClick {
		public void onClick(View v){
			// The superclass call resets the long-press sequence before the screen is opened.
			super.onClick(v);
			showWYCS();
		}
	}

	private class ShowSettings extends ShortClick{
		public void onClick(View v) {
			super.onClick(v);
			showSettings();
		}
	}
	private class ShowHelp extends ShortClick{
		public void onClick(View v) {
			super.onClick(v);
			showHelp();
		}
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.home_screen);
        
        m_talkbutton = (Button)findViewById(R.id.belvirenRecordButton);
        m_talkbutton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				startRecognition();
			}
		});
        
        m_hintGallery = (Gallery) findViewById(R.id.hint_gallery);
        m_hintAdaptor = new HintAdapter(this);
        m_hintGallery.setAdapter(m_hintAdaptor);
        
        // One shared listener for both buttons, because it identifies the pressed button by
        // comparing the view with m_HelpBtn and m_SettingBtn.
        View.OnLongClickListener lc = new EnableHidden();
        Button btn = (Button)findViewById(R.id.button_help);
        btn.setOnClickListener(new ShowHelp());
        btn.setLongClickable(true);
        btn.setOnLongClickListener(lc);
        m_HelpBtn = btn;
        Button btnSettings = (Button)findViewById(R.id.button_settings);
        btnSettings.setOnClickListener(new ShowSettings());
        btnSettings.setLongClickable(true);
        btnSettings.setOnLongClickListener(lc);
        m_SettingBtn = btnSettings;
        Button btnWycs = (Button)findViewById(R.id.button_wcis);
        btnWycs.setOnClickListener(new ShowWYCS());
        
        if(!TermsOfServiceManager.isTOSAccepted()) {
            // Dialog id 0 is built by onCreateDialog; the setup-flow check runs only after the
            // terms are accepted.
            showDialog(0);
        } else {
            runIUXIfRequired();
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // The id is ignored, so every managed dialog here is the terms dialog: accept continues to
        // the setup check, while decline or cancel closes this screen.
        return TermsOfServiceManager.getTOSDialog(
        		this, 
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int which) {
                    	runIUXIfRequired();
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

    void runIUXIfRequired() {
        // When setup is incomplete, the flow is started with a PendingIntent that reopens
        // HomeScreen when it completes, and this instance finishes so it does not stay underneath.
        if (!StartIUXFlowActivity.isIUXComplete()) {
            Intent i = new Intent (this,StartIUXFlowActivity.class);
            i.putExtra(StartIUXFlowActivity.EXTRA_PENDING_INTENT,
                    PendingIntent.getActivity(	this, 0, 
                    							new Intent(this, HomeScreen.class), 
                    							0));
            startActivity(i);
            finish();
        }else {
			// Reached only once setup is complete, marking that the home screen has now been
			// displayed.
			Settings.setBoolean("home_screen_first_display",
					false);
        }
    }
    
    private void runSpeedtest() {
    	SpeedtestScreen.setupTest();
    	startActivity(new Intent(this, SpeedtestScreen.class));
    }
    
    private void SetHiddenDebugMenu() {
    	// Does nothing before the options menu exists; onCreateOptionsMenu calls this again with
    	// the current flag.
    	if( m_HiddenDebugMenu != null ) {
			if( s_HiddenDebug ) {
				m_HiddenDebugMenu.add(
						Menu.NONE, MENU_DEBUG, Menu.NONE, "Debug")
						.setIcon(R.drawable.ic_menu_preferences);
				m_HiddenDebugMenu.add(
						Menu.NONE, MENU_SPEEDTEST, Menu.NONE, "Speed Test")
						.setIcon(R.drawable.ic_menu_preferences);
				m_HiddenDebugMenu.add(
						Menu.NONE, MENU_RESET, Menu.NONE, "Reset IUX")
						.setIcon(R.drawable.ic_menu_preferences);
			} else {
				// The three debug items were added with group Menu.NONE, so removing that group
				// takes them all off the menu.
				m_HiddenDebugMenu.removeGroup(Menu.NONE);
			}
		}
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	m_HiddenDebugMenu = menu;
    	SetHiddenDebugMenu();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case MENU_SPEEDTEST:
	    	this.runSpeedtest();
	    	return true;
	    case MENU_DEBUG:
	    	this.showDebugSettings();
	    	return true;//we only bring up the debug menu
	    case MENU_RESET:
	    	// Clearing these flags makes the terms dialog and the setup flow appear again the next
	    	// time HomeScreen is created.
	    	Settings.setBoolean("iux_complete", false);
	    	Settings.setBoolean("tos_accepted", false);
	    	Settings.setBoolean("welcome_note_shown", false);
			Settings.setBoolean("home_screen_first_display", true);
			Settings.setBoolean("appstate.first_run", false);
			Toast.makeText(getApplicationContext(), "IUX and TOS successfully reset", Toast.LENGTH_SHORT).show();
			return true;
	    }
	    return false;
	}

    void showHelp() {
    	startActivity(new Intent(this, HelpHomeScreen.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
    
    void showWYCS() {
    	startActivity(new Intent(this, WhatCanISayScreen.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
    
    // Opens What Can I Say with the given section opened automatically.
    void showWYCS(int autoOpen){
    	// The section number travels in the wycs.auto_open_section extra for WhatCanISayScreen to
    	// read.
    	Intent intent = new Intent(this, WhatCanISayScreen.class);
    	intent.putExtra("wycs.auto_open_section", autoOpen);
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(intent);
    }
    
    private void showSettings() {
    	startActivity(new Intent(this, BelvirenSettingsScreen.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void showDebugSettings() {
    	startActivity(new Intent(this, DebugSettings.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

	private synchronized void startRecognition() {
		// One dispatcher is created on first use and reused for every later press of the talk
		// button.
		if (m_VVSDispatcher == null) {
			m_VVSDispatcher = new VVSDispatcher();
		}
		
		RecognitionTarget m_rt = (RecognitionTarget) AndroidRecognitionManager.getInstance();
	    SRContext srContext = m_rt.getSRContext();
	    // The recognition context's field context and id are set before recognition starts, so
	    // this request is tagged as the main Belviren prompt.
	    srContext.setFieldContext("Belviren");
	    srContext.setFieldID("vp_main");
	    
	    // The dispatcher is set and earlier dialogs reset before initiating, so results from this
	    // recognition go to this screen's dispatcher.
	    AndroidRecognitionManager.setResultDispatcher(m_VVSDispatcher);
	    AndroidRecognitionManager.resetDialogs();
		AndroidRecognitionManager.initiateRecognition(this);
	}
}
