/*
 * Stands in for org.columba.ristretto.message.Message of the Ristretto mail library (not served):
 * a parsed message, its header and its MIME tree.
 */
package org.columba.ristretto.message;

public class Message {
	private final Header m_header;
	private final MimeTree m_tree;

	public Message(Header header, MimeTree tree) {
		m_header = header;
		m_tree = tree;
	}

	public Header getHeader() {
		return m_header;
	}

	public MimeTree getMimePartTree() {
		return m_tree;
	}
}
