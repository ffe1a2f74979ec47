/*
 * Warning logger that writes "null" in place of a null message.
 */
package com.melvenix.android.network.util;

import android.util.Log;

/**
 * 网络模块日志
 */
public class GJLog {

	private GJLog() {
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg == null ? "null" : msg);
	}
}
