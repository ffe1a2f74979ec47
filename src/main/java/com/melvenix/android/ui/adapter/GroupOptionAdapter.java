/*
 * Lists Group entries for selection. Each row shows an avatar, name and description, plus a tick
 * that is checked when the group's id is in the selected list. A list holding exactly one null
 * entry is treated as an empty state: the row shows only show_layout and hides the picture and
 * detail areas. Rows are inflated once and their views cached in a ListItemViewHolder tag. groups
 * and selected are public and read on every getView call, so changes to them appear after the
 * adapter is refreshed.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.domain.Group;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.client.R;

import java.util.List;

public class GroupOptionAdapter extends BaseAdapter {
	private Context ctx = null;
	public List<Group> groups;
	public List<String> selected;
	private LayoutInflater mInflater;

	public GroupOptionAdapter(Context ctx, List<Group> groups,
			List<String> selected) {
		this.ctx = ctx;
		this.groups = groups;
		this.selected = selected;
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView is never reached with groups null.
		return groups != null ? groups.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ListItemViewHolder list_holder = null;
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.task_scope_item, null);
			list_holder = new ListItemViewHolder();
			list_holder.image = (ImageView) convertView
					.findViewById(R.id.layout_image);
			list_holder.title = (TextView) convertView
					.findViewById(com.melvenix.lib.R.id.title);
			list_holder.status_content = (TextView) convertView
					.findViewById(R.id.status_content);
			list_holder.show_layout = (LinearLayout) convertView
					.findViewById(R.id.show_layout);
			list_holder.layoutPic = (RelativeLayout) convertView
					.findViewById(R.id.layoutPic);
			list_holder.layout_detail = (LinearLayout) convertView
					.findViewById(R.id.layout_detail);
			list_holder.iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
			convertView.setTag(list_holder);
		} else {

			list_holder = (ListItemViewHolder) convertView.getTag();
		}

		// With groups equal to [null], getCount is 1 and this branch draws the single empty-state
		// row; every other case binds a real group.
		if (groups.size() == 1 && groups.get(0) == null) {
			list_holder.show_layout.setVisibility(View.VISIBLE);
			list_holder.layoutPic.setVisibility(View.GONE);
			list_holder.layout_detail.setVisibility(View.GONE);
		} else {
			list_holder.show_layout.setVisibility(View.GONE);
			list_holder.layoutPic.setVisibility(View.VISIBLE);
			list_holder.layout_detail.setVisibility(View.VISIBLE);
			
			// 此处拼装UI
			list_holder.group_id = groups.get(position).getId();

			// A missing or empty description falls back to the R.string.bulletin text, read
			// through the row's resources.
			String group_bulletin = groups.get(position).getDescription();
			if (group_bulletin == null || group_bulletin.length() == 0) {
				group_bulletin = list_holder.layoutPic.getResources()
						.getString(R.string.bulletin).toString();
			}
			list_holder.status_content.setText(group_bulletin);

			// Matching is by group id string; a null selected list leaves every tick unchecked.
			if(selected != null && selected.contains(groups.get(position).getId())){
				list_holder.iv_selected.setImageResource(R.drawable.file_img_tick_down);
			}else{
				list_holder.iv_selected.setImageResource(R.drawable.file_img_tick_normal);
			}
			// The title's tag holds the group name, set next to its text so both match the group
			// shown.
			list_holder.title.setTag(groups.get(position).getName());
			
			list_holder.title.setText(groups.get(position).getName());
			String portraitUrl = groups.get(position).getProfile_image_url();
			ImageLoaderUtils.displayCommonRadixAvatar(portraitUrl,
					list_holder.image, R.drawable.common_img_grouppic_normal);

		}

		return convertView;
	}

	/**
	 * Filled once per inflated row and kept as the view's tag; group_id is overwritten on each
	 * bind, so it tracks the group currently shown.
	 */
	public static class ListItemViewHolder {
		public String group_id;
		public TextView createAt;
		ImageView image;
		public TextView title;
		public TextView status_content;
		public ImageView iv_selected;

		LinearLayout show_layout;
		ViewGroup layoutPic;
		LinearLayout layout_detail;
		LinearLayout layout_image;
	}
}
