package com.belviren.client.lmtt;

/**
 * Base for items serialized into a request. The type stays -1 until a subclass sets one of the
 * TYPE_ constants.
 */
public abstract class LMTTItem {
	public final static int TYPE_CONTACT		= 0;
	public final static int TYPE_SMS			= 1;
	public final static int TYPE_NOP			= 2;
	
	public final static int CHANGE_TYPE_UPDATE	= 0;
	public final static int CHANGE_TYPE_INSERT	= 1;
	public final static int CHANGE_TYPE_DELETE	= 2;
	public final static int CHANGE_TYPE_NOCHANGE	= 3;
	
	public int type = -1;
	public int uid;
	public int changeType;
	
	public LMTTItem(int uid, int changeType) {
		this.uid = uid;
		this.changeType = changeType;
	}
	
	public abstract String getXML();
}
