package com.amap.api.maps2d.model;

/**
 * Stand-in for AMap SDK's BitmapDescriptorFactory: marker images from drawable resources.
 */
public class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
