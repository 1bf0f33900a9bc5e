/*
 * Car item with four controls: opening the car settings screen, toggling the Bluetooth adapter,
 * cycling the window's brightness through three levels, and toggling wake-word spotting.
 * screenMode holds the current brightness level. It is resynced from the window whenever the
 * delegate is attached or the item is shown, and then all three state icons are redrawn. The
 * Bluetooth and spotting toggles first speak a notification and then schedule the real change on
 * the main thread after a delay. Icons and window access go through
 * getCarActivityDelegate().getActivity(), so the delegate must be attached before these methods
 * run.
 */
package com.belviren.client.car;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.belviren.client.R;
import com.belviren.client.asr.AndroidSRContext;
import com.belviren.client.audio.TTSRequest;
import com.belviren.client.car.tts.CarTTSManager;
import com.belviren.client.recognizer.SRContext;
import com.belviren.client.settings.Settings;
import com.belviren.client.settings.SettingsScreen;
import com.belviren.client.util.ActivityUtil;

public class CarControlButtonsItem extends CarScrollableItem {

    private Button settingsBtn;
    private Button btBtn;
    private Button wakeupBtn;
    private Button brightnessBtn;

    /**
     * Values for the window's screenBrightness, a fraction of full brightness from 0 to 1;
     * readSystemBrightness also uses MED and HIGH as band limits.
     */
    private static final float BRIGHTNESS_HIGH = 1f;
    private static final float BRIGHTNESS_MED = 0.4f;
    private static final float BRIGHTNESS_LOW = 0.01f;

    private static final int SCREEN_LOW = 0;
    private static final int SCREEN_MED = 1;
    private static final int SCREEN_HIGH = 2;
    /**
     * Starts at HIGH only until readSystemBrightness overwrites it on attach or show.
     */
    private int screenMode = SCREEN_HIGH;

    public CarControlButtonsItem(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void onDelegateAttached() {
        super.onDelegateAttached();

        // Brightness is read before the icons are redrawn so updateBrightnessIcon sees the
        // window's actual level.
        readSystemBrightness();

        updateButtonStates();
    }

    @Override
    public void onShown() {
        super.onShown();

        readSystemBrightness();

        updateButtonStates();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        settingsBtn = (Button) findViewById(R.id.button_settings);
        settingsBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getCarActivityDelegate().getActivity(), SettingsScreen.class);
                i.putExtra("child_screen", "belviren_car_settings");
                getCarActivityDelegate().getActivity().startActivity(i);
            }
        });

        btBtn = (Button) findViewById(R.id.button_wakeup_toggle);
        btBtn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                toggleBluetooth();
            }
        });
        
        brightnessBtn = (Button) findViewById(R.id.button_brightness);
        brightnessBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                onBrightnessButtonClicked();
            }
        });

        wakeupBtn = (Button) findViewById(R.id.button_close);
        wakeupBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                toggleWakeupWordSpotting();
            }
        });

    }

    private void onBrightnessButtonClicked() {
        // Cycles LOW, MED, HIGH, then back: from HIGH (2) the increment gives 3, which exceeds
        // SCREEN_HIGH, so it wraps to SCREEN_LOW (0) and sets brightness 0.01.
        screenMode++;
        if (screenMode > SCREEN_HIGH) {
            screenMode = SCREEN_LOW;
        }

        switch (screenMode) {
        case SCREEN_HIGH:
            setScreenBrightness(BRIGHTNESS_HIGH);
            break;
        case SCREEN_MED:
            setScreenBrightness(BRIGHTNESS_MED);
            break;
        case SCREEN_LOW:
            setScreenBrightness(BRIGHTNESS_LOW);
            break;
        }

        updateBrightnessIcon();
    }

    private void readSystemBrightness() {
        float br = getScreenBrightness();

        // Bands: below 0.4 is LOW, 0.4 up to just under 1 is MED, and 1 is HIGH. For example, 0.5
        // gives MED, and an unset negative value (mapped to 1 by getScreenBrightness) gives HIGH.
        if (br < BRIGHTNESS_MED) {
            screenMode = SCREEN_LOW;
        } else if (br < BRIGHTNESS_HIGH) {
            screenMode = SCREEN_MED;
        } else {
            screenMode = SCREEN_HIGH;
        }
    }

    private void updateBrightnessIcon() {
        int res = R.drawable.car_ic_brightness_low;
        switch (screenMode) {
        case SCREEN_HIGH:
            res = R.drawable.car_ic_brightness_high;
            break;
        case SCREEN_MED:
            res = R.drawable.car_ic_brightness_medium;
            break;
        case SCREEN_LOW:
            res = R.drawable.car_ic_brightness_low;
            break;
        }

        Drawable icon = getCarActivityDelegate().getActivity().getResources().getDrawable(res);
        brightnessBtn.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
    }


    private void toggleBluetooth() {
        // getDefaultAdapter returns null on devices without Bluetooth; in that case nothing is
        // toggled and only the icon is refreshed.
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            // Only the settled ON and OFF states toggle; taps during TURNING_ON or TURNING_OFF do
            // nothing but refresh the icon.
            switch (adapter.getState()) {
            case BluetoothAdapter.STATE_OFF:
                 // The notification is spoken first, and the adapter is enabled 1000 ms later on
                 // the main thread; disabling below waits 2000 ms.
                 CarTTSManager.speakNotification(R.string.car_tts_BLUETOOTH_ON, delegate);
               Runnable enableBT = new Runnable() {
                    public void run() {
                        adapter.enable();
                    }
                };
                ActivityUtil.scheduleOnMainThread(enableBT, 1000);
                break;
            case BluetoothAdapter.STATE_ON:
                 CarTTSManager.speakNotification(R.string.car_tts_BLUETOOTH_OFF, delegate);
                Runnable disableBT = new Runnable() {
                     public void run() {
                         adapter.disable();
                     }
                 };
                 ActivityUtil.scheduleOnMainThread(disableBT, 2000);
                break;
            }
        }

        // Runs immediately, before the scheduled enable or disable, so the icon still shows the
        // state from before the tap.
        updateBluetoothButton();
    }

    public void updateButtonStates() {
        updateBluetoothButton();
        updateWakeupButton();
        updateBrightnessIcon();
    }

    protected void updateBluetoothButton() {
        int res = R.drawable.car_ic_bt_off;
        
        // Both transitional states share the changing icon; a null adapter or any other state
        // keeps the off icon.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            switch (adapter.getState()) {
            case BluetoothAdapter.STATE_OFF:
                res = R.drawable.car_ic_bt_off;
                break;
            case BluetoothAdapter.STATE_ON:
                res = R.drawable.car_ic_bt_on;
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                res = R.drawable.car_ic_bt_changing;
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                res = R.drawable.car_ic_bt_changing;
                break;
            }
        }

        Drawable icon = getCarActivityDelegate().getActivity().getResources().getDrawable(res);
        btBtn.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
    }

    protected void toggleWakeupWordSpotting() {
        // The flag defaults to true, so spotting counts as on until it is first switched off.
        boolean wasOn = Settings.getBoolean("car_word_spotter_enabled", true);
        Settings.setBoolean("car_word_spotter_enabled", !wasOn);
        // The message reflects the new state: if spotting was on, the off notification is spoken.
        if (wasOn) {
             CarTTSManager.speakNotification(R.string.car_tts_KEYWORD_SPOT_OFF_BRIEF_DEMAND, delegate);
        } else {
             CarTTSManager.speakNotification(R.string.car_tts_KEYWORD_SPOT_ON_BRIEF_DEMAND, delegate);
        }
        //delay intent so the prompt can be spoken first
        Runnable wwsIntent = new Runnable() {
               @Override
               public void run() {
        	   getContext().sendBroadcast(new Intent("com.belviren.client.phrasespotter.CONFIG_CHANGED")); 
        	   
               }
        };
        // The broadcast is sent 500 ms later, after the new flag value has already been stored
        // above.
        ActivityUtil.scheduleOnMainThread(wwsIntent, 500);
        
        //update button status
        updateWakeupButton();
    }

    protected void updateWakeupButton() {
        int res = R.drawable.car_ic_wakeup_off;
        // Uses the same key and default as toggleWakeupWordSpotting, so the icon matches the
        // stored flag.
        boolean spottingOn = Settings.getBoolean("car_word_spotter_enabled", true);
        if (spottingOn) {
            res = R.drawable.car_ic_wakeup_on;
        }

        Drawable icon = getCarActivityDelegate().getActivity().getResources().getDrawable(res);
        wakeupBtn.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
    }

    protected void setScreenBrightness(float brightness) {
        Window window = getCarActivityDelegate().getActivity().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        // The value applies to this activity's window only and takes effect once the attributes
        // are set back on the window.
        lp.screenBrightness = brightness;
        window.setAttributes(lp);
    }

    protected float getScreenBrightness() {
        Window window = getCarActivityDelegate().getActivity().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        float b = lp.screenBrightness;
        // A negative value means the window has no brightness override of its own; it is reported
        // as full brightness, so the mode reads as HIGH.
        if (b < 0) {
            b = 1f;
        }
        return b;
    }
    
    
    @Override
    public boolean displayLabel() {
        return true;
    }
    
    @Override
    public boolean lockScreenOnStartListen() {
        return true;
    }
    
    @Override
    public boolean displayTryAgain() {
        return false;
    }
    
    @Override
    public SRContext getSRContext() {
        // Same recognition context and home prompt as CarAppButtonsItem.
        return new AndroidSRContext("vp_car_main_generic"); 
    }
    
    @Override
    public String getShownPrompt() {
        return CarTTSManager.getHomePrompt(getContext()).body;
    }

    @Override
    public TTSRequest getSpokenPrompt() {
        return CarTTSManager.getHomePrompt(getContext());
    }

}
