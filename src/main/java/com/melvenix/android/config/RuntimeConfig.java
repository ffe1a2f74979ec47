package com.melvenix.android.config;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.Count;
import com.melvenix.android.domain.User;
import com.dornemex.eas.eclite.support.net.state.NetworkStateReceiver;

/**
 * Session state of the running process: current user, network, OAuth token and unread counts.
 * Values not set in this process are read from the saved UserPrefs.
 */
public class RuntimeConfig {

	/** whether an activity of the app is in the foreground */
	public static boolean activityVisible = false;

	/** arrival time of the last push message */
	public static long pushReceiverTime = 0;

	private static User mUser;
	private static String mNetwork;
	private static String mToken;
	private static String mTokenSecret;

	// token of a login in progress, made current by copyToken()
	private static String mTmpNetwork;
	private static String mTmpToken;
	private static String mTmpTokenSecret;

	/**
	 * init() replaces this object, so a Count fetched before init() is no longer the one
	 * getCount() returns.
	 */
	private static Count mCount = new Count();
	private static int mUnreadMessage = 0;

	private RuntimeConfig() {
	}

	/**
	 * Start a new session from the saved login data.
	 */
	public static void init() {
		// Overwrites the in-memory session with the saved values and zeroes the counters. The
		// pending (tmp) login fields are left as they are.
		mUser = UserPrefs.getUser();
		mNetwork = UserPrefs.getNetwork();
		mToken = UserPrefs.getToken();
		mTokenSecret = UserPrefs.getTokenSecret();
		mCount = new Count();
		mUnreadMessage = 0;
	}

	/**
	 * Null means "not loaded". While it stays null, every call reads UserPrefs again, so
	 * setUser(null) makes the next call reload the saved user.
	 */
	public static User getUser() {
		if (mUser == null)
			mUser = UserPrefs.getUser();
		return mUser;
	}

	public static void setUser(User user) {
		mUser = user;
	}

	public static String getNetwork() {
		if (mNetwork == null)
			mNetwork = UserPrefs.getNetwork();
		return mNetwork;
	}

	public static void setNetwork(String network) {
		mNetwork = network;
	}

	/** name of the current network (the user's company) */
	public static String getCurrentNetworkName() {
		// Needs a current user, because getUser() is dereferenced directly. The result is never
		// null.
		String name = getUser().getCompanyName();
		return name == null ? "" : name;
	}

	/** whether the user is in a community (public) network rather than a company one */
	public static boolean isCommunity() {
		// The constant comes first, so a null network type gives false instead of throwing.
		return "COMMUNITY".equalsIgnoreCase(getUser().getDefaultNetworkType());
	}

	public static String getToken() {
		if (mToken == null)
			mToken = UserPrefs.getToken();
		return mToken;
	}

	public static void setToken(String token) {
		mToken = token;
	}

	public static String getTokenSecret() {
		if (mTokenSecret == null)
			mTokenSecret = UserPrefs.getTokenSecret();
		return mTokenSecret;
	}

	public static void setTokenSecret(String tokenSecret) {
		mTokenSecret = tokenSecret;
	}

	public static void setTmpNetwork(String network) {
		mTmpNetwork = network;
	}

	public static void setTmpToken(String token) {
		mTmpToken = token;
	}

	public static void setTmpTokenSecret(String tokenSecret) {
		mTmpTokenSecret = tokenSecret;
	}

	/**
	 * Make the token received at login the current one (once the login chain has succeeded).
	 */
	public static void copyToken() {
		// A field is replaced only if its pending value was set, so a partial login keeps the
		// other current values. All pending values are cleared afterwards, so a second call
		// changes nothing.
		if (mTmpToken != null)
			mToken = mTmpToken;
		if (mTmpTokenSecret != null)
			mTokenSecret = mTmpTokenSecret;
		if (mTmpNetwork != null)
			mNetwork = mTmpNetwork;
		mTmpToken = null;
		mTmpTokenSecret = null;
		mTmpNetwork = null;
	}

	/** unread counters of the status timelines */
	public static Count getCount() {
		return mCount;
	}

	public static int getUnreadMessage() {
		return mUnreadMessage;
	}

	public static void setUnreadMessage(int unreadMessage) {
		mUnreadMessage = unreadMessage;
	}

	public static boolean isNetworkAvailable() {
		return NetworkStateReceiver.isNetworkAvailable();
	}
}
