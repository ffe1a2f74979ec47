package com.amap.api.maps2d.model;

/**
 * Stand-in for AMap SDK's Marker: a marker added to the map.
 */
public class Marker {

	private final MarkerOptions mOptions;

	public Marker(MarkerOptions options) {
		mOptions = options;
	}
}
