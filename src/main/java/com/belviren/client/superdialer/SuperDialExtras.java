package com.belviren.client.superdialer;

import com.belviren.client.settings.Settings;

public abstract class SuperDialExtras {

    public static final String EXTRA_MODE_SUPERDIAL_CONTACT = "com.belviren.client.mode.contact";
    public static final String EXTRA_MODE_SUPERDIAL_BUSINESS = "com.belviren.client.mode.business";
    public static final String EXTRA_MODE_VOICE_DIAL_ONLY = "com.belviren.client.mode.voicedial";
    public static final String EXTRA_MODE_LOCAL_SEARCH_ONLY = "com.belviren.client.mode.localsearch";

    public static final String EXTRA_MODE = "com.belviren.client.mode";

    /**
     * @param autoDialEnabled
     *        if this is true, then {@link #isAutoDialSettingEnabled} will be read
     *        to determine auto dialing behavior.
     *        if this is false, then auto dial will never occur.
     * 
     * @return
     * 0 for no auto dial, 1 for auto dial when confident, 2 for always auto dial
     */
    public static int getAutoDialType(boolean autoDialEnabled) {
        // 0 whenever auto dial is turned off here or the setting holds an unrecognized value.
        int result = 0;

        if (autoDialEnabled && isAutoDialSettingEnabled()) {
            // A missing setting counts as "confident", which gives 1; matching ignores case, so
            // "ALWAYS" gives 2.
            String setting = Settings.getEnum("auto_dial", "confident");
            if ("always".equalsIgnoreCase(setting)) {
                result = 2;
            } else if ("confident".equalsIgnoreCase(setting)) {
                result = 1;
            }
        }

        return result;
    }

    /**
     * True only for "always" or "confident"; any other stored value disables auto dial.
     */
    public static boolean isAutoDialSettingEnabled() {
        String setting = Settings.getEnum("auto_dial", "confident");
        return setting.equalsIgnoreCase("always") ||
                setting.equalsIgnoreCase("confident");
    }

    public static int getAutoDialType() {
        return getAutoDialType(true);
    }

    public static final String EXTRA_LOCATION = "com.belviren.client.location";

    /**
     * Plain key, not namespaced like the other extras.
     */
    public static final String EXTRA_SEARCH_QUERY = "query";

    /**
     * An int array of phone type constants.
     */
    public static final String EXTRA_PHONE_TYPES = "com.belviren.client.phoneTypes";
}
