package com.melvenix.android.location;

import android.content.Context;

public class LocationManagerFactory {

	private LocationManagerFactory() {
	}

	/** a new locator on the device's location providers */
	public static LocationManager getLoactionManager(Context context) {
		// Prefers the application context and falls back to the given one when that is null.
		return new LocationManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
	}
}
