/*
 * Holds direct references to the views of one to-do message card, looked up once by id in the
 * row's view so a list adapter can refill the card without searching again.
 */
package com.melvenix.android.ui.baseview.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.client.R;

/**
 * 待办消息卡片的控件（布局 chatting_item_msg_todo）
 */
public class ChatingItemMsgTodoHolder {

	public TextView tvMsgDate;
	public View itemDetail;
	public ImageView avatar;
	public TextView tvTitle;
	public TextView tvTime;
	public TextView tvContent;
	public View mUnreadPoint;
	public TextView todo_status_text;

	/**
	 * Each field gets whatever findViewById returns for convertView, so an id missing from that
	 * view leaves its field null.
	 */
	public ChatingItemMsgTodoHolder(View convertView) {
		tvMsgDate = convertView.findViewById(R.id.chatting_todo_tv_date);
		itemDetail = convertView.findViewById(R.id.chatting_todo_detail);
		avatar = convertView.findViewById(R.id.chatting_todo_iv_avatar);
		tvTitle = convertView.findViewById(R.id.chatting_todo_tv_title);
		tvTime = convertView.findViewById(R.id.chatting_todo_tv_time);
		tvContent = convertView.findViewById(R.id.chatting_todo_tv_content);
		mUnreadPoint = convertView.findViewById(R.id.chatting_todo_unread_point);
		todo_status_text = convertView.findViewById(R.id.chatting_todo_tv_status);
	}
}
