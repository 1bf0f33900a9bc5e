package com.belviren.client.http.cookies;

import java.util.Enumeration;

/**
 * A set of cookies by name. Instances come from CookieJarFactory.
 */
public interface CookieJar {

	void addCookie(Cookie cookie);

	void mergeCookies(CookieJar cookieJar);

	Enumeration<Cookie> cookies();
}
