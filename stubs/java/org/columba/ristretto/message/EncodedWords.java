/*
 * Part of the stand-in for the Ristretto mail library (not served): decodes RFC 2047 encoded words
 * (=?charset?B?...?= and =?charset?Q?...?=) in header values.
 */
package org.columba.ristretto.message;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class EncodedWords {
	private static final Pattern WORD = Pattern.compile("=\\?([^?]+)\\?([BbQq])\\?([^?]*)\\?=");

	static String decode(String value) {
		Matcher m = WORD.matcher(value);
		StringBuilder out = new StringBuilder();
		int last = 0;
		boolean lastWasWord = false;
		while (m.find()) {
			String between = value.substring(last, m.start());
			// Whitespace between two encoded words is not part of the text.
			if (!(lastWasWord && between.trim().isEmpty())) {
				out.append(between);
			}
			String word = decodeWord(m.group(1), m.group(2), m.group(3));
			out.append(word != null ? word : m.group());
			last = m.end();
			lastWasWord = word != null;
		}
		out.append(value.substring(last));
		return out.toString();
	}

	private static String decodeWord(String charset, String encoding, String text) {
		try {
			int star = charset.indexOf('*');
			Charset cs = Charset.forName(star >= 0 ? charset.substring(0, star) : charset);
			byte[] bytes;
			if (encoding.equalsIgnoreCase("B")) {
				bytes = Base64.getMimeDecoder().decode(text);
			} else {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				for (int i = 0; i < text.length(); i++) {
					char c = text.charAt(i);
					if (c == '_') {
						b.write(' ');
					} else if (c == '=' && i + 2 < text.length()) {
						b.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
						i += 2;
					} else {
						b.write(c);
					}
				}
				bytes = b.toByteArray();
			}
			return new String(bytes, cs);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
