package com.belviren.client.net;

/**
 * Where the recognizer's connections come from (http.custom.VConnectionFactory is given one). On
 * Android the device's active network is the only source: ConnectionManager.
 */
public interface ConnectionProvider {
}
