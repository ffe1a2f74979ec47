/*
 * Builds POST bodies for server requests. By default the shared mHttpParameters are the form
 * fields, sent as multipart when the constructor flag or the parent's own test asks for it. A
 * non-null JSON string replaces the form body entirely and is sent as application/json. It is
 * wrapped in ProgressEntity only when a progress listener is given.
 */
package com.melvenix.android.network;

import android.content.Context;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.entity.ContentType;
import ch.boye.httpclientandroidlib.entity.StringEntity;

import com.melvenix.android.network.UtilClass.GJProgressListener;

import java.io.IOException;

import oauth.signpost.http.HttpParameters;

/**
 * Melvenix服务器的POST请求：mHttpParameters作为表单内容(有文件或指定multipart时按multipart/form-data发送)；
 * 设置了JSON参数时改为发送该JSON
 */
public class HttpClientKDBasePostPacket extends HttpClientKDPacket {

	private final boolean bMultipart;

	private String mParametersJson;

	/**
	 * @param isMultipart
	 *            是否按multipart/form-data发送
	 */
	public HttpClientKDBasePostPacket(boolean isMultipart) {
		super();
		bMultipart = isMultipart;
	}

	@Override
	public Method getMethod() {
		return Method.POST;
	}

	@Override
	public HttpParameters getPostParams() {
		// Returns the same parameter object the packet fills, so later changes to mHttpParameters
		// show up here.
		return mHttpParameters;
	}

	/**
	 * 以JSON作为请求内容，替代表单参数
	 */
	public void setParametersJson(String json) {
		mParametersJson = json;
	}

	@Override
	protected boolean isMultipart(HttpParameters params) {
		return bMultipart || super.isMultipart(params);
	}

	@Override
	public HttpEntity getPostEntity(Context context, HttpParameters params, GJProgressListener listener)
			throws IOException {
		// Passing null to setParametersJson switches back to the form body. While JSON is set,
		// mHttpParameters do not appear in the body.
		if (mParametersJson != null) {
			HttpEntity entity = new StringEntity(mParametersJson, ContentType.APPLICATION_JSON);
			return listener == null ? entity : new ProgressEntity(entity, listener);
		}
		return super.getPostEntity(context, params, listener);
	}
}
