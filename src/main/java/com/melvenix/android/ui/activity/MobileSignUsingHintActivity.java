/*
 * Hint screen shown before mobile check-in is used: a picture, a bold heading and a hint sentence
 * with a highlighted middle part. The title bar's right button opens MobileCheckInSetupActivity,
 * and the confirm button opens MobileCheckInActivity with an empty bundle. onCreate looks up views
 * before filling and wiring them, since both later steps read the view fields.
 */
package com.melvenix.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.client.R;

public class MobileSignUsingHintActivity extends SwipeBackActivity {

	private ImageView show_pic_iv;

	private TextView set_hint_tv, set_location_hint;

	private Button confirm_to_use_btn;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_set_locations_hint);

		mContext = this;

		initFindViews();

		initViewsValue();

		initViewsEvent();
	}
	
    @Override
    protected void initTitleBar() {
    	super.initTitleBar();

        getTitleBar().setTopTitle(R.string.mobile_checkin);
        getTitleBar().setRightBtnText(R.string.mobile_setting);
        getTitleBar().setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// 跳转到考勤设置界面
            	Intent intent = new Intent();
                intent.setClass(MobileSignUsingHintActivity.this, MobileCheckInSetupActivity.class);
                startActivity(intent);
            }
        });
    }

	private void initFindViews() {
		this.show_pic_iv = (ImageView) findViewById(R.id.show_pic_iv);
		this.set_hint_tv = (TextView) findViewById(R.id.set_hint_tv);
		this.set_location_hint = (TextView) findViewById(R.id.set_location_hint);
		this.confirm_to_use_btn = (Button) findViewById(R.id.confirm_to_use_btn);
	}

	private void initViewsValue() {
		ImageLoaderUtils.displayImage("", show_pic_iv,
				R.drawable.sign_img_pic_normal);
		// Fake bold draws the heading with synthetic bold on the paint, without changing the
		// typeface.
		set_hint_tv.getPaint().setFakeBoldText(true);
		// Three strings are joined into one HTML fragment, and the middle one is wrapped in a font
		// tag so Html.fromHtml shows it in orange between the plain first and last parts.
		set_location_hint
				.setText(Html
						.fromHtml(getResources().getString(
								R.string.manager_login_web)
								+ "<font color=\"#ff6600\"> "
								+ getResources().getString(R.string.app_sign_set)
								+ "</font>"
								+ getResources().getString(
										R.string.set_place_time)));
	};

	private void initViewsEvent() {
		this.confirm_to_use_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 立即使用按钮
				ActivityIntentTools.gotoActivityWithBundle(mContext, MobileCheckInActivity.class, new Bundle());
			}
		});

	};

}
