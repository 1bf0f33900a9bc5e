package com.belviren.client.lmtt;

/**
 * Placeholder item with uid 0 that adds no XML to a request.
 */
public class LMTTNOPItem extends LMTTItem {
	public LMTTNOPItem() {
		super(0, CHANGE_TYPE_UPDATE);
		type = TYPE_NOP;
	}

	@Override
	public String getXML() {
		return "";
	}
}
