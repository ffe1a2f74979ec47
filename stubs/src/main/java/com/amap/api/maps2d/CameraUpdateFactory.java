/*
 * Only newLatLngZoom is kept here, while AMap's own factory also builds zoom-in, zoom-out, scroll
 * and bounds updates.
 */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;

/**
 * Stand-in for AMap SDK's CameraUpdateFactory: camera moves.
 */
public class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(new CameraPosition(latLng, zoom));
	}
}
