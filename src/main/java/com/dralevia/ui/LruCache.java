package com.dralevia.ui;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map that drops its eldest entry once it holds more than MAX_ENTRIES entries.
 */
public class LruCache<K, V> extends LinkedHashMap<K, V> {

	/**
	 * The cap is fixed at 50 whatever value the constructor receives.
	 */
	private final int MAX_ENTRIES = 50;

	/**
	 * The max_entries argument is ignored; MAX_ENTRIES always decides the size.
	 */
	public LruCache(int max_entries) {
		super();
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		// Checked after each insertion, so the map settles at 50 entries: the 51st put drops the
		// eldest.
		return size() > MAX_ENTRIES;
	}
}
