// Stand-in for the Latin keyboard's text entry state (com.android.inputmethod.latin.TextEntryState),
// which is not served: with only what keyboard/BelvirenLatinIM calls.
package com.android.inputmethod.latin;

public class TextEntryState {

	public static final int STATE_UNKNOWN = 0;
	/** Between words. */
	public static final int STATE_START = 1;
	/** In a word being typed. */
	public static final int STATE_IN_WORD = 2;

	private static int sState = STATE_UNKNOWN;

	public static int getState() {
		return sState;
	}

	public static void reset() {
		sState = STATE_START;
	}

	static void typedCharacter() {
		sState = STATE_IN_WORD;
	}
}
