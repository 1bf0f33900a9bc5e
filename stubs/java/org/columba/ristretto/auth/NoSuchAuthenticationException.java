/*
 * Stands in for org.columba.ristretto.auth.NoSuchAuthenticationException of the Ristretto mail
 * library (not served): none of the SASL methods a server offers is known here.
 */
package org.columba.ristretto.auth;

public class NoSuchAuthenticationException extends Exception {
	private static final long serialVersionUID = 1L;

	public NoSuchAuthenticationException(String message) {
		super(message);
	}
}
