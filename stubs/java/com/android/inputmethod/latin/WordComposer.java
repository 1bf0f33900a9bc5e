// Stand-in for the Latin keyboard's word composer (com.android.inputmethod.latin.WordComposer), which
// is not served: the word being typed, with only what keyboard/ calls.
package com.android.inputmethod.latin;

public class WordComposer {

	private final StringBuilder mTypedWord = new StringBuilder();

	public void reset() {
		mTypedWord.setLength(0);
	}

	/** Adds the typed character; codes are the keys near it, which this composer doesn't weigh. */
	public void add(int primaryCode, int[] codes) {
		mTypedWord.append((char) primaryCode);
	}

	/** The word typed so far, or null before the first character. */
	public CharSequence getTypedWord() {
		return mTypedWord.length() == 0 ? null : mTypedWord;
	}
}
