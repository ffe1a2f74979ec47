/*
 * Opens a document's local copy with FileOpenUtils, and does nothing when the path is null or the
 * file has not been downloaded.
 */
package com.dornemex.eas.eclite.ui.utils;

import android.app.Activity;

import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.android.util.FileOpenUtils;

import java.io.File;

/**
 * 文档（文件服务中的文件）工具
 */
public class DocFileUtil {

	/**
	 * 用本机应用打开已下载到附件目录的文档
	 */
	public static void openFile(Activity act, KdDocInfos info) {
		String path = AccountBusinessPacket.getKdFilePath(info);
		// A null path and a missing file both return silently, so the caller gets no feedback in
		// either case.
		if (path == null) {
			return;
		}
		File file = new File(path);
		if (file.exists()) {
			new FileOpenUtils().openFile(info.fileName, file, act, null);
		}
	}
}
