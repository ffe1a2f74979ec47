/*
 * Supplies avatar-only cells for a grid of chosen users: each cell shows a resized portrait, or an
 * empty-slot image when the entry is null or has no id. Cells are inflated once and reused through
 * the holder in the view tag, and setDataSet swaps the list without refreshing the view.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melvenix.android.domain.User;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.client.R;

import java.util.List;

public class Private_User_HeadImageAdapter extends BaseAdapter {

	public String type = "";

	private Context ctx;
	private List<User> mDatas;

	public Private_User_HeadImageAdapter(Context aCtx, List<User> aDatas) {
		ctx = aCtx;
		mDatas = aDatas;
	}

	public int getCount() {
		// A null list yields zero cells, so getView is not called on it.
		return mDatas == null ? 0 : mDatas.size();
	}

	public Object getItem(int position) {
		return mDatas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		Private_Detail_UserViewHolder holder = null;

		if (convertView == null) {
			view = ((LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.private_contact_choose_header_item, null);
			holder = new Private_Detail_UserViewHolder();

			holder.portrait = (ImageView) view.findViewById(R.id.portrait);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (Private_Detail_UserViewHolder) view.getTag();
		}

		// A null entry or one without id shows the empty placeholder
		if (mDatas.get(position) != null
				&& StringUtils.hasText(mDatas.get(position).getId())) {
			// == Avatar
			holder.id = mDatas.get(position).getId();
			// Asks for the 180 size of the profile image; the default portrait is shown until it
			// loads.
			String portraitUrl = ImageLoaderUtils.getResizeUrl(mDatas.get(position).profileImageUrl, 180);
			ImageLoaderUtils.displayImage(portraitUrl, holder.portrait, R.drawable.common_img_userpic_normal);
		} else {
			holder.portrait.setImageResource(R.drawable.select_head_null);
		}

		return view;
	}

	public void setDataSet(List<User> aDataSet) {
		mDatas = aDataSet;
	}

	public class Private_Detail_UserViewHolder {
		public String id;
		public ImageView portrait;
	}

}
