/*
 * Publishes a status, or shares a sign-in when built with comeFromCheckin true, as a POST through
 * HttpClientFileIdsPostPacket. getPostParams sets the text, location, address and group before
 * delegating to the parent. httpResponse lets the parent parse the answer first and then builds
 * mStatus from mJsonObject; mStatus stays null when no JSON object came back.
 */
package com.melvenix.android.packet;

import android.text.TextUtils;

import com.melvenix.android.domain.Status;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.network.base.GJHttpBaseConnection;
import com.melvenix.android.network.exception.AbsException;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import oauth.signpost.http.HttpParameters;

/**
 * 发表一条动态（/statuses/update.json，签到分享为 /attendance/share_sign.json）。
 * 常接在附件上传包后面：前面上传成功的文件Id与 mUploadIDs 一起作为 fileids 发送。成功后返回的动态在 mStatus。
 */
public class HttpClientStatusesUpdatePacket extends HttpClientFileIdsPostPacket {

	public static final String UPDATE_URL = "/statuses/update.json";
	public static final String SHARE_SIGN_URL = "/attendance/share_sign.json";

	public String mText;
	public double mLat;
	public double mLong;
	public String mAddress;
	public String mGroupID;
	/** 本次发表的附件（失败时用来保存草稿） */
	public ArrayList<StatusAttachment> mAttachments = new ArrayList<StatusAttachment>();
	/** 调用者附带的对象（草稿） */
	public Object mTag;
	/** 发表成功后的动态 */
	public Status mStatus;

	public HttpClientStatusesUpdatePacket() {
		this(false);
	}

	/**
	 * @param comeFromCheckin 是否为分享签到
	 */
	public HttpClientStatusesUpdatePacket(boolean comeFromCheckin) {
		super(true);
		mInterfaceUrl = comeFromCheckin ? SHARE_SIGN_URL : UPDATE_URL;
	}

	/**
	 * @param domainName 发表到的网络（工作圈）
	 */
	public HttpClientStatusesUpdatePacket(String domainName) {
		// Chains to the no-argument constructor to get the update URL. It then replaces mNetwork
		// only when the domain name is non-empty.
		this(false);
		if (!TextUtils.isEmpty(domainName)) {
			mNetwork = domainName;
		}
	}



	@Override
	public HttpParameters getPostParams() {
		// 没有位置时草稿里的经纬度为 -1（或 0）
		boolean hasLocation = !(mLat == 0 && mLong == 0) && !(mLat == -1 && mLong == -1);
		putParam("status", mText);
		// Only the exact pairs (0, 0) and (-1, -1) count as no location. For example, (0, 5) still
		// sends lat "0.0" and long "5.0", while (-1, -1) passes null for both.
		putParam("lat", hasLocation ? String.valueOf(mLat) : null);
		putParam("long", hasLocation ? String.valueOf(mLong) : null);
		putParam("address", mAddress);
		putParam("group_id", mGroupID);
		return super.getPostParams();
	}

	@Override
	public void httpResponse(ByteBuffer data, String charset, GJHttpBaseConnection httpConn, Object bo)
			throws AbsException {
		super.httpResponse(data, charset, httpConn, bo);
		if (mJsonObject != null) {
			mStatus = new Status(mJsonObject);
		}
	}
}
