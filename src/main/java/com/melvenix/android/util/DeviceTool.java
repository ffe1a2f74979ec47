/*
 * Small device helpers: recursive file or directory deletion, a network check handed to
 * NetworkUtils, and moving an edit box's cursor to the end of its text.
 */
package com.melvenix.android.util;

import android.content.Context;
import android.widget.EditText;

import java.io.File;

/**
 * 设备相关的小工具
 */
public class DeviceTool {

	/** 删除目录及其中所有内容（也可删单个文件） */
	public static boolean delDir(File dir) {
		if (dir == null || !dir.exists()) {
			return false;
		}
		// listFiles gives null for a plain file, so a file goes straight to delete. Children are
		// removed first because a non-empty directory cannot be deleted, and their individual
		// results are ignored.
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				delDir(child);
			}
		}
		return dir.delete();
	}

	public static boolean isNetworkConnected(Context context) {
		return NetworkUtils.isNetConnect(context);
	}

	/** 光标移到输入框文字末尾 */
	public static void setEditTextIndex(EditText editText) {
		if (editText != null && editText.getText() != null) {
			editText.setSelection(editText.getText().length());
		}
	}
}
