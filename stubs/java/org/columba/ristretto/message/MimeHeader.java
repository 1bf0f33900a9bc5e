/*
 * Stands in for org.columba.ristretto.message.MimeHeader of the Ristretto mail library (not
 * served): the MIME type, its parameters and the transfer encoding of one body part.
 */
package org.columba.ristretto.message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MimeHeader {
	public static final int PLAIN = 0;
	public static final int QUOTED_PRINTABLE = 1;
	public static final int BASE64 = 2;

	private final String m_type;
	private final String m_subtype;
	private final Map<String, String> m_parameters;
	private final String m_encoding;

	/**
	 * @param parameters content-type parameters by lower-case name
	 * @param encoding the content-transfer-encoding, or null
	 */
	public MimeHeader(String type, String subtype, Map<String, String> parameters, String encoding) {
		m_type = type == null ? "text" : type.toLowerCase(Locale.US);
		m_subtype = subtype == null ? "plain" : subtype.toLowerCase(Locale.US);
		m_parameters = parameters;
		m_encoding = encoding;
	}

	/** From a part's Content-Type and Content-Transfer-Encoding fields; text/plain if it has none. */
	public MimeHeader(Header header) {
		String type = "text";
		String subtype = "plain";
		Map<String, String> parameters = new HashMap<String, String>();
		String value = header.get("Content-Type");
		if (value != null) {
			String[] fields = splitParameters(value);
			String[] t = fields[0].trim().split("/", 2);
			if (t.length == 2 && t[0].trim().length() > 0) {
				type = t[0].trim();
				subtype = t[1].trim();
			}
			for (int i = 1; i < fields.length; i++) {
				int eq = fields[i].indexOf('=');
				if (eq > 0) {
					parameters.put(fields[i].substring(0, eq).trim().toLowerCase(Locale.US),
							unquote(fields[i].substring(eq + 1).trim()));
				}
			}
		}
		m_type = type.toLowerCase(Locale.US);
		m_subtype = subtype.toLowerCase(Locale.US);
		m_parameters = parameters;
		m_encoding = header.get("Content-Transfer-Encoding");
	}

	public String getContentParameter(String name) {
		return m_parameters.get(name.toLowerCase(Locale.US));
	}

	/** @return BASE64, QUOTED_PRINTABLE, or PLAIN for any other (or no) encoding */
	public int getContentTransferEncoding() {
		if (m_encoding == null) {
			return PLAIN;
		}
		String e = m_encoding.trim().toLowerCase(Locale.US);
		if (e.equals("base64")) {
			return BASE64;
		}
		if (e.equals("quoted-printable")) {
			return QUOTED_PRINTABLE;
		}
		return PLAIN;
	}

	String getMimeType() {
		return m_type;
	}

	String getMimeSubtype() {
		return m_subtype;
	}

	boolean isMultipart() {
		return "multipart".equals(m_type);
	}

	/** Splits at the semicolons that are not inside quotes. */
	private static String[] splitParameters(String value) {
		List<String> parts = new ArrayList<String>();
		StringBuilder cur = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '"') {
				quoted = !quoted;
			} else if (c == '\\' && quoted && i + 1 < value.length()) {
				cur.append(c).append(value.charAt(++i));
				continue;
			} else if (c == ';' && !quoted) {
				parts.add(cur.toString());
				cur.setLength(0);
				continue;
			}
			cur.append(c);
		}
		parts.add(cur.toString());
		return parts.toArray(new String[parts.size()]);
	}

	private static String unquote(String s) {
		if (s.length() >= 2 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"') {
			StringBuilder b = new StringBuilder();
			for (int i = 1; i < s.length() - 1; i++) {
				char c = s.charAt(i);
				if (c == '\\' && i + 1 < s.length() - 1) {
					c = s.charAt(++i);
				}
				b.append(c);
			}
			return b.toString();
		}
		return s;
	}
}
