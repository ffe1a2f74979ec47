/*
 * Shows a fixed text explaining photo check-in under its own title.
 */
package com.melvenix.android.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.client.R;

/**
 * 拍照签到说明（从拍照签到页面的"这是什么"打开）。
 */
public class MobilePicSignRecommand extends SwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkin_text_page);
		((TextView) findViewById(R.id.checkin_text)).setText(R.string.checkin_pic_sign_recommend_text);
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(R.string.checkin_pic_sign_recommend);
		// Hidden because this page has no action for the right button.
		mTitleBar.setRightBtnStatus(android.view.View.INVISIBLE);
	}
}
