/*
 * Converts between Date and text with SimpleDateFormat in the default locale, and formats Unix
 * times given in either seconds or milliseconds.
 */
package com.dornemex.eas.eclite.ui.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期与字符串互转，Unix 时间格式化
 */
public class DateUtil {

	public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";
	public static final String DEFAULT_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String TIME_MIN_FORMAT = "HH:mm";

	/** 小于该值的时间按秒计，否则按毫秒计 */
	private static final long SECONDS_LIMIT = 100000000000L;

	public static String date2String(Date date, String format) {
		if (date == null) {
			return "";
		}
		// A new formatter on each call keeps these static methods usable from any thread, since
		// SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(format, Locale.getDefault()).format(date);
	}

	/** 解析失败返回 null */
	public static Date string2Date(String value, String format) {
		if (StringUtils.isBlank(value)) {
			return null;
		}
		try {
			// Input is trimmed first, and text that cannot be parsed yields null instead of an
			// exception.
			return new SimpleDateFormat(format, Locale.getDefault()).parse(value.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	public static Date string2DateTime(String value, String format) {
		return string2Date(value, format);
	}

	/** 日期，如 2015-03-08 */
	public static String fromUnixTime(long time) {
		return date2String(toDate(time), DEFAULT_DATE_FORMAT);
	}

	public static String fromUnixTimeYMD(long time) {
		return fromUnixTime(time);
	}

	/** 时分，如 09:05 */
	public static String fromUnixTimeMin(long time) {
		return date2String(toDate(time), TIME_MIN_FORMAT);
	}

	private static Date toDate(long time) {
		// Values below 100000000000 count as seconds, so 1425772800 becomes 1425772800000 ms,
		// while 1425772800000 is already in milliseconds and is used as is.
		return new Date(time < SECONDS_LIMIT ? time * 1000 : time);
	}
}
