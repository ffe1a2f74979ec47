package com.melvenix.android.update;

/**
 * A one-time migration of the local data after an upgrade of the app.
 */
public interface upgradTask {

	/**
	 * This call takes no arguments, so an implementation gets what it needs through its
	 * constructor.
	 */
	void upgrad();
}
