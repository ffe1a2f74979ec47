package com.melvenix.android.location;

import android.content.Context;

/**
 * Locator named after the Baidu location SDK of the original app (not rebuilt): it locates with the
 * device providers like LocationManager. mLocationAddress holds the address text of the last fix
 * when a locator delivers one (the device providers give none); screens show it when a nearby
 * address list comes back empty and clear it when they close.
 */
public class BaiduLocationManager extends LocationManager {

	/** last address text found for the user's position, null when unknown */
	public static String mLocationAddress;

	/**
	 * Works exactly as LocationManager; the only addition is the static mLocationAddress, shared
	 * by all instances.
	 */
	public BaiduLocationManager(Context context) {
		super(context);
	}
}
