package com.amap.api.maps2d;

/**
 * Stand-in for AMap SDK's UiSettings: the map's own controls.
 */
public class UiSettings {

	private boolean mMyLocationButtonEnabled;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		mMyLocationButtonEnabled = enabled;
	}
}
