/*
 * Converts dp to pixels for the given context through Utils.dip2px.
 */
package com.dornemex.eas.eclite.ui.utils;

import android.content.Context;

import com.melvenix.android.util.Utils;

/**
 * 屏幕密度换算
 */
public class DensityUtil {

	/**
	 * dp 转为像素
	 */
	public static int dip2px(Context context, int dpValue) {
		return Utils.dip2px(context, dpValue);
	}
}
