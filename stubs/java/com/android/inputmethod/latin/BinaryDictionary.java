// Stand-in for the Latin keyboard's native dictionary (com.android.inputmethod.latin.BinaryDictionary),
// which is not served: with only what keyboard/BelvirenLatinIM calls. There is no native dictionary
// library to load.
package com.android.inputmethod.latin;

public class BinaryDictionary {

	/** Loads the dictionary's native code: none here. */
	public static void init() {
	}
}
