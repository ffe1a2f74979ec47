package com.melvenix.android.domain;

/**
 * An account that has logged in on this device (history list of the login screens).
 */
public class LoginPersonTemp {

	/** user id */
	public String id;
	/** account name the user logged in with */
	public String name;
	/** avatar url */
	public String profile;
}
