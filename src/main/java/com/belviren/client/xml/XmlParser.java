package com.belviren.client.xml;

import com.belviren.client.util.ToIntHashtable;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A small non-validating XML parser over a char buffer. Element and attribute names are turned
 * into ints through the caller's tables (-1 for a name a table lacks). Each element is reported
 * when its start tag has been read, with its text when it has no child elements (null otherwise,
 * and for an empty element). Comments, processing instructions and the doctype are skipped; the
 * predefined entities, character references and CDATA sections are decoded. Malformed input
 * (unclosed or mismatched tags, a stray character outside the root, no root element) throws
 * IllegalArgumentException, after the handler has seen what came before the fault.
 */
public class XmlParser {

	private final char[] buf;

	private final int start;

	private final int end;

	private final XmlHandler handler;

	private final ToIntHashtable elements;

	private final ToIntHashtable attributes;

	/** Names are looked up ignoring case when the exact name is not in a table. */
	private final boolean ignoreCase;

	/** Element text is trimmed before it is reported. */
	private final boolean trimText;

	private int pos;

	public XmlParser(char[] buf, int start, int len, XmlHandler handler, ToIntHashtable elements,
			ToIntHashtable attributes, boolean ignoreCase, boolean trimText) {
		this.buf = buf;
		this.start = start;
		this.end = start + len;
		this.handler = handler;
		this.elements = elements;
		this.attributes = attributes;
		this.ignoreCase = ignoreCase;
		this.trimText = trimText;
	}

	public void parseXml() {
		Vector<String> openNames = new Vector<String>();
		Vector<Integer> openStarts = new Vector<Integer>();
		boolean rootSeen = false;
		pos = start;
		handler.beginDocument();
		while (pos < end) {
			if (buf[pos] != '<') {
				int textEnd = indexOf("<", pos);
				String text = decode(pos, textEnd);
				pos = textEnd;
				if (openNames.isEmpty()) {
					if (text.trim().length() > 0) {
						fail("text outside the root element");
					}
				} else {
					characters(text);
				}
			} else if (startsWith("<?")) {
				pos = skipPast("?>");
			} else if (startsWith("<!--")) {
				pos = skipPast("-->");
			} else if (startsWith("<![CDATA[")) {
				if (openNames.isEmpty()) {
					fail("CDATA outside the root element");
				}
				int close = indexOf("]]>", pos);
				characters(new String(buf, pos + 9, close - pos - 9));
				pos = close + 3;
			} else if (startsWith("<!")) {
				pos = skipPast(">");
			} else if (startsWith("</")) {
				pos += 2;
				String name = readName();
				skipSpace();
				expect('>');
				if (openNames.isEmpty() || !openNames.lastElement().equals(name)) {
					fail("unexpected end tag </" + name + ">");
				}
				openNames.removeElementAt(openNames.size() - 1);
				int elementStart = openStarts.lastElement().intValue();
				openStarts.removeElementAt(openStarts.size() - 1);
				handler.endElement(typeOf(elements, name), elementStart);
			} else {
				if (rootSeen && openNames.isEmpty()) {
					fail("a second root element");
				}
				rootSeen = true;
				int elementStart = pos;
				pos++;
				String name = readName();
				XmlAttributes atts = new XmlAttributes();
				boolean empty = false;
				for (;;) {
					skipSpace();
					if (pos >= end) {
						fail("unterminated start tag <" + name + ">");
					}
					if (buf[pos] == '/') {
						pos++;
						expect('>');
						empty = true;
						break;
					}
					if (buf[pos] == '>') {
						pos++;
						break;
					}
					String attName = readName();
					skipSpace();
					expect('=');
					skipSpace();
					char quote = pos < end ? buf[pos] : 0;
					if (quote != '"' && quote != '\'') {
						fail("unquoted value of " + attName);
					}
					int close = indexOf(String.valueOf(quote), pos + 1);
					atts.add(new XmlAttribute(typeOf(attributes, attName), decode(pos + 1, close)));
					pos = close + 1;
				}
				int type = typeOf(elements, name);
				if (empty) {
					handler.beginElement(type, atts, null, pos);
					handler.endElement(type, elementStart);
				} else {
					handler.beginElement(type, atts, leafText(), pos);
					openNames.addElement(name);
					openStarts.addElement(Integer.valueOf(elementStart));
				}
			}
		}
		if (!openNames.isEmpty()) {
			fail("unclosed element <" + openNames.lastElement() + ">");
		}
		if (!rootSeen) {
			fail("no root element");
		}
		handler.endDocument();
	}

	/**
	 * The text of the element whose start tag ends at pos, read ahead up to its end tag, or null
	 * when a child element comes first or there is no text.
	 */
	private char[] leafText() {
		StringBuffer text = new StringBuffer();
		int i = pos;
		while (i < end) {
			if (buf[i] != '<') {
				int textEnd = indexOf("<", i);
				text.append(decode(i, textEnd));
				i = textEnd;
			} else if (regionMatches(i, "<![CDATA[")) {
				int close = indexOf("]]>", i);
				text.append(buf, i + 9, close - i - 9);
				i = close + 3;
			} else if (regionMatches(i, "<!--")) {
				i = indexOf("-->", i) + 3;
			} else if (regionMatches(i, "</")) {
				break;
			} else {
				return null;
			}
		}
		String s = trimText ? text.toString().trim() : text.toString();
		return s.length() == 0 ? null : s.toCharArray();
	}

	private void characters(String text) {
		if (trimText) {
			text = text.trim();
		}
		if (text.length() > 0) {
			handler.characters(text.toCharArray());
		}
	}

	private int typeOf(ToIntHashtable table, String name) {
		if (table == null) {
			return -1;
		}
		if (table.containsKey(name) || !ignoreCase) {
			return table.get(name);
		}
		for (Enumeration e = table.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			if (name.equalsIgnoreCase(key.toString())) {
				return table.get(key);
			}
		}
		return -1;
	}

	private String readName() {
		int from = pos;
		while (pos < end) {
			char c = buf[pos];
			if (Character.isWhitespace(c) || c == '/' || c == '>' || c == '=' || c == '<') {
				break;
			}
			pos++;
		}
		if (pos == from) {
			fail("name expected");
		}
		return new String(buf, from, pos - from);
	}

	/** Decodes entity and character references in buf[from, to). */
	private String decode(int from, int to) {
		StringBuffer sb = new StringBuffer(to - from);
		for (int i = from; i < to; i++) {
			char c = buf[i];
			if (c != '&') {
				sb.append(c);
				continue;
			}
			int semi = i + 1;
			while (semi < to && buf[semi] != ';') {
				semi++;
			}
			if (semi == to) {
				fail("unterminated entity");
			}
			String entity = new String(buf, i + 1, semi - i - 1);
			if (entity.equals("lt")) {
				sb.append('<');
			} else if (entity.equals("gt")) {
				sb.append('>');
			} else if (entity.equals("amp")) {
				sb.append('&');
			} else if (entity.equals("quot")) {
				sb.append('"');
			} else if (entity.equals("apos")) {
				sb.append('\'');
			} else if (entity.startsWith("#")) {
				try {
					int code = entity.startsWith("#x") ? Integer.parseInt(entity.substring(2), 16)
							: Integer.parseInt(entity.substring(1));
					sb.appendCodePoint(code);
				} catch (IllegalArgumentException e) {
					fail("bad character reference &" + entity + ";");
				}
			} else {
				fail("unknown entity &" + entity + ";");
			}
			i = semi;
		}
		return sb.toString();
	}

	private boolean startsWith(String s) {
		return regionMatches(pos, s);
	}

	private boolean regionMatches(int at, String s) {
		if (at + s.length() > end) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (buf[at + i] != s.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	/** Index of s at or after from; for "<" the end of the buffer counts as found. */
	private int indexOf(String s, int from) {
		for (int i = from; i < end; i++) {
			if (regionMatches(i, s)) {
				return i;
			}
		}
		if (s.equals("<")) {
			return end;
		}
		fail("'" + s + "' expected");
		return -1;
	}

	private int skipPast(String s) {
		return indexOf(s, pos + 1) + s.length();
	}

	private void skipSpace() {
		while (pos < end && Character.isWhitespace(buf[pos])) {
			pos++;
		}
	}

	private void expect(char c) {
		if (pos >= end || buf[pos] != c) {
			fail("'" + c + "' expected");
		}
		pos++;
	}

	private void fail(String what) {
		throw new IllegalArgumentException("Malformed XML at " + (pos - start) + ": " + what);
	}
}
