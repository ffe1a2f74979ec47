/*
 * Resends a sign-in that was saved offline, as a POST whose URL and parameters a builder sets.
 * When upload packets run before it in a request chain, onSuccessPrePacket adds their returned ids
 * to mUploadIDs, and createFileIds writes the whole list as one photoIds parameter.
 */
package com.melvenix.android.packet;

import android.text.TextUtils;

import com.melvenix.android.domain.DataSignInfoOffLine;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.base.GJHttpBasePacket;

import java.util.ArrayList;
import java.util.List;

/**
 * 补发一条离线保存的签到。若前面的请求链中有图片上传包，上传成功的图片Id与mUploadIDs一起作为photoIds发送。
 */
public class HttpClientSendOfflinePostPacket extends HttpClientKDCommonPostPacket {

	public static final String KEY_PHOTO_IDS = "photoIds";

	/** 对应的离线签到数据 */
	public DataSignInfoOffLine data;

	/** 是否已补发成功 */
	public boolean isSuccess = false;

	/** 已上传过的图片Id */
	public List<String> mUploadIDs = new ArrayList<String>();

	/**
	 * @param withNetwork
	 *            地址中是否带当前网络(工作圈)
	 */
	public HttpClientSendOfflinePostPacket(boolean withNetwork) {
		super(withNetwork);
	}

	/**
	 * 把mUploadIDs作为photoIds参数
	 */
	public void createFileIds() {
		// A null or empty list leaves any earlier photoIds value as it is. Otherwise the old value
		// is removed first, so a single joined list such as "a,b" is sent.
		if (mUploadIDs != null && !mUploadIDs.isEmpty()) {
			mHttpParameters.remove(KEY_PHOTO_IDS);
			mHttpParameters.put(KEY_PHOTO_IDS, TextUtils.join(",", mUploadIDs));
		}
	}

	/**
	 * 前面紧挨着的图片上传包都成功后，收集它们的Id
	 */
	@Override
	public void onSuccessPrePacket(GJHttpBasePacket preHttpBasePacket) {
		if (mUploadIDs == null) {
			mUploadIDs = new ArrayList<String>();
		}
		mUploadIDs.addAll(HttpClientMultipartUploadPacket.getUploadedIdsUpTo(preHttpBasePacket));
		createFileIds();
	}
}
