/*
 * Static helpers shared across the app. They turn @names, #topics#, http links and e-mail
 * addresses in a TextView into custom-scheme links, and format dates relative to the current time.
 * They also build camera, gallery and crop intents, save, shrink and delete image files, convert
 * between dp and px, build static map URLs and read query parameter names. The link helpers pass
 * the group id through the static groupId field: autoLink sets it just before Linkify runs the
 * topic transform filter. GMT formatters are cached per pattern in formatMap and locked while in
 * use, and a single lazily created TimerUtils drives the gesture-lock countdown.
 */
package com.melvenix.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.location.Address;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Time;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.ui.activity.PhotoFilterActivity;
import com.melvenix.client.R;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用来存一些公用的方法
 */
public class Utils {
	public static final String AMAP_MAP_PREFIX = "http://www.amap.com/";
	public static final String SOSO_MAP_PREFIX = "http://st.map.soso.com/api";
    public static final String TRENDS_URL = "libai_kdweibov4://topic_timeline_frag_activity/";
    public static final String NAME_URL = "libai_kdweibov4://userinfo_frag_activity/";
    public static final String WEBVIEW_URL = "libai_kdweibov4://webview_frag_activity/";

	/**
	 * Uses hh, the 12-hour clock field, and has no AM/PM marker.
	 */
	public static final String DATE_DISPLAY_FORMAT = "yyyy/MM/dd hh:mm:ss";
	/**
	 * Holds English-locale GMT formatters keyed by pattern string, shared by parseDate,
	 * getGMTFromDate and parseDate1. Each cached formatter is synchronized on while it parses or
	 * formats, because SimpleDateFormat keeps mutable state between calls.
	 */
	private static Map<String, SimpleDateFormat> formatMap = new HashMap<String, SimpleDateFormat>();

	/**
	 * Written by autoLink right before linking and read by TRENDS_TRANSFORM_FILTER, so topic links
	 * carry the group id of the most recent autoLink call.
	 */
	private static String groupId;
	public static void autoLink(TextView aTextView, String aContent,String group_id) {
		if(group_id==null||!StringUtils.hasText(group_id)){
			group_id=" ";
		}
		groupId = group_id;
		aTextView.setText(aContent);
		Linkify.addLinks(aTextView, Linkify.EMAIL_ADDRESSES);
		Linkify.addLinks(aTextView, WEB_SHORT_LINK_MATCHER,null,null,null);
		autoLinkUser(aTextView, aContent);
		autoLinkTrends(aTextView, aContent);
	}

	/**
	 * Follows the same sequence as the String overload; because a SpannableString is set, styling
	 * spans already on aContent stay under the links Linkify adds.
	 */
	public static void autoLink(TextView aTextView, SpannableString aContent,String group_id) {
		if(group_id==null||!StringUtils.hasText(group_id)){
		    group_id=" ";
		}
		groupId = group_id;
		aTextView.setText(aContent);
		Linkify.addLinks(aTextView, Linkify.EMAIL_ADDRESSES);
		Linkify.addLinks(aTextView, WEB_SHORT_LINK_MATCHER,null,null,null);
		autoLinkUser(aTextView, aContent);
		autoLinkTrends(aTextView, aContent);
	}
	
	private static final Pattern NAME_MATCHER = Pattern
			.compile("@[^\\s\\$\\^\\[\\]\\?:!#%&=;@'\"<>\f$，；：“”。！、？]+");

	private static final Linkify.TransformFilter NAME_TRANSFORM_FILTER = new Linkify.TransformFilter() {
		@Override
		public String transformUrl(Matcher match, String url) {
			return (url.substring(1, url.length()));
		}
	};

	/**
	 * Links every NAME_MATCHER match in the view's current text to NAME_URL followed by the name
	 * without its @.
	 */
	private static void autoLinkUser(TextView aTextView, String aContent) {
		Linkify.addLinks(aTextView, NAME_MATCHER, NAME_URL, null,
				NAME_TRANSFORM_FILTER);
	}

	private static void autoLinkUser(TextView aTextView, SpannableString aContent) {
		Linkify.addLinks(aTextView, NAME_MATCHER, NAME_URL, null,
				NAME_TRANSFORM_FILTER);
	}
	
	private static final Pattern WEB_SHORT_LINK_MATCHER=Pattern.compile("http://([\\w-]+\\.)+[\\w-]+(/[a-z,A-Z,0-9,_./?%]*)?");
	private static final Pattern CN_REMOVE_MATCHER=Pattern.compile("http://[/,.,\u4e00-\u9fa5,a-z,A-Z,0-9,_]+[\u4e00-\u9fa5]+");
	
	/**
	 * A topic is the text between two # signs with no # or backslash inside. Since # is excluded,
	 * "#News# and #Tech#" gives two matches rather than one that spans both.
	 */
	private static final Pattern TRENDS_MATCHER = Pattern.compile("#([^#\\\\]+?)#");
	/**
	 * Strips both # signs and appends Properties.isGroupId and the current groupId. For example,
	 * "#News#" with groupId "12" becomes "News" + Properties.isGroupId + "12", and Linkify places
	 * that after TRENDS_URL.
	 */
	private static final Linkify.TransformFilter TRENDS_TRANSFORM_FILTER = new Linkify.TransformFilter() {
		@Override
		public String transformUrl(Matcher match, String url) {
			return (url.substring(1, url.length() - 1)+Properties.isGroupId+groupId);
		}
	};
	
	private static void autoLinkTrends(TextView aTextView, String aContent) {
		Linkify.addLinks(aTextView, TRENDS_MATCHER, TRENDS_URL, null,
				TRENDS_TRANSFORM_FILTER);
	}

	private static void autoLinkTrends(TextView aTextView, SpannableString aContent) {
		Linkify.addLinks(aTextView, TRENDS_MATCHER, TRENDS_URL, null,
				TRENDS_TRANSFORM_FILTER);
	}
	
	public static void autoHighlight(TextView textView) {
		textHighlight2(textView, "#", new String[] { "#" });
		textHighlight2(textView, "@", new String[] { ":", "：", " " });
		textHighlight2(textView, "http://", new String[] { " ", ")", "）" });
	}

	/**
	 * Walks the text from position i, finding each start marker and the nearest end marker after
	 * it. The end position found becomes the next search start, so matches never overlap.
	 */
	private static void textHighlight2(TextView textView, String aStartString,
			String[] aEndStringArr) {
		String text = textView.getText().toString();
		int iResultEnd = -1;
		int iResultBegin = -1;
		int temp;
		int i = 0;
		while (i < text.length()) {
			// When no start marker is left, i is set to the length, which ends the loop.
			iResultBegin = text.indexOf(aStartString, i);
			if (iResultBegin == -1) {
				i = text.length();
				continue;
			} else {
				// 找到了头
				for (int j = 0; j < aEndStringArr.length; j++) {
					// Each end marker is searched only after the whole start marker, so the end
					// can never equal the start.
					temp = text.indexOf(aEndStringArr[j],
							iResultBegin + aStartString.length());
					// This parses as iResultEnd < 0 || (iResultEnd > temp && temp > 0), so the
					// first result is taken even when it is -1, and any later positive index that
					// is smaller replaces it. For example, with "@a b:c" the ':' gives 4 and then
					// the space gives 2, so the end is 2.
					if (iResultEnd < 0 || iResultEnd > temp && temp > 0) {
						iResultEnd = temp;
					}
				}
				// 对异常的处理 ，比如 #tag 只有开头没有结尾
				if (iResultEnd == -1) {
					// When no end marker follows, the item runs to the end of the text, for
					// example "@name" at the very end.
					iResultEnd = text.length();
				}
				// A # with no closing # is skipped by advancing i one character, unless the text
				// itself ends with #. Otherwise the end moves one past the closing # so the next
				// search starts after it.
				if (aStartString.equalsIgnoreCase("#")) {
					// 对于#的特殊处理
					if (iResultEnd == text.length() && !text.endsWith("#")) {
						iResultEnd = -1;
						i++;
						continue;
					} else {
						iResultEnd += 1;
					}
				}
				i = iResultEnd;// 将头值更新
				iResultEnd = -1;// 将尾值重置
			}
		}
	}

	/**
	 * Colours every case-insensitive occurrence of keyWord in the view's text with
	 * R.color.text_highlight_green. It returns early when either the text or the keyword is blank.
	 */
	public static void textHighlight(Context context, TextView textView,
			SpannableString spanString, String keyWord) {
		String text = textView.getText().toString();
		if (StringUtils.isBlank(text) || StringUtils.isBlank(keyWord)) {
			return;
		}
		Pattern pattern = null;
		Matcher nameMatcher = null;
		// Pattern.quote makes characters such as '.' or '+' in the keyword match themselves
		// instead of acting as regex syntax.
		pattern = Pattern.compile(Pattern.quote(keyWord), Pattern.CASE_INSENSITIVE);
		nameMatcher = pattern.matcher(text);
		// Match offsets come from the view's text, so a spanString passed in has to hold that same
		// text; when null, a fresh one is built from it.
		if (spanString == null) {
			spanString = new SpannableString(text);
		}
		while (nameMatcher.find()) {
			int start = nameMatcher.start();
			int end = nameMatcher.end();
			spanString.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.text_highlight_green)), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Sits inside the loop, so the view is only re-set when at least one match exists.
			textView.setText(spanString);
		}
	}

	/**
	 * Formats both now and date with a pattern that has a space between the date and the time. A
	 * date on the same day gives "今天 HH:mm". A date in the same year drops the year and the
	 * seconds: substring(5) skips "yyyy年" and length - 3 drops ":ss". Any other date drops only
	 * the seconds. Any exception, such as a null date, leaves "未知".
	 */
	public static String getRelativeDate(Date date) {
		String data = "未知";
		try {
			Date dt = new Date();
			
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy年MM月dd日 HH:mm:ss");

			String currentTime = sdf.format(dt);
			String time = sdf.format(date);

			// Element [0] of the split is the date part, and comparing it decides whether the date
			// is today. Each clone returns a copy of the array and does not change the result.
			if (currentTime.split(" ").clone()[0].equals(time.split(" ")
					.clone()[0])) {
				data = "今天 "
						+ time.split(" ").clone()[1].substring(0, time
								.split(" ").clone()[1].length() - 3);
			} else {
				if (currentTime.substring(0, 4).equals(time.substring(0, 4))) {
					data = time.substring(5, time.length() - 3);
				} else {
					data = time.substring(0, time.length() - 3);
				}
			}
		} catch (Exception ex) {
		}
		return data;
	}

	public static String getDateByFormat(Date date, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}

	/**
	 * Takes its pattern from the R.string.common_date_ftm resource, read through AndroidUtils.s.
	 */
	public static String getAbsouluteDateByFormat(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat(
				com.dornemex.eas.eclite.ui.utils.AndroidUtils
						.s(R.string.common_date_ftm));
		String currentTime = sdf.format(date);
		return currentTime;
	}

	/**
	 * Uses the same day comparison as getRelativeDate but with the resource pattern. The other-day
	 * branch always cuts five leading and three trailing characters, so the substring offsets
	 * depend on that pattern having a five-character year prefix, a space before the time and a
	 * three-character seconds suffix. Failures return "未知".
	 */
	public static String getRelativeDateUnYear(Date date) {
		String data = "未知";
		try {
			Date dt = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat(
					com.dornemex.eas.eclite.ui.utils.AndroidUtils
							.s(R.string.common_date_ftm));

			String currentTime = sdf.format(dt);
			String time = sdf.format(date);

			if (currentTime.split(" ").clone()[0].equals(time.split(" ")
					.clone()[0])) {
				data = com.dornemex.eas.eclite.ui.utils.AndroidUtils
						.s(R.string.common_date_today)
						+ " "
						+ time.split(" ").clone()[1].substring(0, time
								.split(" ").clone()[1].length() - 3);
			} else {
				data = time.substring(5, time.length() - 3);
			}

		} catch (Exception ex) {
		}
		return data;
	}

	/**
	 * Works the same way as getRelativeDateUnYear with a caller-supplied pattern, which must
	 * follow the same layout for the substring offsets to hold.
	 */
	public static String getRelativeDateUnYearByFormat(Date date, String format) {
		String data = "未知";
		try {
			Date dt = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat(format);

			String currentTime = sdf.format(dt);
			String time = sdf.format(date);

			if (currentTime.split(" ").clone()[0].equals(time.split(" ")
					.clone()[0])) {
				data = com.dornemex.eas.eclite.ui.utils.AndroidUtils
						.s(R.string.common_date_today)
						+ " "
						+ time.split(" ").clone()[1].substring(0, time
								.split(" ").clone()[1].length() - 3);
			} else {
				data = time.substring(5, time.length() - 3);
			}

		} catch (Exception ex) {
		}
		return data;
	}

	/**
	 * Builds a label from the resource pattern and always appends a getTimeLevel word to it. The
	 * label is picked in this order: today (only the word, always followed by HH:mm), yesterday, a
	 * weekday in the current week, month and day in the same year, or the full date for other
	 * years. When level is true, HH:mm is also appended in the non-today cases. Any exception
	 * returns "未知".
	 */
	public static String getRelativeDate_Detal(Date date, boolean level) {
		String data = "未知";
		try {
			Date dt = new Date();

			SimpleDateFormat sdf = new SimpleDateFormat(
					com.dornemex.eas.eclite.ui.utils.AndroidUtils
							.s(R.string.common_date_ftm));
			String currentTime = sdf.format(dt);
			String time = sdf.format(date);
			// p, the first space, splits the formatted date part from the time, so the pattern
			// must contain a space there.
			int p = time.indexOf(" ");
			if (currentTime.substring(0, p).equals(time.substring(0, p))) {
				String time_level = getTimeLevel(date.getHours());
				data = time_level + time.substring(p + 1, time.length() - 3);

			} else {
				// The same year is detected by the first four formatted characters being equal.
				if (currentTime.substring(0, 4).equals(time.substring(0, 4))) {
					if (getRelativeDateYestoday(date)) {
						data = com.dornemex.eas.eclite.ui.utils.AndroidUtils
								.s(R.string.common_date_yesterday)
								+ getTimeLevel(date.getHours());
						if (level) {
							data += time.substring(p + 1, time.length() - 3);
						}
					} else if (!isEmptyString(getReLatveDateofWeek(date))) {
						// A non-empty result from getReLatveDateofWeek means the same week; it is
						// computed once for the test and again for the label.
						data = getReLatveDateofWeek(date)
								+ getTimeLevel(date.getHours());
						if (level) {
							data += time.substring(p + 1, time.length() - 3);
						}
					} else {
						// substring(5, p) keeps month and day and drops the five-character year
						// prefix.
						data = time.substring(5, p)
								+ getTimeLevel(date.getHours());
						if (level) {
							data += time.substring(p + 1, time.length() - 3);
						}
					}
				} else {
					data = time.substring(0, p)
							+ getTimeLevel(date.getHours());
					if (level) {
						data = time.substring(0, p)
								+ getTimeLevel(date.getHours())
								+ time.substring(p + 1, time.length() - 3);
					}
				}
			}
		} catch (Exception ex) {
			data = "未知";
		}
		return data;
	}

	/**
	 * Returns the weekday name when date and now share the same WEEK_OF_YEAR, otherwise an empty
	 * string. Across a year boundary the week numbers are compared only when the date in the
	 * earlier year falls in December (MONTH 11), because a late-December day can carry week 1 of
	 * the next year.
	 */
	private static String getReLatveDateofWeek(Date date) {
		Date now = new Date();
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.setTime(date);
		cal2.setTime(now);
		int subYear = cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR);
		if (subYear == 0)// 同一年
		{
			if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2
					.get(Calendar.WEEK_OF_YEAR))
				return getWeek(cal1.get(Calendar.DAY_OF_WEEK));
		} else if (subYear == 1 && cal2.get(Calendar.MONTH) == 11) // 跨年的同一周
		{
			if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2
					.get(Calendar.WEEK_OF_YEAR))

				return getWeek(cal1.get(Calendar.DAY_OF_WEEK));
		} else if (subYear == -1 && cal1.get(Calendar.MONTH) == 11) {
			if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2
					.get(Calendar.WEEK_OF_YEAR))
				return getWeek(cal1.get(Calendar.DAY_OF_WEEK));
		}
		return "";
	}

	/**
	 * Maps Calendar.DAY_OF_WEEK (1 = Sunday through 7 = Saturday) to a string resource; any value
	 * outside 1 to 6 yields Saturday.
	 */
	private static String getWeek(int i) {
		String str = null;
		if (i == 1) {
			str = AndroidUtils.s(R.string.Sunday);
		} else if (i == 2) {
			str = AndroidUtils.s(R.string.Monday);
		} else if (i == 3) {
			str = AndroidUtils.s(R.string.Tuesday);
		} else if (i == 4) {
			str = AndroidUtils.s(R.string.Wednesday);
		} else if (i == 5) {
			str = AndroidUtils.s(R.string.Thursday);
		} else if (i == 6) {
			str = AndroidUtils.s(R.string.Friday);
		} else {
			str = AndroidUtils.s(R.string.Saturday);
		}
		return str;
	}

	/**
	 * Splits the hours as follows: 0 to 6, 7 to 12, 13 to 16 and 17 to 23. An hour of 24 or more
	 * returns an empty string. For example, 12 still falls in the 上午 range while 13 falls in 下午.
	 */
	private static String getTimeLevel(int hours) {
		String time_head = "";
		if (hours < 7)
		{
			time_head = AndroidUtils.s(R.string.lingcheng);// 凌晨
		} else if (hours < 13) {
			time_head = AndroidUtils.s(R.string.shangwu);// 上午
		} else if (hours < 17) {
			time_head = AndroidUtils.s(R.string.xiawu);// 下午
		} else if (hours < 24) {
			time_head = AndroidUtils.s(R.string.wanshang);// 晚上
		}

		return time_head;
	}

	public static boolean getRelativeDateYestoday(Date date) {
		Calendar c = Calendar.getInstance();
		// Setting DAY_OF_MONTH to one less than the current value rolls over on a lenient
		// Calendar, so on the 1st it lands on the last day of the previous month.
		c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - 1);
		Date today = c.getTime();

		// The yyyy-MM-dd comparison ignores the time, so any moment of the previous calendar day
		// counts.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		if (format.format(today).equals(format.format(date))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Placeholder topic that tool_n inserts; only the text between its two # signs is then
	 * selected.
	 */
	private static final String insertTitle = "#请插入话题名称#";
	private static final String insertAt = "@";

	/**
	 * Replaces the current selection with insertTitle and selects the name between the # signs so
	 * that typing overwrites it. For example, with the cursor at 3 in "abcdef" the text becomes
	 * "abc" + insertTitle + "def", and the selection runs from 4 to 11, covering the seven
	 * characters between the # signs.
	 */
	public static void tool_n(EditText editText) {
		int selectionStart = editText.getSelectionStart();
		int selectionEnd = editText.getSelectionEnd();
		String text = editText.getText().toString();
		editText.append(insertTitle);
		editText.setText(text.subSequence(0, selectionStart) + insertTitle
				+ text.substring(selectionEnd));
		editText.setSelection(selectionStart + 1, selectionStart
				+ insertTitle.length() - 1);
		// Rescans the new text for topics, names and links.
		autoHighlight(editText);
	}

	/**
	 * Replaces the selection with a single @ and places a collapsed cursor right after it, since
	 * selectionStart + insertAt.length() is also selectionStart + 1.
	 */
	public static void tool_at(EditText editText) {
		int selectionStart = editText.getSelectionStart();
		int selectionEnd = editText.getSelectionEnd();
		String text = editText.getText().toString();
		editText.setText(text.subSequence(0, selectionStart) + insertAt
				+ editText.getText().toString().substring(selectionEnd));
		editText.setSelection(selectionStart + 1, selectionStart
				+ insertAt.length());
	}

	/**
	 * Returns an empty string for null, whitespace-only or the literal "null" in any case; any
	 * other value is returned unchanged and untrimmed.
	 */
	public static String correct2WEBLink(String aUrl) {
		if (aUrl == null || aUrl.trim().equals("") || "null".equalsIgnoreCase(aUrl)) {
			return "";
		} else
			return aUrl;
	}

	/**
	 * Parses a yyyy/MM/dd string in the default time zone to epoch milliseconds at local midnight,
	 * and throws ParseException on any other layout.
	 */
	public static long date2Store(String aDate) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		return sdf.parse(aDate).getTime();
	}

	/**
	 * Parses str with the cached formatter for format, creating and caching one on first use. Null
	 * or empty input returns null without parsing, and a parse failure is rethrown as the declared
	 * checked exception with the input text in its message.
	 */
	public static Date parseDate(String str, String format)
			throws WeiboException {
		Date date = null;
		if (str != null && !"".equals(str)) {
			SimpleDateFormat sdf = formatMap.get(format);
			if (sdf == null) {
				// The English locale keeps month and weekday names parseable whatever the device
				// language is, and GMT makes the result independent of the device time zone.
				sdf = new SimpleDateFormat(format, Locale.ENGLISH);
				sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
				formatMap.put(format, sdf);
			}
			try {
				synchronized (sdf) {
					date = sdf.parse(str);
				}
			} catch (ParseException pe) {
				throw new WeiboException("Unexpected format(" + str
						+ ") returned from melvenix.com");
			}
		}
		return date;
	}

	/**
	 * Returns true for null, empty, whitespace-only or "null" in any case. The null test comes
	 * first, so trim is never called on null.
	 */
	public static boolean isEmptyString(String aStr) {
		return ((aStr == null)||("".equalsIgnoreCase(aStr))||(("".equalsIgnoreCase(aStr.trim())))||("null".equalsIgnoreCase(aStr)));
	}

	/**
	 * Formats in GMT with the English locale through the same per-pattern cache as parseDate; a
	 * null date returns null.
	 */
	public static String getGMTFromDate(Date date, String format) {
		if (date == null) {
			return null;
		}
		SimpleDateFormat sdf = formatMap.get(format);
		if (sdf == null) {
			sdf = new SimpleDateFormat(format, Locale.ENGLISH);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			formatMap.put(format, sdf);
		}
		synchronized (sdf) {
			return sdf.format(date);
		}
	}

	/**
	 * On the same day it returns R.string.today followed directly by the time without seconds,
	 * with no space added, unlike the one-argument overload. Other days give everything from the
	 * sixth character on, minus the seconds. Failures return R.string.unknown.
	 */
	public static String getRelativeDateUnYear(Date date, String format) {
		String data = "未知";
		try {
			Date dt = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			String currentTime = sdf.format(dt);
			String time = sdf.format(date);
			if (currentTime.split(" ").clone()[0].equals(time.split(" ")
					.clone()[0])) {
				data = AndroidUtils.s(R.string.today)
						+ time.split(" ").clone()[1].substring(0, time
								.split(" ").clone()[1].length() - 3);
			} else {
				data = time.substring(5, time.length() - 3);
			}

		} catch (Exception ex) {
			data = AndroidUtils.s(R.string.unknown);
		}
		return data;
	}

	/**
	 * Produces a weekday abbreviation, month abbreviation, day, HH:mm:ss, the zone (always GMT
	 * here) and the year.
	 */
	public static String getStringTypeDate(Date createdAt) {
		return getGMTFromDate(createdAt, "EEE MMM dd HH:mm:ss z yyyy");
	}

	/**
	 * Same layout as getStringTypeDate, with milliseconds added after the seconds.
	 */
	public static String getStringTypeDatePrivate(Date createdAt) {
		return getGMTFromDate(createdAt, "EEE MMM dd HH:mm:ss.SSS z yyyy");
	}

	/**
	 * aLongDate is in seconds and is multiplied by 1000 before formatting in the default time
	 * zone; a null argument throws on toString.
	 */
	public static String date2Display(Long aLongDate) {
		if (isEmptyString(aLongDate.toString())) {
			return "";
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		Date dt = new Date(aLongDate * 1000L);
		return sdf.format(dt);
	}

	/**
	 * Formats the instant with the cached GMT formatter and parses the text back, which truncates
	 * it to the precision of the pattern. For example, with "yyyy-MM-dd" the result is midnight
	 * GMT of that day.
	 */
	@SuppressWarnings("unused")
	public static Date parseDate1(long str, String format) throws WeiboException {
		SimpleDateFormat sdf = formatMap.get(format);
		if (sdf == null) {
			sdf = new SimpleDateFormat(format, Locale.ENGLISH);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			formatMap.put(format, sdf);
		}

		Date dt = new Date(str);
		String sDateTime = sdf.format(dt);

		try {
			synchronized (sdf) {
				return sdf.parse(sDateTime);
			}
		} catch (ParseException pe) {
			throw new WeiboException("Unexpected format(" + str + ")");
		}
	}

	/**
	 * Seconds are scaled to milliseconds, and Time uses the device time zone. The hour is not
	 * padded while minutes are padded to two digits, so a time gives "7:05" or "14:30".
	 */
	public static String time2Display(Long aLongDate) {
		if (isEmptyString(aLongDate.toString())) {
			return "";
		}
		Time t = new Time();
		t.set(aLongDate * 1000L);
		return t.hour + ":" + String.format(Locale.US, "%02d", t.minute);
	}

	/**
	 * An empty array returns null without decoding, and a null array throws on length.
	 */
	public static Bitmap bytes2Bimap(byte[] b) {
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}

	/**
	 * 删除本地缓存的图片文件
	 * 
	 * @param aDrawable
	 * @return
	 */
	public static Boolean delPhoto(String aDrawable) {
		Boolean bExist = false;
		if (aDrawable == null || "".equals(aDrawable)) {
			aDrawable = "DEFAULT";
		}
		// Only the text after the last '=' names the file: "x=abc" deletes SDCARD_IMAGE_STORE_DIR
		// + "abc", and input without '=' is used whole. Null or empty input becomes "DEFAULT".
		String t = aDrawable.substring(aDrawable.lastIndexOf("=") + 1);
		File file = new File(FileUtils.SDCARD_IMAGE_STORE_DIR + t);
		if (file.exists() == true) {
			file.delete();
			// Reports that the file existed, whatever delete returned.
			bExist = true;
		}

		return bExist;
	}

	/**
	 * Alpha applies to the whole window, and writing the params back through setAttributes is what
	 * applies the change.
	 */
	public static void setLayoutAlpha(Activity activity, float alpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = alpha;
		activity.getWindow().setAttributes(lp);
	}

	public static void stopAnimation(View view) {
		// The background must be an AnimationDrawable: any other type fails the cast, and a null
		// background throws on isRunning.
		AnimationDrawable anim = (AnimationDrawable) view.getBackground();
		if (anim.isRunning()) {
			anim.stop();
		}
	}

	/**
	 * Creates FileUtils.IMAGE_PATH if needed, writes bm as JPEG at the given quality (0 to 100)
	 * and returns the path even when writing failed. With bm null an empty file is left behind.
	 */
	public static String saveLocalPic(String detailName, int quality, Bitmap bm) {
		String path = FileUtils.IMAGE_PATH;
		// No separator is inserted, so IMAGE_PATH must end with one or detailName must start with
		// one.
		String path_img = path + detailName;
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		File file_img = new File(path_img);
		FileOutputStream fos = null;
		try {
			file_img.createNewFile();
			fos = new FileOutputStream(file_img);
			if (bm != null && fos != null) {
				bm.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return path_img;
	}

	/** 检查SDCard是否存在 */
	public static boolean chekSDCardExist() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Returns an image-capture intent that writes its result to out, or null after showing a toast
	 * when external storage is not mounted, so callers must handle null.
	 */
	public static Intent getPicFromCapture(Context ct, File out) {
		Intent intent = null;
		if (Utils.chekSDCardExist()) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri uri = Uri.fromFile(out);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra("return-data", false);
		} else {
			ToastUtils.showMessage(ct, R.string.no_sd_card, 1);
		}
		return intent;
	}

	/**
	 * Returns a gallery pick intent for images, or null after a toast when storage is not mounted.
	 */
	public static Intent getPicFromSDCard(Context ct) {
		Intent intent = null;
		if (Utils.chekSDCardExist()) {
			intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			intent.putExtra("return-data", false);
		} else {
			ToastUtils.showMessage(ct, R.string.no_sd_card, 1);
		}
		return intent;
	}

	/**
	 * Builds a 1:1 crop intent that writes JPEG to file. For a gallery image (takephoto false) the
	 * content URI is resolved to a file path and converted to a file URI when a path is found;
	 * otherwise the original URI is kept.
	 */
	public static Intent cameraCrop(Context context, File file, Uri uri,boolean takephoto) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		if (takephoto) {
			intent.setDataAndType(uri, "image/*");
		} else {
			String realPath = getRealPathFromURI(context, uri);
			Uri targetUri = uri;
			if (StringUtils.hasText(realPath)) {
				targetUri = Uri.fromFile(new File(realPath));
			}
			intent.setDataAndType(targetUri, "image/*");
		}
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("crop", "true");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		return intent;
	}

	/**
	 * Queries the DATA column of contentUri and returns the value from the first row, or an empty
	 * string when there is no cursor or no rows. The cursor is closed on both paths.
	 */
	public static String getRealPathFromURI(Context act, Uri contentUri) {
		String imagePath = "";
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = act.getContentResolver().query(contentUri, proj, null,
				null, null);
		if (cursor == null || cursor.getCount() == 0){
			if(cursor!=null){
				cursor.close();
			}
		} else {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			imagePath = cursor.getString(column_index);
			cursor.close();
		}
		return imagePath;
	}
	
	/** 计算压缩比 **/
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Returns 1 when the image fits both bounds. Otherwise it returns the smaller of the
		// rounded height and width ratios. For example, width 3000 and height 1000 against 600 by
		// 600 give ratios 5 and round(1.67) = 2, so the result is 2.
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
			// The smaller ratio can round to 0 when one side is under half its bound, for example
			// height 100 against 300, and that is clamped to 1.
			if (inSampleSize <= 0) {
				inSampleSize = 1;
			}
		}
		return inSampleSize;
	}

	public static Bitmap getSmallBitmap(String filePath, int reqWidth,int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight, without allocating pixels; the second
		// pass decodes with the computed sample size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int sampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inSampleSize = sampleSize;
		// The same Options object is reused, so inJustDecodeBounds has to be reset or the second
		// decode would also return no bitmap.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * The quoted IMG is literal text. Names have one-second resolution, so two calls within the
	 * same second return the same name.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	@SuppressLint("SimpleDateFormat")
	public static String getVideoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'VIDEO'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".mp4";
	}
	/**
	 * Uses the same one-second naming as the photo and video names, with a fixed prefix and an
	 * .apk extension.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getDownloadFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return"weibo_"+dateFormat.format(date)+".apk";
	}

	/**
	 * 删除文件夹
	 * 
	 * @param folderPath
	 *            文件夹完整绝对路径
	 */
	public static void delFolder(String folderPath) {
		try {
			// The contents are removed first because File.delete only removes an empty directory.
			// Exceptions are printed and swallowed.
			delAllFile(folderPath); // 删除完里面所有内容
			String filePath = folderPath;
			filePath = filePath.toString();
			java.io.File myFilePath = new java.io.File(filePath);
			myFilePath.delete(); // 删除空文件夹
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 删除指定文件夹下所有文件
	 * 
	 * @param path
	 *            文件夹完整绝对路径
	 * @return
	 */
	public static boolean delAllFile(String path) {
		// Deletes plain files directly and recurses into subdirectories before removing them. The
		// result is true only if at least one subdirectory was met; a missing path or a plain file
		// returns false and deletes nothing.
		boolean flag = false;
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
				delFolder(path + "/" + tempList[i]);// 再删除空文件夹
				flag = true;
			}
		}
		return flag;
	}
    
    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel: 11dp at density
     * 1.5 is 16.5 + 0.5, which gives 17.
     */
    public static int dip2px(Context context, float dpValue) {
	     final float scale = context.getResources().getDisplayMetrics().density;
	     return (int) (dpValue * scale + 0.5f);
	}
    
    /**
     * Rounds the same way: 25px at density 2 is 12.5 + 0.5, which gives 13.
     */
    public static int px2dip(Context context, float pxValue) {
	     final float scale = context.getResources().getDisplayMetrics().density;
	     return (int) (pxValue / scale + 0.5f);
	}

    /**
     * Joins the non-null parts from broad to narrow with no separator.
     */
    public static String formatAddress(Address address) {
		StringBuilder newStr = new StringBuilder();
		if (address.getSubAdminArea() != null) {
			newStr.append(address.getSubAdminArea());
		}
		if (address.getLocality() != null) {
			newStr.append(address.getLocality());
		}
		if (address.getSubLocality() != null) {
			newStr.append(address.getSubLocality());
		}
		if (address.getThoroughfare() != null) {
			newStr.append(address.getThoroughfare());
		}
		// The feature name is skipped when it equals the thoroughfare, so a street name is not
		// written twice.
		if (address.getFeatureName() != null&&!address.getFeatureName().equals(address.getThoroughfare())) {
			newStr.append(address.getFeatureName());
		}
		return newStr.toString();
	}
    
    // 提供静态谷歌图片
	public static String getGoogleMapUrl(double latitude, double longitude) {
		// The marker takes latitude first, then longitude, in Double's default text form.
		String url = "http://maps.google.com/maps/api/staticmap?format=png&zoom=17&size=400x300&sensor=true&markers=color:red|";
		url = url + latitude + "," + longitude;
		return url;
	}

	// 提供静态搜搜地图图片
	public static String getSosoMapUrl(double latitude, double longitude) {
		return getSosoMapUrl(latitude, longitude, 580, 200);
	}

	// 提供静态搜搜地图图片
	public static String getSosoMapUrl(double latitude, double longitude,
			int width, int height) {
		String url = "http://st.map.soso.com/api?size=" + width + "*" + height
				+ "&zoom=16&center=";
		// This service takes longitude first, and the same point serves as both centre and marker.
		String point = longitude + "," + latitude;
		url = url + point + "&markers=" + point;
		return url;
	}

	public static String getAmapMapUrl(double latitude, double longitude,
			String featureName) {
		String encoderName;
		try {
			// The name is URL-encoded as UTF-8, falling back to the raw text; a null name throws
			// from encode.
			encoderName = URLEncoder.encode(featureName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			encoderName = featureName;
		}
		String url = "http://www.amap.com/?q=" + latitude + "," + longitude
				+ "&name=" + encoderName + "&dev=0";
		return url;
	}

	/**
	 * Takes longitude first in the marker, like the Soso URL and unlike the Google one.
	 */
	public static String getBaiduMapUrl(double latitude, double longitude) {
		String url = "http://api.map.baidu.com/staticimage?zoom=17&markerStyles=s,,0xFF0000&markers=";
		url = url + longitude + "," + latitude;
		return url;
	}
	
	/**
	 * Captures the same text printStackTrace would print, causes included; null returns null.
	 */
	public static String getStackTrace(Throwable aThrowable) {
		if (aThrowable == null) {
			return null;
		}
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		aThrowable.printStackTrace(printWriter);
		return result.toString();
	}
	
	/**
	 * 得到按钮点击状态
	 * @param pressed
	 * @param focused
	 * @param normal
	 * @param unable
	 * @return
	 */
	public static ColorStateList getColorStateList(int pressed, int focused, int normal, int unable){
		// ColorStateList uses the first state set the view matches, so order matters, and the
		// last, empty set matches anything. A disabled but focused view matches states[3] and gets
		// focused. The unable colour applies only to a disabled, unfocused view whose window has
		// focus.
		int[] colors = new int[] { pressed, focused, normal, focused, unable, normal };
		int[][] states = new int[6][];
		states[0] = new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled };
		states[1] = new int[] { android.R.attr.state_enabled, android.R.attr.state_focused };
		states[2] = new int[] { android.R.attr.state_enabled };
		states[3] = new int[] { android.R.attr.state_focused };
		states[4] = new int[] { android.R.attr.state_window_focused };
		states[5] = new int[] {};
		ColorStateList colorList = new ColorStateList(states, colors);
		return colorList;
	};

	
	/**
	 * The three-field GregorianCalendar constructor zeroes the time, giving local midnight of the
	 * calendar's date.
	 */
	public static long getTodayBegin(Calendar calendar) {
		return (new GregorianCalendar(calendar.get(Calendar.YEAR), calendar
				.get(Calendar.MONTH), calendar.get(Calendar.DATE)))
				.getTimeInMillis();
	}

	/**
	 * Local midnight on January 1 of the calendar's year.
	 */
	public static long getYearBegin(Calendar calendar) {
		return (new GregorianCalendar(calendar.get(Calendar.YEAR), 0, 1, 0, 0))
				.getTimeInMillis();
	}
	
	/**
	 * Returns a SimpleDateFormat pattern, not a formatted date, based on where time falls relative
	 * to today's local midnight.
	 */
	public static String getDatePattern(long time) {
		Calendar calendar = Calendar.getInstance();

		long todaybegin = getTodayBegin(calendar);
		long yearbegin = getYearBegin(calendar);
		return getDatePattern(yearbegin, todaybegin, time,
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.DAY_OF_WEEK));

	}
	/**
	 * 根据相对日历获取显示格式
	 * @param yearbegin
	 * @param daybegin
	 * @param time
	 * @param hour
	 * @param week
	 * @return
	 */
	public static String getDatePattern(long yearbegin, long daybegin,
			long time, int hour, int week) {
		// Ranges are in milliseconds, with 86400000 per day. The current day gives "H:mm" and the
		// previous day gives the yesterday string. From the start of the week (week is
		// DAY_OF_WEEK, 1 = Sunday) up to two days back gives "E". Everything else gives "yy-M-d
		// H:mm". For example, on a Wednesday (week 4) the weekday branch covers Sunday and Monday.
		// (week - 1) * 86400000 fits in an int for week up to 7.
		String pattern = null;
		//今天  时：分
		if (time >= daybegin && time < daybegin + 86400000) {
			// String.format with no arguments returns the pattern unchanged, since it contains no
			// % sign.
			pattern = String.format("H:mm");
		//昨天  昨天
		} else if (time >= daybegin - 86400000 && time < daybegin) {
			pattern = String.format(AndroidUtils.s(R.string.yesterday));
		//本周 本周+周几
		} else if (time >= daybegin - ((week - 1) * 86400000)
				&& time < daybegin - 86400000) {
			pattern = String.format("E");
		} else {
			pattern = String.format("yy-M-d H:mm");
		}
		return pattern;
	}

	public static String getDatePattern2(long time) {
		Calendar calendar = Calendar.getInstance();

		long todaybegin = getTodayBegin(calendar);
		long yearbegin = getYearBegin(calendar);
		return getDatePattern2(yearbegin, todaybegin, time,
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.DAY_OF_WEEK));

	}

	/**
	 * Uses the same day ranges as getDatePattern, but yesterday and weekday labels include H:mm.
	 * Dates earlier this year get "M-d H:mm", and dates before yearbegin get the four-digit year.
	 */
	public static String getDatePattern2(long yearbegin, long daybegin,
			long time, int hour, int week) {
		String pattern = null;
		//今天  时：分
		if (time >= daybegin && time < daybegin + 86400000) {
			pattern = String.format("H:mm");
		//昨天  昨天 + 时：分
		} else if (time >= daybegin - 86400000 && time < daybegin) {
			pattern = String.format(AndroidUtils.s(R.string.yesterday) + "  H:mm");
		//本周 本周+周几
		} else if (time >= daybegin - ((week - 1) * 86400000)
				&& time < daybegin - 86400000) {
			pattern = String.format("E H:mm");
		} else if (time >= yearbegin) { 
			pattern = String.format("M-d H:mm");
		} else {
		//越过一年
			pattern = String.format("yyyy-M-d H:mm");
		}
		return pattern;
	}
	
	/**
	 * Collects parameter names in first-seen order, without duplicates and without decoding. For
	 * example, "a=1&b&a=2" gives {a, b}. A null query gives an empty set, but an empty string
	 * gives one empty name, and "&x=1" yields "" before "x".
	 */
	public static Set<String> getQueryParameterNames(String query) {
		if (query == null) {
			return Collections.emptySet();
		}

		Set<String> names = new LinkedHashSet<String>();
		int start = 0;
		do {
			int next = query.indexOf('&', start);
			if (next == -1) {
				next = query.length();
			}

			int separator = query.indexOf('=', start);
			// An '=' that lies beyond the next '&' belongs to a later pair, so the name ends at
			// the '&'.
			if (separator > next || separator == -1) {
				separator = next;
			}

			String name = query.substring(start, separator);
			names.add(name);
			// A trailing '&' moves start to the length and ends the loop without adding an empty
			// name.
			start = next + 1;
		} while (start < query.length());

		return Collections.unmodifiableSet(names);
	}
	/**
	 * 5 × 60 × 1000 = 300000 milliseconds, that is five minutes.
	 */
	public static int UNLOCKDURATIONTIME=5 * 60 * 1000;

	/**
	 * Created on first use and shared by every countdown start and cancel.
	 */
	private static TimerUtils timer;

	/**
	 * Draws each character uniformly from the 62 letters and digits with java.util.Random; a
	 * length of 0 or less gives an empty string.
	 */
	public static String randomNString(int length) {
		String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	    Random random = new Random();
	    StringBuffer sb = new StringBuffer();
	    for (int i = 0; i < length; i++) {
	        int number = random.nextInt(62);
	        sb.append(str.charAt(number));
	    }
	    return sb.toString();
	}
	
	public static void startGestureCountDuration(int duration){
		if(timer==null){
			timer=new TimerUtils();
		}
		// Ticks do nothing. When the countdown finishes, the lock-in-duration preference is
		// cleared.
		timer.startTimer(duration, new TimerUtils.TimerListener() {
			@Override
			public void timeOnTick(long length) {

			}

			@Override
			public void timeOnFinish() {
				AppPrefs.setIslockinduration(false);
			}
		});
		
	}
	
	/**
	 * Does nothing if no countdown was ever started.
	 */
	public static void cancelGestureTimer(){
		if (timer != null) {
			timer.cancelTimer();
		}
	}

	/**
	 * Passes the attachment list as a Serializable under "sl" and the start position under "ipl".
	 * The result comes back to the activity with REQUEST_CODE_FILTERPIC.
	 */
	public static void openPhotoFilter(Activity activity, ArrayList<StatusAttachment> sl, int REQUEST_CODE_FILTERPIC, int position) {
		Intent intent=new Intent(activity, PhotoFilterActivity.class);
		intent.putExtra("ipl", position);
		intent.putExtra("sl", sl);
		activity.startActivityForResult(intent, REQUEST_CODE_FILTERPIC);
	}

	public static void openCameraCapture(Activity activity,int RESP_TACK_PIC,File file) {
		// Storage is checked here before calling getPicFromCapture, so the intent is non-null
		// unless the storage state changes between the two checks.
		if (!Utils.chekSDCardExist()) {
			ToastUtils.showMessage(activity, R.string.no_sd_card, 1);
		} else {
			Intent intent = getPicFromCapture(activity, file);
			activity.startActivityForResult(intent, RESP_TACK_PIC);
		}
	}

	/**
	 * Returns true only when the shell parameter is exactly "1"; null or any other value gives
	 * false.
	 */
	public static boolean isWifiAutoEnable() {
		String isWifiAutoEnable = ShellContextParamsModule.getInstance().getWifiAutoEnable();
		return "1".equals(isWifiAutoEnable);
	}
	
	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the default zone, then formats the date with the pattern
	 * getDatePattern2 picks for that instant. Empty input or a logged parse failure returns an
	 * empty string.
	 */
	public static String getPrettyDatePattern(String time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

		String prettyDate = "";

		if (!TextUtils.isEmpty(time)) {
			try {

				Date date = simpleDateFormat.parse(time);
				prettyDate = new SimpleDateFormat(Utils.getDatePattern2(date.getTime())).format(date);

			} catch (ParseException e) {
                KLog.e("Utils", e.getMessage(), e.fillInStackTrace());
			}
		}

		return prettyDate;
	}
}
