package com.belviren.client.util;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * String helpers: blank test, phone numbers, version strings, splitting and UTF-8 bytes.
 */
public class StringUtils {

	/** Fewest trailing digits two numbers must share to count as the same line. */
	private static final int MIN_MATCH_DIGITS = 7;

	/**
	 * True for null, "" and text made only of white space.
	 */
	public static boolean isNullOrWhiteSpace(String s) {
		if (s == null) {
			return true;
		}
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isWhitespace(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Drops the formatting of a phone number and keeps what is dialled: digits, a leading '+',
	 * '*' and '#'. "+1 (617) 555-0123" gives "+16175550123". Null stays null.
	 */
	public static String cleanPhoneNumber(String number) {
		if (number == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(number.length());
		for (int i = 0; i < number.length(); i++) {
			char c = number.charAt(i);
			if (Character.isDigit(c) || c == '*' || c == '#' || (c == '+' && sb.length() == 0)) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Compares the digits of two numbers. Equal digits match; otherwise the shorter must have at
	 * least seven digits and end the longer, so "6175550123" matches "+1 617 555 0123" (a country
	 * or trunk prefix), but "5550123" does not match "5550124".
	 */
	public static boolean arePhoneNumbersTheSame(String a, String b) {
		if (a == null || b == null) {
			return false;
		}
		String da = digitsOf(a);
		String db = digitsOf(b);
		if (da.equals(db)) {
			return da.length() > 0;
		}
		String shorter = da.length() < db.length() ? da : db;
		String longer = shorter == da ? db : da;
		return shorter.length() >= MIN_MATCH_DIGITS && longer.endsWith(shorter);
	}

	private static String digitsOf(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.isDigit(c)) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Compares dotted version strings part by part as numbers: negative if a is older than b,
	 * 0 if they are the same, positive if a is newer. Missing parts count as 0 ("2.1" equals
	 * "2.1.0"), and a null or empty version is older than any other. Parts that are not numbers
	 * compare as text.
	 */
	public static int compareVersions(String a, String b) {
		boolean noA = isNullOrWhiteSpace(a);
		boolean noB = isNullOrWhiteSpace(b);
		if (noA || noB) {
			return noA == noB ? 0 : (noA ? -1 : 1);
		}
		String[] pa = split(a.trim(), '.');
		String[] pb = split(b.trim(), '.');
		int n = Math.max(pa.length, pb.length);
		for (int i = 0; i < n; i++) {
			String sa = i < pa.length ? pa[i].trim() : "0";
			String sb = i < pb.length ? pb[i].trim() : "0";
			int result;
			try {
				result = Long.compare(Long.parseLong(sa), Long.parseLong(sb));
			} catch (NumberFormatException e) {
				result = sa.compareTo(sb);
			}
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}

	/**
	 * The UTF-8 bytes of the string; null gives null.
	 */
	public static byte[] convertStringToBytes(String s) {
		if (s == null) {
			return null;
		}
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}

	/**
	 * Splits at each separator, keeping empty parts: "a..b" gives "a", "", "b". The separator is
	 * taken literally, unlike String.split.
	 */
	public static String[] split(String s, char separator) {
		Vector<String> parts = new Vector<String>();
		int start = 0;
		int index;
		while ((index = s.indexOf(separator, start)) >= 0) {
			parts.addElement(s.substring(start, index));
			start = index + 1;
		}
		parts.addElement(s.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}
}
