package com.belviren.client.util;

/**
 * Escaping of text placed in XML element content or attribute values. A null string gives "" (or
 * appends nothing).
 */
public class XmlUtils {

	public static String xmlEncode(String s) {
		StringBuffer sb = new StringBuffer();
		xmlEncode(s, sb);
		return sb.toString();
	}

	/**
	 * The five markup characters become entities; characters XML 1.0 cannot carry at all (control
	 * characters other than tab, newline and carriage return) are dropped.
	 */
	public static void xmlEncode(String s, StringBuffer out) {
		if (s == null) {
			return;
		}
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '&':
				out.append("&amp;");
				break;
			case '"':
				out.append("&quot;");
				break;
			case '\'':
				out.append("&apos;");
				break;
			default:
				if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') {
					out.append(c);
				}
			}
		}
	}
}
