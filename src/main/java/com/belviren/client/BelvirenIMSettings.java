package com.belviren.client;

import com.android.inputmethod.latin.LatinIMESettings;

/**
 * A placeholder for Belviren-specific settings screen
 */
public class BelvirenIMSettings extends LatinIMESettings {
}
