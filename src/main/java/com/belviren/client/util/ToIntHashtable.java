package com.belviren.client.util;

import java.util.Enumeration;
import java.util.Hashtable;

// Work like a hash table but map objects to int values
public class ToIntHashtable {

	// this is the hash table used to store key/int pairs in this table
	private final Hashtable hash;

	/**
	 * Default construtor. Construct empty hash.
	 */
	public ToIntHashtable() {
		// A Hashtable rejects null keys. get, put, remove and containsKey throw
		// NullPointerException on a null key.
		hash = new Hashtable();
	}

	/**
	 * Construtor with intial size of hash table.
	 * 
	 * @param initialCapacity
	 *            The initial size of the hash table.
	 */
	public ToIntHashtable(int initialCapacity) {
		hash = new Hashtable(initialCapacity);
	}

	/**
	 * Clear hash table.
	 */
	public void clear() {
		hash.clear();
	}

	/**
	 * Check if hash table contains some integer value.
	 * 
	 * @param value
	 *            Integer value to check.
	 * @return <code>true</code> if pair with <code>value</code> id in hash
	 *         table.
	 */
	public boolean contains(int value) {
		// This looks up values, not keys. The int is boxed so the Hashtable compares it by numeric
		// value.
		return hash.contains(new Integer(value));
	}

	/**
	 * Check if hash table contains some object key.
	 * 
	 * @param key
	 *            Object as key to check.
	 * @return <code>true</code> if object key is in hash table.
	 */
	public boolean containsKey(Object key) {
		return hash.containsKey(key);
	}

	/**
	 * Get integer value by corresponding object key from hash table.
	 * 
	 * @param key
	 *            Object key as request.
	 * @return Integer value that correspond to the key. If key not exost in
	 *         hash table -1 will be returned.
	 */
	public int get(Object key) {
		Integer ret = (Integer) hash.get(key);
		// -1 means the key is missing, so a stored -1 looks the same as a missing key. Use
		// containsKey() to tell them apart.
		return ret != null ? ret.intValue() : -1;
	}

	/**
	 * Check if hash table is empty.
	 * 
	 * @return <code>true</code> if hash table is empty.
	 */
	public boolean isEmpty() {
		return hash.isEmpty();
	}

	/**
	 * Return keys of hash table as enumeration.
	 * 
	 * @return Enumeration of keys in hash table.
	 */
	public Enumeration keys() {
		return hash.keys();
	}

	/**
	 * Insert new pair object <code>key</code> and integer <code>value</code>
	 * to hash table.
	 * 
	 * @param key
	 *            Object key.
	 * @param value
	 *            Integer value that will be asociate with <code>key</code> in
	 *            hash table.
	 * @return Integer value that corespond to <code>key</code> in table befor
	 *         calling <code>put</code>. If <code>key</code> not exist in
	 *         table -1 will be returned.
	 */
	public int put(Object key, int value) {
		Integer ret = (Integer) hash.put(key, new Integer(value));
		// This returns the replaced value, or -1 when the key is new. A replaced value of -1 gives
		// the same result.
		return ret != null ? ret.intValue() : -1;
	}

	/**
	 * Remove value asociated with object corresponding to <code>key</code>
	 * from table.
	 * 
	 * @param key
	 *            Object key.
	 * @return Integer value that correspond to the key. If key not exost in
	 *         hash table -1 will be returned.
	 */
	public int remove(Object key) {
		Integer ret = (Integer) hash.remove(key);
		// This returns the removed value, or -1 when nothing was removed.
		return ret != null ? ret.intValue() : -1;
	}

	/**
	 * Return number of pairs in table.
	 * 
	 * @return Number of pairs in table.
	 */
	public int size() {
		return hash.size();
	}
}
