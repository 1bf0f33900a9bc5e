/*
 * Declares cookie management: add, remove or merge cookies, persist with save(), look up values,
 * and create cookies.
 */
package com.belviren.client.core.http.cookies;

import java.util.Hashtable;

public interface CookieJarManager
{
	void addCookie(Cookie aCookie);
	void removeCookie(String name);

	void mergeCookies(CookieJar aCookieJar);
	void save();
	
	String getCookieValue(String aName);
	void addAllCookiesToHashtable(Hashtable aHashtable);

	Cookie createCookie(String cookieName, String cookieValue);
}
