/*
 * Base screen for binding, replacing or unbinding a phone number; subclasses build the UI and
 * override the empty hook methods, which are called from a countdown timer and from asynchronous
 * network callbacks. A typical flow is validate(), then showDialogForGetVCode() or
 * mobileBindToGetVCode(), which starts a 61-second resend countdown and requests an SMS code, then
 * mobileBindToVerifyVCode(), which submits the code. The fields mobileNo, areaCode and
 * pendingBindPhone carry the number between these steps. pendingBindPhone is saved to UserPrefs
 * only after a code request and then a verify request have both succeeded.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.message.openserver.MobileBindGetVCodeRequest;
import com.dornemex.eas.eclite.message.openserver.MobileBindGetVodeResponse;
import com.dornemex.eas.eclite.message.openserver.MobileReplacePhoneRequest;
import com.dornemex.eas.eclite.message.openserver.MobileUnBindRequest;
import com.dornemex.eas.eclite.message.openserver.OpenResponse;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.lib.SMSObserver;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.emp.shell.ShellUtils;
import com.dornemex.emp.shell.module.AppSPConfigModule;

public class MobileBindFrameActivity extends SwipeBackActivity {
	protected Activity mAct = null;
	// 参考常量
	public static final String MOBILE_BINE_FROMWHERE = "MobileBindFromWhere";
	public static final String MOBILE_BINE_PHONENUMBER = "MobileBindPhoneNumber";

	/**
	 * Values read from the MOBILE_BINE_FROMWHERE extra into fromWhere; when the extra is absent,
	 * MOBILE_BIND_FROM_USERINFO is used.
	 */
	public static final int MOBILE_BIND_FROM_USERINFO = 0;
	public static final int MOBILE_BIND_FROM_CREATEENTERPRICE = 1;
	public static final int MOBILE_BIND_FROM_REPLACE = 2;
	public static final int REQUEST_CODE = 108;

	protected int fromWhere = MOBILE_BIND_FROM_USERINFO;
	protected String mobileNo;
	protected String areaCode;

	private SMSObserver mSMSObserver;
	private ContentResolver mContentResolver;
	private CountDownTimer registerDownTimer = null;
	/**
	 * Total countdown length in milliseconds, ticked once per 1000 ms, so subclasses see about 61
	 * ticks before timeOnFinish().
	 */
	private static final int SMS_RESET_MILLIS = 61000;
	private String pendingBindPhone;

	private void initCountDownTimer() {
		// The timer is created once and reused, so repeated starts share one instance.
		if (registerDownTimer == null)
			registerDownTimer = new CountDownTimer(SMS_RESET_MILLIS, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					// Integer division floors the remaining time, so 45999 ms is reported as 45
					// seconds.
					long second = millisUntilFinished / 1000;
					timeOnTick(second);

				}

				@Override
				public void onFinish() {
					timeOnFinish();
				}
			};
	}

	protected void timeOnTick(long second) {

	}

	protected void timeOnFinish() {

	}

	public void startRegisterDownTime() {
		initCountDownTimer();
		// Cancelling before starting makes a repeated request restart the countdown from the full
		// length instead of running a second timer.
		registerDownTimer.cancel();
		registerDownTimer.start();
	}

	public void stopRegisterDownTime() {
		if (registerDownTimer != null) {
			registerDownTimer.cancel();
		}
	}

	@Override
	protected void initLayout() {

	}

	@Override
	protected void initListener() {

	}

	protected void initIntentDatas(Intent intent) {
		// Without an intent the activity closes, and fromWhere and mobileNo keep their defaults.
		if (intent == null) {
			finish();
		} else {
			fromWhere = intent.getIntExtra(MOBILE_BINE_FROMWHERE,
					MOBILE_BIND_FROM_USERINFO);
			mobileNo = intent.getStringExtra(MOBILE_BINE_PHONENUMBER);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAct = this;
		initIntentDatas(getIntent());

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopRegisterDownTime();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards an OK result from a child started with REQUEST_CODE to this screen's caller and
		// closes, so the result passes up the chain; other results are ignored.
		if (resultCode == RESULT_OK && REQUEST_CODE == requestCode) {
			setResult(resultCode, data);
			finish();

		}

	}

	// 是否有国家编号
	public boolean getAreaCodeLength(String areaCode) {
		// True only for more than one character, so "+" alone gives false and "+1" gives true; a
		// null argument throws from length().
		if (areaCode.length() > 1) {
			return true;
		} else {
			return false;
		}
	}

	// 获取国家编号
	public String getAreaCode(String areaCode) {
		String areaCodee = null;
		// Yields the prefix to put before the number: empty or "+86" gives "", so "+852" with
		// "12345678" becomes "+85212345678" in mobileBindToGetVCode.
		if (VerifyTools.isEmpty(areaCode)) {
			areaCodee = "";
		} else {
			if ("+86".equals(areaCode)) {
				areaCodee = "";
			} else {
				areaCodee = areaCode;
			}
		}
		return areaCodee;
	}

	public boolean validate(String mobileNO) {

		// Checks run in order (empty, same as the stored bound phone, invalid format), and
		// mobileNo is updated only when all pass.
		if (VerifyTools.isEmpty(mobileNO)) {
			ToastUtils.showMessage(mAct, "手机号码不能为空");
			return false;
		} else if (mobileNO != null
				&& mobileNO.equals(UserPrefs.getBindPhone())) {
			// The OK button has no action of its own; it only closes the dialog, and validate
			// returns false at once.
			new AlertDialog.Builder(MobileBindFrameActivity.this)
					.setMessage("新手机号与原有手机号相同，请重新输入。")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create().show();
			return false;
		} else if (!VerifyTools.isMobileNO(mobileNO)) {

			ToastUtils.showMessage(mAct, "手机号码不合法");
			return false;
		} else {
			mobileNo = mobileNO;
			return true;
		}
	}

	public boolean validateVCode(String verifyCODE) {
		if (VerifyTools.isEmpty(verifyCODE)) {
			ToastUtils.showMessage(mAct, "请输入验证码");
			return false;
		}

		return true;

	}

	protected void returnMobileBindGetVCodeOK() {

	}

	protected void returnMobileBindGetVCodeFailed(String error) {

	}

	protected void returnMobileBindGetVCodeDialgoCancel() {

	}

	public void showDialogForGetVCode(final String openId,
			final String areaCode, final String mobileNo) {
		String title = getString(R.string.reg_code102_str_title);
		String contentMsg = getString(R.string.reg_code102_str_message);
		String formatMsg = String.format(contentMsg, mobileNo);
		// Confirming sends the code request; both the Cancel button and cancelling the dialog (the
		// cancel listener) call the cancel hook, so a subclass learns of either exit.
		DialogFactory.showAlert(
				mAct,
				title,
				formatMsg,
				"确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mobileBindToGetVCode(openId, areaCode, mobileNo);
					}
				},
				"取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						returnMobileBindGetVCodeDialgoCancel();
					}
				}, null, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						returnMobileBindGetVCodeDialgoCancel();
					}
				});
	}

	public void mobileBindToGetVCode(final String openId,
			final String areaCode, final String mobileNo) {
		LoadingDialog.getInstance().showLoading(mAct, "请稍候", true, false);

		// The countdown starts before the request is sent, so it runs whether or not the request
		// succeeds.
		startRegisterDownTime();

		String mobileNoo = getAreaCode(areaCode) + mobileNo;
		// The field now holds the prefixed number, while the mobileNo parameter keeps the
		// unprefixed one.
		this.mobileNo = mobileNoo;
		this.areaCode = areaCode;
		final MobileBindGetVCodeRequest req = new MobileBindGetVCodeRequest();
		req.openId = openId;
		req.phone = mobileNoo;
		NetInterface.doSimpleHttpRemoter(req, new MobileBindGetVodeResponse(),
				new AsynCallback<Response>() {
					@Override
					public void callback(Response r) {
						LoadingDialog.getInstance().dismissLoading();
						if (r.isOk()) {
							// Inside this callback mobileNo is the method parameter, not the
							// field, so the number stored for binding has no area prefix.
							pendingBindPhone = mobileNo;
							returnMobileBindGetVCodeOK();
						} else {
							returnMobileBindGetVCodeFailed(r.getError());
						}
					}
				});

	}

	protected void returnMobileBindVerifyVCodeOK() {

	}

	protected void returnMobileBindVerifyVCodeFailed(String error) {

	}

	public void mobileBindToVerifyVCode(String openId, String mobileNo,
			String smsCode) {

		LoadingDialog.getInstance().showLoading(mAct, "请稍候", true, false);

		MobileReplacePhoneRequest req = new MobileReplacePhoneRequest();
		// The open token is read from the app config store under the key "openToken".
		req.token = AppSPConfigModule.getInstance().fetchString("openToken");
		req.openId = openId;
		req.phone = mobileNo;

		// The code is encoded together with the phone number before it is sent, so the caller must
		// pass the same number the code was requested for.
		smsCode = ShellUtils.encodeLoginInfo(mobileNo, smsCode);
		
		req.checkCode = smsCode;

		NetInterface.doSimpleHttpRemoter(req, new OpenResponse(),
				new AsynCallback<Response>() {
					@Override
					public void callback(Response r) {
						LoadingDialog.getInstance().dismissLoading();
						if (r.isOk()) {
							// Null if no code request has succeeded on this instance, in which
							// case the stored bound phone is left unchanged.
							if (pendingBindPhone != null) {
								UserPrefs.setBindPhone(pendingBindPhone);
							}
							returnMobileBindVerifyVCodeOK();
						} else {
							returnMobileBindVerifyVCodeFailed(r.getError());
						}
					}
				});
	}

	protected void returnMobileUnBindOK() {

	}

	protected void returnMobileUnBindFailed(String error) {

	}

	public void mobileUnBind() {
		LoadingDialog.getInstance().showLoading(mAct, "请稍候", true, false);
		// The unbind request is sent with no fields set here.
		final MobileUnBindRequest req = new MobileUnBindRequest();
		NetInterface.doSimpleHttpRemoter(req, new OpenResponse(),
				new AsynCallback<Response>() {
					@Override
					public void callback(Response r) {
						LoadingDialog.getInstance().dismissLoading();
						if (r.isOk()) {
							returnMobileUnBindOK();
						} else {
							returnMobileUnBindFailed(r.getError());
						}
					}
				});
	}

}
