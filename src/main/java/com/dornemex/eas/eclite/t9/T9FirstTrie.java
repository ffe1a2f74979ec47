/*
 * Multi-level index over space-separated pinyin, with one level per word keyed by the word's first
 * character; each node's word trie holds the whole words that occur at that position.
 */
package com.dornemex.eas.eclite.t9;

import android.util.SparseArray;

/**
 * 按拼音各字首字母组织的字典树（如“zhang san”依次为z、s两层）；每个节点的trie保存该位置上的完整拼音字。
 */
public class T9FirstTrie {

	/** 下一个字的节点，下标为其首字母的T9Utils.getIndex */
	public SparseArray<T9FirstTrie> next;

	/** 本位置上的拼音字 */
	public T9WordTrie trie = new T9WordTrie();

	/**
	 * @param pinyin 以空格分隔的拼音，如“zhang san”
	 */
	public void insert(String pinyin, T9Person person) {
		T9FirstTrie node = this;
		for (String word : pinyin.trim().toLowerCase().split("\\s+")) {
			if (word.length() == 0) {
				continue;
			}
			int index = T9Utils.getIndex(word.charAt(0));
			if (index < 0) {
				continue;
			}
			if (node.next == null) {
				node.next = new SparseArray<T9FirstTrie>();
			}
			T9FirstTrie child = node.next.get(index);
			if (child == null) {
				child = new T9FirstTrie();
				node.next.put(index, child);
			}
			// For "zhang san", the root's child at index 25 stores "zhang", and that child's child
			// at index 18 stores "san". A word starting with an unindexable character adds no
			// level.
			child.trie.insert(word, person);
			node = child;
		}
	}
}
