/*
 * Parses one inbox page. A null object throws WeiboException, a missing items array yields an
 * empty list, and non-object entries are skipped. Each remaining item becomes an InboxMessage, in
 * the array's order.
 */
package com.melvenix.android.domain;

import com.melvenix.android.exception.WeiboException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of the weibo inbox (/inbox/list.json): {"items": [message, ...]}.
 */
public class Inbox {

	private final List<InboxMessage> items = new ArrayList<InboxMessage>();

	public Inbox(JSONObject json) throws WeiboException {
		if (json == null) {
			throw new WeiboException("no inbox in the answer");
		}
		JSONArray array = json.optJSONArray("items");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					items.add(new InboxMessage(item));
				}
			}
		}
	}

	public List<InboxMessage> getItems() {
		return items;
	}
}
