/*
 * Reads the active network from ConnectivityManager and answers three questions: is it connected,
 * is it connected over Wi-Fi, or is it usable under the looser cmwap rule. A null context or a
 * missing service counts as no network.
 */
package com.melvenix.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接状态
 */
public class NetworkUtils {

	/** 当前有可用的网络连接 */
	public static boolean isNetConnect(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/** 当前连接的是 WIFI */
	public static boolean isWifiNetConnect(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 网络可用（移动网络接入点为 cmwap 时，正在建立的连接也算可用）
	 */
	public static boolean isNetConnectCMWAP(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null) {
			return false;
		}
		if (info.isConnected()) {
			return true;
		}
		// A mobile network that is still connecting counts as usable only when its extra info
		// equals "cmwap", ignoring case. Any other network that is not yet connected returns
		// false.
		return info.getType() == ConnectivityManager.TYPE_MOBILE && info.isConnectedOrConnecting()
				&& "cmwap".equalsIgnoreCase(info.getExtraInfo());
	}

	private static NetworkInfo activeNetwork(Context context) {
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
