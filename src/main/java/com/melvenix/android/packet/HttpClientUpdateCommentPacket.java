package com.melvenix.android.packet;


import com.melvenix.android.domain.Comment;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.network.base.GJHttpBaseConnection;
import com.melvenix.android.network.exception.AbsException;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import oauth.signpost.http.HttpParameters;

/**
 * Comment on a status, or reply to one of its comments (/statuses/comment.json, see
 * StatusBusinessPacket.updateComment). May follow upload packets in a chain: the ids they uploaded
 * are sent with mUploadIDs as fileids. The comment returned is in mComment.
 */
public class HttpClientUpdateCommentPacket extends HttpClientFileIdsPostPacket {

	public static final String COMMENT_URL = "/statuses/comment.json";

	public String mText;
	/** the status commented on */
	public String mStatusID;
	/** the comment replied to, none when commenting on the status itself */
	public String mCommentID;
	/** also forward the status to my timeline */
	public boolean mFoward;
	/** the attachments of the comment (kept in the draft on failure) */
	public ArrayList<StatusAttachment> mAttachments = new ArrayList<StatusAttachment>();
	/** object of the caller (the draft) */
	public Object mTag;
	/** the comment created */
	public Comment mComment;

	public HttpClientUpdateCommentPacket() {
		super(true);
		mInterfaceUrl = COMMENT_URL;
	}



	@Override
	public HttpParameters getPostParams() {
		putParam("id", mStatusID);
		putParam("comment", mText);
		// cid is passed even when mCommentID is null, which is the case for a comment on the
		// status itself.
		putParam("cid", mCommentID);
		// forward goes out as "1" or "0", never as true or false.
		putParam("forward", mFoward ? "1" : "0");
		// The base class adds the fileids and builds the final parameters after these.
		return super.getPostParams();
	}

	@Override
	public void httpResponse(ByteBuffer data, String charset, GJHttpBaseConnection httpConn, Object bo)
			throws AbsException {
		super.httpResponse(data, charset, httpConn, bo);
		// mComment is set only when a JSON object came back.
		if (mJsonObject != null) {
			mComment = new Comment(mJsonObject);
		}
	}
}
