/*
 * Runs the phone verification-code screen: the user types a code, or an SMS content observer fills
 * it in, and the code is checked against the server before the login flow moves on. A `Handler` on
 * the creating thread receives every UI update: countdown ticks, the resend link, toasts and the
 * auto-filled code. A 61-second `CountDownTimer` posts a tick each second and, on finish, swaps
 * the countdown text for a resend link. The next button and auto-fill both go through
 * `gotoBtnNext`, which picks phone binding, a register check or a password check from `action` and
 * `from_flag`. The base class reports request results through the overridden `return*` callbacks,
 * and a failed check-code request is retried every 10 seconds.
 */
package com.dornemex.eas.eclite.ui.login;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.TimerUtils;
import com.dornemex.eas.eclite.message.openserver.PhoneActiveRequest;
import com.dornemex.eas.eclite.message.openserver.PhoneActiveResponse;
import com.dornemex.eas.eclite.message.openserver.PhoneSMSCodeResponse;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.lib.SMSObserver;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.R;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.ECUtils;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.eas.eclite.ui.utils.T;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

public class ECVerificationCodeActivity extends LoginReqBaseFrameActivity {
    private static final String TAG = ECVerificationCodeActivity.class.getSimpleName();
    public static final String FROM_REGISTER = "from_register";
    private Button btn_next;// 下一步按钮
    private TextView reg_phone_number_txt, reg_phone_code_txt,
            reg_phone_sms_load, tv_sms_vail;// 语音，手机号码，重发
    private EditText reg_phone_number;// 验证码
    private CountDownTimer registerDownTimer = null;// 定时器

    private String from_register;
    private String from_flag;

    /**
     * Filled from the `"token"` extra or from the SMS code response, then sent with phone
     * activation and with every check-code request.
     */
    private String token = "";

    /**
     * Handler message codes run from 0x10 to 0x15 (16 to 21), so each `what` value maps to exactly
     * one case below.
     */
    static final int OPERATION_SMS_TXT = 0x10;
    static final int OPERATION_SMS_NON = OPERATION_SMS_TXT + 2;
    static final int OPERATION_SMS_RELOAD = OPERATION_SMS_TXT + 3;
    static final int OPERATION_SMS_TOAST = OPERATION_SMS_TXT + 4;

    static final int OPERATION_SMS_SHOW = OPERATION_SMS_TXT + 1;
    public static final int OPERATION_SMS_OBSERVER = OPERATION_SMS_TXT + 5;

    /**
     * Created and registered on `getMobileThread`, then unregistered either once a code is
     * auto-filled or in `onDestroy`.
     */
    private SMSObserver mSMSObserver;

    private ContentResolver mContentResolver;

    private ShellContextParamsModule shellContext = ShellContextParamsModule
            .getInstance();

    /**
     * Drives the 10-second retry after a check-code failure; it is cancelled on success and in
     * `onDestroy`.
     */
    private TimerUtils timer = null;

    /**
     * 读取短信的线程
     */
    private Thread getMobileThread;

    /*****
     * 更新时间
     */

    private Handler handler = new Handler() {

        // All view changes are funnelled here, so countdown ticks and observer results are applied
        // on the handler's thread rather than on the thread that posted them.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OPERATION_SMS_TXT:
                    // Whole seconds left, as computed in `onTick`.
                    long count = (Long) msg.obj;
                    reg_phone_number_txt.setText(String.format(
                            getString(R.string.reg_heavy_texting), count));
                    break;
                case OPERATION_SMS_SHOW:
                    // Countdown finished: the remaining-time text is hidden and the clickable
                    // resend link takes its place.
                    reg_phone_number_txt.setVisibility(View.GONE);
                    reg_phone_sms_load.setVisibility(View.VISIBLE);

                    break;
                case OPERATION_SMS_NON:
                    // Stops the countdown without showing the resend link.
                    reg_phone_number_txt.setVisibility(View.GONE);
                    if (registerDownTimer != null) {
                        registerDownTimer.cancel();
                    }
                    break;
                case OPERATION_SMS_RELOAD:
                    // A code was sent again, so the countdown text returns and the 61-second
                    // countdown restarts from the top.
                    reg_phone_number_txt.setVisibility(View.VISIBLE);
                    reg_phone_sms_load.setVisibility(View.GONE);
                    startRegisterTime();
                    break;
                case OPERATION_SMS_TOAST:
                    final String str = (String) msg.obj;
                    AndroidUtils.toastShort(str);
                    break;
                case OPERATION_SMS_OBSERVER:
                    // `msg.obj` carries the code read from an incoming SMS; the field is only
                    // overwritten when that text is not blank.
                    String code_str = String.valueOf(msg.obj);
                    if (!StringUtils.isBlank(code_str)) {
                        reg_phone_number.setText(code_str);
                    }
                    // 反注冊
                    mContentResolver.unregisterContentObserver(mSMSObserver);
                    // The observer has already been unregistered, so a later SMS cannot submit
                    // twice. `validate` then reads the field, and an empty field only produces the
                    // "input check code" toast.
                    gotoBtnNext();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before `super.onCreate`, so the value is already set while the base `onCreate`
        // runs; the `bindphone` check below reads `action` again after that.
        action = "register";
        super.onCreate(savedInstanceState);
        setContentView(com.melvenix.client.R.layout.mobile_verification_code);
        // `getExtras()` is dereferenced directly, so the starting intent must carry extras.
        from_register = getIntent().getExtras().getString(FROM_REGISTER);
        from_flag = getIntent().getExtras().getString("flag");
        timer = new TimerUtils();
        getMobileThread = new Thread(new Runnable() {
            @Override
            public void run() {
                mSMSObserver = SMSObserver.getSMSObserver(mAct, handler, true);
                mContentResolver = getContentResolver();
                // 注冊内容值以观察变化
                mContentResolver.registerContentObserver(
                        Uri.parse("content://sms"), true, mSMSObserver);
            }
        });
        getMobileThread.start();

        initLayout();
        // With no `extra`, the phone-number line is hidden; otherwise it shows `mPhone` through
        // `Html.fromHtml`.
        if (extra != null) {
            token = extra.getString("token");
            String mPhone = this.mPhone;
            reg_phone_code_txt.setText(Html.fromHtml("" + mPhone));
        } else {
            reg_phone_code_txt.setVisibility(View.GONE);
        }
        // For phone binding, the next button reads as "complete" instead of "next".
        if ("bindphone".equals(action)) {
            btn_next.setText(com.melvenix.client.R.string.btn_complete);
        }

        initListener();

    }

    @Override
    protected void initLayout() {
        super.initLayout();
        btn_next = (Button) findViewById(com.melvenix.client.R.id.btn_next);
        tv_sms_vail = (TextView) findViewById(com.melvenix.client.R.id.tv_sms_vail);
        tv_sms_vail.setVisibility(View.GONE);
        reg_phone_number_txt = (TextView) findViewById(com.melvenix.client.R.id.reg_phone_number_txt);
        reg_phone_code_txt = (TextView) findViewById(com.melvenix.client.R.id.reg_phone_code_txt);
        reg_phone_sms_load = (TextView) findViewById(com.melvenix.client.R.id.reg_phone_sms_load);
        reg_phone_number = (EditText) findViewById(com.melvenix.client.R.id.reg_phone_number);
        // Focus goes to the code field so typed or auto-filled input lands there.
        reg_phone_number.requestFocus();
    }

    /**
     * 页面监听事件
     */
    protected void initListener() {
        super.initListener();
        reg_phone_sms_load.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Resending clears the old code before asking for a new one; a successful send
                // comes back as `returnGetCodeOK` or `returnGetCodeOK2`, which restarts the
                // countdown.
                reg_phone_number.setText("");
                reg_phone_number.requestFocus();
                showDialogForGetVCode(mPhone);
            }
        });
        // The keyboard is hidden 100 ms after setup, a delay posted on the same handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityUtils.hideInputManager(mAct);
            }
        }, 100);
        //  下一步
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoBtnNext();
            }
        });
        //接收语音验证码
        tv_sms_vail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm button requests a voice code through `remotePhoneSMSCode`; the
                // cancel button only closes the dialog.
                DialogFactory.showAlert(mAct,
                        getResources().getString(com.melvenix.client.R.string.send_phonecode),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                remotePhoneSMSCode();
                                dialog.dismiss();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }

        });

        // The countdown starts as soon as the screen opens, so the resend link appears only after
        // 61 seconds.
        startRegisterTime();

    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(getResources().getString(
                com.melvenix.client.R.string.mobile_verify_hint));
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
        // Back in the title bar just closes this screen.
        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Binds `mPhone` using the stored `token`. On success it records the phone as the current
     * customer name, broadcasts `com.dornemex.xt.bind_succeed` and closes; otherwise it toasts the
     * server error.
     */
    private void phoneactive() {
        PhoneActiveRequest req = new PhoneActiveRequest();
        req.setPhone(mPhone);
        req.setToken(token);
        NetInterface.doHttpRemote(mAct, req, new PhoneActiveResponse(),
                new AsynCallback<Response>() {
                    @Override
                    public void callback(Response response) {
                        if (response.isOk()) {
                            shellContext.setCurCustName(mPhone);
                            AndroidUtils.toastShort(getResources().getString(com.melvenix.client.R.string.bind_phone_success));
                            Intent it = new Intent();
                            it.setAction("com.dornemex.xt.bind_succeed");
                            sendBroadcast(it);
                            finish();
                        } else {
                            AndroidUtils.toastShort(response.getError());
                        }

                    }
                });
    }

    @Override
    protected void returnCheckCodeFailed(String msg) {
        super.returnCheckCodeFailed(msg);
        T.showShort(mAct, msg);
    }

    @Override
    protected void returnGetCodeOK() {
        super.returnGetCodeOK();
        // Posted through the handler so the countdown restart happens in `handleMessage`.
        handler.obtainMessage(OPERATION_SMS_RELOAD).sendToTarget();
    }


    @Override
    protected void returnGetCodeOK2() {
        super.returnGetCodeOK2();
        handler.obtainMessage(OPERATION_SMS_RELOAD).sendToTarget();
    }

    @Override
    protected void returnSelectCompanyData() {
        super.returnSelectCompanyData();
        // With one or more enterprises the user picks a company; with none, shell credentials are
        // set and `remoteAuth2` runs directly.
        if (enterprises.size() > 0) {
            gotoSelectCompanyActivity();
        } else {
            setShellMode();
            remoteAuth2();
        }

    }

    /**
     * Clears the customer number and stores the phone as user name, along with the base class's
     * `password`, in the shell context.
     */
    public void setShellMode() {
        shellContext.setCurCustNo("");
        shellContext.setCurUserName(mPhone);
        shellContext.setCurPassword(password);

    }

    @Override
    protected void returnGetCodeFailed(String msg) {
        super.returnGetCodeFailed(msg);
        // Failure text is shown as a toast via the handler.
        handler.obtainMessage(OPERATION_SMS_TOAST, msg).sendToTarget();
    }


    @Override
    protected void returnPhoneSMSCodeOK(PhoneSMSCodeResponse pr) {
        super.returnPhoneSMSCodeOK(pr);
        try {
            // The response token replaces the current one for later check-code calls, and
            // `pr.code` becomes `mCheckCode` only when no code was entered yet.
            token = pr.token;
            if (StringUtils.isStickBlank(mCheckCode)) {
                mCheckCode = pr.code;
            }
            String phone_number = "";
            // Builds a comma-separated list of access numbers, skipping repeats. For example, cm
            // "A", cu "A", ct "B" gives "A" and then ",B", so "A,B".
            if (!StringUtils.isStickBlank(pr.cmAccessNumber)) {
                phone_number += pr.cmAccessNumber;
            }

            if (!StringUtils.isStickBlank(pr.cuAccessNumber)
                    && !pr.cuAccessNumber.equals(pr.cmAccessNumber)) {
                phone_number += "," + pr.cuAccessNumber;
            }

            if (!StringUtils.isStickBlank(pr.ctAccessNumber)
                    && !pr.ctAccessNumber.equals(pr.cmAccessNumber)
                    && !pr.ctAccessNumber.equals(pr.cuAccessNumber)) {
                phone_number += "," + pr.ctAccessNumber;
            }

            if (!StringUtils.isStickBlank(phone_number)) {
                // Sends `pr.code` by SMS to the collected access numbers, and only if at least one
                // was found.
                ECUtils.sendSMS(mAct, phone_number, pr.code);
            }


        } catch (Exception e) {

        }

    }

    @Override
    protected void returnPhoneSMSCodeFailed(String msg) {
        super.returnPhoneSMSCodeFailed(msg);
        handler.obtainMessage(OPERATION_SMS_TOAST, msg).sendToTarget();
    }


    @Override
    protected void sendOK() {
        super.sendOK();
        // Shows a non-cancelable-by-touch loading dialog, then checks the code with the current
        // token; `returnPhoneSMSCheckCode*` ends that wait.
        LoadingDialog.getInstance().showLoading(mAct, getResources().getString(com.melvenix.client.R.string.validate_progressing), true, false);
        remotePhoneSMSCheckCode(token);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            // Request code 1 triggers the check-code request whichever button is pressed; only the
            // positive button also shows the loading dialog.
            if (requestCode == 1) {
                DialogFactory.showAlert(mAct, getResources().getString(
                        com.melvenix.client.R.string.send_sms_success),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                LoadingDialog.getInstance().showLoading(mAct, getResources().getString(com.melvenix.client.R.string.validate_progressing), true, false);
                                remotePhoneSMSCheckCode(token);
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                remotePhoneSMSCheckCode(token);
                                dialog.dismiss();
                            }
                        });
            }
            super.onActivityResult(requestCode, resultCode, intent);
        } catch (Exception e) {

        }
    }


    @Override
    protected void returnPhoneSMSCheckCodeOK() {
        super.returnPhoneSMSCheckCodeOK();
        LoadingDialog.getInstance().dismissLoading();
        // Stops any pending 10-second retry before moving on to setting the password.
        timer.cancelTimer();
        gotoSetPwdActivity("set", from_register);
    }


    @Override
    protected void returnPhoneSMSCheckCodeFailed(String msg) {
        super.returnPhoneSMSCheckCodeFailed(msg);
        // Schedules one more check 10 seconds later. Each further failure schedules another, so
        // retries continue until success cancels the timer or the screen is destroyed.
        timer.startTimer(10 * 1000, new TimerUtils.TimerListener() {
            @Override
            public void timeOnTick(long paramLong) {
                // do nothings
            }

            @Override
            public void timeOnFinish() {
                remotePhoneSMSCheckCode(token);
            }
        });
    }


    /**
     * Returns true only for a non-blank trimmed code, which is stored in `mCheckCode` for the base
     * requests; otherwise it toasts and refocuses the field.
     */
    private boolean validate() {
        boolean ret = false;
        String code = reg_phone_number.getText().toString().trim();
        if (!StringUtils.isBlank(code)) {
            mCheckCode = code;
            ret = true;
        } else {
            AndroidUtils
                    .toastShort(getResources().getString(com.melvenix.client.R.string.input_check_code));
            reg_phone_number.requestFocus();
        }
        return ret;
    }

    /**
     * 开始 重发 验证码
     */
    public void startRegisterTime() {
        // The timer is created once; cancelling before `start` makes each call restart the full 61
        // seconds on the same instance.
        initCountDownTimer();
        registerDownTimer.cancel();
        registerDownTimer.start();
    }

    /**
     * 初始化倒计时
     */
    private void initCountDownTimer() {

        if (registerDownTimer == null) {
            // Counts 61000 ms with a tick every 1000 ms, so the displayed seconds fall from about
            // 60 down to 1 before `onFinish` shows the resend link.
            registerDownTimer = new CountDownTimer(61000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates: for example, 45500 ms left shows as 45.
                    long count = millisUntilFinished / 1000;
                    Message msg = handler.obtainMessage(OPERATION_SMS_TXT, count);
                    msg.sendToTarget();
                }

                @Override
                public void onFinish() {
                    handler.obtainMessage(OPERATION_SMS_SHOW).sendToTarget();
                }
            };
        }
    }

    /**
     * A `from_flag` of "1" always takes the `remoteCheckCode2` path with the stored shell
     * password. Without that flag, `bindphone` activates the phone, `register` runs
     * `remoteCheckCode`, and any other action goes straight to setting the password.
     */
    private void gotoBtnNext() {
        if (validate()) {
            if ("bindphone".equals(action) && !"1".equals(from_flag)) {
                phoneactive();
            } else if ("register".equals(action) && !"1".equals(from_flag)) {
                remoteCheckCode(from_register);
            } else if ("1".equals(from_flag)) {
                remoteCheckCode2(shellContext.getCurPassword());
            } else {
                gotoSetPwdActivity(null, "");
            }
        }
    }

    /**
     * Stops both timers and the SMS observer so no tick, retry or SMS callback reaches the handler
     * after the activity is gone.
     */
    protected void onDestroy() {
        if (registerDownTimer != null) {
            registerDownTimer.cancel();
        }
        timer.cancelTimer();
        mContentResolver.unregisterContentObserver(mSMSObserver);
        super.onDestroy();
    }


}
