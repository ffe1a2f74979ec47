package com.melvenix.android.ui;

import android.app.Activity;

/**
 * 带标题栏的界面基类，与 {@link MelveNixFragmentActivity} 不同的是 setContentView 之后不自动装标题栏，
 * 由子类在准备好界面后调用 {@link #initActionBar(Activity)}（随后回调 initTitleBar()）。
 */
public abstract class MelveNixFragmentActivity2 extends MelveNixFragmentActivity {

	private boolean mActionBarRequested;

	@Override
	protected void initActionBar() {
		// setContentView calls this too; it does nothing until the subclass calls
		// initActionBar(Activity).
		if (mActionBarRequested) {
			super.initActionBar();
		}
	}

	/**
	 * 把标题栏装到 act（即本界面）的 ActionBar 上并初始化
	 */
	protected void initActionBar(Activity act) {
		// The flag is never cleared, so later setContentView calls install the title bar again.
		mActionBarRequested = true;
		initActionBar();
	}
}
