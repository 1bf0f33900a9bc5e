/*
 * Shows the app's preference screen from an XML resource and keeps two settings in step with the
 * device. The text-to-speech checkbox takes its default from VVSDispatcher. Until a check has
 * passed in this process, a one-shot Handler launches the system TTS data check when the screen
 * resumes, and onActivityResult disables the checkbox and stores false if voice data is missing. A
 * preference listener, registered only while resumed, refreshes the auto-dial summary whenever
 * that key changes. Start/stop and resume/pause each pair an add with a remove of the
 * application's foreground reference.
 */
package com.belviren.client.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import com.belviren.client.R;
import com.belviren.client.BelvirenApplication;
import com.belviren.client.userlogging.UserLoggingEngine;
import com.belviren.client.vvs.VVSDispatcher;

  public class BelvirenSettingsScreen extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

  	/**
  	 * Static, so it outlives this activity instance; once a check passes, later openings of the
  	 * screen in the same process skip the check entirely.
  	 */
  	private static boolean     s_TTS_Installed = false;
  	/**
  	 * Request code that onActivityResult matches to recognise the TTS data check result.
  	 */
  	private static final int   CHECK_TTS_DATA  = 1000;
  	private		 Handler	   m_Handler;
  	private      CheckBoxPreference	m_TTSSetting;
  	private		 ListPreference		m_autoDial;
  	
  	@Override
  	public void onCreate(Bundle savedInstanceState) {
  		super.onCreate(savedInstanceState);
  		addPreferencesFromResource(R.xml.belviren_settings);
  		
  		m_TTSSetting = (CheckBoxPreference)findPreference("tts_setting");
  		m_TTSSetting.setDefaultValue(VVSDispatcher.s_TTS_Default);
  		// Only applies the default when nothing is stored yet, so a value the user already saved
  		// is never overwritten.
  		if( !PreferenceManager.getDefaultSharedPreferences(this).contains("tts_setting") )
  			m_TTSSetting.setChecked(VVSDispatcher.s_TTS_Default);
  		m_autoDial = (ListPreference)findPreference("auto_dial");
  		setTitle("Settings");
  		
  		UserLoggingEngine.getInstance().helpPageViewed("settings");
  		
  		if( s_TTS_Installed == false ) {
  			// The check is not started here: onResume sends an empty message, and handleMessage
  			// launches the check activity once the screen is resuming.
  			m_Handler = new Handler() {
	        	public void handleMessage(Message msg) {
	        	    Intent checkIntent = new Intent();
	        	    checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
	        	    startActivityForResult(checkIntent, CHECK_TTS_DATA);
	        	    // Clearing the handler makes the check run at most once per instance, so
	        	    // returning from the check activity (which resumes this screen again) does not
	        	    // relaunch it.
	        	    m_Handler = null;
	        	}
  			};
		}
  	}
  	
  	@Override
  	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  		if (requestCode == CHECK_TTS_DATA) {
  			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
  					// Data exists, so no other user action.
  				s_TTS_Installed = true;
  			} else {
  				// Any result other than a pass, including a cancelled check, turns TTS off both in
  				// stored preferences and on the visible checkbox.
  				s_TTS_Installed = false;
  				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
  				SharedPreferences.Editor e = preferences.edit();
 				e.putBoolean("tts_setting", false);
 				e.commit();
 				m_TTSSetting.setChecked(false);
  			}
  			
  			// The checkbox stays usable only after a passing check; a failed check leaves it
  			// disabled and unchecked.
  			m_TTSSetting.setEnabled(s_TTS_Installed);
  		}
  	}
  	
  	protected void updateSettingSummaries()
  	{
  		// Uses the display label of the selected list entry as the summary, so the screen shows
  		// the human-readable choice rather than the stored value.
  		m_autoDial.setSummary(m_autoDial.getEntry());
  	}
  	   
  	@Override
  	protected void onResume() {
  		BelvirenApplication.foregroundAddRef();
        super.onResume();
        updateSettingSummaries();
        // Set up a listener for key changes            
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		if( m_Handler != null )
			m_Handler.sendEmptyMessage(0);            
    }

    @Override
    protected void onPause() {
    	BelvirenApplication.foregroundRemoveRef();
        super.onPause();
        // Unregister the key change listener            
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);     
    }

    /**
    * {@inheritDoc}
    */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, 
    									   String key) {
    	// Only auto_dial has a summary to refresh; every other key is ignored.
    	if ("auto_dial".equals(key)) {
    		updateSettingSummaries();
    	}
    }
    
    @Override
    public void onStart() {
    	BelvirenApplication.foregroundAddRef();
    	super.onStart();
    }
    
    @Override
    public void onStop() {
    	BelvirenApplication.foregroundRemoveRef();
    	super.onStop();
    }
}
