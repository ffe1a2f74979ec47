/*
 * Holds one message-list row in a shape shared by different sources: any MessageTransform fills a
 * CommonMessage, reusing the one passed in when present. All fields are public and written
 * directly, and getMessageMark derives the row's pinned state from mPriority.
 */
package com.melvenix.android.domain;

import android.os.Bundle;

import com.melvenix.client.R;

import java.util.Date;

/**
 * 消息列表的一行（如私信会话），MessageAdapter统一使用的格式
 */
public class CommonMessage {

	public enum SessionMark {
		/** 普通行 */
		DEFAULT,
		/** 置顶行 */
		TOP
	}

	public interface MessageTransform {
		/**
		 * 转换为列表行格式
		 *
		 * @param convertMessage 要填充的行，为空时新建一个
		 */
		CommonMessage convertToMessage(CommonMessage convertMessage);
	}

	/** 会话的服务器ID */
	public String mMessageServiceID;
	/** 最后一条消息的服务器ID/本地ID */
	public String mChildServiceID;
	public String mChildLocalID;
	public String mName;
	public String mText;
	/** 头像URL，或文本形式的drawable ID */
	public String[] mPhotos;
	/** 头像加载时显示的drawable */
	public int defaultPhotoId = R.drawable.common_img_userpic_normal;
	public int mBackgroundId;
	/** 0 = 普通，否则置顶 */
	public int mPriority;
	/** 1 发送中，3 失败，4 已发送 */
	public int mMessageState = 4;
	/** 未读数，负数时只显示红点 */
	public int mTipNum;
	public Date mUpdateTime;
	public boolean mHasDetail;
	/** 打开会话用的附加数据 */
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

	/**
	 * Any nonzero priority, negative included, counts as TOP. For example, mPriority 2 gives TOP
	 * and 0 gives DEFAULT.
	 */
	public SessionMark getMessageMark() {
		return mPriority == 0 ? SessionMark.DEFAULT : SessionMark.TOP;
	}
}
