package com.belviren.client.recognizer.results;

import java.util.Vector;

/**
 * The recognised words of an utterance, each with the server's choices for it (n-best, best
 * first).
 */
public class RecResults {

	public int iNumWords;

	private final Vector<Word> words = new Vector<Word>();

	public Word getWord(int index) {
		return words.elementAt(index);
	}

	void addWord(Word word) {
		words.addElement(word);
		iNumWords = words.size();
	}

	/**
	 * @return the selected words, separated by single spaces
	 */
	public String getString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < iNumWords; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(getWord(i).iSelectedWord);
		}
		return sb.toString();
	}

	public String toString() {
		return getString();
	}

	/**
	 * One word position: the selected word and all choices for it, the selected one first.
	 */
	public static class Word {

		public String iSelectedWord;

		public final Vector<String> iChoices = new Vector<String>();

		void addChoice(String choice) {
			if (iChoices.isEmpty()) {
				iSelectedWord = choice;
			}
			iChoices.addElement(choice);
		}
	}
}
