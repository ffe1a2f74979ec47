/*
 * Base for the host's tab fragments. It keeps the attaching Activity and the hidden state, and
 * provides hooks the host calls when the tab is shown or tapped again. The default show hook hides
 * the right button of a MelveNixFragmentActivity host's title bar, so a subclass that needs that
 * button must set it after calling super.
 */
package com.melvenix.android.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.melvenix.android.pulltorefresh.PullToRefreshLayout;

/**
 * 主界面各页签 fragment 的基类。宿主界面切换到本页签时调用 {@link #onShowInParentActivity(Activity)}，
 * 再次点击当前页签时调用 {@link #onShowRepeat(Activity)}。
 */
public abstract class KDBaseFragment extends Fragment {

	/** 所在的 Activity（onAttach 时设置） */
	protected Activity mActivity;
	/** 本页签的提示是否已经显示过 */
	protected boolean isHasShow;
	/** 当前是否处于隐藏状态 */
	protected boolean isOnHidden;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// mActivity stays null when the context is not an Activity.
		if (context instanceof Activity) {
			mActivity = (Activity) context;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// This flag follows only show and hide transactions, not attach or pause.
		isOnHidden = hidden;
	}

	/**
	 * 本页签显示到宿主界面：默认隐藏宿主标题栏的右按钮，需要时由子类重新设置
	 */
	public void onShowInParentActivity(Activity activity) {
		// Other hosts, or a host whose title bar is still null, are left unchanged.
		if (activity instanceof MelveNixFragmentActivity) {
			MelveNixFragmentActivity parent = (MelveNixFragmentActivity) activity;
			if (parent.getTitleBar() != null) {
				parent.getTitleBar().setRightBtnStatus(View.INVISIBLE);
			}
		}
	}

	/**
	 * 已显示的页签被再次点击
	 */
	public void onShowRepeat(Activity activity) {
	}

	/**
	 * 页签的下拉刷新控件，没有则返回 null
	 */
	public PullToRefreshLayout getPullToRefreshLayout() {
		return null;
	}
}
