/*
 * Posts requests to the server reached through HttpRemoter.getEMPServerRemoter(), sends the shared
 * HttpRemoter.openToken as an openToken header, and reports the outcome as a boolean.
 * getSuccessful posts the caller's form pairs to any URL and counts only HTTP 200 as success
 * without reading the body. shareWeibo posts the app version to /ecLite/share.action and takes its
 * result from the success field of the JSON reply. Each failure is logged and returned as false
 * instead of thrown, and the Context arguments are never read.
 */
package com.dornemex.eas.eclite.ui.utils;

import android.content.Context;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpStatus;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.dornemex.eas.eclite.support.net.HttpRemoter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class ScanCaptureUtil {

	/**
	 * @param urlPath
	 *            URL 地址
	 * @param nameValuePairs
	 *            参数
	 */
	public static boolean getSuccessful(String urlPath,
			List<NameValuePair> nameValuePairs) {
		return getSuccessful(null, urlPath, nameValuePairs);
	}

	/**
	 * 分享给微博好友
	 */
	public static boolean shareWeibo() {
		return shareWeibo(null);
	}

	/**
	 * @param urlPath
	 *            URL 地址
	 * @param nameValuePairs
	 *            参数
	 */
	public static boolean getSuccessful(Context cxt, String urlPath,
			List<NameValuePair> nameValuePairs) {
		HttpClient httpClient = HttpRemoter.getEMPServerRemoter()
				.getHttpClient();
		InputStream is = null;
		HttpPost httpPost = null;
		boolean isSuccessful = false;
		URI uri = null;
		try {
			try {
				uri = new URI(urlPath);
				httpPost = new HttpPost(uri);
				httpPost.addHeader("openToken", HttpRemoter.openToken);
				// With null or empty pairs the POST is sent with no body.
				if (nameValuePairs != null && nameValuePairs.size() > 0) {
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
							"UTF-8"));
				}

				HttpResponse httpResponse = httpClient.execute(httpPost);
				// The body is never read, so the connection is freed by releaseConnection on 200
				// and by abort on any other status.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					isSuccessful = true;
					httpPost.releaseConnection();
				} else {
					httpPost.abort();
				}
			} catch (Exception e) {
				// httpPost is still null if the URI could not be parsed, so there is nothing to
				// abort.
				if (httpPost != null) {
					httpPost.abort();
				}
				LogUtil.i("ScanCaptureUtil", e.getMessage(), e);
			}
		} finally {
			IOUtils.closeQuietly(is);
		}

		return isSuccessful;
	}

	// /ecLite/share.action

	/**
	 * 转发消息给微博
	 * 
	 * @param cxt
	 */
	public static boolean shareWeibo(Context cxt) {

		HttpClient httpClient = HttpRemoter.getEMPServerRemoter()
				.getHttpClient();
		InputStream is = null;
		HttpPost httpPost = null;
		boolean isShared = false;
		URI uri = null;
		try {
			try {
				String ver = AndroidUtils.System.getVersionName();
				// strip a "-suffix" from the last version segment
				String[] subvers = ver.split("[.]", 4);
				// The split yields at most four parts, so any extra dots stay in the last part.
				// When that part has a hyphen after its first character, the whole part and the
				// dot before it are cut: for 1.2.3-beta the last part has 6 characters, so 10 - 6
				// - 1 = 3 are kept, giving 1.2.
				if (subvers[subvers.length - 1].indexOf("-") > 0) {
					ver = ver.substring(0, ver.length()
							- subvers[subvers.length - 1].length() - 1);
				}
				uri = new URI(HttpRemoter.getEMPServerRemoter().getURL()
						+ "/ecLite/share.action");
				httpPost = new HttpPost(uri);
				httpPost.addHeader("openToken", HttpRemoter.openToken);
				List<NameValuePair> pairs = new LinkedList<NameValuePair>();
				pairs.add(new BasicNameValuePair("version", ver));
				httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
				HttpResponse response = httpClient.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					is = response.getEntity().getContent();
				} else {
					httpPost.abort();
				}
				// On a non-200 status is stays null, so building the reader throws, the catch
				// below logs it and isShared stays false.
				BufferedReader br = null;
				try {
					br = new BufferedReader(new InputStreamReader(is));
					StringBuilder builder = new StringBuilder();
					String tmp = "";
					while ((tmp = br.readLine()) != null) {
						builder.append(tmp);
					}
					JSONObject json = new JSONObject(builder.toString());
					// A reply without a success key also leaves the result false.
					if (json.has("success")) {
						isShared = json.getBoolean("success");
					}
				} catch (Exception e) {
					LogUtil.e("ScanCaptureUtil", "ScanCaptureUtil Error!", e);
				} finally {
					try {
						// br is null when the reader could not be built, and the resulting
						// exception is swallowed here.
						br.close();
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
				LogUtil.i("ScanCaptureUtil", e.getMessage(), e);
			}
		} finally {
			IOUtils.closeQuietly(is);
		}

		return isShared;
	}

}
