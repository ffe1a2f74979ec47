/*
 * Decides each time its broadcast arrives whether the current weekday and minute match a
 * start-of-work or end-of-work sign-in reminder stored in UserPrefs. If one matches, it posts a
 * sound notification that opens HomeMainFragmentActivity with target type "MS". No reminder is
 * shown while the last sign-in is within two hours of now. Matching is to the minute, so the
 * broadcast must arrive inside the configured minute. The static stopSignReminder cancels the
 * alarm that delivers this broadcast.
 */
package com.melvenix.android.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.client.R;

import java.util.Calendar;

public class SignRemind_Receiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Calendar cal = Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); as a string it is searched for inside
		// the stored day list, so a list like "23456" matches Monday through Friday.
		String currentDayNumber = String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		long nowTime = cal.getTimeInMillis();
		// The gap is taken as an absolute value, so a stored time up to two hours after now also
		// suppresses reminders; e.g. last sign at 08:30 and now 09:00 gives 1,800,000 − 7,200,000
		// < 0, so no reminder.
		long lastSignTime = UserPrefs.ms_getLastSignTime();
		// 距上次签到两小时内不提醒
		boolean isNoneRemindSign = (Math.abs(lastSignTime - nowTime) - 2 * 60 * 60 * 1000) < 0;
		// This must give the same "HH:mm" form as the stored reminder times, because equals()
		// below is an exact string match.
		String currentTime = this.formatTime(hour, minute);
		String remindDays = UserPrefs.ms_getDaysNumber();
		String startworkRemindTime = UserPrefs.ms_getStartworkTime();
		String endtworkRemindTime = UserPrefs.ms_getEndworkTime();
		boolean startRemind_switch = UserPrefs.ms_isStartworkOn();
		boolean endRemind_switch = UserPrefs.ms_isEndworkOn();
		boolean toRemind_startwork = false;
		boolean toRemind_endwork = false;
		// 是否提醒上班
		if (!isNoneRemindSign && startRemind_switch) {
			// A null time or a null day list means this reminder does not fire.
			if (null != startworkRemindTime
					&& startworkRemindTime.equals(currentTime)
					&& null != remindDays && remindDays.contains(currentDayNumber)) {
				toRemind_startwork = true;
			}
		}

		// 是否提醒下班
		if (!isNoneRemindSign && endRemind_switch) {
			// This is checked separately from the start reminder, so when both times are equal
			// both flags are set.
			if (null != endtworkRemindTime
					&& endtworkRemindTime.equals(currentTime)
					&& null != remindDays && remindDays.contains(currentDayNumber)) {
				toRemind_endwork = true;
			}
		}

		if (toRemind_startwork) {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent notification_intent = new Intent(context,
					HomeMainFragmentActivity.class);
			notification_intent.putExtra(
					"NOTIFICATION_TARGET_TYPE", "MS");
			// FLAG_CANCEL_CURRENT with request code 0 cancels any earlier pending intent of the
			// same kind, so the one attached here carries this extra.
			PendingIntent pending_intent = PendingIntent.getActivity(context,
					0, notification_intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			Notification mNotification = new Notification();

			// 设置属性值
			mNotification.flags = Notification.FLAG_AUTO_CANCEL;
			mNotification.icon = R.drawable.notif_icon;
			mNotification.tickerText = context.getText(com.melvenix.lib.R.string.app_name)
					+ context.getResources().getString(R.string.mobile_sign);
			mNotification.defaults = Notification.DEFAULT_SOUND;
			mNotification.setLatestEventInfo(
					context,
					context.getText(com.melvenix.lib.R.string.app_name)
							+ context.getResources().getString(
									R.string.mobile_sign),
					context.getResources().getString(
							R.string.mobileSign_startWork_hint), pending_intent);// 内容细节

			// Both reminders post under id 4403, so a later reminder replaces one still showing
			// rather than adding a second.
			notificationManager
					.notify(4403, mNotification);// 显示通知

		}

		if (toRemind_endwork) {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent notification_intent = new Intent(context,
					HomeMainFragmentActivity.class);
			notification_intent.putExtra(
					"NOTIFICATION_TARGET_TYPE", "MS");
			PendingIntent pending_intent = PendingIntent.getActivity(context,
					0, notification_intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			Notification mNotification = new Notification();

			// 设置属性值
			mNotification.flags = Notification.FLAG_AUTO_CANCEL;
			mNotification.icon = R.drawable.notif_icon;
			mNotification.tickerText = context.getText(com.melvenix.lib.R.string.app_name)
					+ context.getResources().getString(R.string.mobile_sign);
			mNotification.defaults = Notification.DEFAULT_SOUND;
			mNotification.setLatestEventInfo(
					context,
					context.getText(com.melvenix.lib.R.string.app_name)
							+ context.getResources().getString(
									R.string.mobile_sign),
					context.getResources().getString(
							R.string.mobileSign_endWork_hint), pending_intent);// 内容细节

			notificationManager
					.notify(4403, mNotification);// 显示通知

		}

	}

	/**
	 * Pads each field to two digits; e.g. hour 9 and minute 5 give "09:05", while 14 and 30 give
	 * "14:30".
	 */
	private String formatTime(int hour, int minute) {
		String _hour = "00";
		String _minute = "00";

		if (hour < 10) {
			_hour = "0" + hour;
		} else {
			_hour = String.valueOf(hour);
		}

		if (minute < 10) {
			_minute = "0" + minute;
		} else {
			_minute = String.valueOf(minute);
		}

		return _hour + ":" + _minute;

	}

	/**
	 * The alarm is matched by an equal PendingIntent: the same receiver class and request code 0.
	 * Intent extras play no part in that match.
	 */
	public static void stopSignReminder(Context context) {

		AlarmManager alarm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, SignRemind_Receiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		alarm.cancel(sender);

	}
}
