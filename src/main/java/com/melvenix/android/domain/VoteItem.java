/*
 * Holds one vote option, parsed from an element of the vote's voteItems array and tagged with the
 * id of the vote it belongs to.
 */
package com.melvenix.android.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 投票的一个选项及其得票数。
 */
public class VoteItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 选项所属的投票 */
	public String voteId;
	public String id;
	public String content;
	public int count;

	public VoteItem() {
	}

	/**
	 * An absent id or content becomes an empty string, and an absent count becomes 0.
	 */
	public VoteItem(String voteId, JSONObject json) {
		this.voteId = voteId;
		id = json.optString("id");
		content = json.optString("content");
		count = json.optInt("count");
	}

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}
}
