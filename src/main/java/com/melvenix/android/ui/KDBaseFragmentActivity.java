package com.melvenix.android.ui;

import android.os.Bundle;

import com.melvenix.client.R;

/**
 * 带窗口 ActionBar 的界面基类（页面统计、手势密码锁见 {@link KDBaseActivity}）：
 * 子类自己用 getSupportActionBar() 放标题栏。
 */
public abstract class KDBaseFragmentActivity extends KDBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 应用主题不带 ActionBar，这里为本界面打开窗口 ActionBar
		getTheme().applyStyle(R.style.UiTitleBarWindow, true);
		// The style is applied before super.onCreate so the window is set up from the changed
		// theme.
		super.onCreate(savedInstanceState);
	}
}
