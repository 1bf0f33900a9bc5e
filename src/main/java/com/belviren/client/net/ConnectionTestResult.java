/*
 * Carries a connection test's outcome to ConnectionTestListener.onTestComplete as public mutable
 * fields, set one by one or all at once through the four-argument constructor.
 */
package com.belviren.client.net;

import com.belviren.client.vlservice.response.VLServiceResponse;

/**
 * 
 * Encapsulates the data to be returned after a connection test has completed.
 *
 */
public class ConnectionTestResult {
	public boolean success = false;
	/**
	 * Stays -1 unless set, including after the no-argument constructor.
	 */
	public int bestConnectionType = -1;
	public String errorMessage = "";
	public VLServiceResponse response = null;
	public ConnectionTestResult() { }
	public ConnectionTestResult( boolean success, int bestConnectionType, String errorMessage, VLServiceResponse response )
	{
		this.success = success;
		this.bestConnectionType = bestConnectionType;
		this.errorMessage = errorMessage;
		this.response = response;
	}
}
