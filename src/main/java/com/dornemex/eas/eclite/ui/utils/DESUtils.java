/*
 * Encrypts bytes with DES in ECB mode with PKCS5 padding, using the first 8 UTF-8 bytes of key as
 * the key; a key shorter than 8 bytes makes DESKeySpec throw.
 */
package com.dornemex.eas.eclite.ui.utils;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加密（ECB，PKCS5 填充），密钥取 key 的 UTF-8 字节
 */
public class DESUtils {

	public static byte[] encrypt(byte[] data, String key) throws Exception {
		SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8")));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, new SecureRandom());
		// Output is padded up to the next multiple of 8 bytes, so 5 bytes of input give 8 and 8
		// give 16.
		return cipher.doFinal(data);
	}
}
