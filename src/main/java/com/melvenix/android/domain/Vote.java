package com.melvenix.android.domain;

import com.melvenix.android.exception.WeiboException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A vote (poll) attached to a status: its question, options with counts, limits on the number of
 * options one may pick, deadline, and what the current user picked.
 */
public class Vote {

	public String id;
	/** the question */
	public String content;
	/** "0" when the vote was deleted */
	public String status;
	public int participantCount;
	/** ms */
	public long deadTime;
	public int maxVoteItemCount = 1;
	public int minVoteItemCount = 1;
	public boolean canRevote;
	public boolean end;
	/** comma separated ids of the options the current user picked, empty if he did not vote */
	public String ownItemIdList;
	/** id of the creator */
	public String userid;
	public User user;
	public List<VoteItem> voteItemList = new ArrayList<VoteItem>();

	public Vote() {
	}

	public Vote(JSONObject json) throws WeiboException {
		if (json == null) {
			throw new WeiboException("no vote in the answer");
		}
		id = json.optString("id");
		content = json.optString("content");
		status = json.optString("status", null);
		participantCount = json.optInt("participantCount");
		deadTime = json.optLong("deadline");
		maxVoteItemCount = json.optInt("maxVoteItemCount", 1);
		minVoteItemCount = json.optInt("minVoteItemCount", 1);
		canRevote = json.optBoolean("canRevote");
		end = json.optBoolean("end") || (deadTime > 0 && deadTime < System.currentTimeMillis());
		ownItemIdList = json.optString("ownItemIdList");
		userid = json.optString("userId");
		JSONObject u = json.optJSONObject("user");
		if (u != null) {
			user = new User(u);
			if (userid.length() == 0) {
				userid = user.id;
			}
		}
		JSONArray items = json.optJSONArray("voteItems");
		if (items != null) {
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.optJSONObject(i);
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
