/*
 * Input and data checks: blank and "null" tests delegate to StringUtils, plus mobile-number and
 * JSON-array tests, a quoted comma list, a limit test, @-name extraction and coloring matches in a
 * SpannableString. The two regex fields are compiled once and shared.
 */
package com.melvenix.android.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入与数据校验：判空、手机号、@提及、高亮等
 */
public class VerifyTools {

	/** 手机号：可带 +，6~15 位数字（含国际号码） */
	private static final Pattern MOBILE = Pattern.compile("^\\+?\\d{6,15}$");
	/** @姓名，姓名到空白或标点为止 */
	private static final Pattern MENTION = Pattern.compile("@([^\\s@:：,，;；.。!！?？]+)");

	/** 空白或 "null" */
	public static boolean isEmpty(String value) {
		return StringUtils.isStickBlank(value);
	}

	/** null 转空串并去掉首尾空白 */
	public static String trim(String value) {
		return value == null ? "" : value.trim();
	}

	public static boolean isMobileNO(String mobile) {
		// Trimmed before matching. For example, "+123456" passes, while "12345" fails with only
		// five digits.
		return mobile != null && MOBILE.matcher(mobile.trim()).matches();
	}

	/** 按扩展名判断是否图片 */
	public static boolean isImage(String ext) {
		return ImageUitls.isImageByExt(ext);
	}

	/** 表示 JSON 数组的字符串是否为空：空白、"null"、"[]" 或不是数组 */
	public static boolean isJsonArrayStrNull(String json) {
		if (isEmpty(json)) {
			return true;
		}
		try {
			// Malformed or non-array text throws JSONException and counts as empty, so "{}" and
			// "abc" give true, and "[1]" gives false.
			return new JSONArray(json.trim()).length() == 0;
		} catch (JSONException e) {
			return true;
		}
	}

	/** 拼成 SQL in 条件用的 'a','b','c'（单引号转义） */
	public static String getStrWithComma(List<String> values) {
		if (values == null || values.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String value : values) {
			if (value == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(',');
			}
			// Null entries are skipped, and quotes are doubled, so ["a", "o'k"] gives 'a','o''k'.
			// A list of only nulls gives "".
			sb.append('\'').append(value.replace("'", "''")).append('\'');
		}
		return sb.toString();
	}

	public static String getStringBySize(long size) {
		return StringUtils.getStringBySize(size);
	}

	/**
	 * 结果数已达到上限（limitCount 为 0 表示不限）
	 */
	public static boolean ifUpToLimitCounts(List<?> list, int limitCount) {
		// For example, 20 items with limit 20 gives true; limit 0 or below always gives false.
		return list != null && limitCount > 0 && list.size() >= limitCount;
	}

	/** 内容中 @ 到的姓名，按出现顺序，不重复 */
	public static List<String> getMentionNames(String content) {
		List<String> names = new ArrayList<String>();
		if (content == null) {
			return names;
		}
		Matcher m = MENTION.matcher(content);
		while (m.find()) {
			// A name ends at whitespace, @ or an ASCII or full-width colon, comma, semicolon,
			// period, ! or ?. For example, "@Li,@Wang @Li" gives [Li, Wang].
			String name = m.group(1);
			if (!names.contains(name)) {
				names.add(name);
			}
		}
		return names;
	}

	/**
	 * 把 text 中匹配的部分标成 color
	 * @param isRegex true 时 key 为正则，否则按普通文字（忽略大小写）匹配
	 */
	public static SpannableString getHighLightText(String text, String key, int color, boolean isRegex) {
		SpannableString span = new SpannableString(text == null ? "" : text);
		if (text == null || key == null || key.length() == 0) {
			return span;
		}
		// A plain key is quoted so its regex characters match literally. A regex key is compiled
		// as given, and an invalid one throws PatternSyntaxException.
		Pattern p = isRegex ? Pattern.compile(key) : Pattern.compile(Pattern.quote(key), Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(text);
		while (m.find()) {
			// Zero-length matches, such as from "a*", have nothing to color and are skipped.
			if (m.end() > m.start()) {
				span.setSpan(new ForegroundColorSpan(color), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return span;
	}
}
