// Stand-in for the Latin keyboard's settings screen (com.android.inputmethod.latin.LatinIMESettings),
// which is not served: the keyboard's preferences (res/xml/prefs.xml), with only what
// BelvirenIMSettings needs.
package com.android.inputmethod.latin;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.belviren.client.R;

public class LatinIMESettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		addPreferencesFromResource(R.xml.prefs);
	}
}
