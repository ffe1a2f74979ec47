/*
 * POST packet for ordinary server calls, where the constructor flag chooses whether the current
 * network segment appears in the path.
 */
package com.melvenix.android.network;

import android.text.TextUtils;

/**
 * Melvenix服务器的一般POST请求
 */
public class HttpClientKDCommonPostPacket extends HttpClientKDBasePostPacket {

	/**
	 * @param withNetwork
	 *            地址中是否带当前网络(工作圈)
	 */
	public HttpClientKDCommonPostPacket(boolean withNetwork) {
		this(withNetwork, false);
	}

	/**
	 * @param withNetwork
	 *            地址中是否带当前网络(工作圈)
	 * @param isMultipart
	 *            是否按multipart/form-data发送(上传文件)
	 */
	public HttpClientKDCommonPostPacket(boolean withNetwork, boolean isMultipart) {
		super(isMultipart);
		setRemoveNetworkType(!withNetwork);
	}

	/**
	 * 设置表单参数，值为空时去掉该参数
	 */
	protected void putParam(String key, String value) {
		// Removing first replaces the value instead of adding a second one for the key. For
		// example, putParam("a","1") then putParam("a","2") leaves only 2, and a null or empty
		// value just drops the key.
		mHttpParameters.remove(key);
		if (!TextUtils.isEmpty(value)) {
			mHttpParameters.put(key, value);
		}
	}
}
