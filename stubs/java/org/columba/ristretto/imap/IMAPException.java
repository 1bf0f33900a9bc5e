/*
 * Stands in for org.columba.ristretto.imap.IMAPException of the Ristretto mail library (not
 * served): an IMAP server answered NO or BAD, or something the client could not read.
 */
package org.columba.ristretto.imap;

public class IMAPException extends Exception {
	private static final long serialVersionUID = 1L;

	public IMAPException(String message) {
		super(message);
	}
}
