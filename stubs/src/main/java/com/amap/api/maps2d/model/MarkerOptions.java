package com.amap.api.maps2d.model;

/**
 * Stand-in for AMap SDK's MarkerOptions: position and image of a marker to add.
 */
public class MarkerOptions {

	private LatLng mPosition;
	private BitmapDescriptor mIcon;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}
}
