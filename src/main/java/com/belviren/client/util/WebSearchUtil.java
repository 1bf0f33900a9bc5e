/*
 * Builds a search or home-page URL from the language and browser settings and opens it with an
 * ACTION_VIEW intent. getWebSearchURL picks a template and substitutes the encoded query, and the
 * Intent and Uri helpers only wrap that string.
 */
package com.belviren.client.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belviren.client.deviceinfo.PhoneInfo;
import com.belviren.client.settings.Settings;

import java.net.URLEncoder;

public class WebSearchUtil {

	public static final String WEB_SEARCH_URL_DEFAULT_OLD = "http://www.google.com/m?cx=partner-pub-0000000000000000:placeholder&q={query}";

	public static final String WEB_SEARCH_URL_HOME_DEFAULT = "http://www.google.com/m?cx=partner-pub-0000000000000000:placeholder";

	public static final String WEB_SEARCH_URL_DEFAULT = "http://www.google.com/cse?cx=000000000000000000000%3Aplaceholder&ie=UTF-8&q={query}&sa=Search&siteurl=www.google.com%2Fcse%2Fhome%3Fcx%3D000000000000000000000%253Aplaceholder#gsc.tab=0&gsc.q={query}&gsc.page=1&channel=belviren_cse_android";

	public static final String WEB_SEARCH_URL_YAHOO_DEFAULT = "http://search.yahoo.com/mobile/s?submit=oneSearch&.tsrc=belviren&.sep=fp&cat=&subcat=&p={query}";

	public static final String WEB_SEARCH_URL_BAIDU_DEFAULT = "http://baidu.com/s?word={query}";

	public static final String WEB_SEARCH_URL_BAIDU_HOME_DEFAULT = "http://baidu.com";

	public static final String WEB_SEARCH_URL_BING_DEFAULT = "http://m.bing.com/search/search.aspx?q={query}&go=&d=&dl=&a=results&MID=10006&asq=&asems";

	public static final String WEB_SEARCH_URL_BING_HOME_DEFAULT = "http://www.bing.com";

	public static final String WEB_SEARCH_URL_YAHOO_HOME_DEFAULT = "http://www.yahoo.com";

	public static void launchWebSearch(Context ctx, String query) {
		Intent webSearchIntent = getWebSearchIntent(query);
		ctx.startActivity(webSearchIntent);
	}

	public static Intent getWebSearchIntent(String query) {
		return new Intent(Intent.ACTION_VIEW, getWebSearchURI(query));
	}

	/**
	 * The "zh-CN" language takes priority over the browser setting, "yahoo" and "bing" pick their
	 * own templates, and any other browser value uses URLs stored in Settings with the constants
	 * as fallbacks. A null or whitespace-only query selects a home URL instead of a search URL.
	 */
	public static String getWebSearchURL(String query) {
		String browser = Settings.getBrowser();
		String searchUrl;
		if (Settings.getLanguage().equalsIgnoreCase("zh-CN")) {
			if (StringUtils.isNullOrWhiteSpace(query)) {
				searchUrl = WEB_SEARCH_URL_BAIDU_HOME_DEFAULT;
			} else {
				searchUrl = WEB_SEARCH_URL_BAIDU_DEFAULT;
			}
		} else {
			if ("yahoo".equals(browser)) {
				if (StringUtils.isNullOrWhiteSpace(query)) {
					searchUrl = WEB_SEARCH_URL_YAHOO_HOME_DEFAULT;
				} else {
					searchUrl = WEB_SEARCH_URL_YAHOO_DEFAULT;
				}
			} else if ("bing".equals(browser)) {
				if (StringUtils.isNullOrWhiteSpace(query)) {
					searchUrl = WEB_SEARCH_URL_BING_HOME_DEFAULT;
				} else {
					searchUrl = WEB_SEARCH_URL_BING_DEFAULT;
				}
			} else {
				if (StringUtils.isNullOrWhiteSpace(query)) {
					searchUrl = Settings.getString("web_search_home_url", WEB_SEARCH_URL_HOME_DEFAULT);
				} else {
					// The fixed WEB_SEARCH_URL_DEFAULT is chosen only when the device could be in
					// the US and the language is "en-US"; otherwise a stored "web_search_url"
					// value is used if there is one.
					if (PhoneInfo.getInstance().couldBeInUS() && Settings.getLanguage().equalsIgnoreCase("en-US")) {
						searchUrl = WEB_SEARCH_URL_DEFAULT;
					} else {
						searchUrl = Settings.getString("web_search_url", WEB_SEARCH_URL_DEFAULT_OLD);
					}
				}
			}
		}
		// The one-argument URLEncoder.encode uses the platform default charset, so "cats & dogs"
		// becomes "cats+%26+dogs". replace substitutes every "{query}", which matters because
		// WEB_SEARCH_URL_DEFAULT holds two of them; home URLs hold none and pass through
		// unchanged.
		String escapedQuery = query == null ? "" : URLEncoder.encode(query);
		searchUrl = searchUrl.replace("{query}", escapedQuery);
		return searchUrl;
	}

	public static Uri getWebSearchURI(String query) {
		return Uri.parse(getWebSearchURL(query));
	}
}
