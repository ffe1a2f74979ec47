/*
 * Parses server date strings into Date objects, turning null, empty input and parse failures into
 * WeiboException.
 */
package com.melvenix.android.util;

import com.melvenix.android.exception.WeiboException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 解析Melvenix服务端JSON中的字段
 */
public class JSONUtil {

	private JSONUtil() {
	}

	/**
	 * 按format（英文区域）解析日期，如“EEE MMM dd HH:mm:ss z yyyy”
	 */
	public static Date parseDate(String str, String format) throws WeiboException {
		if (str == null || str.length() == 0) {
			throw new WeiboException("Unexpected date format: " + str);
		}
		// A new SimpleDateFormat is made on every call because the class is not thread-safe.
		// Locale.ENGLISH lets English month and day names parse on devices set to other locales.
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
		try {
			return sdf.parse(str);
		} catch (ParseException e) {
			throw new WeiboException("Unexpected date format(" + format + "): " + str, e);
		}
	}
}
