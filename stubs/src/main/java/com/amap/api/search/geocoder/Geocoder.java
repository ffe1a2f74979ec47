package com.amap.api.search.geocoder;

import android.content.Context;
import android.location.Address;

import com.amap.api.search.core.AMapException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap SDK's Geocoder: reverse geocoding is a remote AMap service that is not
 * available here, so no address is found for any position.
 */
public class Geocoder {

	public Geocoder(Context context) {
	}

	/**
	 * @return the addresses near the position (none)
	 */
	public List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws AMapException {
		return new ArrayList<Address>();
	}
}
