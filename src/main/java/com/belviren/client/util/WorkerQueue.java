package com.belviren.client.util;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The worker queue for multi-threading tasks. <br>
 * <br>
 * Usage: For thread-safe operation, always call start() when finished adding
 * items and call cancel() when done to exit the threads created by the
 * instance.
 */
public abstract class WorkerQueue<T> {
	/**
	 * flag to indicate if the queue is complete
	 */
	private volatile boolean isComplete = false;

	/**
	 * flag to indicate if the queue has been canceled
	 */
	private volatile boolean isCanceled = false;

	/**
	 * internal queue of work items
	 */
	private final Queue<T> workQueue = new LinkedList<T>();

	/**
	 * internal executor service
	 */
	private final ExecutorService service;

	/**
	 * maximum number of worker threads
	 */
	private final int numWorkers;

	/**
	 * Creates a WorkerQueue with numWorkers threads.
	 * 
	 * @param numWorkers
	 *            the number of worker threads
	 */
	public WorkerQueue(final int numWorkers) {
		// newFixedThreadPool throws IllegalArgumentException when numWorkers is 0 or less.
		this.service = Executors.newFixedThreadPool(numWorkers);
		this.numWorkers = numWorkers;
	}

	/**
	 * Cancels the worker queue's execution.
	 */
	public synchronized void cancel() {
		this.isCanceled = true;
		// shutdownNow interrupts the workers, and each stops at its next loop check. Queued items
		// are dropped, and any later start() is rejected by the executor.
		service.shutdownNow();
	}

	/**
	 * Starts the queue running.
	 */
	public synchronized void start() {
		// Each call submits numWorkers more workers. The pool size still caps how many run at
		// once.
		for (int i = 0; i < numWorkers; i++) {
			service.submit(new Worker());
		}
	}

	/**
	 * Workers finishing does not shut the pool down. Only cancel() releases its threads.
	 */
	protected synchronized void destroy() {
		this.cancel();
	}

	/**
	 * Adds a single item for work.
	 * 
	 * @param item
	 *            the item
	 */
	public synchronized void produce(final T item) {
		workQueue.add(item);
	}

	/**
	 * Get the next item from the work queue.<br>
	 * Return null if the work queue is empty. If the work queue is canceled,
	 * getItem will always return null.
	 * 
	 * @return the queued item or null
	 */
	protected synchronized T getItem() {
		// Checked under the same lock as produce(), so an item is never taken after cancel() has
		// returned.
		if (isCanceled || workQueue.size() <= 0) {
			return null;
		}
		return workQueue.remove();
	}

	/**
	 * Consume implementation of the worker queue.
	 * 
	 * @param item
	 *            the item to be consumed.
	 */
	protected abstract void consume(final T item);

	/**
	 * A Worker thread that processes the WorkerQueue.
	 */
	private class Worker implements Runnable {
		/**
		 * Runs the worker thread.
		 */
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				if (isCanceled || isComplete) {
					break;
				}

				final T item = getItem();
				if (item == null) {
					// The first empty poll marks the whole queue complete, and the other workers
					// then stop as well. Items produced after that are never consumed, even by
					// workers from a later start(), so produce everything before start().
					isComplete = true;
					break;
				}
				consume(item);
			}
		}
	}
}
