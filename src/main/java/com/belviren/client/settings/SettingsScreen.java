/*
 * Shows the app's preferences from the belviren_settings resource and removes entries for features
 * that ClientConfiguration reports as unsupported; an intent extra can open the activity directly
 * on a nested screen. onResume refreshes the summaries (updateSettingUI) and the social account
 * rows (updateSocialUI), then registers the activity as a shared-preference listener; onPause
 * unregisters it. onSharedPreferenceChanged reacts per key: a language change applies the
 * language, resets in-car state and relaunches the screen; prompt edits are spoken; email
 * read-back is switched back off when no account exists; word-spotter keys broadcast a config
 * change. The voice-data download is a check-then-install chain of activity results, and its
 * completion is stored under "car_tts_download".
 */
package com.belviren.client.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.speech.tts.TextToSpeech;
import android.view.View;

import com.belviren.client.ClientConfiguration;
import com.belviren.client.R;
import com.belviren.client.audio.AudioPlayerProxy;
import com.belviren.client.audio.AudioRequest;
import com.belviren.client.audio.TTSRequest;
import com.belviren.client.car.iux.CarIUXManager;
import com.belviren.client.car.tts.CarTTSManager;
import com.belviren.client.lmtt.LMTTServiceManager;
import com.belviren.client.phrasespotter.WakeupPhraseSpotter;
import com.belviren.client.safereader.SafeReaderProxy;
import com.belviren.client.safereader.email.EmailAccount;
import com.belviren.client.safereader.email.EmailAccountManager;
import com.belviren.client.settings.safereader.EmailAccountListScreen;
import com.belviren.client.social.SocialAccountActivity;
import com.belviren.client.social.api.FacebookAPI;
import com.belviren.client.social.api.FoursquareAPIV2;
import com.belviren.client.social.api.TwitterAPI;
import com.belviren.client.ui.VLPreferenceActivity;
import com.belviren.client.userlogging.UserLoggingEngine;
import com.belviren.client.util.ActivityUtil;
import com.belviren.client.widget.WidgetManager;

import java.util.ArrayList;

/**
 * User preference settings
 */
public class SettingsScreen extends VLPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Intent extra whose string value is the key of a PreferenceScreen in belviren_settings.
     * onCreate then shows that screen instead of the root screen.
     */
    public static final String EXTRA_SHOW_CHILD_SCREEN = "child_screen";

    /**
     * Request codes that onActivityResult uses to tell the voice-data check result from the
     * installer result; the two values must differ.
     */
    private static final int TTS_DATA_CHECK_CODE = 1001;
    private static final int TTS_DATA_INSTALL_CODE = 1002;

    /**
     * The preference fields are found in onCreate. They stay null when their key is not under the
     * screen being shown, or when the entry was removed because its feature is unsupported.
     */
    private ListPreference m_webSearchEngine;
    private ListPreference m_language;
    private ListPreference m_autoDial;
    private PreferenceCategory m_advancedGeneral;
    private CheckBoxPreference m_actionBar;
    private PreferenceCategory m_otherSettings;
    
    /**
     * These two fields are set to null after removal, so the matching checks in updateSettingUI do
     * not remove them a second time.
     */
    private PreferenceScreen m_incar;
    private PreferenceScreen m_safereader;

    private CheckBoxPreference m_wakeUpWord;
    private EditTextPreference m_carModeTtsPrompt;
    private EditTextPreference m_carModeStartupTtsPrompt;
    private EditTextPreference m_carModeHomeAddress;
    private Preference m_emailAccounts;
    private ListPreference m_safereaderEmailPollInterval;
    private Preference m_ttsDownload;

    private Preference m_refreshPurchases;
    
    /**
     * Holds only the email-account warning from showSafeReaderEmailMessage, so that onDestroy can
     * dismiss it if it is still showing. The voice-data dialog is not stored here.
     */
    private Dialog dialog = null;

    // set this flag to true if user changes the language
    private boolean langChanged = false;

    /**
     * Dismisses a dialog that is still attached when the activity is destroyed, so its window does
     * not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the XML is inflated, so any locale it applies to the resources is already in
        // place when titles and summaries are loaded.
        Settings.updateCurrentLocale(this.getResources());

        addPreferencesFromResource(R.xml.belviren_settings);
        setTitle(getString(R.string.help_menu7));

        // The key must name a PreferenceScreen in belviren_settings, or the cast or getTitle fails.
        // Once the child screen is set, findPreference searches only inside it, so lookups below
        // can return null.
        String subscreen = getIntent().getStringExtra(EXTRA_SHOW_CHILD_SCREEN);
        // An empty string is treated the same as a missing extra: the root screen stays.
        if (subscreen != null && subscreen.length() > 0) {
            PreferenceScreen screen = (PreferenceScreen)findPreference(subscreen);
            setTitle(screen.getTitle());
            setPreferenceScreen(screen);
        }
        
        // The in-car, social and Safe Reader screens are removed from this category when their
        // features are unsupported.
        m_otherSettings = (PreferenceCategory) findPreference("other_settings");
        m_incar = (PreferenceScreen)findPreference("belviren_car_settings");
        if (m_incar != null && !ClientConfiguration.IN_CAR.isSupported()) {
            m_otherSettings.removePreference(m_incar);
            m_incar = null;
        }
        
        PreferenceScreen socialSettings = (PreferenceScreen) findPreference("social_settings");
        if (socialSettings != null && !ClientConfiguration.SOCIAL.isSupported()) {
            m_otherSettings.removePreference(socialSettings);
        }
               
        m_safereader = (PreferenceScreen)findPreference("safereader_settings");
        if (m_safereader != null && !ClientConfiguration.SAFEREADER.isSupported()) {
            m_otherSettings.removePreference(m_safereader);
            m_safereader = null;
        }
        
        // The action-bar checkbox is removed only when both the checkbox and its category are
        // found.
        m_actionBar = (CheckBoxPreference) findPreference("use_belviren_typed_requests");
        m_advancedGeneral = (PreferenceCategory) findPreference("advanced_settings_general");
        
        if (m_actionBar != null && m_advancedGeneral != null && !ClientConfiguration.ACTION_BAR.isSupported()) {
            m_advancedGeneral.removePreference(m_actionBar);
            m_actionBar = null;
        }
        
        // auto_punctuation is looked up only when it has to be removed.
        if (m_advancedGeneral != null && !ClientConfiguration.AUTO_PUNC.isSupported()) {
            Preference autoConfig = findPreference("auto_punctuation");
            if (autoConfig != null) {
                m_advancedGeneral.removePreference(autoConfig);
            }
        }

        m_language = (ListPreference) findPreference("language");
        m_webSearchEngine = (ListPreference) findPreference("web_search_engine");
        m_autoDial = (ListPreference) findPreference("auto_dial");
        
        m_safereaderEmailPollInterval = (ListPreference) findPreference("safereader_email_poll_interval");
        m_emailAccounts = findPreference("safereader_email_accounts");
            
        m_carModeTtsPrompt = (EditTextPreference) findPreference("tts_carmode_home_prompt");
        m_carModeStartupTtsPrompt = (EditTextPreference) findPreference("tts_carmode_startup_prompt");
        m_carModeHomeAddress = (EditTextPreference) findPreference("car_nav_home_address");
        
        m_wakeUpWord = (CheckBoxPreference) findPreference("car_word_spotter_enabled"); 
        m_ttsDownload = findPreference("car_tts_download");

        // Tapping the email accounts entry opens EmailAccountListScreen through the intent
        // attached here.
        if (m_emailAccounts != null) {
            m_emailAccounts.setIntent(new Intent(SettingsScreen.this, EmailAccountListScreen.class));
        }
        
        // Once a download has been recorded as done, the entry opens disabled. onDone sets this
        // flag.
        if (m_ttsDownload != null) {
            if (Settings.getBoolean("car_tts_download", false)) {
                m_ttsDownload.setEnabled(false);
            }

            // A click starts the check step of the download chain. Returning true marks the click
            // as handled.
            m_ttsDownload.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    doTTSDownloadCheck(TTS_DATA_CHECK_CODE);
                    return true;
                }
            });            
        }

        UserLoggingEngine.getInstance().helpPageViewed("settings");
    }

    /**
     *  Method for checking if the TTS data is already present in the device
     */
    private void doTTSDownloadCheck(int typeCode) {
        // Sends the platform's ACTION_CHECK_TTS_DATA request. Its result comes back to
        // onActivityResult under typeCode, which is always TTS_DATA_CHECK_CODE here.
        Intent checkIntent = new Intent();
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        startActivityForResult(checkIntent, typeCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // If the check passes, a dialog says the data is already installed and its OK button calls
        // onDone. Any other check result launches the platform installer. An installer result
        // equal to CHECK_VOICE_DATA_PASS marks the download as done; any other installer result
        // leaves the entry enabled so the user can try again.
        if (requestCode == TTS_DATA_CHECK_CODE) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                AlertDialog ad = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.tts_already_installed_title))
                .setMessage(getString(R.string.tts_already_installed_text))
                .setPositiveButton(getString(R.string.car_iux_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                onDone();
                            }
                        }
                        ).create();
                ad.show();
            }
            else {
                // The installer is not started from an activity that is already finishing, for
                // example after finish() in the language-change branch.
                if (!isFinishing()) {
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivityForResult(installIntent, TTS_DATA_INSTALL_CODE);
                }
            }
        }
        else if (requestCode == TTS_DATA_INSTALL_CODE) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                onDone();
            }
        }
    }

    /**
     * Stores the flag so that later onCreate calls disable the entry, and disables it now. It is
     * reached only from the download chain, which starts from m_ttsDownload's click, so the field
     * is set.
     */
    private void onDone() {
        Settings.setBoolean("car_tts_download", true);
        m_ttsDownload.setEnabled(false);
    }

    @Override
    protected void onStop() {
        // Stops any prompt or tone started from this screen once the screen is no longer visible.
        AudioPlayerProxy.stop();

        super.onStop();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, 
            Preference preference) {
        // super runs first so the tapped nested screen opens; its social rows are then filled in.
        boolean res = super.onPreferenceTreeClick(preferenceScreen, preference);
        if (preference.getKey().equals("social_settings")) {
            updateSocialUI();
        }
        return res;
    }

    /**
     * Posts its work to the UI thread. It fills the Twitter and Facebook rows, then either fills
     * the Foursquare row or removes the Foursquare category and switches the screen summary to the
     * variant without Foursquare.
     */
    protected void updateSocialUI() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PreferenceScreen prefScnSocSet = (PreferenceScreen) findPreference("social_settings");
                if (prefScnSocSet != null && ClientConfiguration.SOCIAL.isSupported()) {
                    updateTwitter();
                    updateFacebook();

                    if (ClientConfiguration.FOURSQUARE.isSupported()) {
                        prefScnSocSet.setSummary(R.string.settings_social_summary);
                        updateFoursquare();
                    } else {
                        prefScnSocSet.setSummary(R.string.settings_social_summary_no_fs);
                        PreferenceCategory prefCatFoursquare = (PreferenceCategory) findPreference("settings_social_foursquare");
                        if (prefCatFoursquare != null) {
                            prefScnSocSet.removePreference(prefCatFoursquare);
                        }
                    }
                }
            }
        });
    }

    private void updateFacebook() {
        // Each service row gets an intent to SocialAccountActivity with the service's TYPE_INTENT
        // under EXTRA_INTENT. The login state is the boolean stored under the row's own key. When
        // logged in, the title ends with the stored account name, the summary offers logout, and
        // the image view is shown even when no picture is stored. When logged out, INVISIBLE hides
        // the image but keeps its space.
        ImagePreference facebook = (ImagePreference) findPreference("facebook_account");
        if (facebook != null) {
            Intent intent = new Intent(SettingsScreen.this, SocialAccountActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            // Each service passes its own TYPE_INTENT under EXTRA_INTENT.
            intent.putExtra(Intent.EXTRA_INTENT, FacebookAPI.TYPE_INTENT);
            facebook.setIntent(intent);

            boolean loggedIn = Settings.getBoolean("facebook_account", false);
            if (loggedIn) {
                facebook.setTitle(getString(R.string.settings_logged_in_as) + Settings.getString("facebook_account_name", ""));
                facebook.setSummary(getString(R.string.settings_logout));

                Bitmap thumbImg = Settings.getImage("facebook_picture");
                facebook.setImageViewVisibility(View.VISIBLE);
                if (thumbImg != null) {
                    facebook.setImageViewBitmap(thumbImg);
                }
            } else {
                facebook.setTitle(getString(R.string.settings_login_facebook));
                facebook.setSummary(getString(R.string.settings_click_to_login));
                facebook.setImageViewVisibility(View.INVISIBLE);
            }
        }        
    }

    private void updateTwitter() {
        // Same steps as updateFacebook, using the twitter_* keys.
        ImagePreference twitter = (ImagePreference) findPreference("twitter_account");
        if (twitter != null) {
            Intent intent = new Intent(SettingsScreen.this, SocialAccountActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra(Intent.EXTRA_INTENT, TwitterAPI.TYPE_INTENT);
            twitter.setIntent(intent);

            boolean loggedIn = Settings.getBoolean("twitter_account", false);
            if (loggedIn) {
                twitter.setTitle(getString(R.string.settings_logged_in_as) + Settings.getString("twitter_account_name", ""));
                twitter.setSummary(getString(R.string.settings_logout));
                Bitmap thumbImg = Settings.getImage("twitter_picture");
                twitter.setImageViewVisibility(View.VISIBLE);

                if (thumbImg != null) {
                    twitter.setImageViewBitmap(thumbImg);
                }
            } else {
                twitter.setTitle(getString(R.string.settings_login_twitter));
                twitter.setSummary(getString(R.string.settings_click_to_login));
                twitter.setImageViewVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Unlike the other two rows, logging in disables this row so it cannot be tapped. The image is
     * set to GONE when no picture is stored, and the summary is left unchanged while logged in.
     */
    private void updateFoursquare() {
        ImagePreference foursquare = (ImagePreference) findPreference("foursquare_account");
        Intent intent = new Intent(SettingsScreen.this, SocialAccountActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra(Intent.EXTRA_INTENT, FoursquareAPIV2.TYPE_INTENT);
        foursquare.setIntent(intent);

        boolean loggedIn = Settings.getBoolean("foursquare_account", false);
        if (loggedIn) {
            foursquare.setTitle(getString(R.string.settings_logged_in_as) + Settings.getString("foursquare_account_name", ""));

            foursquare.setEnabled(false);
            Bitmap thumbImg = Settings.getImage("foursquare_picture");
            if (thumbImg != null) {
                foursquare.setImageViewVisibility(View.VISIBLE);
                foursquare.setImageViewBitmap(thumbImg);
            } else {
                foursquare.setImageViewVisibility(View.GONE);
            }
        } else {
            foursquare.setTitle(getString(R.string.settings_login_foursquare));
            foursquare.setSummary(getString(R.string.settings_click_to_login));
            foursquare.setImageViewVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each list preference shows the label of its selected entry as its summary. The removal
     * checks repeat the ones in onCreate and change nothing once those fields have been set to
     * null. It runs on every resume and after every preference change.
     */
    protected void updateSettingUI() {
        this.runOnUiThread(
                new Runnable() {
                    public void run() {
                        if (m_webSearchEngine != null) {
                            m_webSearchEngine.setSummary(m_webSearchEngine.getEntry());
                        }

                        if (m_autoDial != null) {
                            m_autoDial.setSummary(m_autoDial.getEntry());
                        }

                        if (m_language != null) {
                            m_language.setSummary(m_language.getEntry());
                        }

                        if (m_otherSettings != null && m_incar != null && !ClientConfiguration.IN_CAR.isSupported()) {
                            m_otherSettings.removePreference(m_incar);
                            m_incar = null;
                        }
                        
                        if (m_otherSettings != null && m_safereader != null && !ClientConfiguration.SAFEREADER.isSupported()) {
                            m_otherSettings.removePreference(m_safereader);
                            m_safereader = null;
                        }
                        
                        if (m_advancedGeneral != null && m_actionBar != null && !ClientConfiguration.ACTION_BAR.isSupported()) {
                            m_advancedGeneral.removePreference(m_actionBar);
                            m_actionBar = null;
                        }

                        // Prompt summaries show the stored text, or the bundled default when none
                        // is stored.
                        if (m_carModeTtsPrompt != null) {
                            // if no prompt set in the prefs, get the default from bundled resource.
                            m_carModeTtsPrompt.setSummary(Settings.getString("tts_carmode_home_prompt",
                                    getString(R.string.what_would_you_like_to_do)));
                        }
                        if (m_carModeStartupTtsPrompt != null) {
                            // if no prompt set in the prefs, get the default from bundled resource.                            
                            m_carModeStartupTtsPrompt.setSummary(Settings.getString("tts_carmode_startup_prompt",                                    
                                    getString(R.string.car_tts_STARTUP_PROMPT_DEFAULT)));
                        }

                        if (m_carModeHomeAddress != null) {
                            // An address that is missing or empty shows the configure hint
                            // instead.
                            String summery = Settings.getString("car_nav_home_address", null);
                            if (summery != null && summery.length() > 0) {
                                m_carModeHomeAddress.setSummary(summery);
                            }
                            else {
                                m_carModeHomeAddress.setSummary(getString(R.string.settings_configure_home_address));
                            }
                        }

                        if (m_emailAccounts != null) {
                            // The summary is the count followed by the resource text, for example
                            // 2 accounts gives "2" plus settings_space_accounts.
                            ArrayList<EmailAccount> accounts = EmailAccountManager.getEmailAccounts(SettingsScreen.this);
                            int numEmailAccounts = accounts.size();
                            m_emailAccounts.setSummary(numEmailAccounts + getString(R.string.settings_space_accounts));
                        }

                        if (m_safereaderEmailPollInterval != null) {
                            // The interval is stored as a millisecond string, and integer division
                            // gives whole minutes: "300000" gives 5 with the plural text, "60000"
                            // gives 1 with the singular text, and "90000" truncates to 1.
                            long pollms = Long.parseLong(Settings.getString("safereader_email_poll_interval", "30000"));
                            long min = pollms / 60000;
                            String space_min_str = getString(R.string.settings_space_minutes);
                            if (min == 1) {
                                space_min_str = getString(R.string.settings_space_minute);
                            }
                            m_safereaderEmailPollInterval.setSummary(min + space_min_str);
                        }
                    }
                }
            );
    }

    /**
     * Summaries are refreshed first so that changes made while paused are shown. The listener is
     * registered only while the screen is in the foreground; onPause removes it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateSettingUI();
        updateSocialUI();
        // Set up a listener whenever a key changes
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        // Unregister the OnSharedPreferenceChangeListener
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);        
        super.onPause();
    }

    /**
     * Set to true during a language change and not cleared, because the instance then finishes.
     * While true, playPromptIfAllowed and the wake-up notification stay silent.
     */
    private boolean suppressAudioNotifications = false;
    @Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The guard limits the language block to one run per instance, even if the key is reported
        // again before finish() takes effect.
        if ("language".equals(key)) {
        	// Only execute the language change logic once.
            if (!langChanged) {
            	langChanged = true;
            	
            	// apply the selected language, defaulting to en-US
	            String language = Settings.getString("language", "en-US");
	            Settings.setLanguage(language);

	            // stop Safe Reader if it isn't supported
                boolean srOn = Settings.isSafeReaderEnabled();
                if (srOn && !ClientConfiguration.SAFEREADER.isSupported()) {
                    SafeReaderProxy.stop(true, true);
                }
	            // The widget refresh is posted 250 ms later on the main thread. It passes whether
	            // Safe Reader is both supported and enabled after the change.
	            ActivityUtil.scheduleOnMainThread(new Runnable() {
	                @Override
	                public void run() {
	                    WidgetManager.updateAllWidgets(getApplicationContext(), ClientConfiguration.SAFEREADER.isSupported() && Settings.isSafeReaderEnabled());
	                    }
	                }, 250);
	
	            LMTTServiceManager.notifyLanguageChanged(this);
	            
	            // control word spotter reset
	            WakeupPhraseSpotter.onLanguageChanged(language);
	            // reset in-car state
	            suppressAudioNotifications = true;
            	// The flag is set before these resets, so if they change prompt keys, the
            	// callbacks that come back into this method do not speak.
            	CarTTSManager.resetCustomizablePrompts(this);
            	CarIUXManager.setCarIUXTTSCachingRequired(true);
            	// Replaces this instance with a fresh one, whose onCreate re-inflates every title
            	// in the new language.
            	finish();
            	startActivity(new Intent(this, SettingsScreen.class));
            }
        } else if ("tts_carmode_home_prompt".equals(key)) {
            UserLoggingEngine.getInstance().landingPageViewed("car-settings-main-prompt");            
            String str = Settings.getString("tts_carmode_home_prompt", getString(R.string.what_would_you_like_to_do));
            // A blank or whitespace-only prompt is not spoken. The bundled default is stored in
            // its place.
            if (str != null && str.trim().length() != 0) {
                playPromptIfAllowed(CarTTSManager.getHomePrompt(this));
            } else {
                str = getResources().getString(R.string.what_would_you_like_to_do);
                Settings.setString("tts_carmode_home_prompt", str);
            }
        } else if ("tts_carmode_startup_prompt".equals(key)) {
            Settings.getString("tts_carmode_startup_prompt",
                    getString(R.string.car_tts_STARTUP_PROMPT_DEFAULT));
            // Speaks the startup prompt that CarTTSManager builds, unless audio is suppressed.
            playPromptIfAllowed(CarTTSManager.getStartupPrompt(this));
        } else if ("safereader_email_enabled".equals(key)) {
            boolean emailReadback = Settings.getBoolean(key, false);
            ArrayList<EmailAccount> accounts = EmailAccountManager.getEmailAccounts(SettingsScreen.this);
            // Read-back cannot stay on with zero accounts: the stored value is reverted and the
            // checkbox is unchecked so the UI matches, then the dialog explains why. With one or
            // more accounts nothing changes.
            if (accounts.size() == 0 && emailReadback) {
                Settings.setBoolean("safereader_email_enabled", false);
                CheckBoxPreference emailPref = (CheckBoxPreference) findPreference("safereader_email_enabled");
                if (emailPref != null) {
                    emailPref.setChecked(false);
                }
                showSafeReaderEmailMessage();
            }
        } else if ("car_word_spotter_enabled".equals(key)) {
            if (m_wakeUpWord.isChecked()) {
                UserLoggingEngine.getInstance().landingPageViewed("car-settings-wake-up-word-enabled");
            } else {
                UserLoggingEngine.getInstance().landingPageViewed("car-settings-wake-up-word-disabled");
            }

            // Turning the spotter on plays the wake-up tone at once and queues the spoken
            // notification 750 ms later on the main thread; the notification is skipped while
            // audio is suppressed.
            if (m_wakeUpWord.isChecked()) {
                AudioPlayerProxy.playTone(R.raw.wakeup_tone);
                if (!suppressAudioNotifications) {
                    ActivityUtil.scheduleOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            AudioPlayerProxy.play(TTSRequest.getNotification(R.string.car_tts_KEYWORD_SPOT_ON_DEMAND, SettingsScreen.this));
                        }
                    }, 750);
                }
            }
            // The broadcast is sent both when the spotter is turned on and when it is turned off.
            // The charging-only key below sends the same broadcast.
            sendBroadcast(new Intent("com.belviren.client.phrasespotter.CONFIG_CHANGED"));
        } else if ("car_word_spotter_when_charging_only".equals(key)) {
            sendBroadcast(new Intent("com.belviren.client.phrasespotter.CONFIG_CHANGED"));
        }
        // Summaries are refreshed after every key, including keys no branch above handles.
        updateSettingUI();
    }

    /**
     * The single gate for prompt playback from preference changes; it does nothing while a
     * language change is under way.
     */
    void playPromptIfAllowed(AudioRequest request) {
          if (!suppressAudioNotifications) {
              AudioPlayerProxy.play(request);
          }
      }
        
    /**
     * The dialog is kept in the dialog field for onDestroy. OK only closes it. "Add account" opens
     * the account list with auto_show_add set to true.
     */
    void showSafeReaderEmailMessage() {
        dialog = (new AlertDialog.Builder(SettingsScreen.this))
        .setTitle(getString(R.string.safereader))
        .setMessage(getString(R.string.settings_need_email_account))
        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        })
        .setNegativeButton(getString(R.string.settings_add_account), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(SettingsScreen.this, EmailAccountListScreen.class);
                i.putExtra("auto_show_add", true);
                SettingsScreen.this.startActivity(i);
            }
        }).show();
    }
}
