/*
 * Part of the stand-in for the Ristretto mail library (not served): reads header fields
 * ("Name: value" lines, folded lines joined) into a Header.
 */
package org.columba.ristretto.parser;

import org.columba.ristretto.message.Header;

public class HeaderParser {
	public static Header parse(CharSequence text) throws ParserException {
		Header header = new Header();
		String name = null;
		StringBuilder value = new StringBuilder();
		for (String line : text.toString().split("\r?\n")) {
			if (line.length() == 0) {
				continue;
			}
			if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && name != null) {
				value.append(' ').append(line.trim());
				continue;
			}
			int colon = line.indexOf(':');
			if (colon <= 0) {
				throw new ParserException("not a header field: " + line);
			}
			if (name != null) {
				header.add(name, value.toString());
			}
			name = line.substring(0, colon);
			value.setLength(0);
			value.append(line.substring(colon + 1).trim());
		}
		if (name != null) {
			header.add(name, value.toString());
		}
		return header;
	}
}
