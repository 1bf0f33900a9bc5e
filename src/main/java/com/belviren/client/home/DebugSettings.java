/*
 * Debug preference screen that shows the server name and application channel and copies edited
 * preference values into live runtime settings. It covers the server details, the application
 * adaptor, the keyboard's static flags and the log server manager. Changes are applied through the
 * shared-preference listener, which is registered in onResume and removed in onPause, so edits
 * only take effect while the screen is in front. The application's foreground reference count is
 * raised in onStart and onResume and lowered in onStop and onPause, so each raise has a matching
 * drop.
 */
package com.belviren.client.home;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.belviren.client.AndroidApplicationAdaptor;
import com.belviren.client.R;
import com.belviren.client.BelvirenApplication;
import com.belviren.client.android.core.asr.AndroidServerDetails;
import com.belviren.client.core.common.ApplicationAdaptor;
import com.belviren.client.core.logging.LogServerMgr;
import com.belviren.client.keyboard.NBestSuggest;
import com.belviren.client.keyboard.BelvirenLatinIM;

public class DebugSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );  
        
        // The preferences must be inflated before findPreference, which returns null for keys not
        // yet on the screen.
        addPreferencesFromResource(R.xml.debug_settings);

        m_ServerName = (EditTextPreference) findPreference("SERVER_NAME");
        // Text and summary come from the current runtime value, not the stored preference, so the
        // field opens showing what is actually in use.
        m_ServerName.setText(AndroidServerDetails.getServerName());
        m_ServerName.setSummary(AndroidServerDetails.getServerName());        
        
        m_AppChannel = (EditTextPreference) findPreference("APP_CHANNEL");
        m_AppChannel.setText(ApplicationAdaptor.getInstance().getApplicationChannel());
        m_AppChannel.setSummary(ApplicationAdaptor.getInstance().getApplicationChannel());        
        
        setTitle("Debug Settings");
    }
	
    @Override
	protected void onResume()
	{
		// Together with onStart this counts twice while resumed. onPause and onStop each undo one
		// count, so the total returns to its earlier value.
		BelvirenApplication.foregroundAddRef();
		
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause()
	{
		BelvirenApplication.foregroundRemoveRef();
		
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onStart()
	{
		BelvirenApplication.foregroundAddRef();
		super.onStart();
	}

	@Override
	public void onStop()
	{
		BelvirenApplication.foregroundRemoveRef();
		super.onStop();

	}	
    
	

	/**
	 * The branch is chosen by the changed key, and unknown keys are ignored. For the two text
	 * fields the new value is read from the preference object. Each summary is then refreshed from
	 * the runtime getter, so it shows the value as the setter stored it.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
		if (key.equals("SERVER_NAME")) {
			AndroidServerDetails.setServerName(m_ServerName.getText());		
			m_ServerName.setSummary(AndroidServerDetails.getServerName());
		} else if (key.equals("APP_CHANNEL")) {
			// The cast assumes the singleton is the Android adaptor; any other implementation
			// would throw ClassCastException here.
			AndroidApplicationAdaptor ada = (AndroidApplicationAdaptor) ApplicationAdaptor.getInstance();
			ada.setApplicationChannel(m_AppChannel.getText());
			m_AppChannel.setSummary(ada.getApplicationChannel());
		} else if (key.equals("MAIN_DICT")) {
			// Boolean keys are re-read from the default preferences with their own defaults:
			// MAIN_DICT true, AUTO_KEYBOARD and NBEST false.
			SharedPreferences sharedPrefs2 = PreferenceManager.getDefaultSharedPreferences(this);
			boolean val = sharedPrefs2.getBoolean("MAIN_DICT", true);
			NBestSuggest.setMainDict(val);			
		} else if (key.equals("AUTO_KEYBOARD")) {
			SharedPreferences sharedPrefs2 = PreferenceManager.getDefaultSharedPreferences(this);
			BelvirenLatinIM.s_AutoKeyboard = sharedPrefs2.getBoolean("AUTO_KEYBOARD", false);
		} else if (key.equals("NBEST")) {
			SharedPreferences sharedPrefs2 = PreferenceManager.getDefaultSharedPreferences(this);
			BelvirenLatinIM.s_NBest = sharedPrefs2.getBoolean("NBEST", false);
		} else if (key.equals("timinglog_enabled")) {
			SharedPreferences sharedPrefs2 = PreferenceManager.getDefaultSharedPreferences(this);
			boolean logServer = sharedPrefs2.getBoolean("timinglog_enabled", true);
			LogServerMgr.setLogServer(logServer);
		} else if (key.equals("serverlog_enabled")) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			boolean logServer = pref.getBoolean("serverlog_enabled", false);
			LogServerMgr.setLogServer(logServer);
		}
	}

    
    /**
     * Both fields are assigned in onCreate and read by the change handler, which therefore relies
     * on onCreate having run.
     */
    private EditTextPreference m_ServerName;
    private EditTextPreference m_AppChannel;
}
