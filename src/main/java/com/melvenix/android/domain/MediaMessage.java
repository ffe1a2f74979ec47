package com.melvenix.android.domain;

import com.melvenix.android.image.ImageLoaderUtils;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.MessageAttach;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.io.Serializable;

/**
 * Content shared to another app (WeChat, QQ, Weibo, SMS...).
 */
public class MediaMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int SHARE_TYPE_TEXT = 1;
	public static final int SHARE_TYPE_IMAGE = 2;
	public static final int SHARE_TYPE_WEBPAGE = 3;

	/** 1 text (shareContent), 2 image (sharePhotoUrl / thumbData), 3 web page (shareUrl) */
	public int shareType = SHARE_TYPE_WEBPAGE;
	/** channel chosen in the share dialog */
	public int shareTarget;
	public String shareTitle;
	public String shareContent;
	public String shareUrl;
	public String shareIconUrl;
	public String sharePhotoUrl;
	public byte[] thumbData;
	/** to the WeChat moments rather than to a friend */
	public boolean isShareToFriendCircle;
	public int share_from;
	/** event name for the share statistics */
	public String shareStatisticsTraceTag;

	/**
	 * A web page share of a received news (msgType 6, the selected item) or app share
	 * (msgType 7) message; null for other messages.
	 */
	public static MediaMessage getMediaMsgFromRecMsg(RecMessageItem recMsg, Group group) {
		if (recMsg == null || recMsg.param == null || recMsg.param.isEmpty())
			return null;
		MediaMessage media = new MediaMessage();
		media.shareType = SHARE_TYPE_WEBPAGE;
		if (recMsg.msgType == 6) {
			int index = recMsg.selectItem >= 0 && recMsg.selectItem < recMsg.param.size() ? recMsg.selectItem : 0;
			MessageAttach item = recMsg.param.get(index);
			media.shareTitle = item.title;
			media.shareContent = item.name;
			media.shareUrl = item.value;
			media.shareIconUrl = StringUtils.isBlank(item.imageUrl) ? ImageLoaderUtils.getGroupAvatar(group)
					: item.imageUrl;
		} else if (recMsg.msgType == 7) {
			MessageAttach item = recMsg.param.get(0);
			media.shareTitle = item.title;
			media.shareContent = item.value;
			media.shareUrl = item.webpageUrl;
			media.shareIconUrl = item.picUrl;
		} else {
			return null;
		}
		return media;
	}
}
