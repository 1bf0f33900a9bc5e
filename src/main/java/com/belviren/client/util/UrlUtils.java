package com.belviren.client.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class UrlUtils {

	public static String extractValueForKey(String urlKey, String urlString) {
		String returnStr = null;
		// The first "key=" found is used. The value runs to the next '&' or to the end of the
		// string, and null means the key is absent.
		int valueIndex = urlString.indexOf(urlKey + "=");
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

						if (buf == null) {
							buf = new StringBuffer(decodeStr);
						}
						// Each decoded escape shortens buf by 2, and less maps the original index
						// into buf. For "%41%42": i=0 gives "A%42" and less=2, then i=3 edits buf
						// from index 1, giving "AB".
						buf.delete(i - less, i - less + 3);
						buf.insert(i - less, c);

						less += 2;
					} catch (Throwable e) {
						// not a valid escape sequence, leave it as is
					}
				}
			}
			if (buf == null) {
				returnStr = decodeStr.replace('+', ' ');
			} else {
				returnStr = buf.toString().replace('+', ' ');
			}
		}
		return returnStr;
	}
}
