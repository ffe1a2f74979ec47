/*
 * Keeps one static Toast. Each show cancels the previous toast and builds a new one from the
 * application context, so rapid calls replace rather than queue. Resource overloads resolve their
 * text through the given context, and a null context or text shows nothing in the CharSequence
 * forms.
 */
package com.melvenix.android.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast 提示：同一时间只显示一条，新提示替换旧提示
 */
public class ToastUtils {

	private static Toast mToast;

	public static void showMessage(Context context, CharSequence msg) {
		showMessage(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showMessage(Context context, int resId) {
		showMessage(context, resId, Toast.LENGTH_SHORT);
	}

	public static void showMessage(Context context, int resId, int duration) {
		// Needs a non-null context here, since resources are read before the next overload checks
		// for null.
		showMessage(context, context.getResources().getText(resId), duration);
	}

	/**
	 * @param duration Toast.LENGTH_SHORT(0) 或 Toast.LENGTH_LONG(1)
	 */
	public static void showMessage(Context context, CharSequence msg, int duration) {
		if (context == null || msg == null) {
			return;
		}
		cancelMessage();
		// Built on the application context, so the static field holds no reference to the caller's
		// activity.
		mToast = Toast.makeText(context.getApplicationContext(), msg, duration);
		mToast.show();
	}

	/** 网络状态类提示，居中显示 */
	public static void show_net_prompt(Context context, CharSequence msg) {
		if (context == null || msg == null) {
			return;
		}
		cancelMessage();
		mToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}

	public static void cancelMessage() {
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
	}
}
