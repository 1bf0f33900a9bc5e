// Stand-in for the Latin keyboard's suggestion engine (com.android.inputmethod.latin.Suggest), which
// is not served: with only what keyboard/NBestSuggest calls. It has no dictionary data, so the
// suggestions of a word are the word itself and the words subclasses add.
package com.android.inputmethod.latin;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Suggest {

	private final List<CharSequence> mSuggestions = new ArrayList<CharSequence>();
	/** The main dictionary's raw resource, 0 for none. */
	private int mMainDictionaryResId;

	public Suggest(Context context, int dictionaryResId) {
		mMainDictionaryResId = dictionaryResId;
	}

	public void reloadMainDict(int dictionaryResId) {
		mMainDictionaryResId = dictionaryResId;
	}

	/** The typed word first, then what addWord gives while this list is current. */
	public List<CharSequence> getSuggestions(View view, WordComposer wordComposer, boolean includeTypedWordIfValid) {
		mSuggestions.clear();
		CharSequence typed = wordComposer.getTypedWord();
		if (typed != null) {
			mSuggestions.add(typed.toString());
		}
		return mSuggestions;
	}

	/** Adds a word to the current suggestions. */
	public boolean addWord(char[] word, int offset, int length, int frequency) {
		mSuggestions.add(new String(word, offset, length));
		return true;
	}
}
