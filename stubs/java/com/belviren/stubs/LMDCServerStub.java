package com.belviren.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the phrase-collection hosts of uttscoop/CollectionSession: the LMDC host (the
 * UTTSCOOP_LMDC_HOST_NAME setting; POST /lmdc/go?action=get-subject-id&lang=L and
 * ?action=get-list-id&lang=L&subject-id=N, answered with <response><subject-id>/<list-id>) and the
 * list host (UTTSCOOP_LIST_HOST_NAME; GET /lmdc/lists/L/listNNNNN.txt). A small working
 * replacement: each new subject gets the next id, each subject is handed the lists of its
 * language in turn, and the lists are the files stubs/resources/lmdc/L/listNNNNN.txt
 * (list00000.txt is the demo list). A language without lists, a subject it never gave, or another
 * action gets <Error><Code/><Message/></Error>; a missing list file gets 404. It listens on a free
 * loopback port; point both settings at getHost().
 */
public class LMDCServerStub extends LoopbackServer {

	private int lastSubjectId = 0;

	/** subject id -> the number of lists it was given */
	private final Map<Integer, Integer> listsGiven = new HashMap<Integer, Integer>();

	private LMDCServerStub() throws IOException {
		super(0);
		serve("/lmdc/", this::handle);
	}

	/** Starts the stand-in on a free loopback port. */
	public static LMDCServerStub start() throws IOException {
		LMDCServerStub stub = new LMDCServerStub();
		stub.listen(null);
		return stub;
	}

	private void handle(HttpExchange exchange) throws IOException {
		readAll(exchange.getRequestBody());
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/lmdc/lists/")) {
			byte[] list = readList(path.substring("/lmdc/lists/".length()));
			answer(exchange, list == null ? 404 : 200, "text/plain", list == null ? new byte[0] : list);
			return;
		}
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		String lang = query.get("lang");
		String answer;
		if (!path.equals("/lmdc/go") || lang == null || listFile(lang, 1) == null) {
			answer = error(1, "No lists for " + lang);
		} else if ("get-subject-id".equals(query.get("action"))) {
			answer = "<response><subject-id>" + newSubject() + "</subject-id></response>";
		} else if ("get-list-id".equals(query.get("action"))) {
			Integer listId = nextList(lang, query.get("subject-id"));
			answer = listId == null ? error(2, "Unknown subject " + query.get("subject-id"))
					: "<response><list-id>" + listId + "</list-id></response>";
		} else {
			answer = error(3, "Unknown action " + query.get("action"));
		}
		answer(exchange, 200, "text/xml", answer.getBytes(StandardCharsets.UTF_8));
	}

	private synchronized int newSubject() {
		listsGiven.put(++lastSubjectId, 0);
		return lastSubjectId;
	}

	/** The subject's next list of the language, from list 1 on and round again; null for an unknown subject. */
	private synchronized Integer nextList(String lang, String subject) {
		Integer given;
		try {
			given = listsGiven.get(Integer.valueOf(subject));
		} catch (NumberFormatException e) {
			return null;
		}
		if (given == null) {
			return null;
		}
		int count = 0;
		while (listFile(lang, count + 1) != null) {
			count++;
		}
		listsGiven.put(Integer.valueOf(subject), given + 1);
		return given % count + 1;
	}

	private static String listFile(String lang, int listId) {
		String name = String.format("/lmdc/%s/list%05d.txt", lang, listId);
		return LMDCServerStub.class.getResource(name) == null ? null : name;
	}

	private static byte[] readList(String langAndFile) throws IOException {
		if (langAndFile.contains("..")) {
			return null;
		}
		try (InputStream in = LMDCServerStub.class.getResourceAsStream("/lmdc/" + langAndFile)) {
			return in == null ? null : readAll(in);
		}
	}

	private static String error(int code, String message) {
		return "<response><Error><Code>" + code + "</Code><Message>" + message + "</Message></Error></response>";
	}
}
