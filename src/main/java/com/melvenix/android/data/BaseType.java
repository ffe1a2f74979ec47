package com.melvenix.android.data;

import com.google.gson.Gson;

/**
 * Base of the models that are stored as JSON (their fromJson / fromCursor read it back with Gson).
 */
public abstract class BaseType {

	/**
	 * A new Gson is made per call, and every non-transient field of the subclass is written.
	 */
	public String toJson() {
		return new Gson().toJson(this);
	}
}
