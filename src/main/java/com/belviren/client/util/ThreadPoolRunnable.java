package com.belviren.client.util;

/**
 * Defines the methods required for a custom Runnable that is run by a thread
 * pool.
 * 
 */
public interface ThreadPoolRunnable extends Runnable {
	/**
	 * return true if the thread should be a high priority thread
	 */
	boolean isHighPriority();

	/**
	 * A runnable that is ordered should be run on the same thread as earlier
	 * runnables that have been started through the same work queue.
	 */
	boolean isOrdered();

	/**
	 * return true if this request is being retried
	 */
	boolean isRetry();
}
