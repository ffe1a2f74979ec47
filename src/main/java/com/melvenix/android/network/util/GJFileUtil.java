/*
 * File helper for the network module that makes sure a path exists as a regular file before it is
 * written.
 */
package com.melvenix.android.network.util;

import java.io.File;
import java.io.IOException;

/**
 * 网络模块的文件工具
 */
public class GJFileUtil {

	private GJFileUtil() {
	}

	/**
	 * 创建文件(含上级目录)，文件已存在也算成功
	 * 
	 * @return 文件是否可用
	 */
	public static boolean createFile(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		if (file.isFile()) {
			return true;
		}
		File parent = file.getParentFile();
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			return false;
		}
		try {
			// createNewFile returns false if the file appeared meanwhile, and the isFile check
			// still counts that as success.
			return file.createNewFile() || file.isFile();
		} catch (IOException e) {
			return false;
		}
	}
}
