package com.belviren.client.recognizer;

import com.belviren.client.http.URL;
import com.belviren.client.http.cookies.Cookie;
import com.belviren.client.http.custom.HttpInteraction;
import com.belviren.client.http.custom.MPOutputStream;
import com.belviren.client.http.custom.VConnectionFactory;
import com.belviren.client.http.custom.VHttpConnection;
import com.belviren.client.net.ConnectionProvider;
import com.belviren.client.vlservice.VLServiceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * One recognition request on a kept-open connection: a multipart body streamed chunked while the
 * user speaks, with the standard service headers and cookies, then the response.
 */
public class HttpConnectionAdapter {

	private final VHttpConnection connection;

	private final HttpInteraction interaction;

	private final MPOutputStream out;

	private final int requestId;

	private HttpConnectionAdapter(VHttpConnection connection, String method, String path, ClientMeta clientMeta,
			SoftwareMeta softwareMeta, Hashtable extraHeaders, int requestId) {
		this.connection = connection;
		this.requestId = requestId;
		interaction = connection.newInteraction(method, path);
		out = new MPOutputStream(interaction.getRequest().getBody());
		HttpInteraction.Request request = interaction.getRequest();
		request.setHeader("Host", connection.getHost());
		request.setHeader("Content-Type", out.getContentType());
		request.setHeader("Transfer-Encoding", "chunked");
		Hashtable headers = new Hashtable();
		VLServiceUtil.addStandardBelvirenHttpHeaders(headers, clientMeta, softwareMeta);
		if (extraHeaders != null) {
			headers.putAll(extraHeaders);
		}
		for (Enumeration e = headers.keys(); e.hasMoreElements();) {
			Object name = e.nextElement();
			request.setHeader(name.toString(), headers.get(name).toString());
		}
		Hashtable cookies = VLServiceUtil.addVLServiceCookies(new Hashtable());
		if (!cookies.isEmpty()) {
			request.setHeader("Cookie", Cookie.toCookieHeader(cookies));
		}
	}

	/**
	 * Opens a connection to the URL's host for a request to its path.
	 *
	 * @throws IOException if the server cannot be reached
	 */
	public static HttpConnectionAdapter newConnection(ConnectionProvider provider, String method, URL url,
			ClientMeta clientMeta, SoftwareMeta softwareMeta, Hashtable extraHeaders, int requestId) throws IOException {
		VHttpConnection connection = new VHttpConnection(VConnectionFactory.newInstance(provider).newConnection(url),
				url.host + ":" + url.port);
		return new HttpConnectionAdapter(connection, method, url.path, clientMeta, softwareMeta, extraHeaders, requestId);
	}

	/**
	 * Starts another request on an open connection.
	 */
	public static HttpConnectionAdapter useConnection(VHttpConnection connection, String method, String urlPath,
			ClientMeta clientMeta, SoftwareMeta softwareMeta, Hashtable extraHeaders, int requestId) {
		return new HttpConnectionAdapter(connection, method, urlPath, clientMeta, softwareMeta, extraHeaders, requestId);
	}

	public VHttpConnection getConnection() {
		return connection;
	}

	public String getRequestID() {
		return "" + requestId;
	}

	/** Sets a request header; only before the request has started. */
	public void setRequestHeader(String name, String value) {
		interaction.getRequest().setHeader(name, value);
	}

	/** The multipart body, once the request has started. */
	public MPOutputStream getOut() {
		return out;
	}

	/** Ends the body. */
	public void finishRequest() throws IOException {
		out.finish();
	}

	/**
	 * The response body, once the response has started.
	 *
	 * @throws IOException if no response came, or the server answered with an HTTP error
	 */
	public InputStream getIn() throws IOException {
		HttpInteraction.Response response = interaction.getResponse();
		InputStream in = response.getBody();
		if (response.getStatus() / 100 != 2) {
			throw new IOException("HTTP status " + response.getStatus());
		}
		return in;
	}

	/**
	 * Ends the exchange, leaving the connection ready for the next request unless the server
	 * closes it.
	 */
	public void finishResponse() throws IOException {
		HttpInteraction.Response response = interaction.getResponse();
		try {
			response.drain();
		} finally {
			connection.getVStreamConnection().endExchange();
		}
		if (response.isCloseAfter()) {
			close();
		}
	}

	public void close() throws IOException {
		connection.close();
	}
}
