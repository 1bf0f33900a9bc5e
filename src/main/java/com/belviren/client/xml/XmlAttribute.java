package com.belviren.client.xml;

/**
 * One attribute of an element: its type, looked up by name in the parser's attribute table (-1
 * when the table does not know the name), and its decoded value.
 */
public class XmlAttribute {

	private final int type;

	private final String value;

	XmlAttribute(int type, String value) {
		this.type = type;
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}
