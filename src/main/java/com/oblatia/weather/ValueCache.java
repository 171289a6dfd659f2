/*
 * A process-wide, lazily created cache of values by string key, each expiring 250 seconds after
 * put on the elapsed-realtime clock. An expired entry is removed when read and returns null, the
 * same as a missing key.
 */
package com.oblatia.weather;

import android.os.SystemClock;

import java.util.concurrent.ConcurrentHashMap;

public class ValueCache {
	
	private static ValueCache instance;
	
	private ConcurrentHashMap entries;
	
	public static ValueCache getInstance()
	{
		if (instance == null) {
			synchronized (ValueCache.class) {
				if (instance == null) {
					instance = new ValueCache();
				}
			}
		}
		return instance;
	}
	
	private ValueCache()
	{
		entries = new ConcurrentHashMap();
	}
	
	
	public final void put(String key, Object value)
	{
		CacheEntry e = new CacheEntry();
		//250 seconds cache TTL
		e.expiresAt = SystemClock.elapsedRealtime() + (1000 * 250);
		e.value = value;
		entries.put(key, e);
	}
	
	public final Object get(String key)
	{
		CacheEntry e = (CacheEntry) entries.get(key);
		if (e == null) {
			return null;
		}
		// An entry is still valid at exactly its expiry time; only reads after that drop it.
		if (e.expiresAt < SystemClock.elapsedRealtime()) {
			entries.remove(key);
			return null;
		} else {
			return e.value;
		}
	}
}
