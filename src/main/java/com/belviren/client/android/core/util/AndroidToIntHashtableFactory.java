/*
 * Returns a new AndroidToIntHashtable on each call, with either the default or the given initial
 * capacity.
 */
package com.belviren.client.android.core.util;

import com.belviren.client.core.util.ToIntHashtable;
import com.belviren.client.core.util.ToIntHashtableFactory;

public class AndroidToIntHashtableFactory extends ToIntHashtableFactory {

	@Override
	public ToIntHashtable create() {
		return new AndroidToIntHashtable();
	}

	@Override
	public ToIntHashtable create(int initialCapacity) {
		return new AndroidToIntHashtable(initialCapacity);
	}

}
