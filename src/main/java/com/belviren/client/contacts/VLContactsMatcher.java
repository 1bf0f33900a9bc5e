/*
 * Android contacts matcher whose auto-action thresholds are read from Settings under
 * config.autoaction keys, with a fallback value passed alongside each key.
 */
package com.belviren.client.contacts;

import android.app.Activity;

import com.belviren.client.android.core.contacts.AndroidContactsMatcher;
import com.belviren.client.core.contacts.ContactsMatcherListener;
import com.belviren.client.settings.Settings;

public class VLContactsMatcher extends AndroidContactsMatcher
{
	public VLContactsMatcher( ContactsMatcherListener matcherListener, Activity context  )
	{
		super(matcherListener, context);

		// Assigned after super() so these values replace any the base constructor set for the
		// inherited thresholds.
		AUTO_ACTION_MATCH_SCORE_THRESHOLD = Settings.getFloat( "config.autoaction.match_score_threshold", 19 );

		AUTO_ACTION_MRU_DIFF_THRESHOLD = Settings.getFloat( "config.autoaction.mru_diff_threshold", 3 );
		AUTO_ACTION_MATCH_DIFF_THRESHOLD = Settings.getFloat( "config.autoaction.match_diff_threshold", 10 );
		AUTO_ACTION_MRU_ABS_THRESHOLD = Settings.getFloat( "config.autoaction.mru_abs_threshold", 0 );
		AUTO_ACTION_REC_CONFIDENCE_THRESHOLD = Settings.getFloat( "config.autoaction.rec_confidence_threshold", 0 );
	}

}
