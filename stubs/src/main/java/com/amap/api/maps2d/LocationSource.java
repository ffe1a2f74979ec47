package com.amap.api.maps2d;

import android.location.Location;

/**
 * Stand-in for AMap SDK's LocationSource: the app's provider of the user's position, activated
 * when the map's my-location layer is enabled.
 */
public interface LocationSource {

	/** Receiver of positions, given by the map */
	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}

	void activate(OnLocationChangedListener listener);

	void deactivate();
}
