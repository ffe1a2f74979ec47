/*
 * Hands MD5 hashing to the shared eclite MD5 utility.
 */
package com.melvenix.android.util;

/**
 * MD5 摘要（同 com.dornemex.eas.eclite.ui.utils.MD5）
 */
public class MD5 {

	public static String toMD5(String value) {
		return com.dornemex.eas.eclite.ui.utils.MD5.toMD5(value);
	}
}
