/*
 * Stateless helpers for the network module: classify the active connection, escape the characters
 * that java.net.URI rejects, copy request parameters into an encoded set for OAuth signing, and
 * render a stack trace as text.
 */
package com.melvenix.android.network.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.PrintWriter;
import java.io.StringWriter;

import oauth.signpost.http.HttpParameters;

/**
 * 网络模块工具
 */
public class GJUtil {

	public static final int NETTYPE_NONE = 0;
	public static final int NETTYPE_WIFI = 1;
	public static final int NETTYPE_MOBILE = 2;
	public static final int NETTYPE_OTHER = 3;

	/** URI中不允许直接出现、需要转义的ASCII字符 */
	private static final String URI_ILLEGAL_CHARS = " \"<>\\^`{|}";

	private GJUtil() {
	}

	/**
	 * 当前网络类型
	 * 
	 * @return NETTYPE_NONE(无网络)、NETTYPE_WIFI、NETTYPE_MOBILE或NETTYPE_OTHER
	 */
	public static int getNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A network that is present but not yet connected counts as none.
		if (info == null || !info.isConnected()) {
			return NETTYPE_NONE;
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return NETTYPE_WIFI;
		case ConnectivityManager.TYPE_MOBILE:
			return NETTYPE_MOBILE;
		default:
			return NETTYPE_OTHER;
		}
	}

	/**
	 * 最终发出的请求地址：把请求包拼出的地址中URI不允许的字符(如空格、|、{})转义，
	 * 使之能转为java.net.URI(HttpClient需要)
	 */
	public static String getFinalReqUrl(String url, Context context) {
		StringBuilder sb = new StringBuilder(url.length());
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Only the listed ASCII characters are escaped, while '%' and non-ASCII pass through,
			// so an already escaped URL is not escaped twice; for example, "a b|c" becomes
			// "a%20b%7Cc".
			if (URI_ILLEGAL_CHARS.indexOf(c) >= 0) {
				sb.append('%').append(String.format("%02X", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * OAuth签名用的参数：请求包的参数是原值，signpost的附加参数要求已按OAuth规则编码
	 * 
	 * @return params为null时返回null
	 */
	public static HttpParameters toOAuthParameters(HttpParameters params) {
		if (params == null) {
			return null;
		}
		HttpParameters result = new HttpParameters();
		// The true flag percent-encodes every key and value as OAuth requires, and the caller's
		// raw parameters stay untouched.
		result.putAll(params, true);
		return result;
	}

	public static String printStackTraceString(Throwable e) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		e.printStackTrace(printWriter);
		printWriter.flush();
		return writer.toString();
	}
}
