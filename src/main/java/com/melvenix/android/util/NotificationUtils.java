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
 * Short status notifications of the app (posting a status, voting...): one notification that each
 * new message replaces; tapping it starts the given intent (if it names a screen).
 */
public class NotificationUtils {

	/** id of the status notification (sending / sent / failed) */
	public static final int NOTIFICATION_ID_STATUS = 0x4D02;

	private static final String CHANNEL_ID = "melvenix_status";

	/** how long a message shown with autoCancel stays */
	private static final long AUTO_CANCEL_DELAY = 2000;

	private NotificationUtils() {
	}

	/**
	 * @param autoCancel remove the notification by itself after a moment (e.g. "sent")
	 */
	public static void showNotification(final NotificationManager nm, Context context, Intent intent, int iconId,
			String msg, boolean autoCancel) {
		if (nm == null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= 26 && nm.getNotificationChannel(CHANNEL_ID) == null) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
					NotificationManager.IMPORTANCE_LOW));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(iconId).setTicker(msg).setContentTitle(context.getString(R.string.app_name))
				.setContentText(msg).setWhen(System.currentTimeMillis()).setAutoCancel(true);
		if (intent != null && intent.getComponent() != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
			builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, flags));
		}
		try {
			nm.notify(NOTIFICATION_ID_STATUS, builder.build());
		} catch (SecurityException e) {
			// notifications not permitted
			return;
		}
		if (autoCancel) {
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
