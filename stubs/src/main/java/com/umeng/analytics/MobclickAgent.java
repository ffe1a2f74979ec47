/*
 * Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent. Only the online-parameter calls the
 * app makes are kept. Nothing is sent to or fetched from Umeng: no online parameter is ever configured, so
 * getConfigParams() answers "" and the callers use their built-in defaults.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	private MobclickAgent() {
	}

	/** Would refresh the online parameters from Umeng; there is no remote configuration here. */
	public static void updateOnlineConfig(Context context) {
	}

	/** Value of an online parameter, "" when the parameter is not configured. */
	public static String getConfigParams(Context context, String key) {
		return "";
	}
}
