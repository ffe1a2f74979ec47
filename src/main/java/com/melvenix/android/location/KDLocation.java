package com.melvenix.android.location;

import android.location.Location;

/**
 * A position fix handed to LocationCallback (an android Location, so it can also be given to map
 * location sources).
 */
public class KDLocation extends Location {

	public KDLocation(double latitude, double longitude) {
		// The provider name is a fixed tag; only latitude and longitude are set.
		super("melvenix");
		setLatitude(latitude);
		setLongitude(longitude);
	}
}
