package com.amap.api.search.geocoder;

import android.content.Context;
import android.location.Address;

import com.amap.api.search.core.AMapException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for AMap SDK's Geocoder: reverse geocoding is a remote AMap service that is not
 * available here, so the one address found for a position is the position itself (its
 * coordinates as the feature name).
 */
public class Geocoder {

	public Geocoder(Context context) {
	}

	/**
	 * @return the addresses near the position: one, at the position
	 */
	public List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws AMapException {
		List<Address> addresses = new ArrayList<Address>();
		if (maxResults > 0) {
			Address address = new Address(Locale.getDefault());
			address.setFeatureName(String.format(Locale.US, "%.5f, %.5f", latitude, longitude));
			address.setLatitude(latitude);
			address.setLongitude(longitude);
			addresses.add(address);
		}
		return addresses;
	}
}
