package com.belviren.client.util;

/**
 * Matches what the user typed against a name, for suggestions: callers pass the typed text
 * trimmed and lowercased; names are compared without regard to case.
 */
public class StringMatchUtil {

	/** The whole name is the typed text. */
	public static boolean isExactMatch(String typed, String name) {
		return name != null && name.trim().toLowerCase().equals(typed);
	}

	/** The name starts with the typed text: "jo" matches "John Smith". */
	public static boolean isPrefixMatch(String typed, String name) {
		return name != null && name.trim().toLowerCase().startsWith(typed);
	}

	/** A later word of the name starts with the typed text: "smi" matches "John Smith". */
	public static boolean isMatch(String typed, String name) {
		if (name == null) {
			return false;
		}
		String lower = name.toLowerCase();
		int index = lower.indexOf(typed);
		while (index >= 0) {
			if (index == 0 || !Character.isLetterOrDigit(lower.charAt(index - 1))) {
				return true;
			}
			index = lower.indexOf(typed, index + 1);
		}
		return false;
	}
}
