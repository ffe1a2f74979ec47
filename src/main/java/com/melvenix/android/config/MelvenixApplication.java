package com.melvenix.android.config;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDexApplication;

import com.dornemex.eas.eclite.support.net.state.NetworkStateReceiver;

/**
 * Base Application of the client: keeps the process-wide instance and context for the
 * static callers; the app's concrete Application (EContactApplication) extends it.
 */
public abstract class MelvenixApplication extends MultiDexApplication {

	/**
	 * Set in attachBaseContext, so it is null only before the Application is attached.
	 */
	private static MelvenixApplication instance;

	/** Whether the current network is the user's default (public) network. */
	public static boolean isDefaultNetwork = false;

	public static MelvenixApplication getInstance() {
		return instance;
	}

	/**
	 * Same object as getInstance(), typed as a Context for callers that need only that.
	 */
	public static Context getContext() {
		return instance;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// available before onCreate(): subclasses query the network state first thing
		instance = this;
	}

	/**
	 * The network receiver is registered on the Application, not an activity, so it receives
	 * connectivity changes whatever screen is open.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// connectivity changes come from the system, so the receiver need not be exported
		ContextCompat.registerReceiver(this, new NetworkStateReceiver(),
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * Switch the UI language.
	 *
	 * @param lanCode language code, or blank for the default locale
	 */
	public abstract void switchLanguage(String lanCode);
}
