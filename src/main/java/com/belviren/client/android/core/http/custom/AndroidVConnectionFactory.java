/*
 * Creates Android stream connections for URLs, logging the URL's host before creating one and the
 * resulting object after. The instance method newConnection only delegates to the static
 * createConnection, so code holding no factory instance gets the same connections. An IOException
 * from the connection constructor passes straight to the caller.
 */
package com.belviren.client.android.core.http.custom;

import com.belviren.client.core.http.URL;
import com.belviren.client.core.http.custom.VConnectionFactory;
import com.belviren.client.core.http.custom.VStreamConnection;
import com.belviren.client.core.logging.Logger;

import java.io.IOException;

public class AndroidVConnectionFactory extends VConnectionFactory {

	private static Logger log = Logger.getLogger(AndroidVConnectionFactory.class);

	/*
	 * Returns a VStreamConnection
	 */
	public VStreamConnection newConnection(URL url) throws IOException {
		return AndroidVConnectionFactory.createConnection(url);

	}

	 public static AndroidVStreamConnection createConnection(URL url) throws IOException {
		 log.info("In createConnection host "+url.host);
		 AndroidVStreamConnection avsc = new AndroidVStreamConnection(url);
		 log.info("Got connection "+avsc);
		 return avsc;
	 }
}
