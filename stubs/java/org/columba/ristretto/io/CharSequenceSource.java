/*
 * Stands in for org.columba.ristretto.io.CharSequenceSource of the Ristretto mail library (not
 * served): the text of a whole message handed to MessageParser.
 */
package org.columba.ristretto.io;

public class CharSequenceSource implements CharSequence {
	private final String m_text;

	public CharSequenceSource(String text) {
		m_text = text;
	}

	@Override
	public int length() {
		return m_text.length();
	}

	@Override
	public char charAt(int index) {
		return m_text.charAt(index);
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		return m_text.subSequence(start, end);
	}

	@Override
	public String toString() {
		return m_text;
	}
}
