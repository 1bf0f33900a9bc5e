/*
 * Declares a cookie store accepting single cookies or another jar's cookies.
 */
package com.belviren.client.core.http.cookies;

public interface CookieJar
{
	void addCookie(Cookie aCookie);
	void mergeCookies(CookieJar aCookieJar);
}
