package com.melvenix.android.packet;

import android.text.TextUtils;

import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.base.GJHttpBasePacket;
import com.melvenix.android.packet.common.CommonBusinessPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * A photo sign (/attendance/sign.json) or a sign update with photos (/attendance/update_sign.json).
 * Put behind the upload packets of its pictures: the ids they get, with mUploadIDs (pictures uploaded
 * before), are sent as photoIds and kept in mFileIds.
 */
public class HttpClientPicSignPacket extends HttpClientKDCommonPostPacket {

	public static final String KEY_PHOTO_IDS = "photoIds";

	/** ids of the pictures uploaded before */
	public List<String> mUploadIDs = new ArrayList<String>();

	/** comma separated ids of all the pictures of the sign, as sent */
	public String mFileIds = "";

	public HttpClientPicSignPacket() {
		super(true);
		mInterfaceUrl = CommonBusinessPacket.URL_SIGN;
	}

	/**
	 * Sends mUploadIDs as photoIds
	 */
	public void createFileIds() {
		// Unlike HttpClientFileIdsPostPacket, photoIds is put even when mFileIds is empty. A null
		// mUploadIDs gives "".
		mFileIds = mUploadIDs == null ? "" : TextUtils.join(",", mUploadIDs);
		putParam(KEY_PHOTO_IDS, mFileIds);
	}

	/**
	 * The upload packets just before this one have finished: adds the ids they got
	 */
	@Override
	public void onSuccessPrePacket(GJHttpBasePacket preHttpBasePacket) {
		if (mUploadIDs == null) {
			mUploadIDs = new ArrayList<String>();
		}
		// mUploadIDs keeps its earlier ids first. The ids of the consecutive upload packets ending
		// at preHttpBasePacket follow in upload order.
		mUploadIDs.addAll(HttpClientMultipartUploadPacket.getUploadedIdsUpTo(preHttpBasePacket));
		createFileIds();
	}
}
