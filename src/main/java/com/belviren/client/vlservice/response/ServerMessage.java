package com.belviren.client.vlservice.response;

/**
 * A message for the user, sent by the server or made by the client (type 3, "can't connect").
 */
public class ServerMessage {

	private String message;

	private int type;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
