/*
 * Wraps android.util.Base64: encode gives one unwrapped line, or "" for null; decode reads
 * default-format input and returns an empty array for null.
 */
package com.dornemex.eas.eclite.ui.utils;

/**
 * Base64 编解码（编码结果不换行）
 */
public class Base64 {

	public static String encode(byte[] data) {
		if (data == null) {
			return "";
		}
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String data) {
		if (data == null) {
			return new byte[0];
		}
		return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
	}
}
