/*
 * Exposes the platform LruCache unchanged, with each entry sized as one.
 */
package com.dornemex.eas.eclite.cache;

/**
 * 按条目数计算容量的LRU缓存
 */
public class LruCache<K, V> extends android.util.LruCache<K, V> {

	/**
	 * @param maxSize 最多缓存的条目数
	 */
	public LruCache(int maxSize) {
		super(maxSize);
	}
}
