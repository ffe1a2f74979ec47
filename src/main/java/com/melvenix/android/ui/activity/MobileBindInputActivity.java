/*
 * Screen for binding or replacing the phone number in two steps on top of MobileBindFrameActivity.
 * The get-code button checks the number and asks the parent to request an SMS code, and submit
 * sends mobileNo with the typed code for verification. The parent reports countdown ticks and the
 * send and verify results through the overrides here. After a successful verification, the number
 * is saved to UserPrefs and returned with RESULT_OK.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Me;

/**
 * 绑定（或更换为）新手机号：输入手机号获取短信验证码，输入验证码完成绑定，结果以 MobileBindPhoneNumber 返回
 */
public class MobileBindInputActivity extends MobileBindFrameActivity {

	/**
	 * The same country code is sent with every code request.
	 */
	private static final String AREA_CODE = "+86";

	private EditText mPhoneEt;
	private EditText mCodeEt;
	private Button mGetCodeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mobile_bind_input);
		mPhoneEt = findViewById(R.id.mobile_bind_phone);
		mCodeEt = findViewById(R.id.mobile_bind_code);
		mGetCodeBtn = findViewById(R.id.mobile_bind_getcode);
		mGetCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = mPhoneEt.getText().toString().trim();
				if (validate(phone)) {
					showDialogForGetVCode(Me.get().oId, AREA_CODE, phone);
				}
			}
		});
		findViewById(R.id.mobile_bind_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = mCodeEt.getText().toString().trim();
				// A null mobileNo means no code has been requested yet, so verification is not
				// attempted.
				if (mobileNo == null) {
					ToastUtils.showMessage(mAct, R.string.files_get_vcode_first);
				} else if (validateVCode(code)) {
					// mobileNo is sent rather than the current text of the phone field.
					mobileBindToVerifyVCode(Me.get().oId, mobileNo, code);
				}
			}
		});
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		// The title depends on whether the parent was opened to replace an existing number.
		mTitleBar.setTopTitle(fromWhere == MOBILE_BIND_FROM_REPLACE ? R.string.update_bind_phone : R.string.bind_mobilephone);
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	@Override
	protected void timeOnTick(long second) {
		// The button stays disabled during the countdown so no new code can be requested; for
		// example, second 45 shows the resend text with 45.
		mGetCodeBtn.setEnabled(false);
		mGetCodeBtn.setText(getString(R.string.files_resend_countdown, second));
	}

	@Override
	protected void timeOnFinish() {
		mGetCodeBtn.setEnabled(true);
		mGetCodeBtn.setText(R.string.resend);
	}

	@Override
	protected void returnMobileBindGetVCodeOK() {
		ToastUtils.showMessage(mAct, R.string.send_sms_success);
		mCodeEt.requestFocus();
	}

	@Override
	protected void returnMobileBindGetVCodeFailed(String error) {
		// The countdown is stopped and the button re-enabled at once so the user can retry.
		stopRegisterDownTime();
		timeOnFinish();
		ToastUtils.showMessage(mAct, error);
	}

	@Override
	protected void returnMobileBindVerifyVCodeOK() {
		// The number is stored locally before the result is returned.
		UserPrefs.setBindPhone(mobileNo);
		ToastUtils.showMessage(mAct, R.string.bind_phone_success);
		Intent data = new Intent();
		data.putExtra(MOBILE_BINE_PHONENUMBER, mobileNo);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void returnMobileBindVerifyVCodeFailed(String error) {
		ToastUtils.showMessage(mAct, error);
	}
}
