package com.belviren.client.net;

/**
 * Callback used to send connection test events down to any class that
 * is interested.
 */
public interface ConnectionTestListener 
{
	/**
	 * Progress on a test was made.
	 * 
	 * @param what did happen
	 * @param current the current number of tasks that have been completed from the total.
	 * @param total the total number of tasks to do.
	 */
	public void onConnectionTestProgress( String what, int current, int total );
	
	/**
	 * The test has completed.
	 * 
	 * @param result
	 */
	public void onTestComplete( ConnectionTestResult result );
	
	/**
	 * Check to see if this test has been cancelled.
	 * 
	 * @return true if this test has been cancelled. false otherwise.
	 */
	public boolean isCancelled();

}
