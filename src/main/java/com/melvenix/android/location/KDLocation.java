package com.melvenix.android.location;

/**
 * A position fix handed to LocationCallback.
 */
public class KDLocation {

	private final double latitude;
	private final double longitude;

	public KDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
