package com.fenrerix.common;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Time-limited cache: entries expire after a fixed lifetime.
 *
 * @param <K> key class
 * @param <V> value class
 */
@SuppressWarnings("serial")
public class Cache<K, V> {
	private Hashtable<K, V> values = new Hashtable<K, V>();
	/**
	 * Holds absolute deadlines in milliseconds, and only when lifetime > 0.
	 */
	private Hashtable<K, Long> expiries = new Hashtable<K, Long>();
	private List<K> keys = new LinkedList<K>();
	private long lifetime;
	private int size = 0;
	private long nextPurge;
	
	/**
	 * Constructor for cache object
	 * @param lifetime Lifetime of cached objects in milliseconds, 0 or less for no expiry
	 * @param size Capacity hint, currently unused
	 */
	public Cache(long lifetime, int size) {
		this.lifetime = lifetime;
	}
	
	/**
	 * Get a cached object
	 * @param key The key of cached object
	 * @return Object or null if no such object cached
	 */
	public synchronized V get(K key) {
		// An entry past its lifetime is removed here and reported as not cached.
		V v = values.get(key);
		if (v == null) {
			return null;
		}
		Long expiry = expiries.get(key);
		if (expiry != null && expiry < System.currentTimeMillis()) {
			keys.remove(key);
			expiries.remove(key);
			values.remove(key);
			return null;
		}

		return v;
	}
	
	/**
	 * Put a key object pair in the cache
	 * @param key Key pointing to object
	 * @param value Object to cache
	 */
	public synchronized void put(K key, V value) {
	
		if (lifetime > 0) {
			long now = System.currentTimeMillis();
			// Purges happen only inside put, at most once per 1000000 ms (about 16.7 minutes).
			// nextPurge starts at 0, so the first put purges.
			if (now > nextPurge) {
				// Schedule the next purge
				nextPurge = now + 1000000;
				// Warning, expensive operation: scans all expiries

				
				Set<K> oldKeys = new HashSet<K>();

				// Keys are collected first, then removed, so the tables are not changed while
				// being iterated.
				for (Map.Entry<K, Long> entry : expiries.entrySet()) {
					if (entry.getValue() < now) {
						oldKeys.add(entry.getKey());
					}
				}
				
				keys.removeAll(oldKeys);
				for (K k : oldKeys) {
					expiries.remove(k);
					values.remove(k);
				}
			}
		}
				
		values.put(key, value);

		if (lifetime > 0) {
			// Putting a key again restarts its lifetime.
			expiries.put(key, System.currentTimeMillis() + lifetime);
		}
	}	

	/**
	 * Clears the cache
	 */
	public synchronized void clear() {
		values.clear();
		expiries.clear();
	}

}
