/*
 * Callback interface for XML events: document begin and end, element begin and end with attributes
 * and name buffer, and character data.
 */
package com.belviren.client.core.xml;

public abstract interface XmlHandler {

    public abstract void characters(char[] characters);

    public abstract void beginDocument();

    public abstract void beginElement(int index, XmlAttributes atts, 
        char[] name, int nameLen);

    public abstract void endElement(int index, int offset);

    public abstract void endDocument();

}
