package com.belviren.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * What the server stand-ins share (not a stand-in itself): an HTTP server on a loopback port,
 * the paths a stand-in serves, its host:port for the program's host settings, and reading a
 * request's body and query and writing an answer.
 */
public abstract class LoopbackServer {

	private final HttpServer server;

	/** @param port the port, or 0 for a free one */
	protected LoopbackServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
	}

	/** Hands the requests under the path to the handler; before listen(). */
	protected void serve(String path, HttpHandler handler) {
		server.createContext(path, handler);
	}

	/** Starts answering, on the executor's threads (null: the server's own thread). */
	protected void listen(Executor executor) {
		server.setExecutor(executor);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** host:port, the value for the program's host setting of this server. */
	public String getHost() {
		return server.getAddress().getAddress().getHostAddress() + ":" + getPort();
	}

	protected static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			all.write(buf, 0, n);
		}
		return all.toByteArray();
	}

	/** The name=value pairs of a query string or form body, decoded; null gives none. */
	protected static Map<String, String> parseQuery(String query) throws IOException {
		Map<String, String> values = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return values;
	}

	/**
	 * The blocks of "Field: value" lines of a resource of stubs/resources, blank or # lines between
	 * them; a field given twice keeps its values a line each.
	 */
	public static List<Map<String, String>> readBlocks(String resource) throws IOException {
		List<Map<String, String>> all = new ArrayList<Map<String, String>>();
		BufferedReader r = new BufferedReader(new InputStreamReader(LoopbackServer.class.getResourceAsStream(resource), "UTF-8"));
		Map<String, String> block = null;
		for (String line = r.readLine(); line != null; line = r.readLine()) {
			int colon = line.indexOf(':');
			if (line.startsWith("#") || colon < 0) {
				block = null;
				continue;
			}
			if (block == null) {
				block = new LinkedHashMap<String, String>();
				all.add(block);
			}
			String key = line.substring(0, colon).trim();
			String value = line.substring(colon + 1).trim();
			block.put(key, block.containsKey(key) ? block.get(key) + "\n" + value : value);
		}
		r.close();
		return all;
	}

	/** Answers with the status and the body, if any, of the given type (null: no Content-Type). */
	protected static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		if (type != null) {
			exchange.getResponseHeaders().set("Content-Type", type);
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
