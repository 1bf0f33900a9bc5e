/*
 * PreferenceActivity base that applies the app's locale on create, resume and configuration
 * change. It also routes the hardware volume keys to the music stream.
 */
package com.belviren.client.ui;

import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.belviren.client.settings.Settings;

public class VLPreferenceActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstance) {
		// Applied before super.onCreate, and again before resume and after a configuration change.
		Settings.updateCurrentLocale(getResources());        
		super.onCreate(savedInstance);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override	
	protected void onResume() {
		Settings.updateCurrentLocale(getResources());        
		super.onResume();
	}
	    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Settings.updateCurrentLocale(getResources());        
	}
	    
	

}
