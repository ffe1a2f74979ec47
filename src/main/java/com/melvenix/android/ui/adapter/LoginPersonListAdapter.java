/*
 * Lists stored login accounts with avatar and name, and each row's delete button reports its
 * position to the owning login activity. Both public constructors wrap that activity's
 * delLoginUser in a private OnDeleteListener. Rows therefore call one callback on either screen.
 * The list reference is kept as given and read on every bind.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.domain.LoginPersonTemp;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.activity.XauthLoginActivity;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.login.ECRegisterActivity;

import java.util.List;

/**
 * 登录界面的历史账号列表：头像、账号，可删除某个账号的记录
 */
public class LoginPersonListAdapter extends BaseAdapter {

	/**
	 * Lets the two activity types share one delete path; each public constructor supplies an
	 * implementation that forwards to its own activity.
	 */
	private interface OnDeleteListener {
		void onDelete(int position);
	}

	private final LayoutInflater mInflater;
	private final List<LoginPersonTemp> mLoginUsers;
	private final OnDeleteListener mOnDelete;

	public LoginPersonListAdapter(final ECRegisterActivity act, List<LoginPersonTemp> loginUsers) {
		this(act, loginUsers, new OnDeleteListener() {
			@Override
			public void onDelete(int position) {
				act.delLoginUser(position);
			}
		});
	}

	public LoginPersonListAdapter(final XauthLoginActivity act, List<LoginPersonTemp> loginUsers) {
		this(act, loginUsers, new OnDeleteListener() {
			@Override
			public void onDelete(int position) {
				act.delLoginUser(position);
			}
		});
	}

	private LoginPersonListAdapter(Context ctx, List<LoginPersonTemp> loginUsers, OnDeleteListener onDelete) {
		mInflater = LayoutInflater.from(ctx);
		mLoginUsers = loginUsers;
		mOnDelete = onDelete;
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows, so the list view asks for no row views.
		return mLoginUsers == null ? 0 : mLoginUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return mLoginUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.loginperson_list_item, parent, false);
		}
		LoginPersonTemp login = mLoginUsers.get(position);
		((TextView) convertView.findViewById(R.id.login_person_name)).setText(login.name);
		// Appends a size parameter to the avatar address, e.g. "abc?x=1" becomes
		// "abc?x=1&spec=180". A null profile is passed on as an empty string instead.
		String profile = login.profile == null ? "" : login.profile + "&spec=180";
		ImageLoaderUtils.displayCommonRadixAvatar(profile, (ImageView) convertView.findViewById(R.id.login_person_avatar),
				R.drawable.login_tip_logo);
		// The listener is set again on every bind, because a recycled row would otherwise keep the
		// position captured for the row it showed before.
		convertView.findViewById(R.id.login_person_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnDelete.onDelete(position);
			}
		});
		return convertView;
	}
}
