/*
 * Abstract HTTP connection shared by the engine's transports: it keeps the request URL, unwraps
 * gzip response streams, and exposes itself to signpost OAuth signing through an adapter that
 * forwards every call to the connection's own methods. Subclasses supply the transport through the
 * abstract methods, which receive the packet and the engine: headers via initRequestData, the POST
 * body via initRequestParams and sendOutputData, and the response via recInputData. Header writes
 * made by the signer land on the same request that the transport later sends.
 */
package com.melvenix.android.network.base;

import android.content.Context;

import ch.boye.httpclientandroidlib.cookie.Cookie;

import com.melvenix.android.network.GJHttpEngine;

import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import oauth.signpost.http.HttpRequest;

/**
 * 一个HTTP连接：GJHttpEngine通过它发送请求包、读取响应。
 * 实现有基于Apache HttpClient的GJHttpClient和基于HttpURLConnection的GJHttpURLConnection
 */
public abstract class GJHttpBaseConnection {

	protected static final String ENCODING_GZIP = "gzip";

	protected URL mRequestUrl;

	public String getRequestUrl() {
		// Null until a subclass stores a URL, and the signing adapter passes that null through.
		return mRequestUrl == null ? null : mRequestUrl.toString();
	}

	/**
	 * 按响应的编码转换输入流：gzip压缩的内容解压，其余原样返回
	 */
	protected InputStream transformInputStreamByEncoding(InputStream in, String encoding) throws IOException {
		// Matched case-insensitively as a substring, so "x-gzip" or "gzip, deflate" also trigger
		// decompression; a null stream or encoding is returned unchanged.
		if (in != null && encoding != null && encoding.toLowerCase().contains(ENCODING_GZIP)) {
			// The GZIPInputStream constructor reads the gzip header at once, so a body labelled
			// gzip that is empty or not gzip fails here with an IOException.
			return new GZIPInputStream(in);
		}
		return in;
	}

	/**
	 * 供OAuth(signpost)签名用的请求视图：签名读取的地址、头、内容和写入的Authorization头都作用于本连接
	 */
	public HttpRequest getOAuthRequest() {
		// A new adapter is made on each call and holds no state of its own, so two adapters for
		// one connection see the same URL and headers.
		return new HttpRequest() {
			@Override
			public String getMethod() {
				// Gives the enum's string form, "GET" or "POST", which the signer puts into the
				// signature base string.
				return GJHttpBaseConnection.this.getMethod().getVaule();
			}

			@Override
			public String getRequestUrl() {
				return GJHttpBaseConnection.this.getRequestUrl();
			}

			@Override
			public void setRequestUrl(String url) {
				GJHttpBaseConnection.this.setRequestUrl(url);
			}

			@Override
			public void setHeader(String name, String value) {
				GJHttpBaseConnection.this.setHeader(name, value);
			}

			@Override
			public String getHeader(String name) {
				return GJHttpBaseConnection.this.getHeader(name);
			}

			@Override
			public Map<String, String> getAllHeaders() {
				return GJHttpBaseConnection.this.getAllHeaders();
			}

			@Override
			public InputStream getMessagePayload() throws IOException {
				return GJHttpBaseConnection.this.getMessagePayload();
			}

			@Override
			public String getContentType() {
				return GJHttpBaseConnection.this.getContentType();
			}

			@Override
			public Object unwrap() {
				// Hands the signer the subclass's native request object.
				return unwrapRequest();
			}
		};
	}

	/** 把请求包的头信息等写入连接 */
	public abstract void initRequestData(GJHttpBasePacket httpPacket);

	public abstract void setConnectTimeout(int timeOut);

	public abstract void setReadTimeout(int timeOut);

	public abstract void setRequestMethod(GJOutPacket.Method method) throws ProtocolException, URISyntaxException;

	public abstract GJOutPacket.Method getMethod();

	public abstract List<Cookie> getSession();

	public abstract List<?> getCookieValue();

	/** 准备要发送的参数(POST内容) */
	public abstract void initRequestParams(Context context, GJHttpBasePacket httpPacket, GJHttpEngine engine)
			throws IOException;

	/** 发送POST内容 */
	public abstract void sendOutputData(Context context, GJHttpBasePacket httpPacket, GJHttpEngine engine)
			throws IOException;

	/** 读取响应内容到引擎的缓冲区或请求包的缓存文件 */
	public abstract String recInputData(Context context, GJHttpBasePacket httpPacket, GJHttpEngine engine)
			throws IOException;

	public abstract void connect() throws IOException;

	public abstract void disconnect();

	public abstract String getReasonPhrase() throws IOException;

	public abstract int getStatusCode() throws IOException;

	/** 响应的编码(Content-Encoding，没有时为utf-8) */
	public abstract String getResponseEncoding(GJHttpBasePacket httpPacket);

	public abstract InputStream getContent() throws IOException;

	/** 请求的内容，签名时读取；无内容或尚不可读时为null */
	public abstract InputStream getMessagePayload() throws IOException;

	/** 请求内容的类型 */
	public abstract String getContentType();

	public abstract Object unwrapRequest();

	public abstract Object unwrapResponse();

	public abstract void setHeader(String key, String value);

	public abstract String getHeader(String key);

	public abstract Map<String, String> getAllHeaders();

	public abstract void setRequestUrl(String url);

	/** 失败时服务端返回的内容 */
	public abstract String getErrorMsg();
}
