/*
 * Stands in for org.columba.ristretto.message.Address of the Ristretto mail library (not served):
 * one mail address with the name shown for it.
 */
package org.columba.ristretto.message;

public class Address {
	final String m_displayName;
	private final String m_mailAddress;

	Address(String displayName, String mailAddress) {
		m_displayName = displayName;
		m_mailAddress = mailAddress;
	}

	/** Parses "Name <addr>", "\"Name\" <addr>", "addr (Name)" or a bare "addr". */
	static Address parse(String value) {
		String v = value.trim();
		int lt = indexOutsideQuotes(v, '<');
		if (lt >= 0) {
			int gt = v.indexOf('>', lt);
			String addr = v.substring(lt + 1, gt > lt ? gt : v.length()).trim();
			return new Address(unquote(v.substring(0, lt).trim()), addr);
		}
		int paren = v.indexOf('(');
		if (paren > 0 && v.endsWith(")")) {
			return new Address(v.substring(paren + 1, v.length() - 1).trim(), v.substring(0, paren).trim());
		}
		return new Address("", v);
	}

	public String getMailAddress() {
		return m_mailAddress;
	}

	/** @return the name given with the address, or the address itself when none was given */
	public String getDisplayName() {
		return m_displayName.length() > 0 ? m_displayName : m_mailAddress;
	}

	private static int indexOutsideQuotes(String s, char c) {
		boolean quoted = false;
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch == '"') {
				quoted = !quoted;
			} else if (ch == '\\' && quoted) {
				i++;
			} else if (ch == c && !quoted) {
				return i;
			}
		}
		return -1;
	}

	private static String unquote(String s) {
		if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
			return s.substring(1, s.length() - 1).replaceAll("\\\\(.)", "$1");
		}
		return s;
	}
}
