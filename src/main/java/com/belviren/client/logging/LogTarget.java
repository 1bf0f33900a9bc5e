package com.belviren.client.logging;

/**
 * Interface to describe a target for logging
 * Implementations of this interface represent somewhere
 * to send log info.
 *
 */
public interface LogTarget {
	
	/**
	 * Logs a line of text to the log target
	 */
	public void log(String line, boolean forceSend);
	
	/**
	 * Closes the log target
	 */
	public void close();

}
