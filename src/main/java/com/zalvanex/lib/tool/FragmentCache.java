package com.zalvanex.lib.tool;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Small LRU cache of soft references; MAXIMUM_CACHE_SIZE sets how many entries are kept.
 */
public class FragmentCache<T> extends LinkedHashMap<Integer, SoftReference<T>> {

	private static final long serialVersionUID = 1l;
	private static int MAXIMUM_CACHE_SIZE = 5;

	/**
	 * Called after each insert. Because the map keeps insertion order, the oldest insert is
	 * dropped once there are more than 5 entries.
	 */
	@Override
	protected boolean removeEldestEntry(final Map.Entry<Integer, SoftReference<T>> eldest) {
		
		// If size > MAXIMUM_CACHE_SIZE is satisfied, the eldest cache will be removed
		if (this.size() > MAXIMUM_CACHE_SIZE) {
			return true;
		}
		return false;
	}

	public void put(Integer key, T value) {
		super.put(key, new SoftReference<T>(value));
	}

	public T get(Integer key) {
		final SoftReference<T> softRef;
		final T cache;
		
		
		if (containsKey(key)) {
			softRef = super.get(key);
			cache = softRef.get();

			// If cache is available, move it to the head of the linked hash map.
			//	Update it.
			if (cache != null) {
				// Re-inserting moves the key to the newest end, since reads alone do not reorder.
				// Entries whose referent was cleared stay in place and return null.
				remove(key);
				super.put(key, softRef);
			}
			return cache;
		} else {
			return null;
		}
	}
}
