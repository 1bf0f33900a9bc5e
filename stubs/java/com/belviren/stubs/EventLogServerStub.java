package com.belviren.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the event-log server (/eventlog/log on the EVENTLOG_HOST_NAME host;
 * userlogging/UALService), which collects the usage events. A small working replacement: it checks
 * that a body is an EventLogRequest document (400 otherwise), stores it and keeps each ReqEvent's
 * EventSubtype, and answers 200 with an empty body. It listens on a free loopback port; point the
 * program at it with getHost().
 */
public class EventLogServerStub extends LoopbackServer {

	private final List<String> requests = new ArrayList<String>();

	private final List<String> eventSubtypes = new ArrayList<String>();

	private EventLogServerStub() throws IOException {
		super(0);
		serve("/eventlog/log", this::handle);
	}

	/** Starts the stand-in on a free loopback port. */
	public static EventLogServerStub start() throws IOException {
		EventLogServerStub stub = new EventLogServerStub();
		stub.listen(null);
		return stub;
	}

	/** The EventLogRequest documents received, oldest first. */
	public synchronized List<String> getRequests() {
		return new ArrayList<String>(requests);
	}

	/** The EventSubtype of every event received, in order (e.g. "landing-page-viewed"). */
	public synchronized List<String> getEventSubtypes() {
		return new ArrayList<String>(eventSubtypes);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body = readAll(exchange.getRequestBody());
		try {
			store(body);
		} catch (Exception e) {
			respond(exchange, 400);
			return;
		}
		respond(exchange, 200);
	}

	private synchronized void store(byte[] body) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
		if (!"EventLogRequest".equals(doc.getDocumentElement().getTagName())) {
			throw new IllegalArgumentException("not an EventLogRequest");
		}
		requests.add(new String(body, "UTF-8"));
		NodeList events = doc.getElementsByTagName("ReqEvent");
		for (int i = 0; i < events.getLength(); i++) {
			eventSubtypes.add(((Element) events.item(i)).getAttribute("EventSubtype"));
		}
	}

	private static void respond(HttpExchange exchange, int status) throws IOException {
		answer(exchange, status, null, new byte[0]);
	}
}
