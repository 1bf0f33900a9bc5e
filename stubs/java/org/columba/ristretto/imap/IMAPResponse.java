/*
 * Part of the stand-in for the Ristretto mail library (not served): one response line of an IMAP
 * server, read from the connection. FETCH data is parsed into nested lists of atoms (String),
 * strings (String, or byte[] for literals) and NIL (null); other responses keep their text.
 */
package org.columba.ristretto.imap;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class IMAPResponse {
	/** "*" for untagged data, "+" for a continuation, else the tag of the finished command. */
	String tag;
	/** OK, NO, BAD, BYE, PREAUTH, or the kind of untagged data (SEARCH, FETCH, EXISTS, ...). */
	String name;
	/** The message number of "* n FETCH" and the like, else -1. */
	int number = -1;
	String text = "";
	List<Object> data;

	static IMAPResponse read(Reader r) throws IOException, IMAPException {
		IMAPResponse resp = new IMAPResponse();
		resp.tag = r.atom();
		if (resp.tag.equals("+")) {
			r.space();
			resp.text = r.line();
			return resp;
		}
		r.space();
		String word = r.atom();
		if (resp.tag.equals("*") && !word.isEmpty() && Character.isDigit(word.charAt(0))) {
			resp.number = Integer.parseInt(word);
			r.space();
			word = r.atom();
		}
		resp.name = word.toUpperCase(Locale.US);
		r.space();
		if (resp.name.equals("FETCH") && r.peek() == '(') {
			resp.data = r.list();
		}
		resp.text = r.line();
		return resp;
	}

	/** The value that follows the first key in data that starts with prefix. */
	Object get(String prefix) {
		if (data != null) {
			for (int i = 0; i + 1 < data.size(); i += 2) {
				Object key = data.get(i);
				if (key instanceof String && ((String) key).toUpperCase(Locale.US).startsWith(prefix)) {
					return data.get(i + 1);
				}
			}
		}
		return null;
	}

	/** Reads the server's bytes: atoms, quoted strings, {n} literals and parenthesised lists. */
	static class Reader {
		private final InputStream m_in;
		private int m_peeked = -2;

		Reader(InputStream in) {
			m_in = in;
		}

		int peek() throws IOException {
			if (m_peeked == -2) {
				m_peeked = m_in.read();
			}
			return m_peeked;
		}

		int next() throws IOException {
			int c = peek();
			m_peeked = -2;
			if (c == -1) {
				throw new EOFException("IMAP connection closed");
			}
			return c;
		}

		void space() throws IOException {
			while (peek() == ' ') {
				next();
			}
		}

		/** The rest of the line, without its line break. */
		String line() throws IOException {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			int c;
			while ((c = next()) != '\n') {
				if (c != '\r') {
					b.write(c);
				}
			}
			return new String(b.toByteArray(), StandardCharsets.UTF_8);
		}

		/** An atom; a [...] section inside it is taken whole, spaces and parentheses included. */
		String atom() throws IOException {
			StringBuilder b = new StringBuilder();
			int depth = 0;
			while (true) {
				int c = peek();
				if (c == -1) {
					if (b.length() == 0) {
						throw new EOFException("IMAP connection closed");
					}
					break;
				}
				if (depth == 0 && (c == ' ' || c == '(' || c == ')' || c == '\r' || c == '\n')) {
					break;
				}
				if (c == '[') depth++;
				if (c == ']' && depth > 0) depth--;
				b.append((char) next());
			}
			return b.toString();
		}

		Object value() throws IOException, IMAPException {
			int c = peek();
			if (c == '(') {
				return list();
			}
			if (c == '"') {
				return quoted();
			}
			if (c == '{') {
				return literal();
			}
			String atom = atom();
			if (atom.isEmpty()) {
				throw new IMAPException("unreadable IMAP response at '" + (char) c + "'");
			}
			return atom.equalsIgnoreCase("NIL") ? null : atom;
		}

		List<Object> list() throws IOException, IMAPException {
			next();
			List<Object> items = new ArrayList<Object>();
			while (true) {
				space();
				if (peek() == ')') {
					next();
					return items;
				}
				items.add(value());
			}
		}

		String quoted() throws IOException {
			next();
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			int c;
			while ((c = next()) != '"') {
				if (c == '\\') {
					c = next();
				}
				b.write(c);
			}
			return new String(b.toByteArray(), StandardCharsets.UTF_8);
		}

		byte[] literal() throws IOException, IMAPException {
			next();
			StringBuilder n = new StringBuilder();
			int c;
			while ((c = next()) != '}') {
				n.append((char) c);
			}
			line();
			int size;
			try {
				size = Integer.parseInt(n.toString().replace("+", ""));
			} catch (NumberFormatException e) {
				throw new IMAPException("bad literal size " + n);
			}
			byte[] bytes = new byte[size];
			for (int i = 0; i < size; i++) {
				bytes[i] = (byte) next();
			}
			return bytes;
		}
	}
}
