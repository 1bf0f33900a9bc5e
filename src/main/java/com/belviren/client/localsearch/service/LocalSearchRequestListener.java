package com.belviren.client.localsearch.service;

import java.util.Vector;

/**
 * Told when a LocalSearchServiceManager request ends; called on the request's own thread.
 */
public interface LocalSearchRequestListener {
	/**
	 * @param success false when the server could not be reached or answered with an error
	 * @param items the listings of the answer, best first; empty when none matched
	 */
	public void onRequestComplete(boolean success, Vector<LocalSearchListing> items);
}
