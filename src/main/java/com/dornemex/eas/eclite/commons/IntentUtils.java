/*
 * Launches the system dialer through an Intent with a number filled in.
 */
package com.dornemex.eas.eclite.commons;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.dornemex.eas.eclite.ui.utils.StringUtils;

/**
 * 调用系统功能的Intent
 */
public class IntentUtils {

	/**
	 * A private constructor means the class is only used through its static methods.
	 */
	private IntentUtils() {
	}

	/**
	 * 打开拨号界面并填好号码
	 */
	public static void dialUp(Activity activity, String phoneNumber) {
		// A blank number returns at once, so the dialer is never opened empty.
		if (StringUtils.isBlank(phoneNumber)) {
			return;
		}
		// ACTION_DIAL only fills in the number; the user must still press call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber.trim()));
		// NEW_TASK lets the dialer start as its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// Devices without a dialer throw ActivityNotFoundException, and the catch turns that
			// into a no-op.
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// 设备没有拨号程序
		}
	}
}
