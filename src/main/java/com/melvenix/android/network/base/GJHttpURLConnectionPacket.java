/*
 * Base for packets sent over HttpURLConnection. It picks the POST Content-Type according to
 * whether the post parameters hold files, pairing multipart with a fixed boundary, and offers a
 * hook to change the parameters just before sending.
 */
package com.melvenix.android.network.base;

import android.content.Context;

import com.melvenix.android.network.UtilClass.GJHttpURLConnectionHelper;

import oauth.signpost.http.HttpParameters;

/**
 * 通过GJHttpURLConnection(HttpURLConnection)发送的请求包，POST内容由GJHttpURLConnectionHelper写出
 */
public abstract class GJHttpURLConnectionPacket extends GJHttpBasePacket {

	/** multipart内容的分隔符，与GJHttpURLConnectionHelper.DoFormData写出的分隔行一致 */
	public static final String MULTIPART_BOUNDARY = "------------------------7dc2fd5c0894";

	/**
	 * POST内容的类型：有文件时为multipart/form-data，否则为application/x-www-form-urlencoded
	 */
	public String getRequestContentType() {
		// For example, text-only parameters with request encoding "UTF-8" give the url-encoded
		// type followed by "; charset=UTF-8".
		HttpParameters params = getPostParams();
		if (params != null && !params.getFiles().isEmpty()) {
			return GJHttpURLConnectionHelper.CONTENTTYPE_FORM_DATA + "; boundary=" + MULTIPART_BOUNDARY;
		}
		return GJHttpURLConnectionHelper.CONTENTTYPE_FORM_URLENCODED + "; charset=" + getRequestEncoding();
	}

	/**
	 * 发送前最终的POST参数，子类可在此加入公共参数
	 */
	public HttpParameters getFinalPostParams(Context context, HttpParameters params) {
		return params;
	}
}
