/*
 * Shows the bound phone number and offers two paths: changing it through MobileBindInputActivity,
 * whose result the base class passes back, or unbinding after a confirmation dialog. Unbinding
 * goes through the base class's mobileUnBind, which reports back through the returnMobileUnBindOK
 * and returnMobileUnBindFailed overrides here.
 */
package com.melvenix.android.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.support.lib.DialogFactory;

/**
 * 已绑定手机号：显示当前号码，可更换为新号码（MobileBindInputActivity）或解除绑定；结果以 MobileBindPhoneNumber 返回
 */
public class MobileBindReplacePhoneActivity extends MobileBindFrameActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mobile_bind_replace);
		// mobileNo comes from the base class; when the caller gave none, the number stored in
		// UserPrefs is shown instead.
		if (mobileNo == null) {
			mobileNo = UserPrefs.getBindPhone();
		}
		((TextView) findViewById(R.id.mobile_replace_phone)).setText(mobileNo);
		findViewById(R.id.mobile_replace_change).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mAct, MobileBindInputActivity.class);
				// Marks the input page as opened from the replace flow.
				intent.putExtra(MOBILE_BINE_FROMWHERE, MOBILE_BIND_FROM_REPLACE);
				// 结果由基类 onActivityResult 原样返回给调用者
				startActivityForResult(intent, REQUEST_CODE);
			}
		});
		findViewById(R.id.mobile_replace_unbind).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFactory.showAlert(mAct, getString(R.string.files_unbind_phone_confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mobileUnBind();
							}
						}, null);
			}
		});
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(R.string.update_bind_phone);
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	@Override
	protected void returnMobileUnBindOK() {
		// Success clears the stored number and returns an empty MOBILE_BINE_PHONENUMBER with
		// RESULT_OK, so the caller can show the phone as unbound.
		UserPrefs.setBindPhone("");
		Intent data = new Intent();
		data.putExtra(MOBILE_BINE_PHONENUMBER, "");
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void returnMobileUnBindFailed(String error) {
		// On failure the page stays open and only shows the error message.
		ToastUtils.showMessage(mAct, error);
	}
}
