/*
 * Short aliases that show a toast through a library helper, from either text or a string resource
 * id, with Toast.LENGTH_SHORT or LENGTH_LONG.
 */
package com.dornemex.eas.eclite.ui.utils;

import android.content.Context;
import android.widget.Toast;

import com.melvenix.android.util.ToastUtils;

/**
 * Toast 简写
 */
public class T {

	public static void showShort(Context context, CharSequence msg) {
		ToastUtils.showMessage(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showShort(Context context, int resId) {
		ToastUtils.showMessage(context, resId, Toast.LENGTH_SHORT);
	}

	public static void showLong(Context context, CharSequence msg) {
		ToastUtils.showMessage(context, msg, Toast.LENGTH_LONG);
	}

	public static void showLong(Context context, int resId) {
		ToastUtils.showMessage(context, resId, Toast.LENGTH_LONG);
	}
}
