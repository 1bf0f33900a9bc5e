/*
 * Callback that receives a changed setting's key and its Setting object.
 */
package com.belviren.client.core.settings;

public interface SettingChangeListener {
    
	public void onSettingChanged(String key, Setting newValue);
}
