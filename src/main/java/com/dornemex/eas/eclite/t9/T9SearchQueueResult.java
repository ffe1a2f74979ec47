/*
 * Person set keyed by person id that the T9 search uses to collect matches. Tries fill it through
 * add, interSet narrows it to people matching every word so far, and adjustResult merges matches
 * while keeping each person's longest match.
 */
package com.dornemex.eas.eclite.t9;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * T9搜索中的人员集合（按人员去重）。EMPTY_SEARCH_RESULT表示“尚无限制”：与任何集合求交得到该集合本身。
 */
public class T9SearchQueueResult {

	/**
	 * Compared by identity in interSet and adjustResult, not by content.
	 */
	public static final T9SearchQueueResult EMPTY_SEARCH_RESULT = new T9SearchQueueResult(true);

	/** 人员 -> 匹配的字母总数 */
	public final Map<T9SearchQueueResultData, Integer> result;

	/**
	 * @param ordered 是否保持加入顺序（搜索结果按找到的先后排列）
	 */
	public T9SearchQueueResult(boolean ordered) {
		result = ordered ? new LinkedHashMap<T9SearchQueueResultData, Integer>()
				: new HashMap<T9SearchQueueResultData, Integer>();
	}

	void add(int personId) {
		T9SearchQueueResultData data = new T9SearchQueueResultData(personId, null);
		// A repeated id keeps its first entry, with a count of 0.
		if (!result.containsKey(data)) {
			result.put(data, 0);
		}
	}

	public boolean isEmpty() {
		return result.isEmpty();
	}

	/**
	 * @return 同时在本集合和other中的人员
	 */
	public T9SearchQueueResult interSet(T9SearchQueueResult other) {
		if (this == EMPTY_SEARCH_RESULT) {
			return other;
		}
		if (other == null || other == EMPTY_SEARCH_RESULT) {
			return this;
		}
		// The result follows this set's order and counts; other is only used to test membership.
		T9SearchQueueResult rtn = new T9SearchQueueResult(true);
		for (Map.Entry<T9SearchQueueResultData, Integer> e : result.entrySet()) {
			if (other.result.containsKey(e.getKey())) {
				rtn.result.put(e.getKey(), e.getValue());
			}
		}
		return rtn;
	}

	/**
	 * 把匹配到的人员及其匹配长度并入本结果；已有的人员只在新的匹配字母更多时替换。
	 */
	public void adjustResult(T9SearchQueueResult matched, Integer[] match) {
		if (matched == null || matched == EMPTY_SEARCH_RESULT) {
			return;
		}
		Iterator<T9SearchQueueResultData> iter = matched.result.keySet().iterator();
		while (iter.hasNext()) {
			T9SearchQueueResultData data = new T9SearchQueueResultData(iter.next().personId, match);
			int count = data.matchCount();
			Integer old = result.get(data);
			if (old == null) {
				result.put(data, count);
			} else if (count > old) {
				// put on an existing key would keep the old key object with its old match array,
				// so the entry is removed first; in an ordered map this also moves the entry to
				// the end.
				result.remove(data);
				result.put(data, count);
			}
		}
	}
}
