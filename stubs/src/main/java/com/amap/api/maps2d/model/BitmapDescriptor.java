package com.amap.api.maps2d.model;

/**
 * Stand-in for AMap SDK's BitmapDescriptor: an image for a marker, here the drawable resource id.
 */
public class BitmapDescriptor {

	private final int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}
}
