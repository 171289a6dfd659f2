/*
 * One cached value with its elapsed-realtime expiry in milliseconds.
 */
package com.oblatia.weather;

final class CacheEntry {
	public long expiresAt;
	public Object value;

}
