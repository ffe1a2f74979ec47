/*
 * Keeps a gesture lock in front of the client app. onCreate registers screen-on and screen-off
 * receivers, and onDestroy unregisters them. On screen-on, if the client package owns the top task
 * and locking is enabled, the service cancels the gesture timer, clears the in-duration flag and
 * launches the unlock activity. On screen-off the same check only sends another start request to
 * this service.
 */
package com.melvenix.android.unlockgesture;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.util.Utils;

public class ZdLockService extends Service {

	/**
	 * Built once in onCreate and reused for each screen-on launch, so the receivers must not fire
	 * before onCreate has run.
	 */
	private Intent zdLockIntent = null;

	@Override
	public IBinder onBind(Intent arg0) {

		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		zdLockIntent = new Intent(this, UnlockGesturePasswordActivity.class);
		// A service is not an activity context, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		zdLockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		IntentFilter mScreenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		// Screen on/off broadcasts reach only receivers registered at runtime, so these receivers
		// live only while the service is alive.
		registerReceiver(mScreenOnReceiver, mScreenOnFilter);
		IntentFilter mScreenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mScreenOffReceiver, mScreenOffFilter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after killing it, and onCreate then
		// registers the receivers again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mScreenOnReceiver);
		unregisterReceiver(mScreenOffReceiver);
	}

	public static void stopService(Context ctx) {
		Intent intent = new Intent(ctx, ZdLockService.class);
		ctx.stopService(intent);
	}

	public static void startService(Context ctx) {
		Intent intent = new Intent(ctx, ZdLockService.class);
		ctx.startService(intent);
	}

	private BroadcastReceiver mScreenOnReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

			// The first in the list of RunningTasks is always the visible one
			ActivityManager.RunningTaskInfo runningTaskInfo = am.getRunningTasks(1).get(0);

			String packname = runningTaskInfo.topActivity.getPackageName();
			if ("com.libai.melvenix.client".equals(packname) && AppPrefs.islock()) {
				Utils.cancelGestureTimer();
				AppPrefs.setIslockinduration(false);
				startActivity(zdLockIntent);
			}

		}
	};

	private BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

			// The first in the list of RunningTasks is always the visible one
			ActivityManager.RunningTaskInfo runningTaskInfo = am.getRunningTasks(1).get(0);

			String packname = runningTaskInfo.topActivity.getPackageName();
			if ("com.libai.melvenix.client".equals(packname) && AppPrefs.islock()) {
				// With an Intent argument this resolves to Context.startService, not the static
				// helper. If the service is already running, only onStartCommand runs again.
				startService(new Intent(ZdLockService.this, ZdLockService.class));
			}
		}
	};
}
