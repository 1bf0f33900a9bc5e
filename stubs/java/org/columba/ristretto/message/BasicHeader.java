/*
 * Stands in for org.columba.ristretto.message.BasicHeader of the Ristretto mail library (not
 * served): the sender, date and subject of a message header, with RFC 2047 encoded words decoded.
 */
package org.columba.ristretto.message;

import java.util.Date;

import org.columba.ristretto.parser.DateParser;
import org.columba.ristretto.parser.ParserException;

public class BasicHeader {
	private final Header m_header;

	public BasicHeader(Header header) {
		m_header = header;
	}

	/** @return the first address of the From field, or null if there is none */
	public Address getFrom() {
		String from = m_header.get("From");
		if (from == null) {
			return null;
		}
		Address a = Address.parse(from);
		return new Address(EncodedWords.decode(a.m_displayName), a.getMailAddress());
	}

	/** @return the Date field, or null if it is missing or unreadable */
	public Date getDate() {
		String date = m_header.get("Date");
		if (date == null) {
			return null;
		}
		try {
			return DateParser.parse(date);
		} catch (ParserException e) {
			return null;
		}
	}

	public String getSubject() {
		String subject = m_header.get("Subject");
		return subject == null ? null : EncodedWords.decode(subject);
	}
}
