package com.melvenix.android.util;

import java.util.regex.Pattern;

/**
 * 文本中网址的匹配规则：以 http(s):// 或 www. 开头的地址
 */
public class WebPattern {

	/**
	 * The last path char may not be . , : ! or ;, so sentence punctuation after a link is left out
	 * of the match.
	 */
	public static final Pattern WEB_URL = Pattern.compile(
			"((https?://)|(www\\.))[\\w\\-]+(\\.[\\w\\-]+)+(:\\d+)?([/?#][\\w\\-.,@?^=%&:/~+#!;]*[\\w\\-@?^=%&/~+#])?",
			Pattern.CASE_INSENSITIVE);
}
