package com.belviren.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the suggestion server of the typed requests (POST /voicepad/suggest on the host the
 * SUGGEST_HOST_NAME setting names; typedrequests/provider/SuggestionManager). A small working
 * replacement: it reads the query of the SuggestionRequest it is sent and matches it against the
 * patterns of stubs/resources/suggest/patterns.txt. A pattern the query matches whole comes back
 * with its variables bound to the words the query holds there; a pattern the query is the start of
 * comes back with them unbound; a blank query gets every pattern that starts with words. The answer
 * is the JSON typedrequests/provider/Suggestion.parseJSON reads (Suggestions: Pattern, Score, Icon,
 * NoCache, Bindings, Actions), highest score first. A body it can't read gets 400. It listens on a
 * free loopback port; point the program at it with getHost().
 */
public class SuggestServerStub extends LoopbackServer {

	private static final int MAX_RESULTS = 10;
	private static final Pattern VARIABLE = Pattern.compile("\\$\\{(\\w+)\\}");

	private final List<Entry> entries;
	private final List<String> queries = new ArrayList<String>();

	/** One line of the patterns file. */
	private static class Entry {
		String pattern;
		String parseType;
		double score;
		Map<String, String> displayNames = new LinkedHashMap<String, String>();
		List<String> variables = new ArrayList<String>();
		String actions;
		Pattern regex;
	}

	private SuggestServerStub(List<Entry> entries) throws IOException {
		super(0);
		this.entries = entries;
		serve("/voicepad/suggest", this::handle);
	}

	/** Starts the stand-in on a free loopback port. */
	public static SuggestServerStub start() throws IOException {
		SuggestServerStub stub = new SuggestServerStub(readEntries());
		stub.listen(null);
		return stub;
	}

	/** The queries received, oldest first. */
	public synchronized List<String> getQueries() {
		return new ArrayList<String>(queries);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String answer;
		try {
			byte[] body = readAll(exchange.getRequestBody());
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
			if (!"SuggestionRequest".equals(doc.getDocumentElement().getTagName())) {
				throw new IOException("not a SuggestionRequest");
			}
			String query = doc.getDocumentElement().getAttribute("Query");
			synchronized (this) {
				queries.add(query);
			}
			answer = suggest(query).toString();
		} catch (Exception e) {
			respond(exchange, 400, "");
			return;
		}
		respond(exchange, 200, answer);
	}

	private JSONObject suggest(String query) throws JSONException {
		String q = query.trim().replaceAll("\\s+", " ");
		JSONArray list = new JSONArray();
		for (Entry e : entries) {
			if (list.length() >= MAX_RESULTS) {
				break;
			}
			Map<String, String> bound = new LinkedHashMap<String, String>();
			if (q.length() == 0) {
				if (e.pattern.startsWith("${")) {
					continue;
				}
			} else {
				Matcher m = e.regex.matcher(q);
				if (m.matches()) {
					for (int i = 0; i < e.variables.size(); i++) {
						bound.put(e.variables.get(i), m.group(i + 1));
					}
				} else if (!m.hitEnd()) {
					continue;
				}
			}
			JSONObject s = new JSONObject();
			s.put("Pattern", e.pattern);
			s.put("Score", e.score);
			s.put("Icon", e.parseType);
			s.put("NoCache", false);
			JSONArray bindings = new JSONArray();
			for (String name : e.variables) {
				JSONObject b = new JSONObject();
				b.put("Variable", name);
				b.put("Value", bound.containsKey(name) ? bound.get(name) : "");
				if (e.displayNames.containsKey(name)) {
					b.put("Display", e.displayNames.get(name));
				}
				bindings.put(b);
			}
			s.put("Bindings", bindings);
			s.put("Actions", new JSONArray(e.actions));
			list.put(s);
		}
		return new JSONObject().put("Suggestions", list);
	}

	/** Reads the patterns file, highest score first. */
	private static List<Entry> readEntries() throws IOException {
		InputStream in = SuggestServerStub.class.getResourceAsStream("/suggest/patterns.txt");
		BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		List<Entry> list = new ArrayList<Entry>();
		try {
			String line;
			while ((line = r.readLine()) != null) {
				if (line.trim().length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split(" \\| ", 5);
				Entry e = new Entry();
				e.pattern = f[0].trim();
				e.parseType = f[1].trim();
				e.score = Double.parseDouble(f[2].trim());
				for (String d : f[3].split(",")) {
					String[] nv = d.trim().split("=", 2);
					if (nv.length == 2) {
						e.displayNames.put(nv[0], nv[1]);
					}
				}
				e.actions = f[4].trim();
				StringBuilder regex = new StringBuilder();
				Matcher v = VARIABLE.matcher(e.pattern);
				int at = 0;
				while (v.find()) {
					regex.append(Pattern.quote(e.pattern.substring(at, v.start())));
					regex.append("(.+?)");
					e.variables.add(v.group(1));
					at = v.end();
				}
				regex.append(Pattern.quote(e.pattern.substring(at)));
				// the last variable takes the rest of the query
				String rx = regex.toString();
				int last = rx.lastIndexOf("(.+?)");
				if (last >= 0 && at == e.pattern.length()) {
					rx = rx.substring(0, last) + "(.+)";
				}
				e.regex = Pattern.compile(rx, Pattern.CASE_INSENSITIVE);
				list.add(e);
			}
		} finally {
			r.close();
		}
		java.util.Collections.sort(list, new java.util.Comparator<Entry>() {
			public int compare(Entry a, Entry b) {
				return Double.compare(b.score, a.score);
			}
		});
		return list;
	}

	private static void respond(HttpExchange exchange, int status, String body) throws IOException {
		answer(exchange, status, "application/json; charset=utf-8", body.getBytes("UTF-8"));
	}
}
