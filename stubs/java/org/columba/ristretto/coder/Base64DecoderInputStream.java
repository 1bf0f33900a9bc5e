/*
 * Stands in for org.columba.ristretto.coder.Base64DecoderInputStream of the Ristretto mail library
 * (not served): decodes a base64 body as it is read; line breaks and other characters outside the
 * alphabet are skipped.
 */
package org.columba.ristretto.coder;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Base64DecoderInputStream extends FilterInputStream {
	private final int[] m_decoded = new int[3];
	private int m_pos = 0;
	private int m_count = 0;
	private boolean m_end = false;

	public Base64DecoderInputStream(InputStream in) {
		super(in);
	}

	@Override
	public int read() throws IOException {
		if (m_pos == m_count) {
			fill();
			if (m_count == 0) {
				return -1;
			}
		}
		return m_decoded[m_pos++];
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = 0;
		while (n < len) {
			int c = read();
			if (c == -1) {
				return n == 0 ? -1 : n;
			}
			b[off + n++] = (byte) c;
		}
		return n;
	}

	@Override
	public int available() throws IOException {
		return m_count - m_pos;
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	/** Decodes the next group of four characters into up to three bytes. */
	private void fill() throws IOException {
		m_pos = 0;
		m_count = 0;
		if (m_end) {
			return;
		}
		int bits = 0;
		int chars = 0;
		while (chars < 4) {
			int c = in.read();
			if (c == -1 || c == '=') {
				m_end = true;
				break;
			}
			int v = value(c);
			if (v < 0) {
				continue;
			}
			bits = (bits << 6) | v;
			chars++;
		}
		if (chars < 4) {
			bits <<= 6 * (4 - chars);
		}
		int bytes = chars == 4 ? 3 : chars == 3 ? 2 : chars == 2 ? 1 : 0;
		for (int i = 0; i < bytes; i++) {
			m_decoded[i] = (bits >> (16 - 8 * i)) & 0xff;
		}
		m_count = bytes;
	}

	private static int value(int c) {
		if (c >= 'A' && c <= 'Z') return c - 'A';
		if (c >= 'a' && c <= 'z') return c - 'a' + 26;
		if (c >= '0' && c <= '9') return c - '0' + 52;
		if (c == '+') return 62;
		if (c == '/') return 63;
		return -1;
	}
}
