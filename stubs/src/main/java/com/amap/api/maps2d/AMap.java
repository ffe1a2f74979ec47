package com.amap.api.maps2d;

import android.graphics.Bitmap;
import android.location.Location;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap SDK's AMap (the map controller of a MapView). The map renderer is not rebuilt:
 * camera, markers and the user's position are kept in memory, camera moves are reported to the
 * camera listener, and a screenshot is a blank image of the view's size.
 */
public class AMap {

	/** Receiver of camera moves */
	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	/** Receiver of a map screenshot */
	public interface OnMapScreenShotListener {
		void onMapScreenShot(Bitmap bitmap);
	}

	private final MapView mMapView;
	private final UiSettings mUiSettings = new UiSettings();
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 10);
	private OnCameraChangeListener mCameraChangeListener;
	private LocationSource mLocationSource;
	private MyLocationStyle mMyLocationStyle;
	private boolean mMyLocationEnabled;
	private Location mMyLocation;

	AMap(MapView mapView) {
		mMapView = mapView;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		mCameraPosition = update.mPosition;
		if (mCameraChangeListener != null) {
			mCameraChangeListener.onCameraChange(mCameraPosition);
			mCameraChangeListener.onCameraChangeFinish(mCameraPosition);
		}
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mCameraChangeListener = listener;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setLocationSource(LocationSource source) {
		mLocationSource = source;
	}

	/**
	 * Turns the my-location layer on (activates the location source) or off
	 */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == mMyLocationEnabled) {
			return;
		}
		mMyLocationEnabled = enabled;
		if (mLocationSource == null) {
			return;
		}
		if (enabled) {
			mLocationSource.activate(new LocationSource.OnLocationChangedListener() {
				@Override
				public void onLocationChanged(Location location) {
					mMyLocation = location;
				}
			});
		} else {
			mLocationSource.deactivate();
		}
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		mMyLocationStyle = style;
	}

	/**
	 * Calls back (on the UI thread) with an image of the map: blank, of the view's size
	 */
	public void getMapScreenShot(final OnMapScreenShotListener listener) {
		mMapView.post(new Runnable() {
			@Override
			public void run() {
				int width = Math.max(mMapView.getWidth(), 1);
				int height = Math.max(mMapView.getHeight(), 1);
				Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				bitmap.eraseColor(0xFFEFEFEF);
				listener.onMapScreenShot(bitmap);
			}
		});
	}
}
