/*
 * Debug preference screen that loads R.xml.debug_settings and fills each host, channel and ID
 * field from the component that owns that value. While the activity is resumed it listens for
 * preference changes. Each change is pushed into the matching static or singleton component
 * (SRServerDetails, ApplicationAdaptor, logging, recognizer, phrase spotter, location), and the
 * summary is then refreshed from that component. The LMTT and Uttscoop entries launch activities
 * through intents attached in onCreate.
 */
package com.belviren.client.settings;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.belviren.client.R;
import com.belviren.client.asr.BelvirenSoftwareMeta;
import com.belviren.client.core.ApplicationAdaptor;
import com.belviren.client.deviceinfo.PhoneInfo;
import com.belviren.client.lmtt.LMTTActivity;
import com.belviren.client.location.FakedLocationUtils;
import com.belviren.client.location.LocationUtils;
import com.belviren.client.logging.LogServerMgr;
import com.belviren.client.phrasespotter.PhraseSpotterControl;
import com.belviren.client.phrasespotter.WakeupPhraseSpotter;
import com.belviren.client.recognizer.RawUttCollector;
import com.belviren.client.recognizer.Recognizer;
import com.belviren.client.recognizer.RecordControl;
import com.belviren.client.recognizer.SRServerDetails;
import com.belviren.client.uttscoop.UttscoopStartActivity;

public class DebugSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	private EditTextPreference m_ServerName;
	private Preference m_sendlmtt;
        private EditTextPreference m_TTS_URL;
        private EditTextPreference m_LMTT_URL;
        private EditTextPreference m_rawUtt_URL;
        private EditTextPreference m_LS_URL;
        private EditTextPreference m_EL_URL;
        private EditTextPreference m_SG_URL;
        private EditTextPreference m_AppChannel;
        private EditTextPreference m_AppID;
        private EditTextPreference m_FieldID;
        private EditTextPreference m_MEID;
        
        private Preference m_LocationOverridePreset;
        
        /**
         * All cached preference fields are looked up here, so onSharedPreferenceChanged relies on
         * onCreate having run first.
         */
        @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preference hierarchy must be inflated before any findPreference call, otherwise
		// those lookups find nothing.
		addPreferencesFromResource(R.xml.debug_settings);
		
		m_ServerName = (EditTextPreference)findPreference("SERVER_NAME");
		// Text and summary both come from SRServerDetails, so the editor opens with the value
		// actually in use, not only the stored one.
		m_ServerName.setText(SRServerDetails.getServerName());
		m_ServerName.setSummary(SRServerDetails.getServerName());

                m_sendlmtt = findPreference("SEND_LMTT");
                m_LocationOverridePreset = findPreference("location.override.preset");
            
		// Tapping "SEND_LMTT" starts LMTTActivity explicitly with this action.
		Intent i = new Intent("com.belviren.client.lmtt.ACTION_UPDATE_ALL_FORCE_FULL_RESYNC");
		ComponentName cn = new ComponentName(this, LMTTActivity.class);
		i.setComponent(cn);
		
		m_sendlmtt.setIntent(i);

                // One local is reused for every host; each block reads the server's current name
                // and shows it as both editor text and summary.
                String hostname; 

                m_TTS_URL = (EditTextPreference)findPreference("TTS_HOST_NAME");
                hostname = SRServerDetails.getTTSServerName();
                m_TTS_URL.setText(hostname);
                m_TTS_URL.setSummary(hostname);

                m_LMTT_URL = (EditTextPreference)findPreference("LMTT_HOST_NAME");
                hostname = SRServerDetails.getLMTTServerName();
                m_LMTT_URL.setText(hostname);
                m_LMTT_URL.setSummary(hostname);

                m_rawUtt_URL = (EditTextPreference)findPreference("RAWUTT_HOST_NAME");
                hostname = SRServerDetails.getRawUttHostName();
                m_rawUtt_URL.setText(hostname);
                m_rawUtt_URL.setSummary(hostname);

                m_LS_URL = (EditTextPreference)findPreference("LOCALSEARCH_HOST_NAME");
                hostname = SRServerDetails.getLocalSearchServerName();
                m_LS_URL.setText(hostname);
                m_LS_URL.setSummary(hostname);

                m_EL_URL = (EditTextPreference)findPreference("EVENTLOG_HOST_NAME");
                hostname = SRServerDetails.getEventLogServerName();
                m_EL_URL.setText(hostname);
                m_EL_URL.setSummary(hostname);

                m_SG_URL = (EditTextPreference)findPreference("SUGGEST_HOST_NAME");
                hostname = SRServerDetails.getSuggestServerName();
                m_SG_URL.setText(hostname);
                m_SG_URL.setSummary(hostname);

                m_AppChannel = (EditTextPreference)findPreference("APP_CHANNEL");
                m_AppChannel.setText(ApplicationAdaptor.getInstance().getApplicationChannel());
                m_AppChannel.setSummary(ApplicationAdaptor.getInstance().getApplicationChannel());

                m_AppID = (EditTextPreference)findPreference("APP_ID");
                m_AppID.setSummary(BelvirenSoftwareMeta.getInstance().getAppId());
                m_AppID.setText(BelvirenSoftwareMeta.getInstance().getAppId());

                m_FieldID = (EditTextPreference)findPreference("FIELD_ID");
                // "vp_main" is shown when no FIELD_ID has been stored; later edits to this key are
                // not handled by the change listener.
                m_FieldID.setText(Settings.getString("FIELD_ID", "vp_main"));
                m_FieldID.setSummary(Settings.getString("FIELD_ID", "vp_main"));

                m_MEID = (EditTextPreference)findPreference("MEID");
                // Only the summary is set for MEID, so the editor starts from whatever is stored
                // under that key, not from the current device ID.
                m_MEID.setSummary(PhoneInfo.getInstance().getDeviceID());

                setTitle("Debug Settings");
		
		uttscoopSetting = findPreference("start_uttscoop");
		// Opens UttscoopStartActivity when the preference is tapped.
		Intent uttscoopIntent = new Intent(this, UttscoopStartActivity.class);
		uttscoopSetting.setIntent(uttscoopIntent);
	}
        
        /**
         * Sets the location-preset summary to the title at the stored index. For example, a stored
         * value of "2" picks the third entry of debug_location_override_titles.
         */
        private void updateUI()
        {
            String locOverridePresetIdx = Settings.getString("location.override.preset", "0");
            int index = 0;
            try {
                // A stored value that is not a number leaves the index at 0, so the first title is
                // shown.
                index = Integer.parseInt(locOverridePresetIdx);
            } catch (NumberFormatException ex) {
            }
            
            m_LocationOverridePreset.setSummary(getResources().getStringArray(R.array.debug_location_override_titles)[index]);
        }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The listener is registered only while the activity is in the foreground, so changes made
		// while it is paused are not pushed to the components.
		getPreferenceScreen().getSharedPreferences()
		.registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Balances the registration in onResume.
		getPreferenceScreen().getSharedPreferences()
		.unregisterOnSharedPreferenceChangeListener(this);		
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Toggling the override re-initialises LocationUtils with this activity as context before
		// the summary is refreshed.
		if(key.equals("location.override.enabled")){
			LocationUtils.initialize(this);
                        updateUI();
		}else if(key.equals("location.override.preset")){
                        // Reapplies the selected faked location, then updateUI shows the new
                        // preset title.
                        FakedLocationUtils.updateFromSettings(this);
                        updateUI();
                } else if (key.equals("SERVER_NAME")) {
			// Each host branch passes the edited text to SRServerDetails and reads the summary
			// back from its getter, so the summary shows what the component reports.
			SRServerDetails.setServerName(m_ServerName.getText());
			m_ServerName.setSummary(SRServerDetails.getServerName());
                } else if (key.equals("LOCALSEARCH_HOST_NAME")) {
			SRServerDetails.setLocalSearchServerName(m_LS_URL.getText());
			m_LS_URL.setSummary(SRServerDetails.getLocalSearchServerName());
                } else if (key.equals("SUGGEST_HOST_NAME")) {
			SRServerDetails.setSuggestServerName(m_SG_URL.getText());
			m_SG_URL.setSummary(SRServerDetails.getSuggestServerName());
                } else if (key.equals("EVENTLOG_HOST_NAME")) {
			SRServerDetails.setEventLogServerName(m_EL_URL.getText());
			m_EL_URL.setSummary(SRServerDetails.getEventLogServerName());
                } else if (key.equals("TTS_HOST_NAME")) {
			SRServerDetails.setTTSServerName(m_TTS_URL.getText());
			m_TTS_URL.setSummary(SRServerDetails.getTTSServerName());
                } else if (key.equals("LMTT_HOST_NAME")) {
			SRServerDetails.setLMTTServerName(m_LMTT_URL.getText());
			m_LMTT_URL.setSummary(SRServerDetails.getLMTTServerName());
                } else if (key.equals("RAWUTT_HOST_NAME")) {
			SRServerDetails.setRawUttServerName(m_rawUtt_URL.getText());
			m_rawUtt_URL.setSummary(SRServerDetails.getRawUttHostName());
                } else if (key.equals("APP_CHANNEL")) {
                    // The channel summary is read back from the adaptor after setting it.
                    ApplicationAdaptor appInfo = ApplicationAdaptor.getInstance();
		    appInfo.setApplicationChannel(m_AppChannel.getText());
                    m_AppChannel.setSummary(appInfo.getApplicationChannel());
                } else if (key.equals("APP_ID")) {
		    ((BelvirenSoftwareMeta)BelvirenSoftwareMeta.getInstance()).setAppId(m_AppID.getText());
                    // The summary is refreshed from the meta object after the new app ID is set.
                    m_AppID.setSummary(BelvirenSoftwareMeta.getInstance().getAppId());
                } else if (key.equals("MEID")) {
                    // An empty MEID entry leaves the device ID as it is; any other value makes
                    // PhoneInfo reload its ID from settings.
                    if (!"".equals(sharedPreferences.getString(key, ""))) {
                      PhoneInfo.getInstance().setIdFromSettings();
                    }
                    // Refreshed in both cases, so clearing the field shows the ID still in effect.
                    m_MEID.setSummary(PhoneInfo.getInstance().getDeviceID());
                } else if (key.equals("timinglog_enabled")) {
                    // The new value is read from the default shared preferences, with true as the
                    // default for this key.
                    boolean bEnable = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("timinglog_enabled", true);
                    // This key and "serverlog_enabled" both drive LogServerMgr.setLogServer, so
                    // whichever of the two changed last decides its state.
                    LogServerMgr.setLogServer(bEnable);
                } else if (key.equals("always_send_raw_utts")) {
                    boolean bEnable = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("always_send_raw_utts", false);
                    RawUttCollector.alwaysSend(bEnable);
                } else if (key.equals("always_warmup_connections")) {
                    boolean bWarmUp = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("always_warmup_connections", false);
                    Recognizer.alwaysWarmup(bWarmUp);
                } else if (key.equals("tones_when_spotting")) {
                    boolean bOn = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("tones_when_spotting", false);
                    PhraseSpotterControl.setTonePlayWhenSpotting(bOn);
                } else if (key.equals("silence_detect_use")) {
                    // Both endpointing keys make the recognizer re-read its endpointing settings
                    // itself instead of being passed a value.
                    Recognizer.setAutoEndpointingFromSettings();
                } else if (key.equals("silence_detect_use_car")) {
                    Recognizer.setAutoEndpointingFromSettings();
                } else if (key.equals("timinglog_enabled")) {
                    boolean bEnable = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("timinglog_enabled", true);
                    LogServerMgr.setLogServer(bEnable);
                } else if (key.equals("serverlog_enabled")) {
                    boolean bEnable = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("serverlog_enabled", false);
                    LogServerMgr.setLogServer(bEnable);
                } else if (key.equals("audiofilelog_enabled")) {
                    boolean bEnable = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("audiofilelog_enabled", false);
                    // One switch turns on waveform logging for recording and debug logging for the
                    // wake-up phrase spotter together.
                    RecordControl.setLogWaveformData(bEnable);
                    WakeupPhraseSpotter.setDebugLogging(bEnable);
                }
	}
	
	/**
	 * Set in onCreate to carry the Uttscoop launch intent.
	 */
	private Preference uttscoopSetting;

}
