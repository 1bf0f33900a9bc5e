package com.belviren.client.http.custom;

import java.io.IOException;

/**
 * An HTTP connection kept open over a VStreamConnection, carrying one exchange (HttpInteraction)
 * at a time.
 */
public class VHttpConnection {

	private final VStreamConnection stream;

	/** The Host header value, "host:port". */
	private final String host;

	private HttpInteraction interaction;

	public VHttpConnection(VStreamConnection stream, String host) {
		this.stream = stream;
		this.host = host;
	}

	public String getHost() {
		return host;
	}

	/**
	 * Starts a new exchange on this connection; it becomes the current one.
	 */
	public synchronized HttpInteraction newInteraction(String method, String path) {
		interaction = new HttpInteraction(method, path, stream.getOutputStream());
		return interaction;
	}

	public synchronized HttpInteraction getHttpInteraction() {
		return interaction;
	}

	public VStreamConnection getVStreamConnection() {
		return stream;
	}

	public boolean isOpen() {
		return stream.isOpen();
	}

	public void close() throws IOException {
		stream.close();
	}
}
