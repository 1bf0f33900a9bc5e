/*
 * Stands in for org.columba.ristretto.parser.ParserException of the Ristretto mail library (not
 * served): text that is not the message or date it should be.
 */
package org.columba.ristretto.parser;

public class ParserException extends Exception {
	private static final long serialVersionUID = 1L;

	public ParserException(String message) {
		super(message);
	}
}
