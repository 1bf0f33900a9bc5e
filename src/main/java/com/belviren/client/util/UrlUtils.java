package com.belviren.client.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class UrlUtils {

	public static String extractValueForKey(String urlKey, String urlString) {
		String returnStr = null;
		// The first "key=" that starts a parameter is used. The value runs to the next '&' or to
		// the end of the string, and null means the key is absent.
		int valueIndex = urlString.indexOf(urlKey + "=");
		while (valueIndex > 0 && "&?#".indexOf(urlString.charAt(valueIndex - 1)) == -1) {
			valueIndex = urlString.indexOf(urlKey + "=", valueIndex + 1);
		}
		if (valueIndex != -1) {
			valueIndex += urlKey.length() + 1;
			int valueEndIndex = urlString.indexOf("&", valueIndex);
			if (valueEndIndex == -1) {
				valueEndIndex = urlString.length();
			}
			returnStr = urlDecode(urlString.substring(valueIndex, valueEndIndex));
		}
		return returnStr;
	}

	public static String urlEncode(String str) {
		if (str != null) {
			try {
				// On an encoding exception the input is returned unchanged.
				str = URLEncoder.encode(str, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// ignore
			}
		}
		return str;
	}

	public static String urlDecode(String decodeStr) {
		String returnStr = null;

		if (decodeStr == null) {
			returnStr = null;
		} else {
			StringBuffer buf = null;
			int less = 0;
			// The loop stops two chars short of the end, so every '%' checked has two chars after
			// it. A '%' in the last two places is kept.
			for (int i = 0; i < decodeStr.length() - 2; i++) {
				if (decodeStr.charAt(i) == '%') {
					char c;
					try {
						c = (char) Integer.parseInt(decodeStr.substring(i + 1, i + 3), 16);
						// Following escapes are collected with the first and decoded together as UTF-8.
						byte[] bytes = new byte[(decodeStr.length() - i) / 3];
						bytes[0] = (byte) c;
						int n = 1;
						int j = i + 3;
						while (j + 3 <= decodeStr.length() && decodeStr.charAt(j) == '%') {
							try {
								bytes[n] = (byte) Integer.parseInt(decodeStr.substring(j + 1, j + 3), 16);
							} catch (NumberFormatException e) {
								break;
							}
							n++;
							j += 3;
						}
						String s = new String(bytes, 0, n, "UTF-8");

						if (buf == null) {
							buf = new StringBuffer(decodeStr.replace('+', ' '));
						}
						// Each decoded run of escapes shortens buf, and less maps the original index
						// into buf. For "%41%42": i=0 decodes both escapes together, giving "AB".
						buf.delete(i - less, j - less);
						buf.insert(i - less, s);

						less += (j - i) - s.length();
						i = j - 1;
					} catch (Throwable e) {
						// not a valid escape sequence, leave it as is
					}
				}
			}
			if (buf == null) {
				returnStr = decodeStr.replace('+', ' ');
			} else {
				returnStr = buf.toString();
			}
		}
		return returnStr;
	}
}
