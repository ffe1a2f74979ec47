package com.melvenix.android.domain;

import android.os.Bundle;

import com.melvenix.client.R;

import java.util.Date;

/**
 * A row of a message list (e.g. a direct-message conversation) in one format for MessageAdapter.
 */
public class CommonMessage {

	public enum SessionMark {
		/** normal row */
		DEFAULT,
		/** row pinned on top */
		TOP
	}

	public interface MessageTransform {
		/**
		 * Convert to the list row format.
		 *
		 * @param convertMessage row to fill; a new one is created when null
		 */
		CommonMessage convertToMessage(CommonMessage convertMessage);
	}

	/** server id of the conversation */
	public String mMessageServiceID;
	/** server / local id of the last message */
	public String mChildServiceID;
	public String mChildLocalID;
	public String mName;
	public String mText;
	/** avatar URLs, or drawable ids as text */
	public String[] mPhotos;
	/** drawable shown while an avatar loads */
	public int defaultPhotoId = R.drawable.common_img_userpic_normal;
	public int mBackgroundId;
	/** 0 = normal, otherwise pinned */
	public int mPriority;
	/** 1 sending, 3 failed, 4 sent */
	public int mMessageState = 4;
	/** unread count; negative shows only the badge */
	public int mTipNum;
	public Date mUpdateTime;
	public boolean mHasDetail;
	/** extras for opening the conversation */
	public Bundle mMessageBundle;

	public String getName() {
		return mName;
	}

	public String getText() {
		return mText;
	}

	public String[] getPhotos() {
		return mPhotos;
	}

	public int getMsgState() {
		return mMessageState;
	}

	public Date getUpdateTime() {
		return mUpdateTime;
	}

	public boolean hasDetail() {
		return mHasDetail;
	}

	public SessionMark getMessageMark() {
		return mPriority == 0 ? SessionMark.DEFAULT : SessionMark.TOP;
	}
}
