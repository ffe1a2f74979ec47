package com.melvenix.android.update;

import android.content.Context;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.dao.MelvenixDbBuilder;

/**
 * Migration to version 3.0: the data cached by older versions (timelines, messages, drafts...) does
 * not fit the 3.0 tables and is dropped, to be loaded again; the login (user and token) is kept so
 * that it can be verified without asking for the password.
 */
public class UpgradTo30 implements upgradTask {

	/**
	 * @param context the screen that runs the migration (the data lives in the app's database)
	 */
	public UpgradTo30(Context context) {
	}

	@Override
	public void upgrad() {
		MelvenixDbBuilder.clearAllTable();
		RuntimeConfig.init();
	}
}
