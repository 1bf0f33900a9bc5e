package com.belviren.client.http.custom;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

/**
 * Writes a multipart/form-data body. Bytes are collected until flush(), which hands them on as
 * one piece (one chunk of a chunked request).
 * <p>
 * A boundary delimiter is written without its line end, which the next part header (or finish)
 * adds; a field ends with the delimiter of the part that follows. So a body reads
 * writeBoundary, writeField(meta), writeFileFieldHeader(audio), audio bytes, writeEndFieldValue,
 * writeBoundary, writeField(checksum), finish.
 */
public class MPOutputStream extends OutputStream {

	private final OutputStream target;

	private final String boundary;

	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	/** A delimiter has been written and waits for its line end. */
	private boolean boundaryOpen;

	private boolean finished;

	public MPOutputStream(OutputStream target) {
		this.target = target;
		this.boundary = "----VLFormBoundary" + Long.toHexString(new Random().nextLong() & Long.MAX_VALUE);
	}

	/**
	 * @return the request's Content-Type
	 */
	public String getContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	public void writeBoundary() throws IOException {
		endOpenBoundary();
		writeString("--" + boundary);
		boundaryOpen = true;
	}

	/**
	 * Writes a whole field and the delimiter after it.
	 */
	public void writeField(String name, String contentType, String value) throws IOException {
		endOpenBoundary();
		writeString("Content-Disposition: form-data; name=\"" + name + "\"\r\n");
		writeString("Content-Type: " + contentType + "\r\n\r\n");
		writeString(value == null ? "" : value);
		writeString("\r\n");
		writeBoundary();
	}

	/**
	 * Starts a file field; its value follows through write() and ends with writeEndFieldValue().
	 */
	public void writeFileFieldHeader(String name, String fileName) throws IOException {
		endOpenBoundary();
		writeString("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"\r\n");
		writeString("Content-Type: application/octet-stream\r\n\r\n");
	}

	public void writeEndFieldValue() throws IOException {
		writeString("\r\n");
	}

	public void write(int b) throws IOException {
		buffer.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		buffer.write(b, off, len);
	}

	public void flush() throws IOException {
		if (buffer.size() > 0) {
			target.write(buffer.toByteArray(), 0, buffer.size());
			buffer.reset();
		}
		target.flush();
	}

	/**
	 * Writes the closing delimiter, flushes and ends the request body.
	 */
	public void finish() throws IOException {
		if (!finished) {
			finished = true;
			if (boundaryOpen) {
				writeString("--\r\n");
			} else {
				writeString("--" + boundary + "--\r\n");
			}
			boundaryOpen = false;
			flush();
			target.close();
		}
	}

	private void endOpenBoundary() throws IOException {
		if (boundaryOpen) {
			boundaryOpen = false;
			writeString("\r\n");
		}
	}

	private void writeString(String s) throws IOException {
		byte[] bytes = s.getBytes("UTF-8");
		buffer.write(bytes, 0, bytes.length);
	}
}
