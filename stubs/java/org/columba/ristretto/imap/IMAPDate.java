/*
 * Stands in for org.columba.ristretto.imap.IMAPDate of the Ristretto mail library (not served): a
 * day in the form IMAP searches take ("1-Feb-2024").
 */
package org.columba.ristretto.imap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IMAPDate {
	private final Date m_date;

	public IMAPDate(Date date) {
		m_date = date;
	}

	@Override
	public String toString() {
		return new SimpleDateFormat("d-MMM-yyyy", Locale.US).format(m_date);
	}
}
