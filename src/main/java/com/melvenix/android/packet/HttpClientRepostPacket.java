package com.melvenix.android.packet;

import com.melvenix.android.domain.Status;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.base.GJHttpBaseConnection;
import com.melvenix.android.network.exception.AbsException;

import java.nio.ByteBuffer;

import oauth.signpost.http.HttpParameters;

/**
 * Forward a status (/statuses/repost.json, see StatusBusinessPacket.repost). The new status is in mStatus.
 */
public class HttpClientRepostPacket extends HttpClientKDCommonPostPacket {

	public static final String REPOST_URL = "/statuses/repost.json";

	/** the text added to the forward */
	public String mText;
	/** the status forwarded */
	public String mStatusID;
	/** 0 forward only, 3 also post the text as a comment on the status */
	public int mIsComment;
	/** object of the caller (the draft) */
	public Object mTag;
	/** the new status */
	public Status mStatus;

	public HttpClientRepostPacket() {
		super(true);
		mInterfaceUrl = REPOST_URL;
	}

	@Override
	public HttpParameters getPostParams() {
		// The parameters are put on each call, just before the base class builds the request, so
		// fields set after construction are still sent.
		putParam("id", mStatusID);
		putParam("status", mText);
		// The int goes out as decimal text, e.g. 3 becomes "3".
		putParam("is_comment", String.valueOf(mIsComment));
		return super.getPostParams();
	}

	@Override
	public void httpResponse(ByteBuffer data, String charset, GJHttpBaseConnection httpConn, Object bo)
			throws AbsException {
		super.httpResponse(data, charset, httpConn, bo);
		// mStatus is set only when a JSON object came back. Otherwise it keeps its previous value,
		// which is null on a fresh packet.
		if (mJsonObject != null) {
			mStatus = new Status(mJsonObject);
		}
	}
}
