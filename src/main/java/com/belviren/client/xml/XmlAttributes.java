package com.belviren.client.xml;

import java.util.Vector;

/**
 * The attributes of one element, in document order, as XmlParser hands them to
 * XmlHandler.beginElement.
 */
public class XmlAttributes {

	private final Vector<XmlAttribute> attributes = new Vector<XmlAttribute>();

	void add(XmlAttribute attribute) {
		attributes.addElement(attribute);
	}

	public int getLength() {
		return attributes.size();
	}

	public XmlAttribute getAttribute(int index) {
		return attributes.elementAt(index);
	}
}
