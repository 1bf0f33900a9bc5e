/*
 * Stands in for org.columba.ristretto.imap.SequenceSet of the Ristretto mail library (not served):
 * the message numbers an IMAP FETCH asks for.
 */
package org.columba.ristretto.imap;

public class SequenceSet {
	final Integer[] m_numbers;

	public SequenceSet(Integer[] numbers) {
		m_numbers = numbers;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		for (Integer n : m_numbers) {
			if (b.length() > 0) {
				b.append(',');
			}
			b.append(n);
		}
		return b.toString();
	}
}
