/*
 * Callbacks a parser invokes for document start and end, element begin and end, and character
 * data.
 */
package com.belviren.client.xml;

public interface XmlHandler {

	void beginDocument();
	
	void endDocument();
	
	void beginElement(int start, XmlAttributes attributes, char[] buf, int endIndex );
	
	void endElement(int start, int endIndex);
	
	void characters(char[] ch);
	
}
