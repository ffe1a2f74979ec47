/*
 * Thin static wrappers that pass a tag and message to android.util.Log at verbose, debug, info or
 * error level. One error overload uses a fixed default tag. Each message goes through
 * String.valueOf first, so a null message is logged as the text "null" and never reaches Log as
 * null.
 */
package com.dornemex.eas.eclite.ui.utils;

import android.util.Log;

/**
 * 日志输出（android.util.Log）
 */
public class LogUtil {

	private static final String DEFAULT_TAG = "melvenix";

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg, Throwable tr) {
		Log.v(tag, String.valueOf(msg), tr);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg, Throwable tr) {
		Log.d(tag, String.valueOf(msg), tr);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg, Throwable tr) {
		Log.i(tag, String.valueOf(msg), tr);
	}

	public static void e(String msg) {
		Log.e(DEFAULT_TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
