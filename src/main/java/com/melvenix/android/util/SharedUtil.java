/*
 * Turns a MediaMessage into a system Intent. shareMediaMessage logs the optional trace tag,
 * flattens title, content and link into one text with buildText, then routes on shareTarget.
 * Target 4 opens an SMS compose screen with that text; targets 1, 2, 7 and 3 send ACTION_SEND
 * aimed at a fixed package; any other value does nothing. sendIntent pins the package only when it
 * is installed and otherwise wraps the intent in a chooser, and start launches it and turns a
 * launch failure into a toast. After releaseShare, mContext is null and every share returns at
 * once.
 */
package com.melvenix.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.melvenix.android.domain.MediaMessage;
import com.melvenix.client.R;

import java.io.File;

/**
 * 把 MediaMessage 分享到第三方应用或短信（通过系统分享 Intent）。
 * shareTarget：1 QQ，2 微信，3 微博，4 短信，7 微信朋友圈；其他渠道由调用方自行处理。
 * shareType：1 文字，2 图片（sharePhotoUrl 为本地路径），3 网页链接
 */
public class SharedUtil {

	private static final String PKG_QQ = "com.tencent.mobileqq";
	private static final String PKG_WECHAT = "com.tencent.mm";
	private static final String PKG_WEIBO = "com.sina.weibo";

	private Context mContext;

	public SharedUtil(Context context) {
		mContext = context;
	}

	public void shareMediaMessage(MediaMessage media) {
		if (mContext == null || media == null) {
			return;
		}
		if (!TextUtils.isEmpty(media.shareStatisticsTraceTag)) {
			TrackUtil.traceEvent(mContext, media.shareStatisticsTraceTag);
		}
		String text = buildText(media);
		// Targets 2 and 7 build the identical intent for the same package; nothing here tells them
		// apart.
		switch (media.shareTarget) {
		case 4:
			Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			sms.putExtra("sms_body", text);
			start(sms);
			break;
		case 1:
			start(sendIntent(media, text, PKG_QQ));
			break;
		case 2:
		case 7:
			start(sendIntent(media, text, PKG_WECHAT));
			break;
		case 3:
			start(sendIntent(media, text, PKG_WEIBO));
			break;
		default:
			break;
		}
	}

	/** 页面销毁时调用，不再持有上下文 */
	public void releaseShare() {
		mContext = null;
	}

	private Intent sendIntent(MediaMessage media, String text, String pkg) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// An image share with an empty path falls back to sending the built text, so the content
		// still goes out.
		if (media.shareType == 2 && !TextUtils.isEmpty(media.sharePhotoUrl)) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(media.sharePhotoUrl)));
		} else {
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, text);
		}
		if (!TextUtils.isEmpty(media.shareTitle)) {
			intent.putExtra(Intent.EXTRA_SUBJECT, media.shareTitle);
		}
		if (isInstalled(pkg)) {
			intent.setPackage(pkg);
			return intent;
		}
		// When the package is missing, the chooser lets the user pick any app that accepts this
		// MIME type.
		return Intent.createChooser(intent, mContext.getString(R.string.share));
	}

	/** 文字内容：标题、正文、链接（正文已含链接时不重复） */
	private static String buildText(MediaMessage media) {
		StringBuilder sb = new StringBuilder();
		// Title is used only for link shares, content is dropped when it equals the title, and the
		// link is dropped when it already appears. For example, type 3 with title "A", content "B"
		// and url "u" gives "A\nB\nu"; content "see u" with url "u" gives "see u".
		if (media.shareType == 3 && !TextUtils.isEmpty(media.shareTitle)) {
			sb.append(media.shareTitle);
		}
		if (!TextUtils.isEmpty(media.shareContent) && !media.shareContent.equals(media.shareTitle)) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(media.shareContent);
		}
		if (!TextUtils.isEmpty(media.shareUrl) && sb.indexOf(media.shareUrl) < 0) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(media.shareUrl);
		}
		return sb.toString();
	}

	private boolean isInstalled(String pkg) {
		try {
			// getPackageInfo throws NameNotFoundException when the package is not installed.
			mContext.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void start(Intent intent) {
		// Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
		if (!(mContext instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			mContext.startActivity(intent);
		} catch (RuntimeException e) {
			// 没有可处理的应用，或 Android 7 以上不允许 file:// 地址离开本应用
			ToastUtils.showMessage(mContext, R.string.share_failed);
		}
	}
}
