/*
 * String checks: blank tests delegate to another StringUtils, and the rest are self-contained
 * helpers. They find the nth non-overlapping occurrence, measure a length that counts non-ASCII
 * chars as two, truncate by that length, and format byte counts with binary units.
 */
package com.melvenix.android.util;

import java.text.DecimalFormat;

/**
 * 字符串判断、截取与大小格式化
 */
public class StringUtils {

	private static final String[] SIZE_UNITS = { "B", "KB", "MB", "GB", "TB" };

	public static boolean isBlank(String value) {
		return com.dornemex.eas.eclite.ui.utils.StringUtils.isBlank(value);
	}

	public static boolean isStickBlank(String value) {
		return com.dornemex.eas.eclite.ui.utils.StringUtils.isStickBlank(value);
	}

	/** 含有非空白字符 */
	public static boolean hasText(String value) {
		return !isBlank(value);
	}

	/** value 没有内容时返回 defaultValue */
	public static String setValueIfNullValue(String value, String defaultValue) {
		return hasText(value) ? value : defaultValue;
	}

	/**
	 * sub 在 str 中第 count 次出现的位置，不足 count 次返回 -1
	 */
	public static int checkSubStrIndex(String str, String sub, int count) {
		if (str == null || sub == null || sub.length() == 0 || count <= 0) {
			return -1;
		}
		// Starting at -sub.length() makes the first search begin at 0, and each later search
		// starts past the previous match. So "aaaa" with "aa" gives 0 for count 1, 2 for count 2
		// and -1 for count 3.
		int index = -sub.length();
		for (int i = 0; i < count; i++) {
			index = str.indexOf(sub, index + sub.length());
			if (index == -1) {
				return -1;
			}
		}
		return index;
	}

	/** 字节长度：ASCII 字符计 1，其他字符（如中文）计 2 */
	public static int getByteLength(String value) {
		if (value == null) {
			return 0;
		}
		int len = 0;
		for (int i = 0; i < value.length(); i++) {
			// Counts per UTF-16 unit, so a character outside the basic plane is two units and
			// counts 4.
			len += value.charAt(i) < 0x80 ? 1 : 2;
		}
		return len;
	}

	/** 按字节长度（同 getByteLength）截取，不截断半个中文 */
	public static String interception(String value, int maxBytes) {
		if (value == null) {
			return "";
		}
		int len = 0;
		for (int i = 0; i < value.length(); i++) {
			len += value.charAt(i) < 0x80 ? 1 : 2;
			// Cuts before the char that would exceed the limit. For example, "ab中" with maxBytes 3
			// runs 1, 2, 4 and returns "ab"; maxBytes 0 returns "" for any non-empty value.
			if (len > maxBytes) {
				return value.substring(0, i);
			}
		}
		return value;
	}

	/** 字节数转可读大小：0 B、512 B、1.5 KB、2.34 MB */
	public static String getStringBySize(long size) {
		if (size <= 0) {
			return "0 B";
		}
		double value = size;
		int unit = 0;
		// Divides by 1024 until the value is below 1024 or the unit is TB. For example, 1536 gives
		// 1.5 KB; larger values stay in TB.
		while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return new DecimalFormat("0.##").format(value) + " " + SIZE_UNITS[unit];
	}
}
