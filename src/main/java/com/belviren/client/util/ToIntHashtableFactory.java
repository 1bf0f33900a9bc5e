/*
 * Hands out new ToIntHashtable objects through one lazily created factory instance, and each call
 * returns a separate table that no other caller holds.
 */
package com.belviren.client.util;

/**
 * Factory class for creating ToIntHashtable objects in a thread safe manner.
 */
public class ToIntHashtableFactory {

	private static ToIntHashtableFactory instance = null;

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	private static synchronized ToIntHashtableFactory getInstance() {
		if (instance == null) {
			instance = new ToIntHashtableFactory();
		}
		return instance;
	}

	public static ToIntHashtable createNewHashtable() {
		return getInstance().create();
	}

	public static ToIntHashtable createNewHashtable(int initialCapacity) {
		return getInstance().create(initialCapacity);
	}

	private ToIntHashtable create() {
		return new ToIntHashtable();
	}

	private ToIntHashtable create(int initialCapacity) {
		return new ToIntHashtable(initialCapacity);
	}
}
