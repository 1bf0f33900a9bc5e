/*
 * Stands in for org.columba.ristretto.coder.CharsetDecoderInputStream of the Ristretto mail library
 * (not served): decodes bytes in the given charset; each read() gives one decoded char (as
 * StreamUtils.readInString takes it), not a byte.
 */
package org.columba.ristretto.coder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

public class CharsetDecoderInputStream extends InputStream {
	private final Reader m_reader;

	public CharsetDecoderInputStream(InputStream in, Charset charset) {
		m_reader = new InputStreamReader(in, charset);
	}

	@Override
	public int read() throws IOException {
		return m_reader.read();
	}

	@Override
	public void close() throws IOException {
		m_reader.close();
	}
}
