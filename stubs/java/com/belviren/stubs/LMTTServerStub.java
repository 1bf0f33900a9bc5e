package com.belviren.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the LMTT server (/voicepad/lmtt on the LMTT_HOST_NAME host; lmtt/LMTTServiceManager),
 * which takes the user's contact names for the recognizer's language model. A small working
 * replacement: it keeps the contact list it was sent - a whole list (PIM t="w") replaces it, a
 * partial one (t="p") applies each contact's insert, update or delete (c elements, ch = 1, 0, 2) -
 * and answers <check count="N"/> with the number of contacts it now holds, which the client
 * compares with its own count. A body it can't read gets 400. It listens on a free loopback port; point the program at it with getHost().
 */
public class LMTTServerStub extends LoopbackServer {

	/** uid -> "first last" */
	private final TreeMap<Integer, String> contacts = new TreeMap<Integer, String>();

	private final List<String> requests = new ArrayList<String>();

	private LMTTServerStub() throws IOException {
		super(0);
		serve("/voicepad/lmtt", this::handle);
	}

	/** Starts the stand-in on a free loopback port. */
	public static LMTTServerStub start() throws IOException {
		LMTTServerStub stub = new LMTTServerStub();
		stub.listen(null);
		return stub;
	}

	/** The names it holds ("first last"), in uid order. */
	public synchronized List<String> getContactNames() {
		return new ArrayList<String>(contacts.values());
	}

	/** The request bodies received, oldest first. */
	public synchronized List<String> getRequests() {
		return new ArrayList<String>(requests);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body = readAll(exchange.getRequestBody());
		int count;
		try {
			count = apply(body);
		} catch (Exception e) {
			respond(exchange, 400, "");
			return;
		}
		respond(exchange, 200, "<check count=\"" + count + "\"/>");
	}

	private synchronized int apply(byte[] body) throws Exception {
		requests.add(new String(body, "UTF-8"));
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
		Element pim = (Element) doc.getDocumentElement().getElementsByTagName("PIM").item(0);
		if ("w".equals(pim.getAttribute("t"))) {
			contacts.clear();
		}
		NodeList items = pim.getElementsByTagName("c");
		for (int i = 0; i < items.getLength(); i++) {
			Element c = (Element) items.item(i);
			Integer id = Integer.valueOf(c.getAttribute("id"));
			if ("2".equals(c.getAttribute("ch"))) {
				contacts.remove(id);
			} else {
				contacts.put(id, (c.getAttribute("fn") + " " + c.getAttribute("ln")).trim());
			}
		}
		return contacts.size();
	}

	private static void respond(HttpExchange exchange, int status, String body) throws IOException {
		answer(exchange, status, "text/xml; charset=utf-8", body.getBytes("UTF-8"));
	}
}
