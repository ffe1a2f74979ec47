/*
 * Caches the four views of one group search result row, found by id in the row's view, so the
 * adapter can set them directly.
 */
package com.melvenix.android.ui.baseview.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.client.R;

/**
 * 群组搜索结果卡片的控件（布局 ui_group_search_item）
 */
public class GroupSearchItemHolderItem {

	public ImageView ivHead;
	public TextView tvGroupItemName;
	public TextView tvAddTips;
	public ImageView ivRight;

	/**
	 * Any id not present in convertView leaves its field null; no layout is inflated here.
	 */
	public GroupSearchItemHolderItem(View convertView) {
		ivHead = convertView.findViewById(R.id.group_search_item_iv_head);
		tvGroupItemName = convertView.findViewById(R.id.group_search_item_tv_name);
		tvAddTips = convertView.findViewById(R.id.group_search_item_tv_add_tips);
		ivRight = convertView.findViewById(R.id.group_search_item_iv_right);
	}
}
