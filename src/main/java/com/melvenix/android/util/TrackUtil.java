/*
 * Writes tracking events, page start and end, and errors as log lines through LogUtil. When a
 * context is given, each line ends with " @" and that context's simple class name.
 * sendContactSearchType classifies a trimmed keyword and records it as a contact_search event
 * labelled with that class.
 */
package com.melvenix.android.util;

import android.content.Context;

import com.dornemex.eas.eclite.ui.utils.LogUtil;

import java.util.regex.Pattern;

/**
 * 埋点统计：事件、页面停留与错误反馈，记到日志中
 */
public class TrackUtil {

	private static final String TAG = "TrackUtil";
	private static final Pattern DIGITS = Pattern.compile("\\d+");
	private static final Pattern LETTERS = Pattern.compile("[a-zA-Z]+");

	public static void traceEvent(Context context, String eventId) {
		LogUtil.i(TAG, "event " + eventId + from(context));
	}

	public static void traceEvent(Context context, String eventId, String label) {
		LogUtil.i(TAG, "event " + eventId + " [" + label + "]" + from(context));
	}

	public static void traceActivityrResume(Context context) {
		LogUtil.i(TAG, "page start" + from(context));
	}

	public static void traceActivityrPause(Context context) {
		LogUtil.i(TAG, "page end" + from(context));
	}

	public static void reportError(Context context, String error) {
		LogUtil.e(TAG, "error " + error + from(context));
	}

	public static void reportErrorToSelfServer(Context context, String title, String error) {
		LogUtil.e(TAG, "feedback " + title + ": " + error + from(context));
	}

	/** 记录联系人搜索所用的关键字类型：数字、字母（拼音）或中文等 */
	public static void sendContactSearchType(Context context, String keyword) {
		if (StringUtils.isBlank(keyword)) {
			return;
		}
		String key = keyword.trim();
		String type;
		// Checked in order: all digits, then all ASCII letters, then checkChinese. For example,
		// "138" gives number, "zhang" gives pinyin, and "ab12" matches neither pattern and falls
		// to checkChinese.
		if (DIGITS.matcher(key).matches()) {
			type = "number";
		} else if (LETTERS.matcher(key).matches()) {
			type = "pinyin";
		} else if (com.dornemex.eas.eclite.ui.utils.StringUtils.checkChinese(key)) {
			type = "chinese";
		} else {
			type = "other";
		}
		traceEvent(context, "contact_search", type);
	}

	private static String from(Context context) {
		// An activity whose class is Foo adds " @Foo"; a null context adds nothing.
		return context == null ? "" : " @" + context.getClass().getSimpleName();
	}
}
