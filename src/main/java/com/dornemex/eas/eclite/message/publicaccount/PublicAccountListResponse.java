/*
 * Parses each account in the reply as a PersonDetail and adds it to the list that getAccounts
 * returns. In the same pass it writes each account into the public account cache through
 * PublicAccountCacheItem.insertOrUpdate, so decoding changes the cache as a side effect.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.cache.PublicAccountCacheItem;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * data：{list: [公众号（人员对象，带 subscribe、manager、canUnsubscribe、menu 等）]}；
 * 解析出的公众号写入公众号缓存
 */
public class PublicAccountListResponse extends Response {

	private final List<PersonDetail> accounts = new ArrayList<PersonDetail>();

	@Override
	protected void decodeBody(JSONObject json) throws Exception {
		JSONObject data = json.optJSONObject("data");
		// Uses the same two shapes as the history reply: "data.list" when "data" is an object,
		// otherwise "data" as an array. Any other shape yields an empty list and no cache writes.
		JSONArray list = data == null ? json.optJSONArray("data") : data.optJSONArray("list");
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.optJSONObject(i);
			if (item != null) {
				PersonDetail account = PersonDetail.parse(item);
				accounts.add(account);
				// An exception here propagates out of decodeBody, so the accounts after it are
				// neither parsed nor cached.
				PublicAccountCacheItem.insertOrUpdate(account);
			}
		}
	}

	public List<PersonDetail> getAccounts() {
		return accounts;
	}
}
