/*
 * Holds a vote attached to a status, filled from the server's JSON by the parsing constructor,
 * which also builds the creator User and one VoteItem per option. The no-argument constructor
 * keeps the field defaults.
 */
package com.melvenix.android.domain;

import com.melvenix.android.exception.WeiboException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 动态附带的投票：问题、各选项及票数、可选数量的限制、
 * 截止时间，以及当前用户的选择
 */
public class Vote {

	public String id;
	/** 投票问题 */
	public String content;
	/** 投票已删除时为"0" */
	public String status;
	public int participantCount;
	/** 毫秒 */
	public long deadTime;
	/**
	 * Both limits default to 1 here and again when parsing, so a vote that gives neither allows
	 * exactly one choice.
	 */
	public int maxVoteItemCount = 1;
	public int minVoteItemCount = 1;
	public boolean canRevote;
	public boolean end;
	/** 当前用户所选选项的ID，逗号分隔，未投票时为空 */
	public String ownItemIdList;
	/** 创建人ID */
	public String userid;
	public User user;
	/**
	 * Starts empty so the parsing constructor can append options directly.
	 */
	public List<VoteItem> voteItemList = new ArrayList<VoteItem>();

	public Vote() {
	}

	public Vote(JSONObject json) throws WeiboException {
		if (json == null) {
			throw new WeiboException("no vote in the answer");
		}
		id = json.optString("id");
		content = json.optString("content");
		// Unlike the other strings, an absent status stays null instead of becoming empty.
		status = json.optString("status", null);
		participantCount = json.optInt("participantCount");
		deadTime = json.optLong("deadline");
		maxVoteItemCount = json.optInt("maxVoteItemCount", 1);
		minVoteItemCount = json.optInt("minVoteItemCount", 1);
		canRevote = json.optBoolean("canRevote");
		// A vote has ended when the server says so or when the deadline has passed; a deadline of
		// 0, as when it is absent, never ends a vote by time.
		end = json.optBoolean("end") || (deadTime > 0 && deadTime < System.currentTimeMillis());
		ownItemIdList = json.optString("ownItemIdList");
		userid = json.optString("userId");
		JSONObject u = json.optJSONObject("user");
		if (u != null) {
			user = new User(u);
			// optString gives an empty string for a missing userId, so the creator id then comes
			// from the user object.
			if (userid.length() == 0) {
				userid = user.id;
			}
		}
		JSONArray items = json.optJSONArray("voteItems");
		if (items != null) {
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.optJSONObject(i);
				// Entries that are not JSON objects are skipped, and each option records this
				// vote's id.
				if (item != null) {
					voteItemList.add(new VoteItem(id, item));
				}
			}
		}
	}

	public long getDeadTime() {
		return deadTime;
	}

	public int getMaxVoteItemCount() {
		return maxVoteItemCount;
	}

	public String getOwnItemIdList() {
		return ownItemIdList;
	}

	public void setOwnItemIdList(String ownItemIdList) {
		this.ownItemIdList = ownItemIdList;
	}

	public String getUserid() {
		return userid;
	}

	public List<VoteItem> getVoteItemList() {
		return voteItemList;
	}
}
