/*
 * Stands in for org.columba.ristretto.auth.AuthenticationFactory of the Ristretto mail library
 * (not served): picks the SASL method to use from a server's capability line.
 */
package org.columba.ristretto.auth;

import java.util.Locale;

public class AuthenticationFactory {
	/** The methods POP3Protocol.auth speaks, securest first. */
	private static final String[] METHODS = { "CRAM-MD5", "LOGIN", "PLAIN" };

	private static final AuthenticationFactory INSTANCE = new AuthenticationFactory();

	public static AuthenticationFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * @param capability a capability line such as "SASL PLAIN CRAM-MD5"
	 */
	public String getSecurestMethod(String capability) throws NoSuchAuthenticationException {
		String[] offered = capability.toUpperCase(Locale.US).trim().split("\\s+");
		for (String method : METHODS) {
			for (String o : offered) {
				if (o.equals(method)) {
					return method;
				}
			}
		}
		throw new NoSuchAuthenticationException(capability);
	}
}
