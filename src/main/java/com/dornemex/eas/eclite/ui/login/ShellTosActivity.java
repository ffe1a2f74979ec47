/*
 * Shows the terms text fetched from the server and lets the user agree or decline. onCreate
 * presets RESULT_CANCELED, wires the two buttons and calls loadContent. loadContent asks for the
 * text with a non-signing TosRequest and only enables the agree button after a successful reply.
 * Agreeing calls sign, which sends a signing TosRequest for the same account. Only a successful
 * reply switches the result to RESULT_OK and finishes; a failure leaves the screen open with an
 * alert so the user can retry or decline.
 */
package com.dornemex.eas.eclite.ui.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.support.lib.ShellDialogUtils;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.async.LoadingCallback;
import com.dornemex.emp.net.message.mcloud.TosRequest;
import com.dornemex.emp.net.message.mcloud.TosResponse;

/**
 * 认证返回未同意服务条款(AuthResponse.ERROR_TOS)时显示条款：同意并经服务器记录后返回RESULT_OK
 * (调用者重新认证)，不同意或返回则RESULT_CANCELED，登录不继续。
 * extras：tos_type为AuthResponse.ERROR_TOS.signed(0从未同意过，否则条款有更新)，tos_username为账号。
 */
public class ShellTosActivity extends MelveNixFragmentActivity {

	private String mUserName;
	private int mTosType;
	private TextView mContentTv;
	private Button mAgreeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTosType = getIntent().getIntExtra("tos_type", 0);
		mUserName = getIntent().getStringExtra("tos_username");
		// Set first so that the back key, the disagree button or any early finish reports
		// RESULT_CANCELED; only a successful sign overwrites it.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.act_shell_tos);
		mContentTv = findViewById(R.id.shell_tos_content);
		mAgreeBtn = findViewById(R.id.shell_tos_agree);
		// 条款内容取到之前不能同意
		mAgreeBtn.setEnabled(false);
		mAgreeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sign();
			}
		});
		findViewById(R.id.shell_tos_disagree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadContent();
	}

	@Override
	protected boolean enableUnlock() {
		return false;
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		// tos_type 0, which is also the default when the extra is missing, picks the first-time
		// title; any other value picks the repeat title.
		mTitleBar.setTopTitle(mTosType == 0 ? R.string.agreement_title_first : R.string.agreement_title_repeat);
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	private void loadContent() {
		NetInterface.doHttpRemote(this, new TosRequest(mUserName, false), new TosResponse(),
				new AsynCallback<Response>() {
					@Override
					public void callback(Response r) {
						// On failure the agree button stays disabled, so declining is the only
						// choice left.
						if (r.isOk()) {
							mContentTv.setText(((TosResponse) r).content);
							mAgreeBtn.setEnabled(true);
						} else {
							ShellDialogUtils.alert(ShellTosActivity.this, getString(R.string.login_tos_failed, r.getError()));
						}
					}
				}, new LoadingCallback.DefaultLoadingCallback(this));
	}

	private void sign() {
		NetInterface.doHttpRemote(this, new TosRequest(mUserName, true), new TosResponse(),
				new AsynCallback<Response>() {
					@Override
					public void callback(Response r) {
						if (r.isOk()) {
							setResult(RESULT_OK);
							finish();
						} else {
							// The result stays RESULT_CANCELED and the button stays enabled, so
							// agree can be pressed again.
							ShellDialogUtils.alert(ShellTosActivity.this, r.getError());
						}
					}
				}, new LoadingCallback.DefaultLoadingCallback(this));
	}
}
