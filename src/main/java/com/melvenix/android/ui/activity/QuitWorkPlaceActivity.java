/*
 * Leaves the current work circle in two server steps. checkNeedNextAdmin first asks whether a new
 * admin must be named; if so only a notice is shown, otherwise a confirmation leads to
 * quitWorkplace, which posts the quit, logs the user out and closes the page. Each step shows a
 * progress dialog held in mDialog and dismisses it before handling the answer.
 */
package com.melvenix.android.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.RegisterFlowUtil;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

/**
 * 退出当前工作圈：先问服务器是否需要指定新的管理员（自己是唯一管理员时不能退出），
 * 可以退出时确认后退出，随后注销登录。
 */
public class QuitWorkPlaceActivity extends SwipeBackActivity {

	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_quit_workplace);
		((TextView) findViewById(R.id.quit_workplace_hint)).setText(getString(R.string.files_quit_workplace_hint,
				ShellContextParamsModule.getInstance().getCurCustName()));
		findViewById(R.id.quit_workplace_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkNeedNextAdmin();
			}
		});
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(R.string.files_quit_workplace);
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	private void showLoading() {
		// A new dialog is made on each call; dismissLoading clears mDialog so a later call starts
		// fresh.
		mDialog = DialogFactory.getProgressDlg(this, getString(R.string.gzit_loading_dialog_content));
		mDialog.show();
	}

	private void dismissLoading() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	private void checkNeedNextAdmin() {
		showLoading();
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(AccountBusinessPacket.jodgeNeedSetAdmin(),
				this, new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
					@Override
					public void onSuccess(int id, HttpClientKDCommonGetPacket packet) {
						dismissLoading();
						// A missing object or field counts as not needing a new admin, which leads
						// to the quit confirmation.
						boolean needAdmin = packet.mJsonObject != null && packet.mJsonObject.optBoolean("needNextAdmin");
						if (needAdmin) {
							// No button action is given, so this notice only informs and the user
							// stays on the page.
							DialogFactory.showAlert(QuitWorkPlaceActivity.this, getString(R.string.files_quit_need_admin),
									null, null);
						} else {
							DialogFactory.showAlert(QuitWorkPlaceActivity.this, getString(R.string.files_quit_workplace_confirm),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											quitWorkplace();
										}
									}, null);
						}
					}

					@Override
					public void onFail(int id, HttpClientKDCommonGetPacket packet, AbsException exception) {
						dismissLoading();
						// The check failed, so nothing is shown beyond the message and the submit
						// button can be tapped again.
						ToastUtils.showMessage(QuitWorkPlaceActivity.this, R.string.occuer_error);
					}
				});
	}

	private void quitWorkplace() {
		showLoading();
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(AccountBusinessPacket.quitWorkplace(),
				this, new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
					@Override
					public void onSuccess(int id, HttpClientKDCommonPostPacket packet) {
						dismissLoading();
						// The quit succeeded, so the local session is ended through
						// RegisterFlowUtil before this page closes.
						RegisterFlowUtil.getInstance().userLogout(QuitWorkPlaceActivity.this);
						finish();
					}

					@Override
					public void onFail(int id, HttpClientKDCommonPostPacket packet, AbsException exception) {
						dismissLoading();
						// On failure the page stays open, so the user can try again with the same
						// button.
						ToastUtils.showMessage(QuitWorkPlaceActivity.this, R.string.occuer_error);
					}
				});
	}
}
