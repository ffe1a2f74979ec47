/*
 * Lists User members with avatar, screen name and department, relying on CommonMemberHolder to
 * inflate or reuse the row view and return its holder. The list is kept as passed in, so changes
 * to it appear after notifyDataSetChanged.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melvenix.android.domain.User;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;

import java.util.List;

public class GroupMembersAdapter extends BaseAdapter {

	private List<User> members;
	private LayoutInflater mInflater;
	private Context mContext;
	public GroupMembersAdapter(Context ctx,List<User> members) {
		this.members = members;
		this.mInflater = LayoutInflater.from(ctx);
		mContext=ctx;
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = CommonMemberHolder.initConvertView(mContext, convertView);
		CommonMemberHolder holder = CommonMemberHolder.returnHolder(v);
		User u = members.get(position);

		// The profile URL is resized through getResizeUrl before loading, and the drawable
		// resource is passed to the loader with it.
		ImageLoaderUtils.displayImage(ImageLoaderUtils.getResizeUrl(u.profileImageUrl),holder.avatar, R.drawable.common_img_userpic_normal);
		holder.tvName.setText(u.screenName);
		// Both branches set visibility because rows are reused; an empty department hides the
		// field rather than showing an empty text view.
		if(VerifyTools.isEmpty(u.department)){
			holder.tvDepartment.setVisibility(View.GONE);
		}else{
			holder.tvDepartment.setVisibility(View.VISIBLE);
			holder.tvDepartment.setText(u.department);
		}
		return v;
	}
	
}
