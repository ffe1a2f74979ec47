/*
 * Scrambles a file in place by XOR-ing each byte with the UTF-8 bytes of an MD5 string derived
 * from the key, then appends that same string as an end marker. Before doing anything, encrypt
 * reads the file's tail through readFileLastByte and skips any file that already ends with the
 * marker, so a second call does not apply the XOR again. appendMethodA wraps encrypt and logs I/O
 * failures instead of throwing them.
 */
package com.melvenix.android.util;

import com.dornemex.eas.eclite.ui.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

/**
 * WPS 加密模式下的文件加密：内容与密钥（包名的 MD5）逐字节异或，
 * 再在文件末尾追加该 MD5 作为已加密标记（readFileLastByte 读出比对）
 */
public class FileEncryptAndDecrypt {

	private static final String TAG = "FileEncryptAndDecrypt";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final int BUFFER_SIZE = 8192;

	/**
	 * 加密文件（已带标记的不再加密）
	 * @param key 一般为应用包名
	 */
	public static void encrypt(String path, String key) throws IOException {
		String mark = MD5.toMD5(key);
		if (mark.equals(readFileLastByte(path, mark.length()))) {
			return;
		}
		byte[] keyBytes = mark.getBytes(UTF8);
		RandomAccessFile raf = new RandomAccessFile(path, "rw");
		try {
			long length = raf.length();
			byte[] buf = new byte[BUFFER_SIZE];
			long pos = 0;
			while (pos < length) {
				int n = (int) Math.min(buf.length, length - pos);
				raf.seek(pos);
				raf.readFully(buf, 0, n);
				for (int i = 0; i < n; i++) {
					// The key index uses the absolute file offset, not the position in the buffer,
					// so the key stays aligned across 8192-byte chunks. With a key of length k,
					// offset 8200 uses key byte 8200 % k.
					buf[i] ^= keyBytes[(int) ((pos + i) % keyBytes.length)];
				}
				raf.seek(pos);
				raf.write(buf, 0, n);
				pos += n;
			}
			// The marker is written after the loop, so it stays unscrambled and readFileLastByte
			// can compare it as plain text.
			raf.seek(length);
			raf.write(keyBytes);
		} finally {
			raf.close();
		}
	}

	/** 同 encrypt，失败只记日志 */
	public static void appendMethodA(String path, String key) {
		try {
			encrypt(path, key);
		} catch (IOException e) {
			LogUtil.e(TAG, "appendMethodA " + path + ": " + e.getMessage());
		}
	}

	/** 文件最后 length 个字节（按 UTF-8 转字符串）；文件不足 length 字节或读失败返回 ""（无标记） */
	public static String readFileLastByte(String path, int length) {
		File file = new File(path);
		if (!file.isFile() || file.length() < length) {
			return "";
		}
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "r");
			byte[] buf = new byte[length];
			raf.seek(file.length() - length);
			raf.readFully(buf);
			return new String(buf, UTF8);
		} catch (IOException e) {
			LogUtil.e(TAG, "readFileLastByte " + path + ": " + e.getMessage());
			return "";
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
}
