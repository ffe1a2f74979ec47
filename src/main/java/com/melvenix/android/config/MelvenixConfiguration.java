package com.melvenix.android.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Settings of the Melvenix (weibo) API. The server address and the OAuth keys come from the
 * application's manifest meta-data; without an app context (or meta-data) local defaults are used.
 */
public class MelvenixConfiguration {

	public static final String META_IP = "melvenix_ip";
	public static final String META_HTTPS = "melvenix_https";
	public static final String META_CONSUMER_KEY = "melvenix_consumer_key";
	public static final String META_CONSUMER_SECRET = "melvenix_consumer_secret";
	public static final String META_SHARE_KEY = "melvenix_share_key";

	/** host[:port] of the Melvenix server */
	public static String ip = meta(META_IP, "127.0.0.1:18081");

	/**
	 * Only "true" (in any case) turns HTTPS on. A missing, misspelled or non-boolean value gives
	 * false.
	 */
	public static boolean isHttps = Boolean.parseBoolean(meta(META_HTTPS, "false"));

	public static String CONSUMER_KEY = meta(META_CONSUMER_KEY, "melvenix_local_key");

	public static String CONSUMER_SECRET = meta(META_CONSUMER_SECRET, "melvenix_local_secret");

	/** app key used to exchange the weibo token for a third-party share token */
	public static String SHARE_KEY = meta(META_SHARE_KEY, "melvenix_local_share_key");

	/** suffix of the ids of people from outer (partner) organisations */
	public static final String OUTER_ENDING = "_ext";

	public static final int notification_ID_FOR_UPGRADE = 0x4D01;

	/**
	 * Returns the manifest meta-data value as text, so number and boolean entries also work. It
	 * falls back to defValue when there is no context, no meta-data, no entry, or the package is
	 * not found.
	 */
	private static String meta(String name, String defValue) {
		Context ctx = MelvenixApplication.getContext();
		if (ctx == null)
			return defValue;
		try {
			ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle data = info.metaData;
			if (data != null && data.get(name) != null)
				return String.valueOf(data.get(name));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return defValue;
	}
}
