package com.belviren.client;

import com.belviren.client.recognizer.results.RecResults;
import com.belviren.client.recognizer.results.TaggedResults;

import java.util.Vector;

/**
 * Keeps the word choices of the last few recognised utterances, so a word the user wants to
 * correct (in the keyboard or through the recognition service) can be offered its n-best
 * alternatives.
 */
public class NBestManager {

	private static final int MAX_RESULTS = 10;

	/** The registered utterances, newest first. */
	private final Vector<RecResults> recentResults = new Vector<RecResults>();

	public synchronized void registerResults(TaggedResults results) {
		if (results != null && !results.isEmpty()) {
			recentResults.insertElementAt(results.getUttResults(), 0);
			if (recentResults.size() > MAX_RESULTS) {
				recentResults.setSize(MAX_RESULTS);
			}
		}
	}

	/**
	 * @return the other choices the server gave for this word (compared ignoring case) in the
	 *         newest utterance that has it, best first; empty if none
	 */
	public synchronized Vector getNBestForWord(String word) {
		Vector<String> alternatives = new Vector<String>();
		if (word == null) {
			return alternatives;
		}
		for (int r = 0; r < recentResults.size(); r++) {
			RecResults results = recentResults.elementAt(r);
			for (int w = 0; w < results.iNumWords; w++) {
				RecResults.Word choices = results.getWord(w);
				if (word.equalsIgnoreCase(choices.iSelectedWord)) {
					for (int c = 0; c < choices.iChoices.size(); c++) {
						String choice = choices.iChoices.elementAt(c);
						if (!choice.equalsIgnoreCase(word) && !alternatives.contains(choice)) {
							alternatives.addElement(choice);
						}
					}
					return alternatives;
				}
			}
		}
		return alternatives;
	}

	/**
	 * Looks up the word of the text under the cursor: the word holding the character at
	 * cursorPos. A cursor on a space or past the text finds no word and gives an empty list.
	 */
	public Vector getNBestForWord(String text, int cursorPos) {
		if (text == null || cursorPos < 0 || cursorPos >= text.length()
				|| Character.isWhitespace(text.charAt(cursorPos))) {
			return new Vector<String>();
		}
		int start = cursorPos;
		while (start > 0 && !Character.isWhitespace(text.charAt(start - 1))) {
			start--;
		}
		int end = cursorPos;
		while (end < text.length() && !Character.isWhitespace(text.charAt(end))) {
			end++;
		}
		return getNBestForWord(text.substring(start, end));
	}
}
