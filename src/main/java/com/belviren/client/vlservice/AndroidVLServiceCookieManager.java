package com.belviren.client.vlservice;

import com.belviren.client.http.cookies.Cookie;
import com.belviren.client.http.cookies.CookieJar;
import com.belviren.client.http.cookies.CookieJarManager;
import com.belviren.client.settings.Settings;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The service cookies, kept in the settings between runs (one "name=value" per line).
 */
public class AndroidVLServiceCookieManager implements CookieJarManager {

	private static final String SETTING = "vlservice.cookies";

	private final Hashtable<String, String> cookies = new Hashtable<String, String>();

	public AndroidVLServiceCookieManager() {
		String saved = Settings.getString(SETTING, "");
		String[] lines = saved.split("\n");
		for (int i = 0; i < lines.length; i++) {
			Cookie cookie = Cookie.fromSetCookieHeader(lines[i]);
			if (cookie != null) {
				cookies.put(cookie.getName(), cookie.getValue());
			}
		}
	}

	public synchronized void mergeCookies(CookieJar cookieJar) {
		for (Enumeration<Cookie> e = cookieJar.cookies(); e.hasMoreElements();) {
			Cookie cookie = e.nextElement();
			cookies.put(cookie.getName(), cookie.getValue());
		}
	}

	public synchronized void save() {
		StringBuffer sb = new StringBuffer();
		for (Enumeration<String> e = cookies.keys(); e.hasMoreElements();) {
			String name = e.nextElement();
			sb.append(name).append('=').append(cookies.get(name)).append('\n');
		}
		Settings.setString(SETTING, sb.toString());
	}

	public synchronized String getCookieValue(String name) {
		return cookies.get(name);
	}

	public synchronized void addAllCookiesToHashtable(Hashtable table) {
		table.putAll(cookies);
	}
}
