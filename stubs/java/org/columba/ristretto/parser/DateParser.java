/*
 * Stands in for org.columba.ristretto.parser.DateParser of the Ristretto mail library (not served):
 * reads an RFC 5322 date such as "Tue, 1 Jul 2003 10:52:37 +0200".
 */
package org.columba.ristretto.parser;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateParser {
	private static final String MONTHS = "janfebmaraprmayjunjulaugsepoctnovdec";
	private static final String[] ZONES = { "UT", "GMT", "Z", "EST", "EDT", "CST", "CDT", "MST", "MDT", "PST", "PDT" };
	private static final int[] ZONE_HOURS = { 0, 0, 0, -5, -4, -6, -5, -7, -6, -8, -7 };

	public static Date parse(String value) throws ParserException {
		// Comments such as "(CEST)" and the day name carry nothing.
		String s = value.replaceAll("\\([^)]*\\)", " ").trim();
		int comma = s.indexOf(',');
		if (comma >= 0) {
			s = s.substring(comma + 1);
		}
		String[] t = s.trim().split("\\s+");
		try {
			int day = Integer.parseInt(t[0]);
			int month = MONTHS.indexOf(t[1].toLowerCase(Locale.US).substring(0, 3));
			int year = Integer.parseInt(t[2]);
			if (month < 0 || month % 3 != 0) {
				throw new ParserException(value);
			}
			if (t[2].length() == 2) {
				year += year < 50 ? 2000 : 1900;
			} else if (t[2].length() == 3) {
				year += 1900;
			}
			String[] time = t[3].split(":");
			int offsetMinutes = t.length > 4 ? zoneOffset(t[4]) : 0;

			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
			c.clear();
			c.set(year, month / 3, day, Integer.parseInt(time[0]), Integer.parseInt(time[1]),
					time.length > 2 ? Integer.parseInt(time[2]) : 0);
			return new Date(c.getTimeInMillis() - offsetMinutes * 60000L);
		} catch (RuntimeException e) {
			throw new ParserException(value);
		}
	}

	private static int zoneOffset(String zone) {
		if (zone.length() == 5 && (zone.charAt(0) == '+' || zone.charAt(0) == '-')) {
			int hhmm = Integer.parseInt(zone.substring(1));
			int minutes = (hhmm / 100) * 60 + hhmm % 100;
			return zone.charAt(0) == '-' ? -minutes : minutes;
		}
		for (int i = 0; i < ZONES.length; i++) {
			if (ZONES[i].equalsIgnoreCase(zone)) {
				return ZONE_HOURS[i] * 60;
			}
		}
		return 0;
	}
}
