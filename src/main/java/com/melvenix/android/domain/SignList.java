/*
 * Parses today's check-ins, accepting either the {data: {...}} wrapper or the inner object itself.
 * A missing time becomes now, and entries that are not objects or that Sign rejects are dropped
 * instead of failing the whole list.
 */
package com.melvenix.android.domain;

import com.melvenix.android.exception.WeiboException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 当前用户今天的签到，来自/attendance/list.json：{success, data: {time, signs: [...]}}
 */
public class SignList {

	public List<Sign> signs = new ArrayList<Sign>();
	/** 列表的服务器时间（显示的日期） */
	public Date time;

	public SignList(JSONObject json) {
		JSONObject data = json.optJSONObject("data");
		if (data == null) {
			data = json;
		}
		time = new Date(data.optLong("time", System.currentTimeMillis()));
		JSONArray array = data.optJSONArray("signs");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item == null) {
					continue;
				}
				try {
					signs.add(new Sign(item));
				} catch (WeiboException e) {
					// 跳过损坏的条目
				}
			}
		}
	}
}
