/*
 * Base for request packets sent through the Apache HttpClient path. It copies the packet's own
 * headers onto an HttpGet or HttpPost and turns OAuth HttpParameters into a POST entity: multipart
 * when any file parameter exists, URL-encoded form otherwise. The entity may be wrapped in
 * ProgressEntity, which counts bytes as the client writes the body and reports each write to a
 * GJProgressListener on the writing thread.
 */
package com.melvenix.android.network.base;

import android.content.Context;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.entity.ContentType;
import ch.boye.httpclientandroidlib.entity.HttpEntityWrapper;
import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;
import ch.boye.httpclientandroidlib.message.AbstractHttpMessage;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.melvenix.android.network.UtilClass.GJProgressListener;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import oauth.signpost.http.HttpParameters;
import oauth.signpost.http.HttpParameters.FileParameter;

/**
 * 通过GJHttpClient(Apache HttpClient)发送的请求包
 */
public abstract class GJHttpClientPacket extends GJHttpBasePacket {

	protected static final String CHARSET_UTF8 = "UTF-8";

	/**
	 * 设置请求头：请求包自带的头(heads)
	 * 
	 * @param url
	 *            请求地址
	 * @param httpMessage
	 *            HttpGet或HttpPost
	 * @param isPost
	 *            是否POST
	 */
	public void initRequestHeaders(URL url, AbstractHttpMessage httpMessage, boolean isPost) {
		// Entries with a null key or value are skipped, and setHeader replaces an existing header
		// of the same name rather than adding a second one.
		if (heads != null) {
			for (Map.Entry<String, String> head : heads.entrySet()) {
				if (head.getKey() != null && head.getValue() != null) {
					httpMessage.setHeader(head.getKey(), head.getValue());
				}
			}
		}
	}

	/**
	 * 是否按multipart/form-data发送：有文件时
	 */
	protected boolean isMultipart(HttpParameters params) {
		return params != null && !params.getFiles().isEmpty();
	}

	/**
	 * POST的内容：有文件时为multipart/form-data，否则为application/x-www-form-urlencoded
	 * 
	 * @param listener
	 *            发送进度，可为null
	 * @return 没有参数时为null
	 */
	public HttpEntity getPostEntity(Context context, HttpParameters params, GJProgressListener listener)
			throws IOException {
		if (params == null) {
			return null;
		}
		HttpEntity entity;
		if (isMultipart(params)) {
			// BROWSER_COMPATIBLE mode writes only a Content-Disposition header per part, and
			// setCharset makes field and file names go out in UTF-8.
			MultipartEntityBuilder builder = MultipartEntityBuilder.create()
					.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(Charset.forName(CHARSET_UTF8));
			ContentType textType = ContentType.create("text/plain", CHARSET_UTF8);
			// A key can hold several values in a SortedSet, so each value becomes its own part,
			// and the values of one key go out in sorted order.
			for (Map.Entry<String, SortedSet<String>> entry : params.entrySet()) {
				for (String value : entry.getValue()) {
					builder.addTextBody(entry.getKey(), value, textType);
				}
			}
			for (Map.Entry<String, FileParameter> entry : params.getFiles().entrySet()) {
				FileParameter fp = entry.getValue();
				File file = new File(fp.path);
				// Falls back to the map key when the parameter has no field name of its own, and
				// to the last path segment for the filename; for example, path "/sdcard/a/b.jpg"
				// with no name gives "b.jpg".
				String key = fp.key != null ? fp.key : entry.getKey();
				String name = fp.name != null ? fp.name : file.getName();
				// Without a file type, the part is sent as application/octet-stream.
				ContentType type = fp.fileType != null ? ContentType.create(fp.fileType)
						: ContentType.DEFAULT_BINARY;
				builder.addBinaryBody(key, file, type, name);
			}
			entity = builder.build();
		} else {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			for (Map.Entry<String, SortedSet<String>> entry : params.entrySet()) {
				for (String value : entry.getValue()) {
					pairs.add(new BasicNameValuePair(entry.getKey(), value));
				}
			}
			// All text pairs are joined into a single body, percent-encoded as UTF-8.
			entity = new UrlEncodedFormEntity(pairs, CHARSET_UTF8);
		}
		return listener == null ? entity : new ProgressEntity(entity, listener);
	}

	/**
	 * 写出内容时报告发送进度
	 */
	protected static class ProgressEntity extends HttpEntityWrapper {
		private final GJProgressListener mListener;

		public ProgressEntity(HttpEntity entity, GJProgressListener listener) {
			super(entity);
			mListener = listener;
		}

		@Override
		public void writeTo(OutputStream outstream) throws IOException {
			final long sum = getContentLength();
			super.writeTo(new FilterOutputStream(outstream) {
				private long mHasPass = 0;

				// Overriding the bulk write passes each chunk to the underlying stream in one
				// call; FilterOutputStream's default would route it through write(int) byte by
				// byte.
				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					// The write happens before counting, so a write that throws is never reported
					// as progress.
					out.write(b, off, len);
					mHasPass += len;
					mListener.transferred(mHasPass, sum);
				}

				@Override
				public void write(int b) throws IOException {
					out.write(b);
					mHasPass++;
					mListener.transferred(mHasPass, sum);
				}
			});
		}
	}
}
