/*
 * Decodes a group-list reply: decodeBody reads the totals and updateTime from the data object,
 * turns each list entry into a Group with its settings, last message and participants, writes
 * those participants to the person cache, and appends the Group to groups. publicId is not read
 * from the reply; it stays empty unless set.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.support.net.Response;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupListResponse extends Response {
	/**
	 * decodeBody appends to this list, so decoding into the same instance twice accumulates
	 * groups.
	 */
	private List<Group> groups = new LinkedList<Group>();
	private int count;
	private String updateTime;
	private int unreadTotal;
	private String publicId="";

	public String getPublicId() {
		return publicId;
	}

	public void setPublicId(String publicId) {
		this.publicId = publicId;
	}

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		// getJSONObject and getJSONArray throw when data or list is absent, which fails the whole
		// decode; per-group fields use optional reads only where noted.
		JSONObject data = bodyJSON.getJSONObject("data");
		unreadTotal = getInt(data, "unreadTotal");
		count = getInt(data, "count");
		updateTime = getString(data, "updateTime");
		JSONArray list = data.getJSONArray("list");
		for (int i = 0; i < list.length(); ++i) {
			JSONObject groupo = list.getJSONObject(i);
			Group group = new Group();
			group.groupId = getString(groupo, "groupId");
			group.groupType = getInt(groupo, "groupType");
			group.groupName = getString(groupo, "groupName");
			group.unreadCount = getInt(groupo, "unreadCount");
			group.headerUrl = getString(groupo, "headerUrl");
			// param is optional; without it notifyDesc and notifyType keep their Group defaults.
			JSONObject param = groupo.optJSONObject("param");
			if (param != null) {
				group.notifyDesc = param.optString("notifyDesc");
				group.notifyType = param.optInt("notifyType");
			}
			group.status = getInt(groupo, "status");
			group.fold = groupo.optInt("fold", 0); // 可选参数
			group.manager = groupo.optInt("manager", 0); // 可选参数
			// Both has and isNull are checked so that a JSON null lastMsg or participant is
			// skipped rather than read as an object or array.
			if(groupo.has("lastMsg") && !groupo.isNull("lastMsg")){
				group.lastMsg = RecMessageItem.parse(groupo.getJSONObject("lastMsg"));
			}
			if(groupo.has("participant") && !groupo.isNull("participant")){
				JSONArray poarr = groupo.getJSONArray("participant");
				for(int j = 0; j < poarr.length(); ++j){
					group.paticipant.add(PersonDetail.parse(poarr.getJSONObject(j)));
				}
			}
			PersonCacheItem.insertOrUpdate(group.paticipant); // 写用户缓存
			groups.add(group);
		}
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public List<Group> getGroups() {
		return groups;
	}

	public void setGroups(List<Group> groups) {
		this.groups = groups;
	}

	public int getUnreadTotal() {
		return unreadTotal;
	}

}
