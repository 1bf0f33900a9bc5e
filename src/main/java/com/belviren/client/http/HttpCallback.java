package com.belviren.client.http;

/**
 * Hears how a scheduled request ends. Every method does nothing by default; subclasses override
 * the ones they need.
 */
public class HttpCallback {

	/** The request is about to be sent (on each attempt). */
	public void onWillExecuteRequest(HttpRequest request) {
	}

	/** The server answered, with any status. */
	public void onResponse(HttpRequest request, HttpResponse response) {
	}

	/**
	 * The server did not answer in time.
	 *
	 * @return true to try again (while the request has retries left)
	 */
	public boolean onTimeout(HttpRequest request) {
		return false;
	}

	/** The request could not be completed (no connection, timed out, retries used up). */
	public void onFailure(HttpRequest request) {
	}

	/** The request was cancelled before it ended. */
	public void onCancelled(HttpRequest request) {
	}
}
