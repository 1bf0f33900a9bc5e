package com.belviren.client.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that holds at most maxSize entries: adding one more drops the entry added first.
 */
public class BoundedSizeMap<K, V> extends LinkedHashMap<K, V> {
	private static final long serialVersionUID = 1L;

	private final int m_maxSize;

	public BoundedSizeMap(int maxSize) {
		m_maxSize = maxSize;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return size() > m_maxSize;
	}
}
