/*
 * Connection implementation over java.net.HttpURLConnection, opened from the URL at construction
 * and bound to it afterwards. It maps packet timeouts and headers onto request properties, hands
 * the POST body to GJHttpURLConnectionHelper, and converts Set-Cookie response headers into
 * HttpClient cookie objects. It streams the response body, taken from the error stream for status
 * 400 and above and gzip-unwrapped if needed, into either the packet's cache file or the engine's
 * buffer, reporting progress and stopping on cancel. When built for HTTPS with trustAll, it
 * installs a TLS context and a hostname check that accept any server.
 */
package com.melvenix.android.network.base;

import android.content.Context;

import ch.boye.httpclientandroidlib.cookie.Cookie;
import ch.boye.httpclientandroidlib.impl.cookie.BasicClientCookie;

import com.melvenix.android.network.GJHttpEngine;
import com.melvenix.android.network.UtilClass.GJHttpURLConnectionHelper;
import com.melvenix.android.network.util.GJFileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * 基于HttpURLConnection的连接实现
 * @see GJHttpBaseConnection
 */
public class GJHttpURLConnection extends GJHttpBaseConnection {

	private static final String HEADER_SET_COOKIE = "Set-Cookie";

	/**
	 * An HttpURLConnection carries one request, so each instance of this class serves exactly one
	 * exchange.
	 */
	private final HttpURLConnection mHttpURLConnection;

	/**
	 * @param requestUrl
	 *            请求地址
	 * @param trustAll
	 *            HTTPS时是否信任所有证书和主机名
	 * @param https
	 *            是否HTTPS请求
	 */
	public GJHttpURLConnection(URL requestUrl, boolean trustAll, boolean https) throws IOException {
		mRequestUrl = requestUrl;
		mHttpURLConnection = (HttpURLConnection) requestUrl.openConnection();
		// The instanceof check keeps an https flag on a plain http URL from reaching the TLS
		// settings.
		if (https && trustAll && mHttpURLConnection instanceof HttpsURLConnection) {
			trustAll((HttpsURLConnection) mHttpURLConnection);
		}
	}

	private static void trustAll(HttpsURLConnection conn) throws IOException {
		// Every check passes and no issuers are advertised, so any server certificate chain is
		// accepted.
		TrustManager trustAllManager = new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, new TrustManager[] { trustAllManager }, new SecureRandom());
			conn.setSSLSocketFactory(sslContext.getSocketFactory());
		} catch (Exception e) {
			// The NoSuchAlgorithmException or KeyManagementException from the TLS setup is
			// rethrown as IOException, so the constructor keeps a single failure type.
			throw new IOException(e);
		}
		// Returning true for every host skips matching the certificate's name against the URL
		// host.
		conn.setHostnameVerifier(new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return true;
			}
		});
	}

	public HttpURLConnection getmHttpURLConnection() {
		return mHttpURLConnection;
	}

	@Override
	public void initRequestData(GJHttpBasePacket httpPacket) {
		mHttpURLConnection.setConnectTimeout(httpPacket.getConnectTimeout());
		mHttpURLConnection.setReadTimeout(httpPacket.getReadTimeOut());
		if (httpPacket.heads != null) {
			for (Map.Entry<String, String> head : httpPacket.heads.entrySet()) {
				if (head.getKey() != null && head.getValue() != null) {
					mHttpURLConnection.setRequestProperty(head.getKey(), head.getValue());
				}
			}
		}
		// getMethod reads the method already set on the connection, so setRequestMethod must run
		// before this call; otherwise a POST still reads as the default GET and gets no
		// Content-Type.
		if (getMethod() == GJOutPacket.Method.POST && httpPacket instanceof GJHttpURLConnectionPacket) {
			mHttpURLConnection.setRequestProperty("Content-Type",
					((GJHttpURLConnectionPacket) httpPacket).getRequestContentType());
		}
	}

	@Override
	public void setConnectTimeout(int timeOut) {
		mHttpURLConnection.setConnectTimeout(timeOut);
	}

	@Override
	public void setReadTimeout(int timeOut) {
		mHttpURLConnection.setReadTimeout(timeOut);
	}

	@Override
	public void setRequestMethod(GJOutPacket.Method method) throws ProtocolException {
		mHttpURLConnection.setRequestMethod(method.getVaule());
		mHttpURLConnection.setDoOutput(method == GJOutPacket.Method.POST);
	}

	@Override
	public GJOutPacket.Method getMethod() {
		return GJOutPacket.Method.valueOf(mHttpURLConnection.getRequestMethod());
	}

	@Override
	public List<Cookie> getSession() {
		List<Cookie> cookies = new ArrayList<Cookie>();
		List<String> values = mHttpURLConnection.getHeaderFields().get(HEADER_SET_COOKIE);
		if (values != null) {
			for (String value : values) {
				// One header value can hold several cookies, so each parsed cookie becomes its own
				// BasicClientCookie; a malformed value makes HttpCookie.parse throw
				// IllegalArgumentException out of this method.
				for (HttpCookie httpCookie : HttpCookie.parse(value)) {
					BasicClientCookie cookie = new BasicClientCookie(httpCookie.getName(), httpCookie.getValue());
					// A cookie with no Domain attribute takes the request host, so a cookie set by
					// host h gets domain h; the path may stay null.
					cookie.setDomain(httpCookie.getDomain() != null ? httpCookie.getDomain() : mRequestUrl.getHost());
					cookie.setPath(httpCookie.getPath());
					cookies.add(cookie);
				}
			}
		}
		return cookies;
	}

	@Override
	public List<?> getCookieValue() {
		// Raw, unparsed header strings; when the header is absent, a new empty list is returned
		// instead of null.
		List<String> values = mHttpURLConnection.getHeaderFields().get(HEADER_SET_COOKIE);
		return values != null ? values : new ArrayList<String>();
	}

	@Override
	public void initRequestParams(Context context, GJHttpBasePacket httpPacket, GJHttpEngine engine) {
		// POST内容在sendOutputData时由GJHttpURLConnectionHelper直接写入连接
	}

	@Override
	public void sendOutputData(Context context, GJHttpBasePacket httpPacket, GJHttpEngine engine) throws IOException {
		GJHttpURLConnectionHelper.writeDataToOutputStream(context, mHttpURLConnection,
				(GJHttpURLConnectionPacket) httpPacket, engine);
	}

	@Override
	public String recInputData(Context context, GJHttpBasePacket httpPacket, GJHttpEngine engine) throws IOException {
		// Error statuses are read from getErrorStream because getInputStream throws on them;
		// getResponseCode sends the request first if it has not been sent yet.
		InputStream recInputStream = mHttpURLConnection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST
				? mHttpURLConnection.getErrorStream() : mHttpURLConnection.getInputStream();
		if (recInputStream == null) {
			// getErrorStream gives null when an error reply has no body, which ends up here as an
			// IOException.
			throw new IOException("NO RESPONSE DATA");
		}
		InputStream inputStream = transformInputStreamByEncoding(recInputStream, getResponseEncoding(httpPacket));
		// The length is -1 when the server sends none, for example with a chunked reply.
		long sum = mHttpURLConnection.getContentLength();
		byte[] buffer = new byte[7 * 1024];
		int hasRec = 0, len;
		File cacheFile = httpPacket.getCacheFile();
		// Writes to the cache file only when the packet names one and it can be created along with
		// its parent directories; otherwise the body goes into the engine's buffer.
		if (cacheFile != null && GJFileUtil.createFile(cacheFile.getAbsolutePath())) {
			FileOutputStream fos = new FileOutputStream(cacheFile);
			try {
				while ((len = inputStream.read(buffer)) != -1) {
					// Cancellation is checked after every read and returns at once; a partly
					// written cache file stays on disk and is closed by the finally block.
					if (engine.isCancelled()) {
						return "";
					}
					hasRec += len;
					fos.write(buffer, 0, len);
					// Reports the running total after each chunk; for example, reads of 7168, 7168
					// and 5664 bytes on a 20000-byte body report 7168, 14336 and 20000.
					engine.updateProgress(hasRec, sum, true);
				}
				fos.flush();
			} finally {
				fos.close();
			}
		} else {
			while ((len = inputStream.read(buffer)) != -1) {
				if (engine.isCancelled()) {
					return "";
				}
				hasRec += len;
				engine.putByteToBufer(buffer, 0, len);
				engine.updateProgress(hasRec, sum, true);
			}
		}
		inputStream.close();
		// The body is delivered through the cache file or the engine buffer, so each return path
		// gives an empty string.
		return "";
	}

	@Override
	public void connect() throws IOException {
		mHttpURLConnection.connect();
	}

	@Override
	public void disconnect() {
		mHttpURLConnection.disconnect();
	}

	@Override
	public String getReasonPhrase() throws IOException {
		return mHttpURLConnection.getResponseMessage();
	}

	@Override
	public int getStatusCode() throws IOException {
		return mHttpURLConnection.getResponseCode();
	}

	@Override
	public String getResponseEncoding(GJHttpBasePacket httpPacket) {
		// Without Content-Encoding this returns the engine's UTF-8 name, which contains no "gzip",
		// so transformInputStreamByEncoding leaves the stream as it is.
		String encoding = mHttpURLConnection.getContentEncoding();
		return encoding != null ? encoding : GJHttpEngine.ENCODING_UTF8;
	}

	@Override
	public InputStream getContent() throws IOException {
		// On a status of 400 or above this throws instead of returning the error body;
		// recInputData and getErrorMsg read that body from the error stream.
		return mHttpURLConnection.getInputStream();
	}

	/**
	 * POST内容在签名之后才由GJHttpURLConnectionHelper流式写出，签名时尚不可读；
	 * GJHttpEngine把POST参数另作为OAuth附加参数参与签名
	 */
	@Override
	public InputStream getMessagePayload() {
		return null;
	}

	/** 见getMessagePayload()：内容签名时不可读，故不报告表单类型 */
	@Override
	public String getContentType() {
		return null;
	}

	@Override
	public Object unwrapRequest() {
		return mHttpURLConnection;
	}

	@Override
	public Object unwrapResponse() {
		return mHttpURLConnection;
	}

	@Override
	public void setHeader(String key, String value) {
		// Must be called before the connection is made, because HttpURLConnection rejects request
		// property changes afterwards with IllegalStateException.
		mHttpURLConnection.setRequestProperty(key, value);
	}

	@Override
	public String getHeader(String key) {
		// Reads request properties, not response headers, so the signer sees what is about to be
		// sent.
		return mHttpURLConnection.getRequestProperty(key);
	}

	@Override
	public Map<String, String> getAllHeaders() {
		Map<String, String> headerMap = new HashMap<String, String>();
		// A request property with several values contributes only its first, and the entry with a
		// null key is skipped.
		for (Map.Entry<String, List<String>> entry : mHttpURLConnection.getRequestProperties().entrySet()) {
			if (entry.getKey() != null && !entry.getValue().isEmpty()) {
				headerMap.put(entry.getKey(), entry.getValue().get(0));
			}
		}
		return headerMap;
	}

	/** 连接在构造时已按地址打开，之后不能再换地址(与GJHttpClient相同) */
	@Override
	public void setRequestUrl(String url) {
	}

	@Override
	public String getErrorMsg() {
		// Reads the error stream to its end and decodes it as UTF-8; it returns "" when there is
		// no error body or when reading fails.
		InputStream errorStream = mHttpURLConnection.getErrorStream();
		if (errorStream == null) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = errorStream.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			errorStream.close();
			return out.toString(GJHttpEngine.ENCODING_UTF8);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
