/*
 * Copies paging fields into HTTP request parameters, writing each one only when it holds a value.
 */
package com.melvenix.android.util;

import com.melvenix.android.domain.Paging;

import oauth.signpost.http.HttpParameters;

/**
 * 把分页条件写成微博接口的请求参数
 */
public class PagingUtil {

	/** page、count、since_id、max_id，空值不写 */
	public static void setpaging(Paging paging, HttpParameters params) {
		if (paging == null || params == null) {
			return;
		}
		// A page of 0 or less is left out. setpaging then adds the same count, since_id and max_id
		// that setGroupPaging writes on its own.
		if (paging.getPage() > 0) {
			params.put("page", String.valueOf(paging.getPage()));
		}
		setGroupPaging(paging, params);
	}

	/** 群组时间线按 since_id / max_id 翻页，只写 count、since_id、max_id */
	public static void setGroupPaging(Paging paging, HttpParameters params) {
		if (paging == null || params == null) {
			return;
		}
		if (paging.getCount() > 0) {
			params.put("count", String.valueOf(paging.getCount()));
		}
		if (StringUtils.hasText(paging.getSinceId())) {
			params.put("since_id", paging.getSinceId());
		}
		if (StringUtils.hasText(paging.getMaxId())) {
			params.put("max_id", paging.getMaxId());
		}
	}
}
