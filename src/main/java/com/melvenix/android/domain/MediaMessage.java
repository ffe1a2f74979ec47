/*
 * Describes content to share to another app. getMediaMsgFromRecMsg builds a web-page share from a
 * received chat message. Only news and app-share messages produce a result; other types, and
 * messages with no params, give null.
 */
package com.melvenix.android.domain;

import com.melvenix.android.image.ImageLoaderUtils;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.MessageAttach;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.io.Serializable;

/**
 * 分享到其他应用的内容（微信、QQ、微博、短信……）
 */
public class MediaMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int SHARE_TYPE_TEXT = 1;
	public static final int SHARE_TYPE_IMAGE = 2;
	public static final int SHARE_TYPE_WEBPAGE = 3;

	/** 1 文本（shareContent），2 图片（sharePhotoUrl / thumbData），3 网页（shareUrl） */
	public int shareType = SHARE_TYPE_WEBPAGE;
	/** 分享对话框中选择的渠道 */
	public int shareTarget;
	public String shareTitle;
	public String shareContent;
	public String shareUrl;
	public String shareIconUrl;
	public String sharePhotoUrl;
	public byte[] thumbData;
	/** 分享到微信朋友圈而不是好友 */
	public boolean isShareToFriendCircle;
	public int share_from;
	/** 分享统计的事件名 */
	public String shareStatisticsTraceTag;

	/**
	 * 收到的新闻消息（msgType 6，取选中的条目）或应用分享消息（msgType 7）的网页分享；
	 * 其他消息为null
	 */
	public static MediaMessage getMediaMsgFromRecMsg(RecMessageItem recMsg, Group group) {
		if (recMsg == null || recMsg.param == null || recMsg.param.isEmpty())
			return null;
		MediaMessage media = new MediaMessage();
		media.shareType = SHARE_TYPE_WEBPAGE;
		if (recMsg.msgType == SendMessageItem.TYPE_NEWS) {
			// An out-of-range selectItem falls back to the first item; for example, selectItem 3
			// with two items reads item 0.
			int index = recMsg.selectItem >= 0 && recMsg.selectItem < recMsg.param.size() ? recMsg.selectItem : 0;
			MessageAttach item = recMsg.param.get(index);
			media.shareTitle = item.title;
			media.shareContent = item.name;
			media.shareUrl = item.value;
			// A news item with a blank imageUrl uses the group's avatar as the share icon.
			media.shareIconUrl = StringUtils.isBlank(item.imageUrl) ? ImageLoaderUtils.getGroupAvatar(group)
					: item.imageUrl;
		} else if (recMsg.msgType == SendMessageItem.TYPE_SHARE) {
			// App-share messages always use the first attachment. Its value becomes the text and
			// webpageUrl the link, unlike news items, where value is the link.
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
