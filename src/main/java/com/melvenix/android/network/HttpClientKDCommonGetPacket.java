/*
 * GET packet whose mHttpParameters become the query string. A trimmed response starting with '['
 * is parsed into mJsonArray; anything else goes to the parent, which parses a '{' object into
 * mJsonObject.
 */
package com.melvenix.android.network;

import com.melvenix.android.network.base.GJHttpBaseConnection;
import com.melvenix.android.network.exception.AbsException;

import java.nio.ByteBuffer;

import oauth.signpost.http.HttpParameters;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Melvenix服务器的GET请求：mHttpParameters作为地址参数；返回JSON数组时解析到mJsonArray
 */
public class HttpClientKDCommonGetPacket extends HttpClientKDPacket {

	/** 返回的JSON数组 */
	public JSONArray mJsonArray;

	public HttpClientKDCommonGetPacket() {
		super();
	}

	@Override
	public HttpParameters getUrlParams() {
		return mHttpParameters;
	}

	@Override
	public void httpResponse(ByteBuffer data, String charset, GJHttpBaseConnection httpConn, Object bo)
			throws AbsException {
		String result = toResponseString(data, charset);
		// A malformed array fails the request with an AbsException wrapping the JSONException.
		// Text that is neither an array nor an object leaves both fields as they were.
		if (result.startsWith("[")) {
			try {
				mJsonArray = new JSONArray(result);
			} catch (JSONException e) {
				throw new AbsException(e);
			}
		} else {
			super.httpResponse(data, charset, httpConn, bo);
		}
	}
}
