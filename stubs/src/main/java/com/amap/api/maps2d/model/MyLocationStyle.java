package com.amap.api.maps2d.model;

/**
 * Stand-in for AMap SDK's MyLocationStyle: how the user's own position is drawn.
 */
public class MyLocationStyle {

	private BitmapDescriptor mIcon;

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}
}
