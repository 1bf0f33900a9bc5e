package com.belviren.client.mru;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The use counts of one MRU table (one action): a count per contact id and address. Counts are
 * normalized against the largest one in the table, so the most used entry gives 1.
 */
public class MRUTable
{
	private final String name;
	private final Hashtable<Integer, Hashtable<String, Float>> counts;
	private int numItems = 0;
	private int countSinceLastUpdate = 0;

	public MRUTable(String name, int maxSize) {
		this.name = name;
		this.counts = new Hashtable<Integer, Hashtable<String, Float>>(maxSize + 1);
	}

	/**
	 * The contact's counts over all its addresses, against the contact with the largest such sum.
	 */
	public float getNormalizedCount(int contactID) {
		float max = 0;
		for (Integer id : counts.keySet()) {
			max = Math.max(max, sum(id));
		}
		return max > 0 ? sum(contactID) / max : 0;
	}

	/**
	 * The count of the contact's address against the largest count in the table; 0 when unused.
	 */
	public float getNormalizedCount(int contactID, String address) {
		float max = 0;
		for (Hashtable<String, Float> c : counts.values()) {
			for (Float f : c.values()) {
				max = Math.max(max, f);
			}
		}
		Float count = get(contactID, address);
		return (max > 0 && count != null) ? count / max : 0;
	}

	/**
	 * The number of contact and address entries.
	 */
	public int getNumItems() {
		return numItems;
	}

	/**
	 * Increments since the counts were last scaled.
	 */
	public int getCountSinceLastUdate() {
		return countSinceLastUpdate;
	}

	/**
	 * Adds one use of the address and returns its new count.
	 */
	public float incrementCount(int contactID, String address) {
		Float count = get(contactID, address);
		float newCount = (count == null ? 0 : count) + 1;
		setCount(contactID, address, newCount);
		countSinceLastUpdate++;
		return newCount;
	}

	/**
	 * Drops the contact whose counts add up to the least, with all its addresses.
	 * @return its id, or null when the table is empty
	 */
	public Integer removeLowestScoringContact() {
		Integer lowest = null;
		float lowestSum = Float.MAX_VALUE;
		for (Integer id : counts.keySet()) {
			float s = sum(id);
			if (s < lowestSum) {
				lowestSum = s;
				lowest = id;
			}
		}
		if (lowest != null) {
			numItems -= counts.remove(lowest).size();
		}
		return lowest;
	}

	public void scaleValues(float factor) {
		for (Hashtable<String, Float> c : counts.values()) {
			for (Enumeration<String> e = c.keys(); e.hasMoreElements(); ) {
				String address = e.nextElement();
				c.put(address, c.get(address) * factor);
			}
		}
		countSinceLastUpdate = 0;
	}

	public void setCount(int contactID, String address, float count) {
		Hashtable<String, Float> c = counts.get(contactID);
		if (c == null) {
			c = new Hashtable<String, Float>();
			counts.put(contactID, c);
		}
		if (c.put(address, count) == null) {
			numItems++;
		}
	}

	private Float get(int contactID, String address) {
		Hashtable<String, Float> c = counts.get(contactID);
		return c == null ? null : c.get(address);
	}

	private float sum(int contactID) {
		float s = 0;
		Hashtable<String, Float> c = counts.get(contactID);
		if (c != null) {
			for (Float f : c.values()) {
				s += f;
			}
		}
		return s;
	}

	@Override
	public String toString() {
		return name + " " + counts.toString();
	}
}
