package com.belviren.client.recognizer;

import java.util.LinkedList;

/**
 * An unbounded first-in first-out queue shared between recognizer threads. Adding wakes every
 * thread waiting on the queue's monitor.
 */
public class Queue {

	private final LinkedList<Object> items = new LinkedList<Object>();

	public synchronized void add(Object o) {
		items.addLast(o);
		notifyAll();
	}

	/**
	 * @return the oldest item, removed, or null when the queue is empty
	 */
	public synchronized Object pop() {
		return items.isEmpty() ? null : items.removeFirst();
	}

	public synchronized boolean isEmpty() {
		return items.isEmpty();
	}

	public synchronized void clear() {
		items.clear();
	}
}
