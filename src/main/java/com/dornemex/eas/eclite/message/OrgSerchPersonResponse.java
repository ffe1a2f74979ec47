/*
 * Decodes server search hits into a mixed list whose element type depends on an app preference,
 * which is read once per decode. In the local case, each hit is written to the cache, then its row
 * id is looked up by person id in the PersonCacheItem table.
 */
package com.dornemex.eas.eclite.message;

import android.database.Cursor;

import com.melvenix.android.data.prefs.AppPrefs;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.t9.T9SearchResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务端人员搜索结果。网络组织架构下为PersonDetail列表；本地组织架构下人员先写入本地缓存，
 * 结果为对应的T9SearchResult（与本地T9搜索结果同样显示）。
 */
public class OrgSerchPersonResponse extends Response {
	private List<Object> personDetails = new ArrayList<Object>();

	@Override
	protected void decodeBody(JSONObject json) throws Exception {
		JSONArray list = json.optJSONArray("data");
		if (list == null) {
			return;
		}
		boolean network = AppPrefs.getIsNetworkOrgTreeInfo();
		for (int i = 0; i < list.length(); i++) {
			PersonDetail person = PersonDetail.parse(list.getJSONObject(i));
			if (network) {
				personDetails.add(person);
			} else {
				PersonCacheItem.insertOrUpdate(person);
				int localId = getLocalId(person.id);
				// A hit whose row is not found after the insert gets id 0 and is left out of the
				// results.
				if (localId > 0) {
					personDetails.add(new T9SearchResult("", localId, new Integer[0]));
				}
			}
		}
	}

	private static int getLocalId(String personId) {
		Cursor cursor = null;
		try {
			cursor = StoreManager.db().rawQuery("select id from PersonCacheItem where personId=?",
					new String[] { personId });
			// Returns the id of the first matching row, or 0 when none matches. The cursor is
			// closed in finally even if reading it throws.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public List<Object> getPersonDetails() {
		return personDetails;
	}
}
