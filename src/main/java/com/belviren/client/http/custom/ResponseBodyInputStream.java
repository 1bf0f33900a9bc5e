package com.belviren.client.http.custom;

import java.io.IOException;
import java.io.InputStream;

/**
 * The body of a response: a fixed length (Content-Length), chunked, or up to the end of the
 * connection (length -1). Reading past the body gives end of stream, so the connection can carry
 * the next exchange.
 */
class ResponseBodyInputStream extends InputStream {

	private final InputStream in;

	private final boolean chunked;

	/** Bytes left in the body (fixed length) or in the current chunk; -1 while unknown. */
	private long remaining;

	private boolean done;

	ResponseBodyInputStream(InputStream in, long length, boolean chunked) {
		this.in = in;
		this.chunked = chunked;
		this.remaining = chunked ? 0 : length;
		this.done = !chunked && length == 0;
	}

	public int read() throws IOException {
		byte[] one = new byte[1];
		int n = read(one, 0, 1);
		return n <= 0 ? -1 : one[0] & 0xFF;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (done) {
			return -1;
		}
		if (chunked && remaining == 0) {
			remaining = Long.parseLong(VStreamConnection.readLine(in).split(";")[0].trim(), 16);
			if (remaining == 0) {
				// trailers up to the empty line
				while (VStreamConnection.readLine(in).length() > 0) {
				}
				done = true;
				return -1;
			}
		}
		if (remaining >= 0 && len > remaining) {
			len = (int) remaining;
		}
		int n = in.read(b, off, len);
		if (n == -1) {
			if (remaining > 0) {
				throw new IOException("connection closed inside the response body");
			}
			done = true;
			return -1;
		}
		if (remaining > 0) {
			remaining -= n;
			if (remaining == 0) {
				if (chunked) {
					VStreamConnection.readLine(in);
				} else {
					done = true;
				}
			}
		}
		return n;
	}

	/** Reads what is left of the body. */
	void drain() throws IOException {
		byte[] buffer = new byte[1024];
		while (read(buffer, 0, buffer.length) != -1) {
		}
	}
}
