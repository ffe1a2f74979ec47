/*
 * Forwards info-level log lines to LogUtil, using a fixed tag when the caller supplies none.
 */
package com.melvenix.android.util;

import com.dornemex.eas.eclite.ui.utils.LogUtil;

/**
 * 调试信息输出，转给 LogUtil
 */
public class DebugTool {

	private static final String TAG = "DebugTool";

	public static void info(String tag, String msg) {
		LogUtil.i(tag, msg);
	}

	public static void info(String msg) {
		LogUtil.i(TAG, msg);
	}
}
