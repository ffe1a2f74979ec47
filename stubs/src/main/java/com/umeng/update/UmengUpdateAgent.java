/*
 * Stand-in for the Umeng update SDK's com.umeng.update.UmengUpdateAgent: this build has no update channel, so a
 * check always finds no update available and nothing is fetched. Only the members the app calls.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

	private static boolean sUpdateOnlyWifi = true;

	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
		sUpdateOnlyWifi = updateOnlyWifi;
	}

	/** Checks for a new version: none is ever available here. */
	public static void update(Context context) {
		Log.i("UmengUpdateAgent", "update check (only wifi: " + sUpdateOnlyWifi + "): no update available");
	}
}
