/*
 * Message categories, each carrying a fixed integer code returned by getCode.
 */
package com.belviren.client.asr;

public enum MessageType {
	POPUP(2), WARNING(3), ERROR(4), INFO(5);

	int code;

	MessageType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

}
