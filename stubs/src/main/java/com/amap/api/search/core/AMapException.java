package com.amap.api.search.core;

/**
 * Stand-in for AMap SDK's AMapException: failure of a search service request.
 */
public class AMapException extends Exception {

	private static final long serialVersionUID = 1L;

	public AMapException(String message) {
		super(message);
	}
}
