/*
 * Holds a status's repost, comment and like counts as strings, parsed from JSON or set directly,
 * and handed to Status.updateCounts. Each count defaults to "0".
 */
package com.melvenix.android.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 动态的转发数、评论数和赞数（来自/statuses/counts）。
 */
public class StatusCount {

	private String relayCount = "0";
	private String commentCount = "0";
	private String likeCount = "0";

	public StatusCount() {
	}

	public StatusCount(JSONObject json) {
		// A null object keeps all three counts at "0" instead of failing.
		if (json == null)
			return;
		relayCount = String.valueOf(json.optInt("reposts_count"));
		commentCount = String.valueOf(json.optInt("comments_count"));
		likeCount = String.valueOf(json.optInt("likes_count"));
	}

	/**
	 * Builds one entry per array slot, in order; a slot that is not an object gives an all-zero
	 * entry, so list positions still match the array. A null array yields an empty list.
	 */
	public static List<StatusCount> listStatusCounts(JSONArray array) {
		List<StatusCount> counts = new ArrayList<StatusCount>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++)
				counts.add(new StatusCount(array.optJSONObject(i)));
		}
		return counts;
	}

	public String getRelayCount() {
		return relayCount;
	}

	public void setRelayCount(String relayCount) {
		this.relayCount = relayCount;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(String likeCount) {
		this.likeCount = likeCount;
	}
}
