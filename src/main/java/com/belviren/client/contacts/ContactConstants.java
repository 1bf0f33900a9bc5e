/*
 * Holds the tuning values for contact search scoring: word-match points and costs, biases for each
 * phone type, type boosts and multipliers, and thresholds. It also holds a flag that init
 * refreshes from settings.
 */
package com.belviren.client.contacts;

import com.belviren.client.settings.Settings;

public class ContactConstants {
	
	/**
	 * A match in the correct position outscores one in the wrong position by 2 points, for both
	 * full and partial matches.
	 */
	static final int SEARCH_SCORE_FULL_MATCH_WRONG_POS = 18;
	
	static final int SEARCH_SCORE_FULL_MATCH_CORRECT_POS = 20;
	
	static final int SEARCH_SCORE_PARTIAL_MATCH_WRONG_POS = 8;
	
	static final int SEARCH_SCORE_PARTIAL_MATCH_CORRECT_POS = 10;
	
	static final int SEARCH_SCORE_MISSING_WORD_COST = -1;
	
	static final int SEARCH_SCORE_EXTRA_WORD_COST = -1;
	
	static final float MOBILE_PHONE_BIAS = 0.006f;
	
	static final float HOME_PHONE_BIAS = 0.004f;
	
	static final float PHONE_BIAS = 0.003f;

	static final float WORK_PHONE_BIAS = 0.005f;
	
	static final float PREFERRED_TYPE_BOOST = 0.9f;
	
	static final float REQUESTED_TYPE_BOOST = 0.99f;
	
	static final float WRONG_TYPE_MULT = 0.1f;
	
	static final float THRESHOLD_AUTO_ACTION_SCORE_WHEN_CONFIDENT = 0.05f;
	
	static final float THRESHOLD_AUTO_ACTION_REC_CONFIDENCE_WHEN_CONFIDENT = 0.1f;
	
	static final float PRUNING_THRESHOLD = 10.0f;
	
	static final int EXTRA_NAME_SCORE_COST = -2;
	
	/**
	 * This is the only mutable value here; it stays true until init reads
	 * contacts.use_other_names.
	 */
	static boolean USE_OTHER_NAMES = true;
	
	/**
	 * ContactDBUtil uses this as the type code of every Facebook ContactData.
	 */
	public static final int SOCIAL_TYPE_FACEBOOK = 2001;

	static void init(){
		USE_OTHER_NAMES = Settings.getBoolean("contacts.use_other_names", true);
	}
}
