/*
 * ActivityGroup counterpart of the base activity. It applies the app's locale on create, resume
 * and configuration change, and routes the volume keys to the music stream, but it does no
 * first-view tracking.
 */
package com.belviren.client.ui;

import android.app.ActivityGroup;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;

import com.belviren.client.settings.Settings;

/**
 * A base ActivityGroup class that sets some common attributes: volume control stream, current locale.
 */
public class VLActivityGroup extends ActivityGroup {
	
	@Override
	protected void onCreate(Bundle savedInstance) {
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
		// Runs after super so the locale is set again once the framework has applied the new
		// configuration.
		Settings.updateCurrentLocale(getResources());
	}

}
