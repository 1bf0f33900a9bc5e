/*
 * Stands in for org.columba.ristretto.coder.QuotedPrintableDecoderInputStream of the Ristretto mail
 * library (not served): decodes a quoted-printable body as it is read (=XX escapes, soft line
 * breaks).
 */
package org.columba.ristretto.coder;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class QuotedPrintableDecoderInputStream extends FilterInputStream {
	/** Characters read ahead that turned out not to be an escape, given back in order. */
	private final int[] m_pending = new int[2];
	private int m_pendingPos = 0;
	private int m_pendingCount = 0;

	public QuotedPrintableDecoderInputStream(InputStream in) {
		super(in);
	}

	@Override
	public int read() throws IOException {
		if (m_pendingPos < m_pendingCount) {
			return m_pending[m_pendingPos++];
		}
		while (true) {
			int c = in.read();
			if (c != '=') {
				return c;
			}
			int c1 = in.read();
			if (c1 == '\n') {
				continue;
			}
			if (c1 == '\r') {
				int c2 = in.read();
				if (c2 == '\n' || c2 == -1) {
					continue;
				}
				return giveBack(c1, c2);
			}
			if (c1 == -1) {
				return '=';
			}
			int c2 = in.read();
			int hi = Character.digit(c1, 16);
			int lo = c2 == -1 ? -1 : Character.digit(c2, 16);
			if (hi < 0 || lo < 0) {
				return giveBack(c1, c2);
			}
			return (hi << 4) | lo;
		}
	}

	/** A '=' that starts no escape stands for itself; the characters after it follow. */
	private int giveBack(int c1, int c2) {
		m_pendingPos = 0;
		m_pendingCount = 0;
		m_pending[m_pendingCount++] = c1;
		if (c2 != -1) {
			m_pending[m_pendingCount++] = c2;
		}
		return '=';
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
		return m_pendingCount - m_pendingPos;
	}

	@Override
	public boolean markSupported() {
		return false;
	}
}
