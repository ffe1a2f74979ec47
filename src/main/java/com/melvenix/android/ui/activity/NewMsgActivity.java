/*
 * Hosts a MessageFragment that shows a second-level conversation list; the show type and public id
 * from the intent are passed on as fragment arguments, and the activity itself only picks a title.
 */
package com.melvenix.android.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.fragment.MessageFragment;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Group;

/**
 * 二级会话列表：折叠在一起的公共号（ShowType 1），或我管理的公共号与关注者的会话（ShowType 3，PublicId）。
 * 列表本身是 {@link MessageFragment}。
 */
public class NewMsgActivity extends SwipeBackActivity {

	private static final String TAG_LIST = "new_msg_list";

	private int mShowType;
	private String mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Uses an empty bundle when the intent has no extras, so the reads below fall back to
		// defaults; the show type defaults to 1.
		Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		mShowType = extras.getInt(MessageFragment.ARG_SHOW_TYPE, 1);
		mTitle = extras.getString("GroupName");
		Group current = (Group) extras.getSerializable("CurrentGroup");
		// The title comes from "GroupName", else from the passed group's name, else initTitleBar
		// uses the public_title string.
		if (TextUtils.isEmpty(mTitle) && current != null) {
			mTitle = current.groupName;
		}
		super.onCreate(savedInstanceState);

		FrameLayout container = new FrameLayout(this);
		// A fixed id lets the fragment manager put a restored fragment back into this container
		// after recreation.
		container.setId(R.id.new_msg_container);
		setContentView(container);

		// After recreation the fragment is restored under TAG_LIST, so a new one is added only on
		// first creation.
		if (getFragment(TAG_LIST) == null) {
			MessageFragment fragment = new MessageFragment();
			Bundle args = new Bundle();
			args.putInt(MessageFragment.ARG_SHOW_TYPE, mShowType);
			args.putString(MessageFragment.ARG_PUBLIC_ID, extras.getString("PublicId"));
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment, TAG_LIST)
					.commitAllowingStateLoss();
		}
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		if (!TextUtils.isEmpty(mTitle)) {
			mTitleBar.setTopTitle(mTitle);
		} else {
			mTitleBar.setTopTitle(R.string.public_title);
		}
	}
}
