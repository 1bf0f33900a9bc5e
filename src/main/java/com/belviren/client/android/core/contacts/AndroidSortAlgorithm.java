/*
 * Sorts the range from inclusive to exclusive with Arrays.sort, so the elements must be mutually
 * Comparable.
 */
package com.belviren.client.android.core.contacts;

import com.belviren.client.core.util.SortAlgorithm;

import java.util.Arrays;

public class AndroidSortAlgorithm implements SortAlgorithm {

	/**
	 * Uses the native Arrays.sort method
	 */
	@Override
	public void sort(Object[] v, int from, int to) {
		Arrays.sort(v, from, to);
	}

}
