/*
 * Immutable queue entry for the T9 search. Parent links chain the entries for earlier words, so a
 * finished search can walk back from the last word to the first.
 */
package com.dornemex.eas.eclite.t9;

/**
 * T9广度搜索队列中的一项：从第currentWord个拼音字（节点currentNode）的输入位置begin继续匹配。
 */
public class T9SearchQueueNode {

	/** 前一个字的搜索项，第一个字为null */
	public final T9SearchQueueNode parent;

	/**
	 * The trie level whose word trie is matched for this word.
	 */
	public final T9FirstTrie currentNode;

	/** 本字从输入的第几位开始匹配 */
	public final int begin;

	/** 前一个字匹配的字母数 */
	public final int matchLength;

	/** 前面各字都匹配的人员 */
	public final T9SearchQueueResult lastSearchResult;

	/** 本字是拼音的第几个字（从0开始） */
	public final int currentWord;

	public T9SearchQueueNode(T9SearchQueueNode parent, T9FirstTrie currentNode, int begin, int matchLength,
			T9SearchQueueResult lastSearchResult, int currentWord) {
		this.parent = parent;
		this.currentNode = currentNode;
		this.begin = begin;
		this.matchLength = matchLength;
		this.lastSearchResult = lastSearchResult;
		this.currentWord = currentWord;
	}
}
