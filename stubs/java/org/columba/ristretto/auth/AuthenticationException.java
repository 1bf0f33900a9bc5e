/*
 * Stands in for org.columba.ristretto.auth.AuthenticationException of the Ristretto mail library
 * (not served): a SASL exchange that the server refused.
 */
package org.columba.ristretto.auth;

public class AuthenticationException extends Exception {
	private static final long serialVersionUID = 1L;

	public AuthenticationException(String message) {
		super(message);
	}
}
