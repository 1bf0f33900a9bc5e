/*
 * Stands in for org.columba.ristretto.pop3.POP3Exception of the Ristretto mail library (not
 * served): a POP3 server answered -ERR, or the client could not go on.
 */
package org.columba.ristretto.pop3;

public class POP3Exception extends Exception {
	private static final long serialVersionUID = 1L;

	public POP3Exception(String message) {
		super(message);
	}

	public POP3Exception(Exception cause) {
		super(cause);
	}
}
