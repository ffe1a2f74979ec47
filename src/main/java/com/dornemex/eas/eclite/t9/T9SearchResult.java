package com.dornemex.eas.eclite.t9;

/**
 * A person found by the T9 search: the search word, the person's local id and the matched positions.
 */
public class T9SearchResult {
	private final String searchWord;
	private final int id;
	private final Integer[] match;

	/**
	 * Keeps the given array itself, so later changes to it show here.
	 */
	public T9SearchResult(String searchWord, int id, Integer[] match) {
		this.searchWord = searchWord;
		this.id = id;
		this.match = match;
	}

	public String getSearchWord() {
		return searchWord;
	}

	public int getId() {
		return id;
	}
}
