package com.belviren.client.core.recognizer;

import com.belviren.client.core.http.URL;

/**
 * A SRServerDetails interface is used for specifying information about the
 * recognition server that is to be used by the SRManager to form a
 * connection to the server.  For example, the recognition URL or the
 * the user model being used for recognition may be pulled from a
 * SRServerDetails instance.<p>
 *
 * All SRServerDetails methods should return an updated value each time they
 * are called.  This is in case the values returned by this class can
 * be switched mid-session.<p>
 */
public interface SRServerDetails {

	// Recognize a short phrase.
	URL getASRURL();

	/**
	 * Like every method here, it should be read afresh on each use, since the value may change
	 * mid-session.
	 */
	URL getASRCancelURL();

	URL getStatsURL();

}
