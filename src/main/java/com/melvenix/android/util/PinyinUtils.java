/*
 * Replaces each Chinese character with the lowercase initial of its pinyin. It encodes the
 * character in GB2312 and finds which GB_START range the code falls in. ASCII, characters that
 * encode to one byte, and codes outside the ranges pass through unchanged.
 */
package com.melvenix.android.util;

import java.io.UnsupportedEncodingException;

/**
 * 汉字转拼音首字母：GB2312一级汉字按拼音排序，按其编码所在区间得到首字母。
 */
public class PinyinUtils {

	/** 各首字母在GB2312中的起始编码 */
	private static final int[] GB_START = { 45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119, 49062,
			49324, 49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689, 54481, 55290 };

	/**
	 * There are 23 letters against 24 starts because the last start only serves as the exclusive
	 * upper bound. The letters i, u and v have no range.
	 */
	private static final char[] LETTERS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'o',
			'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };

	private PinyinUtils() {
	}

	/**
	 * @return 每个汉字换成其拼音首字母（小写），其他字符不变
	 */
	public static String pinyinFirstLetter(String str) {
		if (str == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			sb.append(firstLetter(str.charAt(i)));
		}
		return sb.toString();
	}

	private static char firstLetter(char c) {
		if (c < 0x80) {
			return c;
		}
		try {
			byte[] bytes = String.valueOf(c).getBytes("GB2312");
			if (bytes.length < 2) {
				return c;
			}
			// The two GB2312 bytes form a 16-bit code. For example, 45300 is at least 45253 but
			// below 45761, so the backward scan stops at index 1 and returns 'b'.
			int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
			if (code < GB_START[0] || code >= GB_START[GB_START.length - 1]) {
				return c;
			}
			for (int i = LETTERS.length - 1; i >= 0; i--) {
				if (code >= GB_START[i]) {
					return LETTERS[i];
				}
			}
		} catch (UnsupportedEncodingException e) {
			// 不支持GB2312时按原字符返回
		}
		return c;
	}
}
