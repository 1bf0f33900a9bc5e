/*
 * Stands in for org.columba.ristretto.pop3.UidListEntry of the Ristretto mail library (not
 * served): one line of a POP3 UIDL answer, a message number and its unique id.
 */
package org.columba.ristretto.pop3;

public class UidListEntry {
	private final int m_index;
	private final String m_uid;

	UidListEntry(int index, String uid) {
		m_index = index;
		m_uid = uid;
	}

	public int getIndex() {
		return m_index;
	}

	public String getUid() {
		return m_uid;
	}
}
