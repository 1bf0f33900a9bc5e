package com.belviren.client.http;

import com.belviren.client.http.cookies.CookieJar;
import com.belviren.client.http.cookies.CookieJarFactory;

import java.io.UnsupportedEncodingException;

/**
 * A server's answer: the status (-1 when no answer came), the body and the cookies it set.
 */
public class HttpResponse {

	public int responseCode = -1;

	byte[] data = new byte[0];

	boolean timedOut;

	private final CookieJar cookies = CookieJarFactory.newCookieJar();

	public byte[] getData() {
		return data;
	}

	/**
	 * @return the body decoded as UTF-8
	 */
	public String getDataAsString() {
		try {
			return new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(data);
		}
	}

	public CookieJar getCookies() {
		return cookies;
	}

	/**
	 * @return whether the request failed because the server did not answer in time
	 */
	public boolean isTimedOut() {
		return timedOut;
	}
}
