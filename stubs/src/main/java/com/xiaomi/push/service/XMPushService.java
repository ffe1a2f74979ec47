/*
 * Stand-in for the Xiaomi push SDK's com.xiaomi.push.service.XMPushService: the background service that keeps the
 * connection to Xiaomi's push servers. Here it holds no connection; starting or stopping it has no effect.
 */
package com.xiaomi.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XMPushService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
