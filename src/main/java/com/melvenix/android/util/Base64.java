package com.melvenix.android.util;

/**
 * Base64 编码，与 {@link com.dornemex.eas.eclite.ui.utils.Base64} 相同
 */
public class Base64 {

	/**
	 * Forwards without change, so the output always matches the other Base64 class.
	 */
	public static String encode(byte[] data) {
		return com.dornemex.eas.eclite.ui.utils.Base64.encode(data);
	}
}
