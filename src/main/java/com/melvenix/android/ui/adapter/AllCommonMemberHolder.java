/*
 * Caches the child views of one conversation-list row and fills them from a Group, and also
 * provides static helpers for message summaries and person status badges. returnHolder keeps one
 * holder per row view in its tag, so the view lookups happen once per view. setMsgContent builds
 * the preview through getLastMsgContent, which uses getMsgSummary, and formats the time with
 * formatTime. The pinned state is shown only by background colour, so recycled rows keep that
 * colour until showTopIcon or hideTopIcon is called again.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.view.BadgeView;
import com.melvenix.android.util.DateUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.MessageAttach;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;

/**
 * 会话列表一行（布局 fag_common_item_withavatar）的控件：头像、未读数、名称、置顶、时间、最后一条消息
 */
public class AllCommonMemberHolder {

	public Context context;
	public ImageView avatar;
	public TextView tvUnreadCount;
	public TextView tvName;
	public TextView tvUnactivated;
	/**
	 * The row view itself, kept so its background can be repainted for pinned rows.
	 */
	private final View root;
	public TextView tvTime;
	public ImageView ivContentLeft;
	public TextView tvContentTips;
	public TextView tvContent;

	public AllCommonMemberHolder(View convertView) {
		context = convertView.getContext();
		avatar = convertView.findViewById(R.id.common_item_iv_avatar);
		tvUnreadCount = convertView.findViewById(R.id.common_item_tv_unread);
		tvName = convertView.findViewById(R.id.common_item_tv_name);
		tvUnactivated = convertView.findViewById(R.id.common_item_tv_unactivated);
		root = convertView;
		tvTime = convertView.findViewById(R.id.common_item_tv_time);
		ivContentLeft = convertView.findViewById(R.id.common_item_iv_content_left);
		tvContentTips = convertView.findViewById(R.id.common_item_tv_content_tips);
		tvContent = convertView.findViewById(R.id.common_item_tv_content);
	}

	/** 取出 convertView 的控件持有类，没有时创建并保存在 tag 中 */
	public static AllCommonMemberHolder returnHolder(View convertView) {
		Object tag = convertView.getTag();
		// An instanceof check rather than a null check, so a tag of any other type is replaced by
		// a new holder.
		if (tag instanceof AllCommonMemberHolder) {
			return (AllCommonMemberHolder) tag;
		}
		AllCommonMemberHolder holder = new AllCommonMemberHolder(convertView);
		convertView.setTag(holder);
		return holder;
	}

	public void showUnreadCount(int count) {
		if (count > 0) {
			// Counts above 99 show as 99+, so 150 gives 99+; zero or a negative count hides the
			// badge.
			tvUnreadCount.setText(count > 99 ? "99+" : String.valueOf(count));
			tvUnreadCount.setVisibility(View.VISIBLE);
		} else {
			tvUnreadCount.setVisibility(View.GONE);
		}
	}

	public void loadAvatar(Group group) {
		loadAvatar(group, R.drawable.common_img_userpic_normal);
	}

	public void loadAvatar(Group group, int defaultResId) {
		String url = ImageLoaderUtils.getGroupAvatar(group);
		// With no group avatar, the first participant's image is used, resized; if there is none
		// either, the empty url is passed on together with the default resource.
		if (TextUtils.isEmpty(url) && group.paticipantUrls != null && group.paticipantUrls.length > 0) {
			url = ImageLoaderUtils.getResizeUrl(group.paticipantUrls[0]);
		}
		ImageLoaderUtils.displayCommonRadixAvatar(url, avatar, defaultResId);
	}

	/** 最后一条消息（有草稿时显示草稿）和时间 */
	public void setMsgContent(Group group) {
		tvContent.setText(getLastMsgContent(context, group, true));
		// The time matches the text: the draft time when a draft is shown, otherwise the last
		// message time, as getLastMsgContent chooses with showDraft true.
		String time = !TextUtils.isEmpty(group.draftMsg) ? group.lastDraftTime : group.lastMsgSendTime;
		tvTime.setText(formatTime(time));
	}

	/** 置顶的会话以浅灰底色显示 */
	public void showTopIcon() {
		root.setBackgroundColor(0xFFF2F3F5);
	}

	public void hideTopIcon() {
		// Fully transparent, so the list's own background shows through again.
		root.setBackgroundColor(0x00000000);
	}

	public void showContentLeftIcon(int resId) {
		ivContentLeft.setImageResource(resId);
		ivContentLeft.setVisibility(View.VISIBLE);
	}

	public void showContentLeftTips(String tips) {
		tvContentTips.setText(tips);
		tvContentTips.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides both the icon and the tips text, which the two methods above show separately.
	 */
	public void hideContentLeftIcon() {
		ivContentLeft.setVisibility(View.GONE);
		tvContentTips.setVisibility(View.GONE);
	}

	/** 今天显示时分，否则显示日期 */
	private static String formatTime(String time) {
		if (TextUtils.isEmpty(time)) {
			return "";
		}
		String day = DateUtils.getFormatMyChDayStr(time);
		// Compares the day string of time with that of now; if they are equal, the time is today
		// and hours and minutes are shown, otherwise the day string itself.
		return day.equals(DateUtils.getFormatMyChDayStr(DateUtils.getFormatDateTime(new java.util.Date())))
				? DateUtils.getFormatHmStr(time) : day;
	}

	/**
	 * 会话最后一条消息的摘要：群聊带发送人；showDraft 时有草稿则显示草稿
	 */
	public static String getLastMsgContent(Context context, Group group, boolean showDraft) {
		if (group == null) {
			return "";
		}
		if (showDraft && !TextUtils.isEmpty(group.draftMsg)) {
			return context.getString(R.string.chat_msg_draft) + group.draftMsg;
		}
		RecMessageItem msg = group.lastMsg;
		// Without a parsed last message, the stored plain lastMsgContent is used, with null
		// becoming empty.
		if (msg == null) {
			return group.lastMsgContent == null ? "" : group.lastMsgContent;
		}
		String text = getMsgSummary(context, msg);
		// Only groupType 2 gets the sender prefix, and not for system messages or an empty
		// nickname; nickname X with text hello gives X: hello.
		if (group.groupType == 2 && !TextUtils.isEmpty(msg.nickname) && msg.msgType != SendMessageItem.TYPE_SYSTEM) {
			text = msg.nickname + ": " + text;
		}
		return text;
	}

	/** 一条消息按类型的摘要文字 */
	public static String getMsgSummary(Context context, RecMessageItem msg) {
		// Only the first attachment in param is read; a null or empty param leaves attach null,
		// and the appended parts below then become empty.
		MessageAttach attach = msg.param != null && !msg.param.isEmpty() ? msg.param.get(0) : null;
		switch (msg.msgType) {
			case SendMessageItem.TYPE_VOICE:
				return context.getString(R.string.chat_msg_voice);
			case SendMessageItem.TYPE_IMAGE:
				return context.getString(R.string.chat_msg_image);
			case SendMessageItem.TYPE_NEWS:
				return context.getString(R.string.chat_msg_news) + (attach != null && attach.title != null ? attach.title : "");
			case SendMessageItem.TYPE_SHARE:
				return context.getString(R.string.chat_msg_share) + (attach != null && attach.title != null ? attach.title : "");
			case SendMessageItem.TYPE_SHARE_FILE:
			// Shared files and shared images both use the file label followed by the attachment
			// name.
			case SendMessageItem.TYPE_SHARE_IMAGE:
				return context.getString(R.string.chat_msg_file) + (attach != null && attach.name != null ? attach.name : "");
			case SendMessageItem.TYPE_ADDRESS_IMAGE:
				return context.getString(R.string.chat_msg_location) + (msg.addressName == null ? "" : msg.addressName);
			default:
				// Every other type, plain text included, shows the raw content, with null becoming
				// empty.
				return msg.content == null ? "" : msg.content;
		}
	}

	/** 清掉人员头像上的状态角标 */
	public static void resetPersonStatus(BadgeView badge) {
		if (badge != null) {
			badge.hide();
		}
	}

	/** 人员头像上的状态角标：已注销 / 未激活 */
	public static void showPersonStatus(BadgeView badge, PersonDetail person) {
		if (badge == null || person == null) {
			return;
		}
		// hasOpened == -1 is checked before hasOpened(), so the canceled badge takes priority over
		// unactivated.
		if (person.hasOpened == -1) {
			badge.setText(badge.getContext().getString(R.string.canceled));
			badge.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
			badge.show();
		} else if (!person.hasOpened()) {
			badge.setText(badge.getContext().getString(R.string.unactivated));
			badge.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
			badge.show();
		} else {
			badge.hide();
		}
	}
}
