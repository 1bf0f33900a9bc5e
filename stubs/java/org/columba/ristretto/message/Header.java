/*
 * Stands in for org.columba.ristretto.message.Header of the Ristretto mail library (not served):
 * the header fields of a message or body part, looked up by name regardless of case. Values are
 * unfolded but otherwise as sent.
 */
package org.columba.ristretto.message;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class Header {
	private final Map<String, String> m_fields = new LinkedHashMap<String, String>();

	/** Keeps the first value of a field that occurs more than once. */
	public void add(String name, String value) {
		String key = name.trim().toLowerCase(Locale.US);
		if (!m_fields.containsKey(key)) {
			m_fields.put(key, value.trim());
		}
	}

	/** @return the field's value, or null if the header has no such field */
	public String get(String name) {
		return m_fields.get(name.toLowerCase(Locale.US));
	}
}
