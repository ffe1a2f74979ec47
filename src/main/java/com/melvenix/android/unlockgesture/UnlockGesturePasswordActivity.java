/*
 * Lock screen that asks the signed-in user to redraw their gesture pattern before using the app
 * again. The pattern view reports each finished stroke to mChooseNewLockPatternListener, which
 * checks it, counts failures and, after five, disables input behind a countdown. A correct pattern
 * finishes the activity only if the stored pattern file exists. Otherwise, and from the
 * forgot-password dialogs, the user is sent to an SMS code request for the saved login name, or
 * the cache is cleared and the user logged out. The back key goes to the home screen instead of
 * leaving this screen.
 */
package com.melvenix.android.unlockgesture;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.RegisterFlowUtil;
import com.melvenix.android.util.TimerUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.message.openserver.OpenReacquireCodeRequest;
import com.dornemex.eas.eclite.message.openserver.OpenResponse;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.login.ECVerificationCodeActivity;
import com.dornemex.eas.eclite.ui.utils.ECUtils;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

import java.io.File;
import java.util.List;

/**
 * 手势密码解锁页面，解锁后返回键直接回到桌面
 */
public class UnlockGesturePasswordActivity extends MelveNixFragmentActivity {
    /**
     * File name looked up under the app's files directory after a pattern matches; if it is
     * absent, the user is sent to the code request.
     */
    private static final String LOCK_PATTERN_FILE = "gesture.key";
    /**
     * Failures are counted only for patterns of four or more cells, and the count is reset to 0
     * when the lockout countdown finishes.
     */
    private int mFailedPatternAttemptsSinceLastTimeout = 0;
    static public final String MOBILE_PHONE_NUMBER = "mPhone";
    static public final String MOBILE_PHONE_ACTION = "action";
	static public final String REGISTER_FROMWHERE = "from_register";
    private LockPatternView mLockPatternView;
	private TextView tv_forgetpwd, tv_wrongpwd, mHeadTextView;
	private ImageView user_portrait, user_portrait_border;
	private EditText mEditText = null;

	/**
	 * Lockout length in milliseconds handed to the timer after the fifth counted failure, here 30
	 * * 1000 = 30000.
	 */
	public static int COUNTDOWNTIME = 30 * 1000; // 等待的时间
	private String strPwd;

	private CountDownTimer mCountdownTimer = null;
	private AlertDialog forgetPwddialog = null;
	private AlertDialog findbackPwddialog = null;

    private String mPhone;
    /**
     * One bundle is reused for every jump to the verification screen; later calls overwrite the
     * same three keys.
     */
    private Bundle extra = new Bundle();
    private String action = "";

	private TimerUtils timer;// 计时器
	private Animation mShakeAnim;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesturepassword_unlock);
		user_portrait = (ImageView) this.findViewById(R.id.gesturepwd_user_im);
		user_portrait_border = (ImageView) this
				.findViewById(R.id.gesturepwd_user_imborder);
		mLockPatternView = (LockPatternView) this
				.findViewById(R.id.gesturepwd_unlock_lockview);
		mLockPatternView
				.setOnPatternListener(mChooseNewLockPatternListener);
		mLockPatternView.setTactileFeedbackEnabled(true);
		mHeadTextView = (TextView) findViewById(R.id.gesturepwd_wrongpwd_tv);

		mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
		initViews();
		initEvent();
	}

	public void initEvent() {
		// Every touch event on the label, not just a tap, calls showUpdateTitleDialog, and
		// returning true consumes it; the dialog is built once and reused, so repeat calls reshow
		// the same instance.
		tv_forgetpwd.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				showUpdateTitleDialog();
				return true;
			}
		});

		// The avatar is fetched resized to 180 and falls back to the default portrait drawable,
		// which also serves as its border background.
		String portraitUrl = ImageLoaderUtils.getResizeUrl(
				UserPrefs.getUser().profileImageUrl, 180);
		ImageLoaderUtils.displayImage(portraitUrl, user_portrait,
				R.drawable.key_img_touxiang_normal, false, 100);
		user_portrait_border
				.setBackgroundResource(R.drawable.key_img_touxiang_normal);
		//用户名
		tv_wrongpwd.setText(Me.get().name);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void initViews() {
		tv_forgetpwd = (TextView) findViewById(R.id.gesturepwd_unlock_forget);
		mEditText = new EditText(this);
		mEditText
				.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		tv_wrongpwd = (TextView) findViewById(R.id.gesturepwd_username_tv);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCountdownTimer != null) {
			mCountdownTimer.cancel();
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected boolean enableUnlock() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBool = false;
		// Back launches the home screen as a new task and reports the key as handled, so this
		// activity stays on the stack instead of being popped.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Intent intent_back = new Intent(Intent.ACTION_MAIN);
			intent_back.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent_back.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent_back);
			isBool = true;
		} else {
			isBool = super.onKeyDown(keyCode, event);
		}

		return isBool;
	}

	private void showUpdateTitleDialog() {
		// Built on first use and cached; the message includes the current customer name from the
		// shell context.
		if (forgetPwddialog == null) {
			forgetPwddialog = new AlertDialog.Builder(this)
					.setTitle(R.string.forget_gesture_lock)
					.setMessage(
							AndroidUtils
									.s(R.string.dialog_gesture_cancel,
											ShellContextParamsModule.getInstance().getCurCustName()))
					.setPositiveButton(R.string.enter_again_direct,
                            new DialogInterface.OnClickListener() {

                                // Confirming clears the user's cached data first, then runs the
                                // logout flow.
                                public void onClick(DialogInterface dialog, int which) {
                                    // 删除用户缓存
                                    ECUtils.clreanData(UnlockGesturePasswordActivity.this);
                                    logout();
                                }

                            })
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();

		}
		forgetPwddialog.show();
	}

    private void logout() {
        RegisterFlowUtil.getInstance().userLogout(this);
    }
	/**
	 * Offers two choices: retrying opens the forgot-gesture dialog, and the other choice recovers
	 * the password through an SMS code sent to the saved login name.
	 */
	private void showFindBackDialog() {
		if (findbackPwddialog == null) {
			findbackPwddialog = new AlertDialog.Builder(this)
					.setTitle(R.string.password_error)
					.setMessage(R.string.select_operation)
					.setPositiveButton(R.string.try_again2,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									showUpdateTitleDialog();
									dialog.dismiss();
								}

							})
					.setNegativeButton(R.string.title_findpwd,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									ActivityUtils
											.hideInputManager(UnlockGesturePasswordActivity.this);
									dialog.dismiss();
									// 找回密码
									showDialogForGetVCode(AppSPConfigModule
											.getInstance()
											.fetchString(
													"login_user_name"));
								 
								}
							}).create();
		}
		findbackPwddialog.show();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		// The title bar is set up by the base class and then hidden, so the lock screen shows no
		// action bar.
		getSupportActionBar().hide();
	}

	public void showDialogForGetVCode(final String mobileNo) {

		String message = String.format(
				getString(R.string.reg_code102_str_message), mobileNo);

		DialogFactory
				.showAlert(UnlockGesturePasswordActivity.this, getString(R.string.reg_code102_str_title),
						message, getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface paramDialogInterface,
												int paramInt) {
								remoteNetWorkReacquireCode(mobileNo);
							}
						}, getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
							}
						}, null);
	}

	/**
	 * mPhone is stored before the request so the success path can put it in the bundle for the
	 * verification screen; a failed response only shows its error as a short toast.
	 */
	public void remoteNetWorkReacquireCode(final String mobileNo) {

		OpenReacquireCodeRequest request = new OpenReacquireCodeRequest();
		mPhone = mobileNo;
		request.setPhone(mobileNo);
		NetInterface.doHttpRemote(this, request, new OpenResponse(),
						new AsynCallback<Response>() {

							@Override
							public void callback(Response r) {
								if (!r.isOk()) {
									returnGetCodeFailed(r.getError());
								} else {
									returnGetCodeOK();
								}
							}

						});

	}

	private void returnGetCodeOK() {
		action = "register";
		gotoECVerificationCodeActivity();
	}

	private void returnGetCodeFailed(String msg) {
		com.dornemex.eas.eclite.ui.utils.AndroidUtils.toastShort(msg);
	}

	/**
	 * 跳转到获取验证码页面
	 */
	public void gotoECVerificationCodeActivity() {
		// The from_register key is fixed to xtlogin and the action comes from returnGetCodeOK; the
		// current activity is kept rather than finished.
		extra.putString(MOBILE_PHONE_NUMBER, mPhone);
		extra.putString(MOBILE_PHONE_ACTION, action);
		extra.putString(REGISTER_FROMWHERE, "xtlogin");
		ActivityIntentTools.gotoActivityNotFinishWithBundle(this,
                ECVerificationCodeActivity.class, extra);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * Posted 600 ms after a wrong pattern to wipe it; it is removed whenever a new stroke starts
	 * or the view clears, so a late run cannot erase a fresh drawing.
	 */
	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();
		}
	};
	protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {

		public void onPatternStart() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			patternInProgress();
		}

		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (pattern == null)
				return;
			// A matching pattern alone is not enough: the stored pattern file must also exist
			// before the screen marks success, sets the in-duration lock flag and finishes.
			if (LockPatternUtils.getInstance(UnlockGesturePasswordActivity.this).checkPattern(pattern)) {
				String dataSystemDirectory = getFilesDir()
						.getAbsolutePath();
				final File unlock_file = new File(dataSystemDirectory,
						LOCK_PATTERN_FILE);
				if (unlock_file.exists()) {
					mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
					AppPrefs.setIslockinduration(true);
					UnlockGesturePasswordActivity.this.finish();
				} else {
					/**
					 * 手势密码文件不存在，弹框提示找回手势密码
					 */
					mLockPatternView.clearPattern();
					// Input stays disabled while the SMS code dialog for the saved login name is
					// shown, so no further patterns are accepted here.
					mLockPatternView.setEnabled(false);
					showDialogForGetVCode(AppSPConfigModule.getInstance()
							.fetchString("login_user_name"));

				}
			} else {
				mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				// Shorter patterns are shown as wrong but not counted. Counted failures give retry
				// = 5 - count: after the first, retry is 4 and the header shows the enter-again
				// text with 4 and a shake; after the fifth, retry is 0 and the over-limit text is
				// shown.
				if (pattern.size() >= 4) {
					mFailedPatternAttemptsSinceLastTimeout++;
					int retry = 5
							- mFailedPatternAttemptsSinceLastTimeout;
					if (retry >= 0) {
						if (retry == 0) {
							mHeadTextView
									.setText(R.string.error_times_over);

						} else {
							mHeadTextView.setText(getString(
									R.string.enter_again) + retry + getString(R.string.times));
							mHeadTextView.setTextColor(
									getResources().getColor(
											R.color.unlock_tv_wrongpwd));

							mHeadTextView.startAnimation(mShakeAnim);
						}

					}

				}

				// At five counted failures the pattern is cleared and input disabled. The timer
				// reuses one TimerUtils and writes each tick's remaining time to the header; on
				// finish it clears the text, re-enables input and resets the count to 0.
				if (mFailedPatternAttemptsSinceLastTimeout >= 5) {
					mLockPatternView.clearPattern();
					mLockPatternView.setEnabled(false);
					if (timer == null) {
						timer = new TimerUtils();
					}

					timer.startTimer(COUNTDOWNTIME, new TimerUtils.TimerListener() {
						@Override
						public void timeOnTick(long time) {
							mHeadTextView
									.setText(time + getString(R.string.times_again));

						}

						@Override
						public void timeOnFinish() {
							mHeadTextView.setText("");
							mLockPatternView.setEnabled(true);
							mFailedPatternAttemptsSinceLastTimeout = 0;

						}
					});

				} else {
					// Below the limit, the wrong pattern stays visible for 600 ms before
					// mClearPatternRunnable wipes it.
					mLockPatternView.postDelayed(mClearPatternRunnable, 600);
				}

			}

		}

		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		}

		private void patternInProgress() {
		}
	};

}
