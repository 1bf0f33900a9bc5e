/*
 * Stands in for org.columba.ristretto.imap.IMAPHeader of the Ristretto mail library (not served):
 * the header fields an IMAP FETCH gave for one message.
 */
package org.columba.ristretto.imap;

import org.columba.ristretto.message.Header;

public class IMAPHeader {
	private final Header m_header;

	IMAPHeader(Header header) {
		m_header = header;
	}

	public Header getHeader() {
		return m_header;
	}
}
