package com.melvenix.android.config;

import android.content.Context;

import com.melvenix.android.dao.MelvenixDbBuilder;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.network.HttpManager;
import com.dornemex.eas.eclite.ui.utils.ECUtils;

/**
 * Local side of logging out: the XT session and company data, and the Melvenix (weibo) account.
 * The list of accounts that have logged in on this device stays.
 */
public class UserManager {

	public static void logoutUser(Context context) {
		// XT: stop the message services, forget the company and the shell login, tell the server
		ECUtils.clreanData(context);
		// Melvenix: user, token and network, and the data cached for them
		UserPrefs.clear();
		// Must come after UserPrefs.clear(), so the in-memory user, token and network are reloaded
		// from the cleared prefs instead of keeping the old session.
		RuntimeConfig.init();
		HttpManager.getInstance().setAuthConsumer(null);
		HttpManager.getInstance().setNetWork(null);
		MelvenixDbBuilder.clearAllTable();
	}
}
