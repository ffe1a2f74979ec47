/*
 * Reports whether the cached last 3G number is non-blank and equal to the current user's gNo.
 */
package com.dornemex.eas.eclite.ui.utils;

import android.content.Context;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Me;

/**
 * 百度推送的标签：按公司(3gNo)打标签，记录为最近一次的公司号
 */
public class BaiduPushUtils {

	/**
	 * @return 当前公司是否已打过推送标签
	 */
	public static boolean hasTag(Context ctx) {
		String tag = Cache.getLast3GNo();
		return !StringUtils.isStickBlank(tag) && tag.equals(Me.get().gNo);
	}
}
