package com.belviren.client.http.cookies;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A cookie jar in memory; a cookie replaces one of the same name.
 */
public class AndroidCookieJar implements CookieJar {

	private final Hashtable<String, Cookie> cookies = new Hashtable<String, Cookie>();

	public void addCookie(Cookie cookie) {
		if (cookie != null) {
			cookies.put(cookie.getName(), cookie);
		}
	}

	public void mergeCookies(CookieJar cookieJar) {
		if (cookieJar != null) {
			for (Enumeration<Cookie> e = cookieJar.cookies(); e.hasMoreElements();) {
				addCookie(e.nextElement());
			}
		}
	}

	public Enumeration<Cookie> cookies() {
		return cookies.elements();
	}
}
