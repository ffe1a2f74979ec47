/*
 * Receives connectivity-change broadcasts and rebroadcasts them inside the app: eclite_net_state
 * on each change, and ACTION_NETWORK_CONNECTED on a change from no connection to a connection. The
 * previous state lives in a static field shared by all instances.
 */
package com.dornemex.eas.eclite.support.net.state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melvenix.android.config.MelvenixApplication;
import com.dornemex.eas.eclite.ui.utils.DfineAction;

/**
 * Follows connectivity changes (android.net.conn.CONNECTIVITY_CHANGE) and tells the app:
 * DfineAction.eclite_net_state on every change, DfineAction.ACTION_NETWORK_CONNECTED when the
 * network has come back.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

	/**
	 * Starts true, so the first broadcast after start-up cannot report a reconnect even if the
	 * network is up.
	 */
	private static boolean lastAvailable = true;

	public static boolean isNetworkAvailable() {
		return isNetworkAvailable(MelvenixApplication.getContext());
	}

	private static boolean isNetworkAvailable(Context ctx) {
		if (ctx == null)
			return false;
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network counts as available when an active network exists and is connected; a missing
		// context or service counts as unavailable.
		return info != null && info.isConnected();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
			return;
		boolean available = isNetworkAvailable(context);
		// setPackage limits delivery to receivers in this app.
		context.sendBroadcast(new Intent(DfineAction.eclite_net_state).setPackage(context.getPackageName()));
		if (available && !lastAvailable)
			context.sendBroadcast(new Intent(DfineAction.ACTION_NETWORK_CONNECTED).setPackage(context.getPackageName()));
		lastAvailable = available;
	}
}
