/*
 * Sends a form-encoded POST to any URL and returns the response body as text, decoded with the
 * same charset used to encode the parameters. The one static method builds the body, writes it
 * over an HttpURLConnection with fixed connect and read timeouts, and turns any status other than
 * 200 into an IOException.
 */
package com.dornemex.eas.eclite.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 简单的HTTP调用(第三方接口)
 */
public class HttpUtils {

	/**
	 * In milliseconds, and used for both the connect timeout and the read timeout.
	 */
	private static final int TIME_OUT = 30000;

	private HttpUtils() {
	}

	/**
	 * 以application/x-www-form-urlencoded POST参数
	 * 
	 * @param charset
	 *            参数和返回内容的编码
	 * @return 返回的内容
	 * @throws IOException
	 *             网络错误或HTTP状态码不是200
	 */
	public static String doPost(String url, Map<String, String> params, String charset) throws IOException {
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				// An entry with a null key or a null value is dropped, not sent as empty, so {a=1,
				// b=null} becomes just a=1.
				if (param.getKey() == null || param.getValue() == null) {
					continue;
				}
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(param.getKey(), charset)).append('=')
						.append(URLEncoder.encode(param.getValue(), charset));
			}
		}
		byte[] data = body.toString().getBytes(charset);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
			// Declaring the exact byte length sets Content-Length and lets the body stream without
			// buffering, so it has to match data.length.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				result.write(buffer, 0, len);
			}
			in.close();
			return result.toString(charset);
		} finally {
			conn.disconnect();
		}
	}
}
