/*
 * Requests one position fix at a time from whichever of the GPS and network providers are enabled,
 * and reports through a LocationCallback on the main looper. startLocation registers mListener
 * with each enabled provider and schedules mTimeout. Whichever comes first, a fix or the timeout,
 * calls endRequest, which clears mWaiting, cancels the timeout and unregisters the listener, so
 * each request reports at most one result. mStarted only records start and stop calls and stays
 * true after a failure.
 */
package com.melvenix.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the device position with Android's location providers (GPS and network). Each
 * startLocation() asks for one fix: the first one found goes to the callback, or a failure after
 * LOCATION_TIMEOUT_MS. The manager counts as started until stopLocation().
 */
public class LocationManager {

	public static final int ERROR_NO_PROVIDER = 1;
	public static final int ERROR_PERMISSION = 2;
	public static final int ERROR_TIMEOUT = 3;

	/**
	 * 30 seconds, so the timeout message reads "no location within 30s".
	 */
	public static final long LOCATION_TIMEOUT_MS = 30 * 1000L;

	private final android.location.LocationManager mSystemManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private LocationCallback mCallback;
	private boolean mStarted = false;
	/**
	 * True only while a request is outstanding. Both the listener and the timeout check it, so a
	 * fix or timeout that arrives after endRequest is ignored.
	 */
	private boolean mWaiting = false;

	private final LocationListener mListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (!mWaiting)
				return;
			endRequest();
			if (mCallback != null)
				mCallback.locationSuccess(new KDLocation(location.getLatitude(), location.getLongitude()));
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private final Runnable mTimeout = new Runnable() {
		@Override
		public void run() {
			if (mWaiting) {
				endRequest();
				fail(ERROR_TIMEOUT, "no location within " + LOCATION_TIMEOUT_MS / 1000 + "s");
			}
		}
	};

	LocationManager(Context context) {
		mSystemManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationCallback(LocationCallback callback) {
		mCallback = callback;
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void startLocation() {
		// Calling startLocation again abandons any request still pending, so only the newest
		// request can report.
		endRequest();
		mStarted = true;
		List<String> providers = new ArrayList<String>();
		// A null system service leaves providers empty, which is reported as ERROR_NO_PROVIDER.
		if (mSystemManager != null) {
			for (String p : new String[] { android.location.LocationManager.GPS_PROVIDER,
					android.location.LocationManager.NETWORK_PROVIDER }) {
				if (mSystemManager.isProviderEnabled(p))
					providers.add(p);
			}
		}
		if (providers.isEmpty()) {
			fail(ERROR_NO_PROVIDER, "no location provider enabled");
			return;
		}
		try {
			mWaiting = true;
			for (String p : providers)
				mSystemManager.requestLocationUpdates(p, 0, 0, mListener, Looper.getMainLooper());
			mHandler.postDelayed(mTimeout, LOCATION_TIMEOUT_MS);
		} catch (SecurityException e) {
			endRequest();
			fail(ERROR_PERMISSION, e.getMessage());
		}
	}

	public void stopLocation() {
		endRequest();
		mStarted = false;
	}

	private void endRequest() {
		mWaiting = false;
		mHandler.removeCallbacks(mTimeout);
		if (mSystemManager != null)
			mSystemManager.removeUpdates(mListener);
	}

	private void fail(int code, String message) {
		if (mCallback != null)
			mCallback.locationFail(code, message);
	}
}
