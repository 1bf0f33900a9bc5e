package com.belviren.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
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
public class EventLogServerStub {

	private final HttpServer server;

	private final List<String> requests = new ArrayList<String>();

	private final List<String> eventSubtypes = new ArrayList<String>();

	private EventLogServerStub(HttpServer server) {
		this.server = server;
	}

	/** Starts the stand-in on a free loopback port. */
	public static EventLogServerStub start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		final EventLogServerStub stub = new EventLogServerStub(server);
		server.createContext("/eventlog/log", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				stub.handle(exchange);
			}
		});
		server.start();
		return stub;
	}

	public void stop() {
		server.stop(0);
	}

	/** host:port, the value for the EVENTLOG_HOST_NAME setting. */
	public String getHost() {
		return server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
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

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	private static void respond(HttpExchange exchange, int status) throws IOException {
		exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}
}
