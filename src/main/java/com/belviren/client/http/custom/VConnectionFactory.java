/*
 * Builds stream connections for URLs. newInstance creates a factory and stores the given
 * connection provider through init, and newConnection passes the URL to the static
 * createConnection, which returns a new AndroidVStreamConnection.
 */
package com.belviren.client.http.custom;

import com.belviren.client.http.URL;
import com.belviren.client.net.ConnectionProvider;

import java.io.IOException;

public class VConnectionFactory {

    protected ConnectionProvider connectionProvider;

    /**
     * Synchronized on the class, so concurrent calls create factories one at a time; each call
     * returns a distinct instance.
     */
    public static synchronized VConnectionFactory newInstance(ConnectionProvider connectionProvider) {
        VConnectionFactory vCon = new VConnectionFactory();
        vCon.init(connectionProvider);
        return vCon;
    }

    public void init(ConnectionProvider connectionProvider) {
        this.connectionProvider = connectionProvider;
    }

    public VStreamConnection newConnection(URL url) throws IOException {
        return createConnection(url);
    }

    public static AndroidVStreamConnection createConnection(URL url) throws IOException {
        return new AndroidVStreamConnection(url);
    }

    public static AndroidVStreamConnection createConnection(String url) throws IOException {
        return new AndroidVStreamConnection(url);
    }
}
