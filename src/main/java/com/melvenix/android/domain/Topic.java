/*
 * Holds a topic's id and name. constructTopicList builds the list from an array, skipping entries
 * that are not objects and treating a null array as an error rather than an empty list.
 */
package com.melvenix.android.domain;

import com.melvenix.android.exception.WeiboException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 时间线中的话题（#话题#）。
 */
public class Topic implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	/**
	 * Missing keys become empty strings through optString.
	 */
	public Topic(JSONObject json) {
		id = json.optString("id");
		name = json.optString("name");
	}

	public static List<Topic> constructTopicList(JSONArray array) throws WeiboException {
		if (array == null) {
			throw new WeiboException("no topics in the answer");
		}
		List<Topic> topics = new ArrayList<Topic>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			if (json != null) {
				topics.add(new Topic(json));
			}
		}
		return topics;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
