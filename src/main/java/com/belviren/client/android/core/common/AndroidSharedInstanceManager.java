/*
 * Supplies the Android shared instances. The audio device comes from its lazily created singleton,
 * and the HTTP manager comes from AndroidHttpManager.getInstance. The init hooks do nothing, so
 * both getters work without an init call. Destroying the HTTP instance throws
 * UnsupportedOperationException.
 */
package com.belviren.client.android.core.common;

import com.belviren.client.android.core.audio.AndroidAudioDevice;
import com.belviren.client.android.core.http.AndroidHttpManager;
import com.belviren.client.core.audio.AudioDevice;
import com.belviren.client.core.common.SharedInstanceManager;
import com.belviren.client.core.http.HttpManager;
import com.belviren.client.core.settings.SettingsInitializer;
import com.belviren.client.core.settings.SettingsRepository;

public class AndroidSharedInstanceManager extends SharedInstanceManager{
	@Override
	public AudioDevice audioDeviceSharedInstance_get() {
		return AndroidAudioDevice.getInstance();
	}

	@Override
	public HttpManager httpSharedInstance_get() {
		return AndroidHttpManager.getInstance();	
	}

	/**
	 * settingsSharedInstance_init stores nothing, so this returns null even after it runs.
	 */
	@Override
	public SettingsRepository settingsSharedInstance_get() {
		return null;
	}

	@Override
	public void audioDeviceSharedInstance_init() {
		// no initialization
	}

	@Override
	public void httpSharedInstance_destroy() {
		throw new UnsupportedOperationException("Not supported yet.");		
	}

	@Override
	public void httpSharedInstance_init() {
	}

	@Override
	public void settingsSharedInstance_init(long settingsSaveFrequency,
			SettingsInitializer settingsInitializer) {
	}		
}
