package com.belviren.client.http.custom;

import java.io.IOException;
import java.io.OutputStream;

/**
 * HTTP/1.1 chunked transfer coding: each write is one chunk; close writes the last chunk and
 * leaves the connection open.
 */
class ChunkedOutputStream extends OutputStream {

	private static final byte[] CRLF = { '\r', '\n' };

	private final OutputStream out;

	private boolean closed;

	ChunkedOutputStream(OutputStream out) {
		this.out = out;
	}

	public void write(int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		if (closed) {
			throw new IOException("request body already ended");
		}
		if (len > 0) {
			out.write(Integer.toHexString(len).getBytes("US-ASCII"));
			out.write(CRLF);
			out.write(b, off, len);
			out.write(CRLF);
		}
	}

	public void flush() throws IOException {
		out.flush();
	}

	public void close() throws IOException {
		if (!closed) {
			closed = true;
			out.write(new byte[] { '0', '\r', '\n', '\r', '\n' });
			out.flush();
		}
	}
}
