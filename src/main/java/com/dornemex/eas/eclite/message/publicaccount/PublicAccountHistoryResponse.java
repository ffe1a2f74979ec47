/*
 * Parses the history reply into RecMessageItem objects, kept in the order the server lists them.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.support.net.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * data: {list: [message]} newest first
 */
public class PublicAccountHistoryResponse extends Response {

	private final List<RecMessageItem> messageItemList = new ArrayList<RecMessageItem>();

	@Override
	protected void decodeBody(JSONObject json) throws Exception {
		JSONObject data = json.optJSONObject("data");
		// Accepts two shapes: an object "data" holding a "list" array, or "data" itself as an
		// array. An object "data" without "list", or no "data" at all, leaves the list empty.
		JSONArray list = data == null ? json.optJSONArray("data") : data.optJSONArray("list");
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.optJSONObject(i);
			// Entries that are not JSON objects are skipped.
			if (item != null) {
				messageItemList.add(RecMessageItem.parse(item));
			}
		}
	}

	public List<RecMessageItem> getMessageItemList() {
		return messageItemList;
	}
}
