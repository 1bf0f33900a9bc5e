package com.belviren.client.http.cookies;

import com.belviren.client.recognizer.HttpConnectionAdapter;

import java.util.Vector;

/**
 * Reads the cookies a recognition response sets.
 */
public class CookieHandler {

	/**
	 * @return a jar with the cookies of the response's Set-Cookie headers
	 */
	public static CookieJar extractCookies(HttpConnectionAdapter connection) {
		CookieJar jar = CookieJarFactory.newCookieJar();
		Vector<String> headers = connection.getConnection().getHttpInteraction().getResponse().getHeaders("Set-Cookie");
		for (int i = 0; i < headers.size(); i++) {
			jar.addCookie(Cookie.fromSetCookieHeader(headers.elementAt(i)));
		}
		return jar;
	}
}
