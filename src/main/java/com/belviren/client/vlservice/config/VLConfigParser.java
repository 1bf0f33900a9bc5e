package com.belviren.client.vlservice.config;

import com.belviren.client.util.ToIntHashtable;
import com.belviren.client.xml.XmlAttribute;
import com.belviren.client.xml.XmlAttributes;
import com.belviren.client.xml.XmlHandler;
import com.belviren.client.xml.XmlParser;

import java.util.Hashtable;

/**
 * Reads the configuration a server pushes (the Config parameter of a SetConfig action, or a
 * fetched configuration): settings by name,
 * <pre>
 * &lt;VLConfig&gt;
 *   &lt;Setting Name="Config.WarmupConnection.Percent"&gt;50&lt;/Setting&gt; ...
 * &lt;/VLConfig&gt;
 * </pre>
 * A setting without text has the value "".
 */
public class VLConfigParser implements XmlHandler {

	private static final int E_SETTING = 1;

	private static final int A_NAME = 1;

	private final ToIntHashtable elements = new ToIntHashtable();

	private final ToIntHashtable attributes = new ToIntHashtable();

	private Hashtable<String, String> settings;

	public VLConfigParser() {
		elements.put("Setting", E_SETTING);
		attributes.put("Name", A_NAME);
	}

	/**
	 * @return the settings, name to value, in no particular order
	 * @throws IllegalArgumentException if the text is null or not well-formed XML
	 */
	public synchronized Hashtable<String, String> parse(String xml) {
		if (xml == null) {
			throw new IllegalArgumentException("no configuration");
		}
		settings = new Hashtable<String, String>();
		char[] chars = xml.toCharArray();
		new XmlParser(chars, 0, chars.length, this, elements, attributes, false, true).parseXml();
		return settings;
	}

	public void beginElement(int type, XmlAttributes atts, char[] cData, int endIndex) {
		if (type == E_SETTING) {
			for (int i = 0; i < atts.getLength(); i++) {
				XmlAttribute attribute = atts.getAttribute(i);
				if (attribute.getType() == A_NAME && attribute.getValue().length() > 0) {
					settings.put(attribute.getValue(), cData == null ? "" : new String(cData));
				}
			}
		}
	}

	public void beginDocument() {
	}

	public void endDocument() {
	}

	public void endElement(int type, int startIndex) {
	}

	public void characters(char[] ch) {
	}
}
