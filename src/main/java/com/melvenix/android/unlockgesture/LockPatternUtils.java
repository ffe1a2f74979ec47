/*
 * Stores one pattern as a digest of its cell indices in a file under the app's files directory and
 * compares later drawings against it. A non-empty file means a pattern is saved. The singleton
 * keeps the path resolved from the first context passed to getInstance.
 */
package com.melvenix.android.unlockgesture;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

/**
 * 手势密码的保存与校验：图案（点序号 row*3+column 的序列）的 SHA-1 摘要存在应用私有目录的 gesture.key 文件里
 */
public class LockPatternUtils {

	public static final String LOCK_PATTERN_FILE = "gesture.key";
	/** 最少需要连接的点数 */
	public static final int MIN_LOCK_PATTERN_SIZE = 4;

	private static LockPatternUtils sInstance;
	private final File mPatternFile;

	private LockPatternUtils(Context context) {
		// Uses the application context so the singleton holds no reference to an activity.
		mPatternFile = new File(context.getApplicationContext().getFilesDir(), LOCK_PATTERN_FILE);
	}

	public static synchronized LockPatternUtils getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new LockPatternUtils(context);
		}
		return sInstance;
	}

	/** 保存新图案，图案为 null 时删除已保存的图案；保存失败时返回 false */
	public boolean saveLockPattern(List<LockPatternView.Cell> pattern) {
		if (pattern == null) {
			clearLock();
			return true;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(mPatternFile);
			// Each cell becomes one byte before hashing, so the file holds only the digest.
			out.write(patternToHash(pattern));
			return true;
		} catch (IOException e) {
			// Removes a partly written file so savedPatternExists does not report a broken
			// pattern.
			mPatternFile.delete();
			return false;
		} finally {
			closeQuietly(out);
		}
	}

	public void clearLock() {
		mPatternFile.delete();
	}

	public boolean savedPatternExists() {
		return mPatternFile.exists() && mPatternFile.length() > 0;
	}

	/** 与保存的图案一致时返回 true；没有保存过图案时返回 false */
	public boolean checkPattern(List<LockPatternView.Cell> pattern) {
		if (pattern == null || !savedPatternExists()) {
			return false;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(mPatternFile);
			// Sized from the file length. The loop below keeps reading because read may return
			// fewer bytes than asked, and a short read makes the check fail.
			byte[] stored = new byte[(int) mPatternFile.length()];
			int read = 0;
			while (read < stored.length) {
				int n = in.read(stored, read, stored.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			return read == stored.length && Arrays.equals(stored, patternToHash(pattern));
		} catch (IOException e) {
			return false;
		} finally {
			closeQuietly(in);
		}
	}

	private static byte[] patternToHash(List<LockPatternView.Cell> pattern) {
		byte[] bytes = new byte[pattern.size()];
		for (int i = 0; i < bytes.length; i++) {
			LockPatternView.Cell cell = pattern.get(i);
			// Row-major index in 0..8: row 1, column 2 gives 5.
			bytes[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
		}
		try {
			return MessageDigest.getInstance("SHA-1").digest(bytes);
		} catch (NoSuchAlgorithmException e) {
			return bytes;
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
