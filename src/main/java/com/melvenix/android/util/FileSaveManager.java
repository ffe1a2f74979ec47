/*
 * Saves a list of serializable objects to a private app file with Java serialization and reads it
 * back. Both methods are synchronized on the class, so within this process a read never overlaps a
 * write. Callers must cast the Object that getInfosFromFile returns.
 */
package com.melvenix.android.util;

import android.content.Context;

import com.dornemex.eas.eclite.ui.utils.LogUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 把可序列化的列表存到应用私有文件中，或读回
 */
public class FileSaveManager {

	private static final String TAG = "FileSaveManager";

	public static synchronized boolean saveInfosToFile(Context context, String fileName,
			List<? extends Serializable> infos) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
			// A non-null list is copied into an ArrayList, so the stored object is a serializable
			// ArrayList whatever List type was passed. A null list is written as null and reads
			// back as null.
			out.writeObject(infos == null ? null : new ArrayList<Serializable>(infos));
			return true;
		} catch (IOException e) {
			LogUtil.e(TAG, "save " + fileName + ": " + e.getMessage());
			return false;
		} finally {
			close(out);
		}
	}

	/** 读回 saveInfosToFile 存的列表；文件不存在或读失败返回 null */
	public static synchronized Object getInfosFromFile(Context context, String fileName) {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(context.openFileInput(fileName));
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			LogUtil.i(TAG, "read " + fileName + ": " + e.getMessage());
			return null;
		} finally {
			close(in);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
