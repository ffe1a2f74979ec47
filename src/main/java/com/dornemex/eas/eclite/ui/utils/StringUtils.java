/*
 * Null-tolerant string helpers: blank tests, null-to-empty substitutes, a CJK ideograph test,
 * trailing-whitespace trimming, Wi-Fi SSID unquoting, and byte-count formatting that delegates to
 * a library helper.
 */
package com.dornemex.eas.eclite.ui.utils;

import java.util.regex.Pattern;

/**
 * 字符串判空、补空与格式化
 */
public class StringUtils {

	private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

	/** null 或只含空白 */
	public static boolean isBlank(String value) {
		// trim() strips every char up to U+0020, so a string holding only spaces, tabs or newlines
		// counts as blank.
		return value == null || value.trim().length() == 0;
	}

	/** 严格判空：空白，或服务端返回的 "null" 字符串 */
	public static boolean isStickBlank(String value) {
		// isBlank runs first, so trim() is never called on null; " NULL " also counts as blank.
		return isBlank(value) || "null".equalsIgnoreCase(value.trim());
	}

	public static String emptyIfNull(String value) {
		return value == null ? "" : value;
	}

	public static String emptyIfBlank(String value) {
		return isBlank(value) ? "" : value;
	}

	/** 是否含有中文字符 */
	public static boolean checkChinese(String value) {
		return value != null && CHINESE.matcher(value).find();
	}

	/** 去掉末尾的空格、换行等空白，保留开头 */
	public static String doCheckLast(String value) {
		if (value == null) {
			return null;
		}
		int end = value.length();
		// "ab \n" becomes "ab", and an all-whitespace string becomes "".
		while (end > 0 && Character.isWhitespace(value.charAt(end - 1))) {
			end--;
		}
		return value.substring(0, end);
	}

	/** WifiInfo.getSSID() 返回的 SSID 去掉两端引号；未知 SSID 返回空串 */
	public static String dossId(String ssid) {
		if (ssid == null || "<unknown ssid>".equals(ssid)) {
			return "";
		}
		// The length check keeps a lone '"' unchanged; "\"Office\"" gives Office.
		if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/** 字节数字符串转成可读大小（如 "1536" -> "1.5 KB"）；不是数字时原样返回 */
	public static String getFileSize(String bytes) {
		if (isBlank(bytes)) {
			return "";
		}
		try {
			// Surrounding spaces are trimmed before parsing; input such as "12.5" or "abc" throws
			// and is returned as passed in.
			return com.melvenix.android.util.StringUtils.getStringBySize(Long.parseLong(bytes.trim()));
		} catch (NumberFormatException e) {
			return bytes;
		}
	}
}
