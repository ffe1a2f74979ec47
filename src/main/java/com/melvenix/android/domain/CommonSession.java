/*
 * A shared display model for chat-style messages. Comment and DirectMessage fill it through
 * SessionTransform.convertToSession, and DirectMessage.fromCommonSession builds a message back
 * from it.
 */
package com.melvenix.android.domain;

import com.nostra13.universalimageloader.utils.Picture;

import java.io.Serializable;
import java.util.ArrayList;

public class CommonSession implements Serializable {

	private static final long serialVersionUID = -3500705925460638042L;

	public static enum MessageType {
		ME, OTHER, SYSTEM, TIME
	};

	public static enum MessageSign {
		PLAYING, NORMAL
	};

	// 互动消息ID
	public String mId;

	// 互动消息服务器ID
	public String mServiceID;

	// 消息类型
	public MessageType mType = MessageType.ME;

	// 消息内容
	public String mText;

	// 消息创建时间
	public long mCreate;

	// 纬度
	public double mLat = -1;

	// 经度
	public double mLon = -1;

	// 位置名称
	public String mFeatureName;

	public String mTargetClassName;

	// 附件类型 1 文本 2 语音 4 附件 8 视频 16 图片 32 地图
	public int mAttachmentType = 1;

	// 消息发送者
	public User mUser;

	// 消息语音标识
	public MessageSign mSign = MessageSign.NORMAL;

	// 消息是否未读
	public boolean mUnread = true;

	/**
	 * Converters store the replied-to status id for comments and the thread id for direct
	 * messages.
	 */
	public String mThreadID;

	/**
	 * Converters set 3 when the source has no server id and 4 when it has one;
	 * DirectMessage.fromCommonSession copies this state back.
	 */
	public int mMsgState = 4;

	// 附件列表
	public ArrayList<Attachment> mAttachments;

	/**
	 * Set by the converters only when pictures exist; otherwise it keeps its prior value.
	 */
	public ArrayList<Picture> mPhotos;

	/**
	 * Implementations fill the passed instance when one is given, so fields they assign only
	 * conditionally keep whatever it already held.
	 */
	public interface SessionTransform {
		/**
		 * 转换为统一消息数据格式
		 * 
		 * @param convertMessage
		 *            接收存放转换后的数据,如果为空,需要重新创建一个
		 */
		public CommonSession convertToSession(CommonSession convertMessage);
	}

	/**
	 * 获得当前消息的状态
	 */
	public int getMsgState() {
		return mMsgState;
	}

	public String getTargetClassName() {
		return mTargetClassName;
	}

	public String getID() {
		return mId;
	}

	public String getServiceID() {
		return mServiceID;
	}

	public MessageType getType() {
		return mType;
	}

	public String getText() {
		return mText;
	}

	public String getFeatureName() {
		return mFeatureName;
	}

	public double getLat() {
		return mLat;
	}

	public double getLon() {
		return mLon;
	}

}
