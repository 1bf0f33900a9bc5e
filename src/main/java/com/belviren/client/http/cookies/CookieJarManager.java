package com.belviren.client.http.cookies;

import java.util.Hashtable;

/**
 * The cookies kept for a service between requests: merged from responses, saved, and sent again
 * with later requests.
 */
public interface CookieJarManager {

	void mergeCookies(CookieJar cookieJar);

	void save();

	String getCookieValue(String name);

	/** Puts each kept cookie into the table, its name mapped to its value. */
	void addAllCookiesToHashtable(Hashtable table);
}
