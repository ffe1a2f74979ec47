/*
 * Dialog-style activity where the user types a remark for a check-in, with the feature name from
 * MOBILE_SIGN_FEATURENAME shown as its location text. Commit returns RESULT_OK with the trimmed
 * remark under MOBILE_SIGN_REMARK. Close only finishes, so the caller receives Android's default
 * cancelled result. onCreate looks up views first because the event and value setup use those
 * fields.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.util.StringUtils;
import com.melvenix.client.R;

/**
 * 添加打卡备注对话框
 */
public class MobileSignAddRemarkDialog extends Activity{

	public static final String MOBILE_SIGN_STATUSMENT = "mobile_sign_statusment";
	public static final String MOBILE_SIGN_REMARK = "mobile_sign_remark";
	public static final String MOBILE_SIGN_FEATURENAME = "mobile_sign_feature_name";
	ImageView close;
	TextView commit, location;
	EditText et;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_remark_dialog);
		this.initFindViews();
		this.initViewsEvent();
		this.initViewsValue();
	}

	private void initViewsValue() {
		String fetaureName = getIntent().getStringExtra(MOBILE_SIGN_FEATURENAME);
		location.setText(fetaureName);
	}

	private void initViewsEvent() {
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				String remark = et.getText().toString().trim();
				// The text is already trimmed, so a remark with no text is sent as an empty string
				// rather than omitted, and the caller always finds the extra after a commit.
				if(!StringUtils.hasText(remark))
				{
					remark = "";
				}
				intent.putExtra(MOBILE_SIGN_REMARK, remark);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void initFindViews() {
		close = (ImageView) findViewById(R.id.add_remark_iv_close);
		commit = (TextView) findViewById(R.id.add_remark_btn_commit);
		this.location = (TextView) findViewById(R.id.add_remark_tv_location);
		et = (EditText) findViewById(R.id.add_remark_et_remark);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
