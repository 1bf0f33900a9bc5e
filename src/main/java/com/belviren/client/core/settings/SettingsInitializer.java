/*
 * Callback that is handed a SettingsRepository to set up settings in.
 */
package com.belviren.client.core.settings;

public interface SettingsInitializer {
    
	public void initializeSettings(SettingsRepository repository);
}
