package com.belviren.client.net;

/**
 * The device's network as the recognizer's connection source.
 */
public class ConnectionManager implements ConnectionProvider {

	private static ConnectionManager s_instance;

	public static synchronized ConnectionManager getInstance() {
		if (s_instance == null) {
			s_instance = new ConnectionManager();
		}
		return s_instance;
	}
}
