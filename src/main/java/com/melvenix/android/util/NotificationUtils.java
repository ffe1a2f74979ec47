/*
 * Posts status notifications under one fixed id, so each call replaces the previous notification.
 * On Android O and later, it creates a low-importance channel the first time it is needed. A tap
 * opens the given intent only when that intent names a component. With autoCancel, the
 * notification is removed after two seconds by a main-thread handler.
 */
package com.melvenix.android.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.melvenix.client.R;

/**
 * 应用的简短状态通知（发动态、投票等）：只有一条通知，每条新消息替换前一条；
 * 点击启动给定的intent（若其指定了页面）。
 */
public class NotificationUtils {

	/** 状态通知的id（发送中/已发送/发送失败） */
	public static final int NOTIFICATION_ID_STATUS = 0x4D02;

	private static final String CHANNEL_ID = "melvenix_status";

	/** 以autoCancel显示的消息停留的时长 */
	private static final long AUTO_CANCEL_DELAY = 2000;

	private NotificationUtils() {
	}

	/**
	 * @param autoCancel 片刻后自动移除通知（如"已发送"）
	 */
	public static void showNotification(final NotificationManager nm, Context context, Intent intent, int iconId,
			String msg, boolean autoCancel) {
		if (nm == null) {
			return;
		}
		// Channel creation runs only while no channel with this id exists; later calls find it and
		// skip creation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(CHANNEL_ID) == null) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
					NotificationManager.IMPORTANCE_LOW));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(iconId).setTicker(msg).setContentTitle(context.getString(R.string.app_name))
				.setContentText(msg).setWhen(System.currentTimeMillis()).setAutoCancel(true);
		if (intent != null && intent.getComponent() != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// FLAG_IMMUTABLE is added from Android M, where the flag exists. Because request code
			// is 0 and FLAG_UPDATE_CURRENT is set, each call reuses the same pending intent with
			// the latest extras.
			int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
			builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, flags));
		}
		try {
			nm.notify(NOTIFICATION_ID_STATUS, builder.build());
		} catch (SecurityException e) {
			// 没有发送通知的权限
			return;
		}
		if (autoCancel) {
			// The delayed cancel targets the id, not this particular notification. A newer message
			// posted within the two seconds is therefore removed as well.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					nm.cancel(NOTIFICATION_ID_STATUS);
				}
			}, AUTO_CANCEL_DELAY);
		}
	}

	public static void cancelNotification(Context context, int notificationId) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancel(notificationId);
		}
	}
}
