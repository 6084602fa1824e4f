package com.garrezo.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's com.garrezo.util library (not available): a map that keeps its keys in the order they
 * were put, and finds them by position.
 */
public class IndexedMap<K, V> extends LinkedHashMap<K, V> {

	public IndexedMap() {
	}

	public IndexedMap(Map<K, V> map) {
		super(map);
	}

	public IndexedMap<K, V> copy() {
		return new IndexedMap<K, V>(this);
	}

	public List<K> keyList() {
		return new ArrayList<K>(keySet());
	}

	/** The key at that position; null outside the map. */
	public K keyAt(int index) {
		return index >= 0 && index < size() ? keyList().get(index) : null;
	}
}
