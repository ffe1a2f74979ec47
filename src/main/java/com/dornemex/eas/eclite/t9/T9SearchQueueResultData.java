/*
 * One person's match, with per-word matched lengths. Equality and hash use only personId, so maps
 * hold one entry per person.
 */
package com.dornemex.eas.eclite.t9;

/**
 * 一条匹配结果：人员id及拼音各个字匹配的前缀长度（match[k]为第k个字匹配的字母数）。同一人员视为相等。
 */
public class T9SearchQueueResultData {

	public final int personId;

	public final Integer[] match;

	public T9SearchQueueResultData(int personId, Integer[] match) {
		this.personId = personId;
		this.match = match;
	}

	/** 匹配的字母总数 */
	int matchCount() {
		int count = 0;
		if (match != null) {
			for (Integer m : match) {
				// Every element must be non-null because each is unboxed; for example, {2, 3}
				// counts 5.
				count += m;
			}
		}
		return count;
	}

	@Override
	public int hashCode() {
		return personId;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof T9SearchQueueResultData && ((T9SearchQueueResultData) o).personId == personId;
	}
}
