package com.belviren.stubs.localsearch;

import com.belviren.stubs.LoopbackServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the local search service (POST /localsearch/localsearch on the host that the
 * LOCALSEARCH_HOST_NAME setting names), on loopback. It answers the requests that
 * localsearch.service.LocalSearchServiceManager sends, in the format it reads, from the listings in
 * stubs/resources/localsearch/listings.txt:
 * <ul>
 * <li>LocalSearchRequest: the listings whose name, category or caption hold every word of the Query
 * (a plural matches its singular) and, when a Location is given, whose city, state or zip hold
 * every word of it, nearest first (Dist); with no Location, those within ten miles of the phone's
 * position (Lat, Lon), nearest to it first, and with a Location that names no city, state or zip
 * but a listing ("airport"), those within ten miles of the one nearest the phone; brief fields only,
 * at most ten;</li>
 * <li>ListingDetailsRequest: the listing with that ListingID, every field and its reviews;</li>
 * <li>InfoActivityRequest and AuditLogRequest: kept (see getReports) and acknowledged.</li>
 * </ul>
 */
public class LocalSearchServer extends LoopbackServer {
	public static final String PATH = "/localsearch/localsearch";

	private static final List<String> DETAIL_FIELDS = Arrays.asList("Synopsis", "Url", "ClickUrl", "ImgUrl", "ReservationURL", "Lat", "Lon");
	private static final int MAX_RESULTS = 10;
	private static final double RADIUS_MILES = 10;
	private static final String[] WHAT = { "Name", "Category", "Caption" };
	private static final String[] ADDRESS = { "City", "State", "Zip" };

	private final List<Map<String, String>> listings;
	private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Starts serving on 127.0.0.1.
	 * @param port the port, or 0 for a free one
	 */
	public static LocalSearchServer start(int port) throws IOException {
		return new LocalSearchServer(port);
	}

	private LocalSearchServer(int port) throws IOException {
		super(port);
		listings = readListings();
		serve(PATH, exchange -> answer(exchange, 200, "text/xml; charset=utf-8",
				answer(new String(readAll(exchange.getRequestBody()), "UTF-8")).getBytes("UTF-8")));
		listen(null);
	}

	/**
	 * The info-activity and audit-log requests received so far, as sent.
	 */
	public List<String> getReports() {
		return new ArrayList<String>(reports);
	}

	private String answer(String request) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		if (request.contains("<LocalSearchRequest>")) {
			xml.append("<LocalSearchResponse Status=\"OK\">");
			String location = field(request, "Location");
			Map<String, String> at = new LinkedHashMap<String, String>();
			at.put("Lat", field(request, "Lat"));
			at.put("Lon", field(request, "Lon"));
			if (location != null && find(ADDRESS, location, null).isEmpty() && !find(WHAT, location, at).isEmpty()) {
				// no city, state or zip: a place the listings name, the one nearest the phone ("the airport")
				at = find(WHAT, location, at).get(0);
				location = null;
			}
			List<Map<String, String>> found = find(WHAT, field(request, "Query"), location == null ? at : null);
			if (location != null) {
				found.retainAll(find(ADDRESS, location, null));
			}
			for (int i = 0; i < found.size() && i < MAX_RESULTS; i++) {
				appendListing(xml, found.get(i), false);
			}
			xml.append("</LocalSearchResponse>");
		} else if (request.contains("<ListingDetailsRequest>")) {
			String id = field(request, "ListingID");
			xml.append("<LocalSearchResponse Status=\"OK\">");
			for (int i = 0; i < listings.size(); i++) {
				if (listings.get(i).get("ListingID").equals(id)) {
					appendListing(xml, listings.get(i), true);
				}
			}
			xml.append("</LocalSearchResponse>");
		} else if (request.contains("<InfoActivityRequest>")) {
			reports.add(request);
			xml.append("<InfoActivityResponse Status=\"OK\"/>");
		} else if (request.contains("<AuditLogRequest>")) {
			reports.add(request);
			xml.append("<AuditLogResponse Status=\"OK\"/>");
		} else {
			xml.append("<LocalSearchResponse Status=\"Error\"/>");
		}
		return xml.toString();
	}

	/**
	 * The listings whose fields hold every word of the query (all for none), nearest first; with a
	 * point (Lat and Lon, as the phone sends its position), those within RADIUS_MILES of it, with
	 * their distance from it as Dist.
	 */
	private List<Map<String, String>> find(String[] fields, String query, Map<String, String> point) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> l : listings) {
			String text = "";
			for (String f : fields) {
				text += " " + l.get(f);
			}
			if (holdsAll(words(text), query)) {
				double miles = miles(point, l);
				if (Double.isNaN(miles)) {
					found.add(l);
				} else if (miles <= RADIUS_MILES) {
					Map<String, String> near = new LinkedHashMap<String, String>(l);
					near.put("Dist", String.format(Locale.US, "%.1f", miles));
					found.add(near);
				}
			}
		}
		if (point != null && !Double.isNaN(miles(point, point))) {
			Collections.sort(found, new Comparator<Map<String, String>>() {
				public int compare(Map<String, String> a, Map<String, String> b) {
					return Double.compare(Double.parseDouble(a.get("Dist")), Double.parseDouble(b.get("Dist")));
				}
			});
		}
		return found;
	}

	/** Miles between two points' Lat and Lon (far for a listing without them); NaN without a point. */
	private static double miles(Map<String, String> a, Map<String, String> b) {
		if (a == null || a.get("Lat") == null || a.get("Lon") == null) {
			return Double.NaN;
		}
		if (b.get("Lat") == null || b.get("Lon") == null) {
			return Double.MAX_VALUE;
		}
		double lat1 = Math.toRadians(Double.parseDouble(a.get("Lat"))), lat2 = Math.toRadians(Double.parseDouble(b.get("Lat")));
		double dLon = Math.toRadians(Double.parseDouble(b.get("Lon")) - Double.parseDouble(a.get("Lon")));
		double c = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLon);
		return 3958.8 * Math.acos(Math.min(1, c));
	}

	private void appendListing(StringBuilder xml, Map<String, String> listing, boolean details) {
		xml.append("<Listing");
		for (Map.Entry<String, String> e : listing.entrySet()) {
			if (!e.getKey().equals("Category") && !e.getKey().equals("Review") && (details || !DETAIL_FIELDS.contains(e.getKey()))) {
				xml.append(' ').append(e.getKey()).append("=\"").append(escape(e.getValue())).append('"');
			}
		}
		xml.append('>');
		if (details && listing.containsKey("Review")) {
			for (String review : listing.get("Review").split("\n")) {
				String[] p = review.split("\\s*\\|\\s*", 4);
				xml.append("<Review Author=\"").append(escape(p[0])).append("\" Rating=\"").append(escape(p[1]))
						.append("\" Date=\"").append(escape(p[2])).append("\">").append(escape(p[3])).append("</Review>");
			}
		}
		xml.append("</Listing>");
	}

	/**
	 * True when every word of the query starts one of the words, a plural counting as its
	 * singular ("taxis" finds "taxi"); "place" and "spot" ("a sushi place") need not.
	 */
	private static boolean holdsAll(List<String> words, String query) {
		for (String q : words(query)) {
			String stem = q.length() > 3 && q.endsWith("s") ? q.substring(0, q.length() - 1) : q;
			boolean found = stem.equals("place") || stem.equals("spot");
			for (String w : words) {
				found |= w.startsWith(stem);
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	private static List<String> words(String s) {
		List<String> words = new ArrayList<String>();
		if (s != null) {
			for (String w : s.toLowerCase().split("[^\\p{L}\\p{N}']+")) {
				if (w.length() > 0) {
					words.add(w);
				}
			}
		}
		return words;
	}

	private static String field(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
		if (!m.find()) {
			return null;
		}
		return m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&#39;", "'").replace("&amp;", "&");
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private List<Map<String, String>> readListings() throws IOException {
		List<Map<String, String>> all = readBlocks("/localsearch/listings.txt");
		Collections.sort(all, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				return Double.compare(Double.parseDouble(a.get("Dist")), Double.parseDouble(b.get("Dist")));
			}
		});
		return all;
	}
}
