/*
 * Stand-in for the WPS Office SDK's cn.wps.moffice.demo.client.MOfficeClientService: the client-side service the
 * WPS viewer calls back into while it shows a document of this app (save/close notifications). The app only starts
 * it before binding the viewer's office service; here it keeps running until stopped and offers no binder, since
 * no viewer talks to it.
 */
package cn.wps.moffice.demo.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MOfficeClientService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
