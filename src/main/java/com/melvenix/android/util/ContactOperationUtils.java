/*
 * Opens the phone's message compose screen with the given text already in the body; when no app
 * can handle it, the user sees a toast instead of a crash.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.melvenix.client.R;

/**
 * 联系人相关操作
 */
public class ContactOperationUtils {

	private ContactOperationUtils() {
	}

	/**
	 * 打开短信编辑界面，正文为content（如名片信息）
	 */
	public static void sendSmsBussinessContent(Activity activity, String content) {
		// An smsto: URI with no number leaves the recipient empty for the user to fill in.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", content);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtils.showMessage(activity, activity.getString(R.string.contact_no_sms_app));
		}
	}
}
