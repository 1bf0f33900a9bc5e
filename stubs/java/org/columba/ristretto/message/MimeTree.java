/*
 * Stands in for org.columba.ristretto.message.MimeTree of the Ristretto mail library (not served):
 * the MIME structure of a message, searched depth-first for the part to read.
 */
package org.columba.ristretto.message;

public class MimeTree {
	private final MimePart m_root;

	public MimeTree(MimePart root) {
		m_root = root;
	}

	public MimePart getRootMimeNode() {
		return m_root;
	}

	/** @return the first leaf of type text/subtype, or null */
	public MimePart getFirstTextPart(String subtype) {
		return getFirstLeafWithContentType(m_root, "text/" + subtype);
	}

	/** @return the first leaf under root whose type is contentType (as "type/subtype"), or null */
	public MimePart getFirstLeafWithContentType(MimePart root, String contentType) {
		if (root.m_children.isEmpty()) {
			MimeHeader h = root.getHeader();
			String type = h.getMimeType() + "/" + h.getMimeSubtype();
			return (!h.isMultipart() && type.equalsIgnoreCase(contentType)) ? root : null;
		}
		for (MimePart child : root.m_children) {
			MimePart found = getFirstLeafWithContentType(child, contentType);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
