package com.belviren.client.http.custom;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A byte stream connection to a server, carrying HTTP/1.1 exchanges one after another (keep-alive).
 */
public abstract class VStreamConnection {

	private volatile boolean inExchange;

	public abstract InputStream getInputStream();

	public abstract OutputStream getOutputStream();

	/**
	 * @param probe whether an idle connection may be probed for the server having closed it
	 */
	protected abstract boolean isOpen(boolean probe);

	public abstract void close() throws IOException;

	/**
	 * @return whether the connection can carry a request; between exchanges this notices a
	 *         server that has closed its end
	 */
	public boolean isOpen() {
		return isOpen(!inExchange);
	}

	/**
	 * Writes the request line and headers. The body follows through the request's getBody().
	 */
	public void startRequest(HttpInteraction.Request request) throws IOException {
		inExchange = true;
		StringBuffer head = new StringBuffer();
		head.append(request.method).append(' ').append(request.path).append(" HTTP/1.1\r\n");
		for (int i = 0; i < request.headers.size(); i++) {
			String[] header = request.headers.elementAt(i);
			head.append(header[0]).append(": ").append(header[1]).append("\r\n");
		}
		head.append("\r\n");
		OutputStream out = getOutputStream();
		out.write(head.toString().getBytes("UTF-8"));
		out.flush();
	}

	/**
	 * Reads the status line and headers, waiting for the server. A failure is kept in the
	 * response and thrown by its getBody().
	 */
	public void startResponse(HttpInteraction.Response response) {
		try {
			InputStream in = getInputStream();
			String statusLine;
			do {
				statusLine = readLine(in);
				String[] parts = statusLine.split(" ");
				if (parts.length < 2 || !parts[0].startsWith("HTTP/")) {
					throw new IOException("bad status line: " + statusLine);
				}
				response.status = Integer.parseInt(parts[1]);
				response.headers.clear();
				for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
					int colon = line.indexOf(':');
					if (colon > 0) {
						response.headers.addElement(new String[] { line.substring(0, colon).trim(),
								line.substring(colon + 1).trim() });
					}
				}
			} while (response.status / 100 == 1);
			String connection = response.getHeader("Connection");
			response.closeAfter = (connection != null && connection.equalsIgnoreCase("close"))
					|| statusLine.startsWith("HTTP/1.0");
			String encoding = response.getHeader("Transfer-Encoding");
			String length = response.getHeader("Content-Length");
			if (encoding != null && encoding.equalsIgnoreCase("chunked")) {
				response.body = new ResponseBodyInputStream(in, -1, true);
			} else if (length != null && response.status != 204 && response.status != 304) {
				response.body = new ResponseBodyInputStream(in, Long.parseLong(length.trim()), false);
			} else if (response.status == 204 || response.status == 304) {
				response.body = new ResponseBodyInputStream(in, 0, false);
			} else {
				response.closeAfter = true;
				response.body = new ResponseBodyInputStream(in, -1, false);
			}
		} catch (IOException e) {
			response.error = e;
		} catch (RuntimeException e) {
			response.error = new IOException("bad response head", e);
		}
	}

	/**
	 * Ends the current exchange after its response has been read.
	 */
	public void endExchange() {
		inExchange = false;
	}

	/** One CRLF- (or LF-) terminated line of the head, without its terminator. */
	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (;;) {
			int b = in.read();
			if (b == -1) {
				throw new IOException("connection closed by the server");
			}
			if (b == '\n') {
				break;
			}
			line.write(b);
		}
		String s = line.toString("UTF-8");
		return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
	}
}
