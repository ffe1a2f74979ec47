package com.melvenix.android.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * MIUI（小米）桌面启动图标上的未读数。
 */
public class AddIconBadge {

	private static final String ACTION_MIUI_BADGE = "android.intent.action.APPLICATION_MESSAGE_UPDATE";
	private static final String EXTRA_COMPONENT = "android.intent.extra.update_application_component_name";
	private static final String EXTRA_TEXT = "android.intent.extra.update_application_message_text";

	/**
	 * @param launcher 图标显示未读数的启动activity
	 * @param count 为0时去掉角标
	 */
	public static void xiaoMiIconBadge(Activity act, Class<?> launcher, int count) {
		// Does nothing on other manufacturers or without an activity.
		if (act == null || !"Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
			return;
		}
		Intent intent = new Intent(ACTION_MIUI_BADGE);
		// Value is "package/class", with the launcher's binary class name.
		intent.putExtra(EXTRA_COMPONENT, act.getPackageName() + "/" + launcher.getName());
		// Zero or a negative count sends empty text, which clears the badge.
		intent.putExtra(EXTRA_TEXT, count > 0 ? String.valueOf(count) : "");
		act.sendBroadcast(intent);
	}
}
