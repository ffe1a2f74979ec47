/*
 * Post packet that sends attachment ids as one comma-joined fileids parameter, gathering them from
 * the upload packets that come right before it in the chain.
 */
package com.melvenix.android.packet;

import android.text.TextUtils;

import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.base.GJHttpBasePacket;

import java.util.ArrayList;
import java.util.List;

/**
 * 带附件的POST包（发动态、发评论）：常接在附件上传包后面，前面上传成功的文件Id与 mUploadIDs 一起作为 fileids 发送。
 */
public abstract class HttpClientFileIdsPostPacket extends HttpClientKDCommonPostPacket {

	/** 已上传的附件Id */
	public List<String> mUploadIDs = new ArrayList<String>();

	public HttpClientFileIdsPostPacket(boolean withNetwork) {
		super(withNetwork);
	}

	/** 把 mUploadIDs 作为 fileids 参数 */
	public void createFileIds() {
		// Removed first so that a repeat call replaces the value rather than adding a second one;
		// with no ids, the parameter is left out.
		mHttpParameters.remove("fileids");
		if (mUploadIDs != null && !mUploadIDs.isEmpty()) {
			mHttpParameters.put("fileids", TextUtils.join(",", mUploadIDs));
		}
	}

	/** 前面的附件上传包都成功后，收集它们的Id */
	@Override
	public void onSuccessPrePacket(GJHttpBasePacket preHttpBasePacket) {
		if (mUploadIDs == null) {
			mUploadIDs = new ArrayList<String>();
		}
		mUploadIDs.addAll(HttpClientMultipartUploadPacket.getUploadedIdsUpTo(preHttpBasePacket));
		createFileIds();
	}
}
