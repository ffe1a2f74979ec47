/*
 * Forwards debug, info and error log calls to LogUtil with their tags and throwables unchanged.
 */
package com.melvenix.android.util;

import com.dornemex.eas.eclite.ui.utils.LogUtil;

/**
 * 日志输出，转给 LogUtil
 */
public class KLog {

	public static void d(String tag, String msg) {
		LogUtil.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		LogUtil.i(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		LogUtil.e(tag, msg, tr);
	}
}
