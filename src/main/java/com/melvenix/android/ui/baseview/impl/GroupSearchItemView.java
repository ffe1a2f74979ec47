/*
 * Fills a search-result row for a group: the logo (with a default picture), the name, and then an
 * add hint and an arrow chosen from the group's join flags.
 */
package com.melvenix.android.ui.baseview.impl;

import android.content.Context;
import android.view.View;

import com.melvenix.android.domain.GroupInfo;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.baseview.BaseDataView;
import com.melvenix.client.R;

/** 
 *  显示群组卡片
 */
public class GroupSearchItemView extends BaseDataView<GroupInfo, GroupSearchItemHolderItem>{

	public GroupSearchItemView(Context ctx, View convertView,
			int currentLayoutId) {
		super(ctx, convertView, currentLayoutId);
	}

	@Override
	public void initViewHolder(View convertView) {
		viewHolder.itemViews = new GroupSearchItemHolderItem(convertView);
	}

	@Override
	public View getDataView(GroupInfo group) {
		ImageLoaderUtils.displayImage(group.getLogoUrl(), viewHolder.itemViews.ivHead, R.drawable.common_img_grouppic_normal);
		viewHolder.itemViews.tvGroupItemName.setText(group.getName());
		
		// There are three states: joinable and already in (grey added text, arrow hidden),
		// joinable and not in (blue add text, arrow shown), and not joinable (hint gone). Every
		// branch sets both the hint and the arrow, so a reused convertView never keeps a previous
		// group's state.
		if(group.checkIfCanJoin()) {
			// 允许加入
			viewHolder.itemViews.tvAddTips.setVisibility(View.VISIBLE);
			if(group.isAllowInto()) {
				// 已经加入
				viewHolder.itemViews.tvAddTips.setText(R.string.group_search_item_added);
				viewHolder.itemViews.tvAddTips.setTextColor(ctx.getResources().getColor(R.color.common_textcolor_thirdary));
				// INVISIBLE rather than GONE keeps the arrow's space in the layout.
				viewHolder.itemViews.ivRight.setVisibility(View.INVISIBLE);
			} else {
				// 未加入
				viewHolder.itemViews.tvAddTips.setText(R.string.group_search_item_add);
				viewHolder.itemViews.tvAddTips.setTextColor(ctx.getResources().getColor(R.color.common_textcolor_blue));
				viewHolder.itemViews.ivRight.setVisibility(View.VISIBLE);
			}
		} else {
			// 不允许加入
			viewHolder.itemViews.tvAddTips.setVisibility(View.GONE);
			viewHolder.itemViews.ivRight.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

}
