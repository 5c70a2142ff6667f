package com.fenrerix.common;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

/**
 * Extend this to easily create a cache set.
 * 
 * @param <K>
 *            key class
 * @param <V>
 *            value class
 */
public abstract class CacheSet<K, V> {
    /**
     * The collector may clear soft references under memory pressure; get then treats the entry as
     * missing and fetches again.
     */
    private Hashtable<K, SoftReference<V>> cache;
    
    public CacheSet() {
        cache = new Hashtable<K, SoftReference<V>>();
    }
    
    /**
     * Get cached object based on key. If object does not exist,
     * call the fetch subclass method
     * @param key Key of object
     * @return Object
     */
    public synchronized V get(K key) {
        V item = null;
        
        SoftReference<V> ref = cache.get(key);
        if (ref != null)
            item = ref.get();
        
        if (item != null)
            return item;
        
        // fetch runs while holding the lock, so other callers wait. A null result is stored but
        // counts as missing, so it is fetched again next time.
        item = fetch(key);
        cache.put(key, new SoftReference<V>(item));
        return item;
    }
    
    /**
     * Replaces any cached entry without calling fetch.
     */
    protected synchronized void set(K key, V item) {
        cache.put(key, new SoftReference<V>(item));
    }
    
    /**
     * This is called for get(key) when no such object is cached
     * @param key Key of object
     * @return Object
     */
    protected abstract V fetch(K key);
    
    /**
     * Clears cache
     */
    public synchronized void clear() {
        cache.clear();
    }
}
