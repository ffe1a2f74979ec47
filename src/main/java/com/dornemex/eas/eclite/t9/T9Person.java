/*
 * Holds the local integer id of a person inserted into the T9 tries.
 */
package com.dornemex.eas.eclite.t9;

/**
 * 插入T9字典树的人员，id为PersonCacheItem表的自增id。
 */
public class T9Person {

	public final int id;

	public T9Person(int id) {
		this.id = id;
	}
}
