/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 lowercase hex
 * characters; null input is hashed as the empty string.
 */
package com.dornemex.eas.eclite.ui.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要（UTF-8 编码，32 位小写十六进制）
 */
public class MD5 {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String toMD5(String value) {
		if (value == null) {
			value = "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(Charset.forName("UTF-8")));
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// Each byte yields two characters, high nibble first. The mask drops the sign bits
				// that the shift copies in for negative bytes, so byte 0xAB gives "a" then "b".
				out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX[digest[i] & 0x0f];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
