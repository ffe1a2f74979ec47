/*
 * Letter trie for single pinyin words; each node keeps the people whose word starts with the
 * prefix leading to that node.
 */
package com.dornemex.eas.eclite.t9;

import android.util.SparseArray;

/**
 * 单个拼音字的字母字典树；每个节点记录拼音在该位置以此前缀开头的所有人员。
 */
public class T9WordTrie {

	/** 子节点，下标见T9Utils.getIndex */
	public SparseArray<T9WordTrie> next;

	private final T9SearchQueueResult data = new T9SearchQueueResult(false);

	void insert(String word, T9Person person) {
		T9WordTrie node = this;
		for (int i = 0; i < word.length(); i++) {
			int index = T9Utils.getIndex(word.charAt(i));
			if (index < 0) {
				continue;
			}
			if (node.next == null) {
				node.next = new SparseArray<T9WordTrie>();
			}
			T9WordTrie child = node.next.get(index);
			if (child == null) {
				child = new T9WordTrie();
				node.next.put(index, child);
			}
			// Each prefix node records the person, so "san" adds the id at s, sa and san. The root
			// itself stays empty, and unindexable letters are skipped without adding a level.
			child.data.add(person.id);
			node = child;
		}
	}

	/**
	 * @return 以该节点前缀开头的人员
	 */
	public T9SearchQueueResult getAllData() {
		return data;
	}
}
