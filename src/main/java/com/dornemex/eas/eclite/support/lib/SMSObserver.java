/*
 * Watches the SMS store. On each change it reads the newest inbox message received after the last
 * one it saw, then posts either the whole body or its first 4-to-6-digit code to the handler. The
 * newest date seen is kept in mLastDate, so each message is reported at most once.
 */
package com.dornemex.eas.eclite.support.lib;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.dornemex.eas.eclite.ui.login.ECVerificationCodeActivity;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听短信库(content://sms)：收到新短信时把其中的验证码(或整条内容)以
 * ECVerificationCodeActivity.OPERATION_SMS_OBSERVER消息发给handler，用于自动填入验证码。
 * 只看注册之后收到的短信，每条只报一次。
 */
public class SMSObserver extends ContentObserver {

	private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
	/**
	 * Matches a run of 4 to 6 digits with no digit right before or after it: "code 482913." yields
	 * "482913", while a 7-digit run yields nothing.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{4,6})(?!\\d)");

	private final Context mContext;
	private final Handler mHandler;
	private final boolean mOnlyCode;
	private long mLastDate;

	private SMSObserver(Context context, Handler handler, boolean onlyCode) {
		super(handler);
		mContext = context.getApplicationContext();
		mHandler = handler;
		mOnlyCode = onlyCode;
		// Starting from construction time means messages already in the inbox are never reported.
		mLastDate = System.currentTimeMillis();
	}

	/**
	 * @param onlyCode true时只报短信中的验证码(4到6位数字)，没有验证码的短信不报；false时报整条内容
	 */
	public static SMSObserver getSMSObserver(Context context, Handler handler, boolean onlyCode) {
		return new SMSObserver(context, handler, onlyCode);
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(SMS_INBOX, new String[] { "body", "date" }, "date>?",
					new String[] { String.valueOf(mLastDate) }, "date desc");
			if (cursor == null || !cursor.moveToFirst()) {
				return;
			}
			String body = cursor.getString(0);
			// Advances even when the body has no code, so that message is not examined again.
			// Older unseen rows in the same batch are skipped because only the first row of the
			// descending query is read.
			mLastDate = cursor.getLong(1);
			String content = body;
			if (mOnlyCode) {
				Matcher m = CODE.matcher(body == null ? "" : body);
				if (!m.find()) {
					return;
				}
				content = m.group(1);
			}
			// The message is handled on the handler's own thread.
			mHandler.obtainMessage(ECVerificationCodeActivity.OPERATION_SMS_OBSERVER, content).sendToTarget();
		} catch (SecurityException e) {
			// 没有读短信的权限：只能手工输入
			LogUtil.i("SMSObserver", "cannot read sms: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
