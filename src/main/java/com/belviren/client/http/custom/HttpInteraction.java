package com.belviren.client.http.custom;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * One request/response exchange on a VHttpConnection. The request's head is written by
 * VStreamConnection.startRequest and its body streamed chunked; the response's head is read by
 * VStreamConnection.startResponse.
 */
public class HttpInteraction {

	private final Request request;

	private final Response response = new Response();

	HttpInteraction(String method, String path, OutputStream rawOut) {
		request = new Request(method, path, new ChunkedOutputStream(rawOut));
	}

	public Request getRequest() {
		return request;
	}

	public Response getResponse() {
		return response;
	}

	public static class Request {

		final String method;

		final String path;

		final Vector<String[]> headers = new Vector<String[]>();

		private final OutputStream body;

		Request(String method, String path, OutputStream body) {
			this.method = method;
			this.path = path;
			this.body = body;
		}

		/** Sets a header, replacing one of the same name. */
		public void setHeader(String name, String value) {
			for (int i = 0; i < headers.size(); i++) {
				if (headers.elementAt(i)[0].equalsIgnoreCase(name)) {
					headers.setElementAt(new String[] { name, value }, i);
					return;
				}
			}
			headers.addElement(new String[] { name, value });
		}

		/** The body, sent chunked once the head is out; closing it ends the request. */
		public OutputStream getBody() {
			return body;
		}
	}

	public static class Response {

		int status = -1;

		final Vector<String[]> headers = new Vector<String[]>();

		InputStream body;

		IOException error;

		/** The server closes the connection after this response. */
		boolean closeAfter;

		public int getStatus() {
			return status;
		}

		/**
		 * @return the values of the headers of that name (ignoring case), in order
		 */
		public Vector<String> getHeaders(String name) {
			Vector<String> values = new Vector<String>();
			for (int i = 0; i < headers.size(); i++) {
				if (headers.elementAt(i)[0].equalsIgnoreCase(name)) {
					values.addElement(headers.elementAt(i)[1]);
				}
			}
			return values;
		}

		public String getHeader(String name) {
			Vector<String> values = getHeaders(name);
			return values.isEmpty() ? null : values.firstElement();
		}

		/**
		 * @throws IOException the failure met while reading the response head
		 */
		public InputStream getBody() throws IOException {
			if (error != null) {
				throw error;
			}
			if (body == null) {
				throw new IOException("no response");
			}
			return body;
		}

		/**
		 * Reads what is left of the body, so the connection can carry the next exchange.
		 */
		public void drain() throws IOException {
			if (body instanceof ResponseBodyInputStream) {
				((ResponseBodyInputStream) body).drain();
			}
		}

		public boolean isCloseAfter() {
			return closeAfter;
		}
	}
}
