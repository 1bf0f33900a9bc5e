/*
 * Stands in for org.columba.ristretto.message.MimePart of the Ristretto mail library (not served):
 * one node of a message's MIME tree, with its header, its address (the IMAP part numbers leading to
 * it) and its size in bytes.
 */
package org.columba.ristretto.message;

import java.util.ArrayList;
import java.util.List;

public class MimePart {
	private final MimeHeader m_header;
	private final Integer[] m_address;
	private final int m_size;
	final List<MimePart> m_children = new ArrayList<MimePart>();

	public MimePart(MimeHeader header, Integer[] address, int size) {
		m_header = header;
		m_address = address;
		m_size = size;
	}

	public void addChild(MimePart child) {
		m_children.add(child);
	}

	public MimeHeader getHeader() {
		return m_header;
	}

	public Integer[] getAddress() {
		return m_address;
	}

	public int getSize() {
		return m_size;
	}
}
