/*
 * Builds and posts push notifications through one NotificationManager, which is fetched lazily
 * from the application context and cached. showPushNotification opens HomeMainFragmentActivity
 * with the message attached, plays sound and vibration only when enough time has passed since the
 * previous push, bumps the unread count and posts under MelvenixPushManager.MSG_NOTIFICATION_ID,
 * so each new push replaces the previous one. getNotification hands out a single shared
 * Notification whose flags follow the icon-status setting.
 */
package com.melvenix.android.ui.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.domain.BaiduPushMessage;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

public class NotificationManagerUtil {
	private static NotificationManager nm;
	private static Notification notification;
	
	public static NotificationManager getNotificationManager() {
		// The manager is cached after the first call and always comes from the application
		// context.
		if(nm==null) {
			nm = (NotificationManager) EContactApplication.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return nm;
	}
	
	public static Notification getNotification(){
		if( notification == null ){
			notification = new Notification();
		}
		// When icon status is enabled, the ongoing and no-clear flags are ORed into the existing
		// flags. Otherwise the flags are replaced with auto-cancel alone.
		if(Cache.isEnableShowIconStatus()) {
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_NO_CLEAR;
		} else {
			notification.flags = Notification.FLAG_AUTO_CANCEL;
		}
		return notification;
	}
	
	public static void showPushNotification(Context context, BaiduPushMessage bpm, boolean sound) {
		// The shared receive time is updated before building, so the next push compares against
		// this one even when this push is silent.
		long receiverTime = System.currentTimeMillis();
        long preReceiverTime = RuntimeConfig.pushReceiverTime;
        RuntimeConfig.pushReceiverTime = receiverTime;

		// 通知事件处理
		Intent intent = new Intent(context, HomeMainFragmentActivity.class);
		intent.putExtra("NOTIFICATION_BAIDU_PUSH_MESSAGE", bpm);
		// CLEAR_TOP and NEW_TASK are needed because the context may not be an activity. The data
		// URI is built from the app client id.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse("emp" + ShellContextParamsModule.getInstance().getAppClientID() + "://embeded"));
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, whose extras are
		// replaced by the newest message.
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
			Bitmap largeIcon;
			largeIcon = bpm.isXTMessage() ? BitmapFactory.decodeResource(context.getResources(), R.drawable.notif_push_large_icon) : BitmapFactory.decodeResource(context.getResources(), R.drawable.notif_push_large_icon);
		// The builder starts silent, with no defaults and no sound; sound is added below only when
		// allowed.
		mBuilder.setLargeIcon(largeIcon).setSmallIcon(R.drawable.notif_icon).setDefaults(0).setSound(null).setTicker(bpm.content).setContentTitle(context.getString(R.string.push_content)).setContentText(bpm.content).setContentIntent(pIntent);

		// 距上次推送超过5秒才响铃振动
		if (sound && receiverTime - preReceiverTime > 5 * 1000) {
			// Sound and vibration need a gap of more than 5000 ms. For example, with pushes at
			// 10000, 13000 and 16000 ms, the later two get gaps of 3000 ms and stay silent.
			mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
			mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		}
		Notification notif = mBuilder.build();
		notif.icon = R.drawable.notif_icon;
		
		// The unread count goes up by one for every push shown, whether or not it makes a sound.
		RuntimeConfig.setUnreadMessage(RuntimeConfig.getUnreadMessage()+1);
		NotificationManagerUtil.getNotificationManager().notify(MelvenixPushManager.MSG_NOTIFICATION_ID, notif);
	}
}
