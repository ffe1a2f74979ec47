/*
 * Shows a small tip bar just above a bottom navigation bar, giving the user's contact count.
 * Tapping the tip closes it and hands over to ActivityIntentTools.checkIsAdmin, while tapping
 * outside only closes it. The constructor builds the text view once, and showColleagueDialog fills
 * in the text and places the window each time it is shown.
 */
package com.melvenix.android.dailog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.client.R;

/**
 * 通讯录联系人很少时，在底部导航栏上方提示邀请同事；点击提示进入邀请，点击其他地方关闭
 */
public class ColleaguesDialog extends Dialog {

	private final Activity mActivity;
	private final TextView mTipView;

	public ColleaguesDialog(Activity activity) {
		super(activity);
		mActivity = activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
		mTipView = new TextView(activity);
		// Padding is 12 dp converted to pixels, so at density 3.0 it is 36 px on each side.
		int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
		mTipView.setPadding(pad, pad, pad, pad);
		mTipView.setGravity(Gravity.CENTER);
		mTipView.setTextColor(Color.WHITE);
		mTipView.setBackgroundColor(0xCC000000);
		mTipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				ActivityIntentTools.checkIsAdmin(mActivity, mActivity.getString(R.string.tongxunlu));
			}
		});
		setContentView(mTipView);
	}

	/**
	 * @param footerHeight     底部导航栏高度，提示显示在其上方
	 * @param contactListSize  当前联系人数
	 */
	public void showColleagueDialog(int footerHeight, int contactListSize) {
		// Nothing is shown once the activity is finishing.
		if (mActivity.isFinishing()) {
			return;
		}
		mTipView.setText(mActivity.getString(R.string.contacts_colleagues_dialog_tip, contactListSize));
		Window window = getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Dim amount 0 leaves the screen behind the tip undarkened.
			window.setDimAmount(0f);
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			// With bottom gravity, y is the offset up from the bottom edge, so a 150 px footer
			// puts the tip's lower edge 150 px above the screen bottom, directly over the bar.
			params.y = footerHeight;
			window.setAttributes(params);
		}
		show();
	}
}
