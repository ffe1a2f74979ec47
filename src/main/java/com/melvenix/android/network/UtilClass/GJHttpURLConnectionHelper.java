/*
 * Writes the body of a POST request, chosen by the packet's request content type: multipart form
 * data, a url-encoded form, or nothing for any other type. Both writers take the packet's post
 * parameters, pass them through getFinalPostParams, write them to the connection's output stream
 * and report progress through httpEng.updateProgress. The multipart writer works out the exact
 * Content-Length first, by adding up its text parts, file part headers, file sizes and closing
 * boundary, and then streams the parts in a second pass.
 */
package com.melvenix.android.network.UtilClass;

import android.content.Context;

import com.melvenix.android.network.GJHttpEngine;
import com.melvenix.android.network.base.GJHttpURLConnectionPacket;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Hashtable;
import java.util.Set;

import oauth.signpost.http.HttpParameters;
import oauth.signpost.http.HttpParameters.FileParameter;

public class GJHttpURLConnectionHelper {
	public final static String CONTENTTYPE_FORM_URLENCODED = "application/x-www-form-urlencoded";
	public final static String CONTENTTYPE_FORM_DATA = "multipart/form-data";
	public final static String CONTENTTYPE_PLAIN = "text/plain";

	/**
	 * Content-Length is the byte length of params.toBytes(), and progress is reported once as
	 * complete after the write.
	 */
	public static void DoFormUrlencoded(Context context,
			HttpURLConnection con, GJHttpURLConnectionPacket httpPacket,
			GJHttpEngine httpEng) throws IOException {
		HttpParameters params = httpPacket.getPostParams();
		params = httpPacket.getFinalPostParams(context, params);

		// Nothing is written when the final parameters or their bytes are null.
		if (params != null) {
			byte[] byBuffer = params.toBytes();
			if (byBuffer != null) {
				con.setRequestProperty("Content-Length",
						String.valueOf(byBuffer.length));
				OutputStream outo = con.getOutputStream();
				outo.write(byBuffer);
				outo.flush();
				outo.close();
				httpEng.updateProgress(byBuffer.length, byBuffer.length, false);
			}
		}
	}

	public static void DoFormData(Context context, HttpURLConnection con,
			GJHttpURLConnectionPacket httpPacket, GJHttpEngine httpEng)
			throws IOException {
		// Each part starts with this boundary line, which includes its trailing CRLF.
		String end = "\r\n";
		String finishString = "--------------------------7dc2fd5c0894"
				+ end;
		HttpParameters params = httpPacket.getPostParams();
		params = httpPacket.getFinalPostParams(context, params);
		if (params != null) {
			StringBuffer plainParam = new StringBuffer();
			Set<String> keys = params.keySet();
			// Each text field becomes one part: the boundary, a Content-Disposition header, a
			// blank line, then the value and a CRLF; only the first value of each key is sent.
			for (String key : keys) {
				plainParam.append(finishString);
				plainParam
						.append("Content-Disposition: form-data; name=\"" + key
								+ "\"\r\n\r\n");
				plainParam.append(params.getFirst(key));
				plainParam.append(end);
			}
			long plainParamLen = 0;
			byte[] plainParamByBuf = null;
			if (plainParam.length() > 0) {
				// Lengths are counted in UTF-8 bytes, the same encoding used for writing, so the
				// declared Content-Length matches the bytes sent.
				plainParamByBuf = plainParam.toString().getBytes("utf-8");
				plainParamLen = plainParamByBuf.length;
			}
			long fileDataLen = 0;

			Hashtable<String, FileParameter> files = params.getFiles();
			Hashtable<String, String> tempContentHashtable = new Hashtable<String, String>();
			Hashtable<String, File> tempFileHashtable = new Hashtable<String, File>();
			if (files != null) {
				StringBuilder stringBuilder = new StringBuilder();
				// The first pass builds each file's part header and adds up its length; the
				// headers are stored by key so the second pass writes exactly the bytes that were
				// counted.
				for (String key : files.keySet()) {
					FileParameter fp = files.get(key);
					File tempFile = new File(fp.path);
					stringBuilder.delete(0, stringBuilder.length());
					stringBuilder.append(finishString);
					stringBuilder.append("Content-Disposition: form-data;"
							+ "name=\"" + fp.key + "\";" + "filename=\""
							+ fp.name + "\"" + end);
					stringBuilder.append("Content-Type:" + fp.fileType
							+ "\r\n\r\n");
					// A file part's length is its header bytes plus the file size plus the closing
					// CRLF; a 120-byte header and a 2000-byte file give 2122.
					long tempLen = stringBuilder.toString().getBytes("utf-8").length;
					tempLen += tempFile.length();
					tempLen += end.getBytes("utf-8").length;
					fileDataLen += tempLen;
					tempContentHashtable.put(key, stringBuilder.toString());
					tempFileHashtable.put(key, tempFile);
				}
			}
			long postDataLen = (plainParamLen + fileDataLen);
			// The closing boundary is the boundary line without its CRLF, followed by "--" and a
			// CRLF.
			byte[] closeByBuf = (finishString.substring(0,
					finishString.length() - end.length()) + "--" + end)
					.getBytes("utf-8");
			// The closing boundary is counted and written only when at least one part exists; with
			// no fields and no files, Content-Length is 0 and the body is empty.
			boolean hasParts = postDataLen > 0;
			if (hasParts) {
				postDataLen += closeByBuf.length;
			}
			long progressLen = 0;
			con.setRequestProperty("Content-Length",
					String.valueOf(postDataLen));
			OutputStream outo = con.getOutputStream();
			if (plainParamLen > 0) {
				progressLen += plainParamLen;
				outo.write(plainParamByBuf);
				httpEng.updateProgress(progressLen, postDataLen, false);
			}
			if (fileDataLen > 0) {
				int readLen = -1;
				byte[] byBuffer = new byte[1024];
				// The second pass writes each stored header, streams the file in 1024-byte chunks
				// with a progress update after each chunk, and then ends the part with a CRLF.
				for (String key : files.keySet()) {
					String content = tempContentHashtable.get(key);
					byte[] contentByte = content.getBytes("utf-8");
					outo.write(contentByte);
					progressLen += contentByte.length;
					httpEng.updateProgress(progressLen, postDataLen, false);
					FileInputStream bInputStream = new FileInputStream(
							tempFileHashtable.get(key));
					while ((readLen = bInputStream.read(byBuffer)) != -1) {
						outo.write(byBuffer, 0, readLen);
						progressLen += readLen;
						httpEng.updateProgress(progressLen, postDataLen,
								false);
					}
					outo.write(end.getBytes("utf-8"));
					progressLen += end.getBytes("utf-8").length;
					httpEng.updateProgress(progressLen, postDataLen, false);
					bInputStream.close();
				}
			}
			if (hasParts) {
				outo.write(closeByBuf);
				progressLen += closeByBuf.length;
				httpEng.updateProgress(progressLen, postDataLen, false);
			}
			outo.flush();
			outo.close();

		}
	}

	/**
	 * For content types other than form data, no body is written.
	 */
	public static void DoPlain(Context context, HttpURLConnection con,
			GJHttpURLConnectionPacket httpPacket, GJHttpEngine httpEng)
			throws IOException {
	}

	public static void writeDataToOutputStream(Context context,
			HttpURLConnection con, GJHttpURLConnectionPacket httpPacket,
			GJHttpEngine httpEng) throws IOException {
		// A prefix match is used so that a content type carrying parameters, such as a boundary,
		// still selects the right writer.
		if (httpPacket.getRequestContentType().startsWith(CONTENTTYPE_FORM_DATA)) {
			DoFormData(context, con, httpPacket, httpEng);
		} else if (httpPacket.getRequestContentType().startsWith(
				CONTENTTYPE_FORM_URLENCODED)) {
			DoFormUrlencoded(context, con, httpPacket, httpEng);
		} else {
			DoPlain(context, con, httpPacket, httpEng);
		}
	}

}
