/*
 * Formats timestamps that arrive as strings for chat lists. Each string method parses with the
 * full date-time pattern first and the date-only pattern second, then reformats the result. Day
 * comparisons use the Calendar year plus day-of-year, and weekday names come from string resources
 * indexed by Calendar's day-of-week.
 */
package com.melvenix.android.util;

import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.melvenix.client.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 按天比较、星期与聊天列表中的日期显示
 */
public class DateUtils {

	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_FORMAT_Hm = "HH:mm";
	private static final String DAY_FORMAT = "yyyy-MM-dd";
	private static final String MONTH_DAY_FORMAT = "MM-dd";

	/**
	 * The order matches Calendar.DAY_OF_WEEK, where SUNDAY is 1, so getWeek subtracts SUNDAY to
	 * map Sunday to index 0 and Saturday to index 6.
	 */
	private static final int[] WEEK_NAMES = { R.string.Sunday, R.string.Monday, R.string.Tuesday,
			R.string.Wednesday, R.string.Thursday, R.string.Friday, R.string.Saturday };

	public static String getFormatDateTime(Date date) {
		return DateUtil.date2String(date, DATE_FORMAT);
	}

	/** "yyyy-MM-dd HH:mm:ss"（或 "yyyy-MM-dd"）取日期部分，不能解析返回空串 */
	public static String getFormatDayStr(String dateTime) {
		return DateUtil.date2String(parse(dateTime), DAY_FORMAT);
	}

	/** 时间部分 "HH:mm"，不能解析返回空串 */
	public static String getFormatHmStr(String dateTime) {
		return DateUtil.date2String(parse(dateTime), DATE_FORMAT_Hm);
	}

	/** 两个时间是否同一天；任一不能解析时为 false */
	public static boolean isSameDay(String dateTime1, String dateTime2) {
		String day1 = getFormatDayStr(dateTime1);
		// The length check stops two unparseable inputs, whose day strings are both empty, from
		// counting as the same day.
		return day1.length() > 0 && day1.equals(getFormatDayStr(dateTime2));
	}

	/** 今天、昨天，今年内 "MM-dd"，更早 "yyyy-MM-dd"；不能解析返回空串 */
	public static String getFormatMyChDayStr(String dateTime) {
		Date date = parse(dateTime);
		if (date == null) {
			return "";
		}
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		Calendar today = Calendar.getInstance();
		if (sameDay(day, today)) {
			return AndroidUtils.s(R.string.today);
		}
		Calendar yesterday = Calendar.getInstance();
		// Subtracting through Calendar rolls across month and year boundaries, so on the first day
		// of a year yesterday falls in the previous year and sameDay still compares it correctly.
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		if (sameDay(day, yesterday)) {
			return AndroidUtils.s(R.string.yesterday);
		}
		// Reached for any day that is neither today nor yesterday, future days included: the same
		// year gives MM-dd, and any other year gives the full yyyy-MM-dd.
		if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			return DateUtil.date2String(date, MONTH_DAY_FORMAT);
		}
		return DateUtil.date2String(date, DAY_FORMAT);
	}

	/** 星期几 */
	public static String getWeek(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return AndroidUtils.s(WEEK_NAMES[c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY]);
	}

	private static Date parse(String dateTime) {
		Date date = DateUtil.string2Date(dateTime, DATE_FORMAT);
		// A string without a time part fails the first pattern and is retried as yyyy-MM-dd. If
		// both attempts return null, that null is handed on to the public formatters.
		return date != null ? date : DateUtil.string2Date(dateTime, DAY_FORMAT);
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		// Year plus day-of-year identifies one calendar day. DAY_OF_YEAR alone would match the
		// same day in different years.
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
