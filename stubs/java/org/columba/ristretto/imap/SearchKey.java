/*
 * Stands in for org.columba.ristretto.imap.SearchKey of the Ristretto mail library (not served):
 * one criterion of an IMAP SEARCH, such as UNSEEN or SINCE with a date.
 */
package org.columba.ristretto.imap;

public class SearchKey {
	private final String m_key;
	private final IMAPDate m_date;

	public SearchKey(String key) {
		this(key, null);
	}

	public SearchKey(String key, IMAPDate date) {
		m_key = key;
		m_date = date;
	}

	@Override
	public String toString() {
		return m_date == null ? m_key : m_key + " " + m_date;
	}
}
