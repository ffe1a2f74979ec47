/*
 * Defines the app's storage directories under ECContextParameter's root and creates them when the
 * class loads. It also offers existence checks, copies through Apache Commons IO, size reporting
 * and cache clearing. getDirSizeDetail and ClearCache work on groups of directories: sizes are
 * summed recursively, and clearing empties each existing directory while keeping the directory
 * itself. Failures are logged and returned as false or null rather than thrown, except in
 * copyInputStreamToFile.
 */
package com.melvenix.android.util;

import android.media.MediaPlayer;

import com.dornemex.eas.eclite.commons.ECContextParameter;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 微博端的文件目录（都以 / 结尾）与文件操作
 */
public class FileUtils {

	private static final String TAG = "FileUtils";
	/**
	 * Every path built on ROOT ends with a separator, so callers append a file name directly, as
	 * isAttachmentFileExist does.
	 */
	private static final String ROOT = ECContextParameter.ROOT_DIRECTORY + "melvenix" + File.separator;

	/** 图片缓存、编辑后的图片、头像 */
	public static final String IMAGE_PATH = ROOT + "images" + File.separator;
	/** 下载的附件 */
	public static final String ATTACHMENT_PATH = ROOT + "attachments" + File.separator;
	/** 拍照的图片 */
	public static final String SDCARD_IMAGE_STORE_DIR = ROOT + "camera" + File.separator;
	/** 录音 */
	public static final String SDCARD_VOICE_STORE_DIR = ROOT + "voice" + File.separator;
	/** 录制和保存的视频 */
	public static final String STORED_VIDEO_PATH = ROOT + "video" + File.separator;

	static {
		for (String dir : new String[] { IMAGE_PATH, ATTACHMENT_PATH, SDCARD_IMAGE_STORE_DIR,
				SDCARD_VOICE_STORE_DIR, STORED_VIDEO_PATH }) {
			// The result of mkdirs is ignored. A directory that could not be created simply does
			// not exist later, which sizeOf and clearDirs both tolerate.
			new File(dir).mkdirs();
		}
	}

	public boolean isFileExist1(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean isAttachmentFileExist(String fileName) {
		return fileName != null && new File(ATTACHMENT_PATH + fileName).exists();
	}

	public static boolean deleteGeneratedFile(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		// Only regular files are deleted; a directory path returns false and is left untouched.
		return file.isFile() && file.delete();
	}

	/** 文件大小的可读形式，如 "2.5 MB" */
	public static String getFileSize(String path) {
		// File.length is 0 for a path that does not exist, so a null or absent path reports a size
		// of zero bytes.
		return StringUtils.getStringBySize(path == null ? 0 : new File(path).length());
	}

	/** 已 prepare 的播放器中视频的时长 "mm:ss"（path 为该视频，仅用于日志） */
	public static String getVideoFileTime(MediaPlayer player, String path) {
		int millis = 0;
		try {
			millis = player.getDuration();
		} catch (IllegalStateException e) {
			LogUtil.e(TAG, "getVideoFileTime " + path + ": player not prepared");
		}
		// A negative duration is clamped to 0. For example, 125500 ms gives 125 seconds, which
		// prints as "02:05". Minutes are not capped at two digits, so 6000 seconds prints
		// "100:00".
		int seconds = Math.max(millis, 0) / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	public static String getMD5Hash(String value) {
		return MD5.toMD5(value);
	}

	/** 读取整个文件，失败返回 null */
	public static byte[] readFile(String path) {
		try {
			return org.apache.commons.io.FileUtils.readFileToByteArray(new File(path));
		} catch (IOException e) {
			LogUtil.e(TAG, "readFile " + path + ": " + e.getMessage());
			return null;
		}
	}

	public static boolean copyFile(File src, File dest) {
		try {
			org.apache.commons.io.FileUtils.copyFile(src, dest);
			return true;
		} catch (IOException e) {
			LogUtil.e(TAG, "copyFile " + src + ": " + e.getMessage());
			return false;
		}
	}

	/** @param overwrite 目标已存在时是否覆盖 */
	public static boolean copyFile(String srcPath, String destPath, boolean overwrite) {
		File dest = new File(destPath);
		// When the target exists and overwrite is false, nothing is copied and the method returns
		// false; otherwise commons-io replaces the target.
		if (dest.exists() && !overwrite) {
			return false;
		}
		return copyFile(new File(srcPath), dest);
	}

	public static void copyInputStreamToFile(InputStream in, File dest) throws IOException {
		org.apache.commons.io.FileUtils.copyInputStreamToFile(in, dest);
	}

	/**
	 * 多个目录合计大小：hasChangeUnity 为可读形式（如 "0 B"、"1.2 MB"），unitByByte 为字节数
	 */
	public static HashMap<String, String> getDirSizeDetail(String... dirs) {
		long size = 0;
		for (String dir : dirs) {
			if (dir != null) {
				// Null entries are skipped and missing paths count as zero. For example, a
				// 1500-byte directory plus a missing one gives unitByByte "1500".
				size += sizeOf(new File(dir));
			}
		}
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("hasChangeUnity", StringUtils.getStringBySize(size));
		result.put("unitByByte", String.valueOf(size));
		return result;
	}

	/**
	 * 清除所选的缓存，分组与 getDirSizeDetail 的统计一致
	 * @return image、attach、voice、video 各自是否清除成功（只含所选的）
	 */
	public static Map<String, Boolean> ClearCache(boolean image, boolean attach, boolean voice, boolean video) {
		Map<String, Boolean> result = new LinkedHashMap<String, Boolean>();
		if (image) {
			result.put("image", clearDirs(IMAGE_PATH, ECContextParameter.IMAGE_PATH,
					ECContextParameter.ORIGIN_IMAGE_PATH, ECContextParameter.HEADER_PATH));
		}
		if (attach) {
			result.put("attach", clearDirs(ATTACHMENT_PATH, ECContextParameter.FILE_PATH));
		}
		if (voice) {
			result.put("voice", clearDirs(ECContextParameter.VOICE_PATH, SDCARD_VOICE_STORE_DIR));
		}
		if (video) {
			result.put("video", clearDirs(STORED_VIDEO_PATH));
		}
		return result;
	}

	private static boolean clearDirs(String... dirs) {
		boolean ok = true;
		for (String dir : dirs) {
			File file = new File(dir);
			// A missing directory is skipped and does not count as a failure, so an absent cache
			// still reports true.
			if (!file.exists()) {
				continue;
			}
			try {
				// cleanDirectory removes the contents but keeps the directory. If one entry
				// throws, that group is marked false, but the remaining directories are still
				// cleared.
				org.apache.commons.io.FileUtils.cleanDirectory(file);
			} catch (IOException | IllegalArgumentException e) {
				LogUtil.e(TAG, "ClearCache " + dir + ": " + e.getMessage());
				ok = false;
			}
		}
		return ok;
	}

	private static long sizeOf(File file) {
		if (!file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// listFiles can return null for an unreadable directory, which then counts as zero bytes.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}
}
