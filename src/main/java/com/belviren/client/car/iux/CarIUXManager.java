/*
 * Keeps car onboarding progress as persisted boolean settings and sends the user to the next
 * unfinished step. The intro, caching and word-spot flags default to true, so a fresh install runs
 * every step. processIUX checks them in that order, starts the matching activity and finishes the
 * caller; when none remain, finishIUX opens CarActivity. reset sets all three again.
 */
package com.belviren.client.car.iux;

import android.app.Activity;
import android.content.Intent;

import com.belviren.client.car.CarActivity;
import com.belviren.client.settings.Settings;

/**
 * CarIUXManager controls car specific IUX flows
 */
public class CarIUXManager {

    public static boolean isCarIUXIntroRequired() {
        return Settings.getBoolean("car_iux_intro_required", true);
    }

    public static void setCarIUXIntroRequired(boolean b) {
        Settings.setBoolean("car_iux_intro_required", b);
    }

    public static boolean isCarIUXTTSCachingRequired() {
        return Settings.getBoolean("car_iux_tts_cacheing_required", true);
    }

    public static void setCarIUXTTSCachingRequired(boolean enable) {
        Settings.setBoolean("car_iux_tts_cacheing_required", enable);
    }

    public static boolean isCarIUXWordSpotRequired() {
        return Settings
                .getBoolean("car_iux_word_spot_intro_required", true);
    }

    public static void setCarIUXWordSpotRequired(boolean b) {
        Settings.setBoolean("car_iux_word_spot_intro_required", b);
    }

    public static boolean isDoNotRemindEnabled() {
        // Defaults to false, unlike the step flags, so reminders stay on until the user turns them
        // off.
        return Settings.getBoolean("car_do_not_remind", false);
    }

    public static void setDoNotRemind(boolean doNotRemind) {
        Settings.setBoolean("car_do_not_remind", doNotRemind);
    }

    public static boolean isTTSDownloaded() {
        // Defaults to false, and requiresIUX and processIUX never read it.
        return Settings.getBoolean("car_iux_tts_downloaded", false);
    }

    public static void setTTSDownloaded(boolean b) {
        Settings.setBoolean("car_iux_tts_downloaded", b);
    }

    /**
     * True while any of the three step flags is set; do-not-remind and the download flag play no
     * part.
     */
    public static boolean requiresIUX() {
        return isCarIUXIntroRequired()
                || isCarIUXTTSCachingRequired()
                || isCarIUXWordSpotRequired();
    }

    /**
     * Sets every step flag back to true, so the next processIUX call starts again from
     * CarIUXActivity.
     */
    public static void reset() {
        setCarIUXTTSCachingRequired(true);
        setCarIUXIntroRequired(true);
        setCarIUXWordSpotRequired(true);
    }

    /**
     * With the intro or caching flag set, CarIUXActivity opens. With both cleared and word spot
     * set, CarIUXWakeUpIntroActivity opens. With all three cleared, CarActivity opens.
     */
    public static void processIUX(Activity parentActivity) {
        if (!isCarIUXIntroRequired()) {
            if (!isCarIUXTTSCachingRequired()) {
                if (isCarIUXWordSpotRequired()) {
                    Intent i = new Intent(parentActivity,
                            CarIUXWakeUpIntroActivity.class);
                    parentActivity.startActivity(i);
                    // The caller is finished after each start, so back does not return to a
                    // completed step.
                    parentActivity.finish();
                }
                else {
                    finishIUX(parentActivity);
                }
            }
            else {
                Intent i = new Intent(parentActivity, CarIUXActivity.class);
                parentActivity.startActivity(i);
                parentActivity.finish();
            }
        }
        else {
            Intent i = new Intent(parentActivity, CarIUXActivity.class);
            parentActivity.startActivity(i);
            parentActivity.finish();
        }
    }

    public static void finishIUX(Activity parentActivity) {
        Intent i = new Intent(parentActivity, CarActivity.class);
        parentActivity.startActivity(i);
        parentActivity.finish();
    }
}
