/*
 * Base for screens whose custom TitleBar is installed as the ActionBar's custom view. Each
 * setContentView overload ends by calling initActionBar, which creates the title bar once,
 * installs it and then calls initTitleBar. Subclasses can therefore use mTitleBar in initTitleBar
 * and after setContentView. If the window has no support ActionBar, nothing is installed and
 * mTitleBar stays null.
 */
package com.melvenix.android.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;

import com.melvenix.android.ui.view.TitleBar;
import com.melvenix.client.R;

/**
 * 带标题栏的界面基类。标题栏 {@link TitleBar} 放在窗口 ActionBar 上，setContentView 之后创建，
 * 随即调用 {@link #initTitleBar()}（默认：左边返回按钮，点击关闭界面），子类覆盖后设置标题和按钮。
 */
public abstract class MelveNixFragmentActivity extends KDBaseActivity {

	protected TitleBar mTitleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 应用主题不带 ActionBar，这里为本界面打开窗口 ActionBar 用来放 TitleBar
		getTheme().applyStyle(R.style.UiTitleBarWindow, true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initActionBar();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initActionBar();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		initActionBar();
	}

	/**
	 * 把标题栏装到 ActionBar 上并初始化
	 */
	protected void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar == null) {
			// With no ActionBar, initTitleBar is not called, so subclass overrides that touch
			// mTitleBar never run.
			return;
		}
		// The title bar is reused across repeated setContentView calls, but initTitleBar runs
		// again each time.
		if (mTitleBar == null) {
			mTitleBar = new TitleBar(this);
		}
		// Only the custom view is shown; the title, home and logo display options are cleared.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(mTitleBar, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		initTitleBar();
	}

	/**
	 * Overrides call super first to keep the back button, then set their own title and right
	 * button.
	 */
	protected void initTitleBar() {
		mTitleBar.setLeftBtnIcon(R.drawable.selector_common_btn_back);
		mTitleBar.setTopLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public TitleBar getTitleBar() {
		return mTitleBar;
	}

	protected void initLayout() {
	}
}
