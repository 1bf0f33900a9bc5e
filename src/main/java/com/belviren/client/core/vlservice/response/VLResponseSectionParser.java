package com.belviren.client.core.vlservice.response;

import com.belviren.client.core.xml.XmlHandler;

/**
 * VLResponseSectionParser defines the interface for parsing sections from
 * service responses.
 */
public abstract class VLResponseSectionParser implements XmlHandler {

    /**
     * Parent parser given to the constructor, for use by subclasses.
     */
    protected VLResponseParser responseParser = null;

    /**
     * Creates a VLResponseSectionParser implementation.
     *
     * @param responseParser The parent parser
     */
    public VLResponseSectionParser(VLResponseParser responseParser) {
        this.responseParser = responseParser;
    }

    /**
     * Returns true if this handler handles the passed-in xml section
     *
     * @param xmlSectionId The identifier for the section in question
     * @return boolean true if this handler handles the section
     */
    public abstract boolean handlesElement(int xmlSectionId);

    /**
     * No-op by default, as are the XmlHandler callbacks below. Subclasses override only the events
     * they need.
     */
    public void onParseBegin(char[] content) {
    }

    @Override
    public void beginDocument() {
    }

    @Override
    public void endDocument() {
    }

    @Override
    public void characters(char[] cData) {
    }
}
