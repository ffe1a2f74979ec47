/*
 * Upload packet for a single file. It fills in a default field name and the file name, registers
 * the file so the POST goes out as multipart, and reads the server's id from the JSON reply. Later
 * packets walk back through the chain to gather those ids in upload order.
 */
package com.melvenix.android.packet;

import android.text.TextUtils;

import com.melvenix.android.network.HttpClientKDBasePostPacket;
import com.melvenix.android.network.base.GJHttpBaseConnection;
import com.melvenix.android.network.base.GJHttpBasePacket;
import com.melvenix.android.network.exception.AbsException;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import oauth.signpost.http.HttpParameters;

/**
 * 上传一个文件(图片、视频等附件)，成功后服务端返回的文件Id在mID中。
 * 常放在请求链中，后面的请求包(如发表动态)收集链中各上传包的mID作为附件Id。
 */
public class HttpClientMultipartUploadPacket extends HttpClientKDBasePostPacket {

	public static final String UPLOAD_URL = "/multipart/upload.json";

	/** 默认的文件表单字段名 */
	public static final String FILE_KEY = "pic";

	public HttpParameters.FileParameter mFileParameter;

	/** 上传成功后的文件Id */
	public String mID;

	public HttpClientMultipartUploadPacket(HttpParameters.FileParameter fileParameter) {
		this(fileParameter, null);
	}

	/**
	 * @param domainName
	 *            上传到的网络(工作圈)，为空时为当前网络
	 */
	public HttpClientMultipartUploadPacket(HttpParameters.FileParameter fileParameter, String domainName) {
		super(true);
		mFileParameter = fileParameter;
		// The FileParameter passed in is changed in place, so a caller reusing it sees the key
		// "pic" and the derived name.
		if (fileParameter.key == null) {
			fileParameter.key = FILE_KEY;
		}
		if (fileParameter.name == null && fileParameter.path != null) {
			fileParameter.name = new File(fileParameter.path).getName();
		}
		mHttpParameters.putFile(fileParameter.key, fileParameter);
		if (!TextUtils.isEmpty(domainName)) {
			mNetwork = domainName;
		}
		mInterfaceUrl = UPLOAD_URL;
	}

	/**
	 * 请求链中到lastPacket为止连续的上传包所上传的文件Id，按上传顺序
	 */
	public static List<String> getUploadedIdsUpTo(GJHttpBasePacket lastPacket) {
		List<String> uploaded = new ArrayList<String>();
		GJHttpBasePacket packet = lastPacket;
		// Walks back from lastPacket while the packets are uploads, inserting each id at the front
		// so the earliest comes first; for example, uploads A (id 1), B (no id) and C (id 3) give
		// [1, 3].
		while (packet instanceof HttpClientMultipartUploadPacket) {
			String id = ((HttpClientMultipartUploadPacket) packet).mID;
			if (!TextUtils.isEmpty(id)) {
				uploaded.add(0, id);
			}
			packet = packet.getPreBasePacket();
		}
		return uploaded;
	}

	@Override
	public void httpResponse(ByteBuffer data, String charset, GJHttpBaseConnection httpConn, Object bo)
			throws AbsException {
		super.httpResponse(data, charset, httpConn, bo);
		if (mJsonObject != null) {
			// With no id in the reply, mID stays null and getUploadedIdsUpTo skips this packet.
			mID = mJsonObject.optString("id", null);
		}
	}
}
