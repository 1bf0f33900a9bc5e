package com.belviren.client.asr;

import com.belviren.client.recognizer.SRContext;

/**
 * The recognition context of the Android client, with its custom request attributes:
 * Custom1 is reserved1 (the data-collection tag of the phrase collector), Custom2 the custom
 * flag, and Custom6 the dispatcher's context (e.g. "SearchKey") when one is set, else the
 * recognition source.
 */
public class AndroidSRContext extends SRContext {

	/** Tag sent as Custom1, e.g. "datacollector:&lt;id&gt;,subject:&lt;n&gt;,session:&lt;n&gt;"; null for none. */
	public String reserved1;

	private volatile String custom6Context;

	public AndroidSRContext() {
		super();
	}

	public AndroidSRContext(String fieldID) {
		super(fieldID);
	}

	/**
	 * Sets the result dispatcher's context sent as Custom6; null leaves the recognition source.
	 */
	public void setCustom6Context(String custom6Context) {
		this.custom6Context = custom6Context;
	}

	public String getCustomParam(String key) {
		String value = null;
		if ("Custom1".equals(key)) {
			value = reserved1;
		} else if ("Custom2".equals(key)) {
			value = customFlag;
		} else if ("Custom6".equals(key)) {
			value = custom6Context != null ? custom6Context : getCustom6();
		}
		return value == null ? "" : value;
	}
}
