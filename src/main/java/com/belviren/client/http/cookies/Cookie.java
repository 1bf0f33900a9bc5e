package com.belviren.client.http.cookies;

import java.util.Enumeration;
import java.util.Hashtable;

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
	 * The Cookie header of a request that carries the cookies (name to value): "a=1; b=2".
	 */
	public static String toCookieHeader(Hashtable cookies) {
		StringBuffer header = new StringBuffer();
		for (Enumeration e = cookies.keys(); e.hasMoreElements();) {
			Object name = e.nextElement();
			if (header.length() > 0) {
				header.append("; ");
			}
			header.append(name).append('=').append(cookies.get(name));
		}
		return header.toString();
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
