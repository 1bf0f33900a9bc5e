/*
 * Maps object keys to int values by boxing each int into an Integer kept in one
 * java.util.Hashtable. Every method delegates to that table and unboxes what it returns.
 */
package com.belviren.client.android.core.util;

import com.belviren.client.core.util.ToIntHashtable;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Implementation of a Hashtable that uses primitive ints for values.
 */
public class AndroidToIntHashtable implements ToIntHashtable {

	private final Hashtable hash;

	public AndroidToIntHashtable() {
		hash = new Hashtable();
	}

	public AndroidToIntHashtable(int initialCapacity) {
		hash = new Hashtable(initialCapacity);
	}

	public void clear() {
		hash.clear();
	}

	public boolean contains(int value) {
		// Hashtable.contains searches values, not keys, so this tests whether any key maps to the
		// given int.
		return hash.contains(new Integer(value));
	}

	public boolean containsKey(Object key) {
		return hash.containsKey(key);
	}

	public int get(Object key) {
		Integer previous = (Integer) hash.get(key);
		// Gives -1 when the key is absent, so a stored -1 looks the same; containsKey tells the
		// two apart.
		return previous != null ? previous.intValue() : -1;
	}

	public boolean isEmpty() {
		return hash.isEmpty();
	}
 
	public Enumeration keys() {
		return hash.keys();
	}

	public int put(Object key, int value) {
		Integer previous = (Integer) hash.put(key, new Integer(value));
		return previous != null ? previous.intValue() : -1;
	}

	public int remove(Object key) {
		Integer previous = (Integer) hash.remove(key);
		return previous != null ? previous.intValue() : -1;
	}

	public int size() {
		return hash.size();
	}

}
