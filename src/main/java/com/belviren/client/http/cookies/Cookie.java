package com.belviren.client.http.cookies;

/**
 * A name/value cookie, as a Set-Cookie header gives it (its attributes are not kept).
 */
public class Cookie {

	private final String name;

	private final String value;

	public Cookie(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Reads the cookie of a Set-Cookie header value ("name=value; Path=/; ...").
	 *
	 * @return the cookie, or null if the header names none
	 */
	public static Cookie fromSetCookieHeader(String header) {
		if (header == null) {
			return null;
		}
		int semi = header.indexOf(';');
		String pair = semi < 0 ? header : header.substring(0, semi);
		int eq = pair.indexOf('=');
		if (eq <= 0) {
			return null;
		}
		return new Cookie(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
	}
}
