/*
 * Suggest subclass that appends N-best alternatives for the typed word to the dictionary
 * suggestions. BelvirenLatinIM hands over the alternatives through the static vector and clears it
 * when the list hides. The main dictionary is chosen from BelvirenLatinIM.s_MainDict at
 * construction and can be swapped through setMainDict, with resource 0 meaning none.
 * disableSuggestion switches off three suggestion preferences.
 */
package com.belviren.client.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.android.inputmethod.latin.Suggest;
import com.android.inputmethod.latin.WordComposer;
import com.belviren.client.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class NBestSuggest extends Suggest {

	/**
	 * Static so BelvirenLatinIM can set the vector without holding the instance; s_Me is the most
	 * recently constructed instance.
	 */
	private static Vector s_NBest = null;
	private static NBestSuggest s_Me = null;
	
	// R.raw.main: the program's R names no main dictionary, so there is none (0)
	public static int s_MainDictRes = 0;
	
	public NBestSuggest(Context context, int dictionaryResId) {
		// The dictionaryResId argument is not used; the main dictionary resource is passed only
		// when BelvirenLatinIM.s_MainDict is set, otherwise 0 is passed.
		super(context, BelvirenLatinIM.s_MainDict?s_MainDictRes:0);
		s_Me = this;
	}
	
	
	/**
	 * Needs an NBestSuggest to have been constructed, since it calls through s_Me.
	 */
	public static void setMainDict(boolean enabled) {
		s_Me.reloadMainDict(enabled?s_MainDictRes:0);
	}
	
	/**
	 * Override base class method
	 */
	public List<CharSequence> getSuggestions(View view,
            WordComposer wordComposer,
            boolean includeTypedWordIfValid) {
		List<CharSequence> suggestions = super.getSuggestions(view, wordComposer, includeTypedWordIfValid);
		
		CharSequence wordSeq = wordComposer.getTypedWord();
		if (wordSeq != null) {
			String word = wordSeq.toString();
			ArrayList<String> nbestSet = null;
			// A vector with one entry is treated like none; only more than one entry adds
			// alternatives.
			int nbestChoices = s_NBest != null ? s_NBest.size() : 0 ;
			if (nbestChoices > 1) {
				nbestSet = new ArrayList<String>();
				for (int i = 0 ; i < nbestChoices ; i++) {
					// Entries are cast to String; each differing from the typed word and absent
					// from the base list goes to addWord with score 100, so typed "there", vector
					// [there, their, they're], list holding "their" adds only "they're".
					String match = (String)s_NBest.elementAt(i);
					if (!match.equals(word)) {
						// add word must be different
						// and the word must not already exist in the suggestion list
						if (!inSuggestions(match, suggestions)) {
							addWord(match.toCharArray(), 0, match.length(), 100);
						}
					}
				}
			}
		}

		return suggestions;
	}
	
	public static void setNBestVector(Vector nbestList) {
		s_NBest = nbestList;
	}
	
	private boolean inSuggestions(String match, List<CharSequence> suggestions) {
		for (int i = 0 ; i < suggestions.size() ; i++) {
			final CharSequence suggestion = suggestions.get(i);
			if (suggestion.toString().equals(match)) {
				return true;
			}
		}
		return false;
	}
	
	private static void disable(SharedPreferences sp, String pref) {
        // A missing preference counts as true, so it is written false; one already false is left
        // untouched.
        if (sp.getBoolean(pref, true)) {
            SharedPreferences.Editor e=sp.edit();
            e.putBoolean(pref, false);
            e.commit();
        }
	}

    public static void disableSuggestion() {
    	// Zeroing s_MainDictRes makes later construction and setMainDict load no main dictionary;
    	// the preferences come through BelvirenLatinIM.sm_Me, so the keyboard must exist.
    	s_MainDictRes = 0;
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BelvirenLatinIM.sm_Me);
        disable(sp, "quick_fixes");
        disable(sp, "show_suggestions");
        disable(sp, "auto_complete");
    }

}
