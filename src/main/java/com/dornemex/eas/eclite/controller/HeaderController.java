/*
 * Handles avatar images for persons, groups and public accounts. Header holds each object's
 * photoId and photoUrl plus the loaded bitmap. Cache maps a photoId to a file in the head-picture
 * directory. doDownload fetches photoUrl, writes it through a temporary file into that cache, and
 * sets logoBitmap. HeaderAdapter is a one-layout list adapter that subclasses fill in through
 * render.
 */
package com.dornemex.eas.eclite.controller;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dornemex.eas.eclite.commons.ECContextParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 头像：人员、群组、公共号都带头像（photoUrl），下载后按 photoId 缓存在头像目录。
 */
public class HeaderController {

	/**
	 * Used as both the connect and the read timeout, in milliseconds, so a stalled download gives
	 * up after 15 seconds in either phase.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * 带头像的对象
	 */
	public static abstract class Header implements Serializable {
		private static final long serialVersionUID = 1L;

		/** 头像标识，一般为 photoUrl 的 MD5，用作缓存文件名 */
		public String photoId;
		/** 头像地址 */
		public String photoUrl;
		/** 已加载的头像 */
		public transient Bitmap logoBitmap;
	}

	/**
	 * 头像文件缓存：头像目录下以 photoId 为文件名
	 */
	public static class Cache {

		static File getFile(Header header) {
			// Without a usable photoId there is no cache file name, so both reading and writing
			// the cache are skipped.
			if (header == null || header.photoId == null || header.photoId.trim().length() == 0) {
				return null;
			}
			return new File(ECContextParameter.getHeaderPicPath(), header.photoId);
		}

		/** 读取缓存的头像，没有则返回 null */
		public static Bitmap getFromCache(Header header) {
			File file = getFile(header);
			if (file == null || !file.isFile()) {
				return null;
			}
			// Returns null when the file exists but does not decode.
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		}
	}

	/**
	 * 带头像条目的列表适配器：每项用 layoutId 布局，由子类 render 显示；可带搜索关键字供高亮。
	 */
	public static abstract class HeaderAdapter<T> extends BaseAdapter {
		protected Context context;
		/**
		 * The adapter keeps its own list; reload copies the given items, so later changes to the
		 * caller's list are not shown.
		 */
		protected List<T> dataList = new ArrayList<T>();
		private final int layoutId;
		private String keyWords;

		public HeaderAdapter(Context context, int layoutId) {
			this.context = context;
			this.layoutId = layoutId;
		}

		/** 换成新数据 */
		public void reload(List<T> list) {
			reload(list, null);
		}

		/** 换成新数据及其搜索关键字 */
		public void reload(List<T> list, String keyWords) {
			this.keyWords = keyWords;
			// Clearing before addAll replaces the data rather than appending to it, and a null
			// list leaves the adapter empty.
			dataList.clear();
			if (list != null) {
				dataList.addAll(list);
			}
			notifyDataSetChanged();
		}

		public void removeAll() {
			keyWords = null;
			dataList.clear();
			notifyDataSetChanged();
		}

		public String getKeyWords() {
			return keyWords;
		}

		public Resources getResources() {
			return context.getResources();
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable after reload.
			return position;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled row view is reused as is; render must set every part of it, or old
			// content stays.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(layoutId, parent, false);
			}
			render((T) getItem(position), view, position);
			return view;
		}

		protected abstract void render(T item, View view, int position);
	}

	/**
	 * 下载头像（在后台线程调用）：保存到缓存并设置 header.logoBitmap
	 */
	public static void doDownload(Header header) {
		if (header == null || header.photoUrl == null || header.photoUrl.trim().length() == 0) {
			return;
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			// Must run off the main thread, since it opens the connection and blocks on network
			// I/O.
			conn = (HttpURLConnection) new URL(header.photoUrl).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Non-200 responses leave the header and the cache untouched.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return;
			}
			in = conn.getInputStream();
			File file = Cache.getFile(header);
			// With no photoId there is nowhere to cache, so the image is decoded straight from the
			// stream into memory only.
			if (file == null) {
				header.logoBitmap = BitmapFactory.decodeStream(in);
				return;
			}
			// Writing to a .tmp file first means the cache file is only created after a complete
			// download that decodes.
			File tmp = new File(file.getPath() + ".tmp");
			if (tmp.getParentFile() != null) {
				tmp.getParentFile().mkdirs();
			}
			out = new FileOutputStream(tmp);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// The file is closed before decoding so all data is on disk, and out is set to null so
			// finally does not close it a second time.
			out.close();
			out = null;
			// Decoding the temporary file checks that the download is a real image; if not, it is
			// deleted and logoBitmap stays unchanged.
			Bitmap bitmap = BitmapFactory.decodeFile(tmp.getAbsolutePath());
			if (bitmap == null) {
				tmp.delete();
				return;
			}
			// If the rename fails, the temporary file is removed but the decoded bitmap is still
			// set, so the image shows without being cached.
			if (!tmp.renameTo(file)) {
				tmp.delete();
			}
			header.logoBitmap = bitmap;
		} catch (Exception e) {
			// 下载失败时保持原样，下次再取
		} finally {
			closeQuietly(out);
			closeQuietly(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Closes a stream and discards any exception, so cleanup in finally never hides the result of
	 * the download.
	 */
	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception ignored) {
			}
		}
	}
}
