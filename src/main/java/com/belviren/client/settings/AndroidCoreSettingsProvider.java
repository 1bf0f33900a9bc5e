/*
 * Supplies client-specific core setting values, answering a few preference keys itself and passing
 * every other key to CoreSettingsProvider. Boolean keys are either fixed in code, read from
 * Settings, or taken from a static detailed-timing flag. The flag starts from the stored
 * "timinglog_enabled" value and can be changed later through setDetailedTimings.
 */
package com.belviren.client.settings;

import com.belviren.client.settings.util.CoreSettingsProvider;

/**
 *
 * This class provides some core settings for the SDK.
 * It is used to adapt core settings, specific to the client application.
 *
 */
public class AndroidCoreSettingsProvider extends CoreSettingsProvider
{
    /**
     * Read once, when the class is initialised, with true as the default; later edits to the
     * stored value reach this flag only through setDetailedTimings.
     */
    private static boolean s_DetailedTiming = Settings.getBoolean("timinglog_enabled", true);
    
    /**
     * Changes only the in-memory flag and writes nothing back to Settings.
     */
    public static void setDetailedTimings(boolean bEnabled){
        s_DetailedTiming = bEnabled;
    }
    
	/*
	 * (non-Javadoc)
	 * @see com.belviren.client.settings.util.CoreSettingsProvider#getBooleanSettingValue(java.lang.String)
	 */
	@Override
	public boolean getBooleanSettingValue(String _pref)
	{
		// Keep-alive is always reported as off, whatever is stored for this key.
		if ("pref.internal.asr_keepalive".equals(_pref)) {
			return false;
		}else if("pref.internal.detailed_timings".equals(_pref)){
                    return s_DetailedTiming;
		}else if ("pref.location.awareness".equals(_pref)) {
			return Settings.getBoolean("location_enabled", true);
                }else if ("pref.autopunctuation".equals(_pref)) {
                        return Settings.getBoolean("auto_punctuation", true);
		} else {
			// Keys not matched above get the base provider's value.
			return super.getBooleanSettingValue(_pref);
		}
	}
	/*
	 * (non-Javadoc)
	 * @see com.belviren.client.settings.util.CoreSettingsProvider#getEnumSettingValue(java.lang.String)
	 */
	@Override
	public String getEnumSettingValue(String _pref)
	{
		if ("network.connection_type".equals(_pref)) {
			// The connection type is fixed here and ignores any stored value.
			return "network.connection_type.directtcp";
		} else {
			return super.getEnumSettingValue(_pref);
		}
	}
	

	/*
	 * (non-Javadoc)
	 * @see com.belviren.client.settings.util.CoreSettingsProvider#getFloatSettingValue(java.lang.String, float)
	 */
	@Override
	public float getFloatSettingValue(String _pref, float defaultValue)
	{	
		return super.getFloatSettingValue(_pref, defaultValue);
	}


}
