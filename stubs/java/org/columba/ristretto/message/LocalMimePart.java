/*
 * Stands in for org.columba.ristretto.message.LocalMimePart of the Ristretto mail library (not
 * served): a MIME part of a message held in memory, whose body (still transfer-encoded) can be
 * read back.
 */
package org.columba.ristretto.message;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class LocalMimePart extends MimePart {
	private final byte[] m_body;

	/**
	 * @param body the part's body as StreamUtils.readInString gave it, one char per byte
	 */
	public LocalMimePart(MimeHeader header, Integer[] address, CharSequence body) {
		this(header, address, body.toString().getBytes(StandardCharsets.ISO_8859_1));
	}

	private LocalMimePart(MimeHeader header, Integer[] address, byte[] body) {
		super(header, address, body.length);
		m_body = body;
	}

	public InputStream getInputStream() {
		return new ByteArrayInputStream(m_body);
	}
}
