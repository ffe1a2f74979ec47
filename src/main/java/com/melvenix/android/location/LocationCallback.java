package com.melvenix.android.location;

/**
 * Set through setLocationCallback; without a callback, results are dropped.
 */
public interface LocationCallback {

	/** a position has been found */
	void locationSuccess(KDLocation location);

	/** no position could be found; errorCode is one of LocationManager.ERROR_* */
	void locationFail(int errorCode, String errorMessage);
}
