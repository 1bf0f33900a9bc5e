package com.belviren.stubs.localsearch;

import com.belviren.stubs.LoopbackServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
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
 * every word of it; brief fields only, nearest first (Dist), at most ten;</li>
 * <li>ListingDetailsRequest: the listing with that ListingID, every field and its reviews;</li>
 * <li>InfoActivityRequest and AuditLogRequest: kept (see getReports) and acknowledged.</li>
 * </ul>
 */
public class LocalSearchServer extends LoopbackServer {
	public static final String PATH = "/localsearch/localsearch";

	private static final List<String> DETAIL_FIELDS = Arrays.asList("Synopsis", "Url", "ClickUrl", "ImgUrl", "ReservationURL", "Lat", "Lon");
	private static final int MAX_RESULTS = 10;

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
			int n = 0;
			for (int i = 0; i < listings.size() && n < MAX_RESULTS; i++) {
				Map<String, String> l = listings.get(i);
				if (holdsAll(words(l.get("Name") + " " + l.get("Category") + " " + l.get("Caption")), field(request, "Query"))
						&& holdsAll(words(l.get("City") + " " + l.get("State") + " " + l.get("Zip")), field(request, "Location"))) {
					appendListing(xml, i, false);
					n++;
				}
			}
			xml.append("</LocalSearchResponse>");
		} else if (request.contains("<ListingDetailsRequest>")) {
			String id = field(request, "ListingID");
			xml.append("<LocalSearchResponse Status=\"OK\">");
			for (int i = 0; i < listings.size(); i++) {
				if (listings.get(i).get("ListingID").equals(id)) {
					appendListing(xml, i, true);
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

	private void appendListing(StringBuilder xml, int index, boolean details) {
		xml.append("<Listing");
		for (Map.Entry<String, String> e : listings.get(index).entrySet()) {
			if (!e.getKey().equals("Category") && !e.getKey().equals("Review") && (details || !DETAIL_FIELDS.contains(e.getKey()))) {
				xml.append(' ').append(e.getKey()).append("=\"").append(escape(e.getValue())).append('"');
			}
		}
		xml.append('>');
		if (details && listings.get(index).containsKey("Review")) {
			for (String review : listings.get(index).get("Review").split("\n")) {
				String[] p = review.split("\\s*\\|\\s*", 4);
				xml.append("<Review Author=\"").append(escape(p[0])).append("\" Rating=\"").append(escape(p[1]))
						.append("\" Date=\"").append(escape(p[2])).append("\">").append(escape(p[3])).append("</Review>");
			}
		}
		xml.append("</Listing>");
	}

	/**
	 * True when every word of the query starts one of the words, a plural counting as its
	 * singular ("taxis" finds "taxi").
	 */
	private static boolean holdsAll(List<String> words, String query) {
		for (String q : words(query)) {
			String stem = q.length() > 3 && q.endsWith("s") ? q.substring(0, q.length() - 1) : q;
			boolean found = false;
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
		List<Map<String, String>> all = new ArrayList<Map<String, String>>();
		InputStream in = LocalSearchServer.class.getResourceAsStream("/localsearch/listings.txt");
		BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		Map<String, String> listing = null;
		for (String line = r.readLine(); line != null; line = r.readLine()) {
			int colon = line.indexOf(':');
			if (line.startsWith("#") || colon < 0) {
				listing = null;
				continue;
			}
			if (listing == null) {
				listing = new LinkedHashMap<String, String>();
				all.add(listing);
			}
			String key = line.substring(0, colon).trim();
			String value = line.substring(colon + 1).trim();
			// a listing's reviews are kept as one value, a line each
			listing.put(key, listing.containsKey(key) ? listing.get(key) + "\n" + value : value);
		}
		r.close();
		Collections.sort(all, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				return Double.compare(Double.parseDouble(a.get("Dist")), Double.parseDouble(b.get("Dist")));
			}
		});
		return all;
	}
}
