/*
 * Shows a confirmation screen after a QR code scan and, when the user confirms, reports the scan
 * to a server on a worker thread. initControls reads the "result", "urls" and "name" intent
 * extras, and initData then turns urls into the request parameter list pairss. The submit click
 * posts a show message to mHandler, then calls ScanCaptureUtil.getSuccessful off the main thread,
 * either with a login parameter list or with pairss. Afterwards it posts a dismiss message and
 * closes the activity. onDestroy drops any dialog messages still queued.
 */
package com.google.zxing.preview;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.Base64;
import com.dornemex.eas.eclite.ui.utils.DESUtils;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.MD5;
import com.dornemex.eas.eclite.ui.utils.ScanCaptureUtil;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

import java.util.LinkedList;
import java.util.List;

public class ScanActivity extends SwipeBackActivity {
    private ImageView scan_background;
    private int identity = 0;
    private Button web_pager_submit;
    private Button web_pager_cancel;
    private TextView web_pager_text;
    TextView web_pager_name;
    String name;
    String[] urls;
    /**
     * One static reference, fetched when the class loads and shared by every instance.
     */
    private static ShellContextParamsModule shellContext = ShellContextParamsModule.getInstance();
    private String result;
    private ProgressDialog loadingDialog = null;
    /**
     * Message codes for mHandler, so worker threads ask the main thread to show or dismiss the
     * dialog instead of touching it themselves.
     */
    static final int OPERATION_DIALOG_SHOW = 16;
    static final int OPERATION_DIALOG_DISMISS = 17;
    /**
     * A Handler built without a Looper argument binds to the constructing thread's Looper, here
     * the main thread, so handleMessage runs on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case OPERATION_DIALOG_SHOW:
                        // The dialog is created lazily and set to null on dismiss, so a show after
                        // a dismiss builds a new dialog.
                        if (loadingDialog == null) {
                            loadingDialog = DialogFactory.getProgressDlg(ScanActivity.this, AndroidUtils.s(R.string.gzit_loading_dialog_content));
                        }
                        loadingDialog.show();
                        break;
                    case OPERATION_DIALOG_DISMISS:
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        break;
                }
            } catch (Exception e) {
                LogUtil.d(getClass().getName(), "Handler Exception");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_scan_web_page);
        initControls();
        try {
            // Must run after initControls because it reads urls set there; a failure is only
            // printed, leaving pairss with whatever was added before the exception.
            initData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filled once by initData and sent unchanged by the non-login submit path.
     */
    List<NameValuePair> pairss = new LinkedList<>();

    private void initData() throws Exception {
        // The current customer number is UTF-8 encoded, DES-encrypted with the given key string
        // and then Base64-encoded.
        String cust3gNo = Base64.encode(DESUtils.encrypt(shellContext.getCurCust3gNo().getBytes("UTF-8"), "YOUR_DES_KEY"));
        String token = HttpRemoter.openToken;
        if (urls != null && urls.length > 0) {
            for (int i = 0; i < urls.length; i++) {
                // The string is split on every '?', and parts[1] is the text between the first and
                // second '?'. For example, "h/p?a=1&b" yields a→"1" and b→"", and a URL with no
                // '?' adds nothing.
                String[] parts = urls[i].split("[?]");
                if (parts.length > 1) {
                    String[] parameterStrs = parts[1].split("&");
                    for (int j = 0; j < parameterStrs.length; j++) {
                        // "a=1=2" splits into three pieces and keeps only "1" as the value; values
                        // are not URL-decoded, and duplicate keys are all kept in order.
                        String[] key_value = parameterStrs[j].split("=");
                        pairss.add(new BasicNameValuePair(key_value[0], key_value.length > 1 ? key_value[1] : ""));
                    }
                }
            }
        } else {
            // Fallback when no urls extra is given: type 2, the encrypted customer number, and the
            // current HttpRemoter.openToken.
            pairss.add(new BasicNameValuePair("type", "2"));
            pairss.add(new BasicNameValuePair("3gNo", cust3gNo));
            pairss.add(new BasicNameValuePair("token", token));
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // The title is built from three string resources joined in order: prefix, library app
        // name, suffix.
        mTitleBar.setTopTitle(getString(R.string.please_insure).toString() +
                getResources().getString(com.melvenix.lib.R.string.app_name).toString() +
                getString(R.string.web_banben).toString());
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * UI组件初始化与事件绑定
     */
    private void initControls() {
        scan_background = (ImageView) findViewById(R.id.scan_background);
        web_pager_submit = (Button) findViewById(R.id.web_pager_submit);
        web_pager_cancel = (Button) findViewById(R.id.web_pager_cancel);
        web_pager_text = (TextView) findViewById(R.id.web_pager_text);
        web_pager_name = (TextView) findViewById(R.id.web_pager_name);
        web_pager_text.setVisibility(View.GONE);

        // The scanned content decides which submit branch runs and is also the target passed to
        // getSuccessful.
        result = getIntent().getStringExtra("result");//用于保留信息，后面拿这个值发送给后台服务器
        urls = getIntent().getStringArrayExtra("urls");
        name = getIntent().getStringExtra("name");
        if (!TextUtils.isEmpty(name)) {
            web_pager_name.setText(getString(R.string.web_login) + name + getString(R.string.web_myself_operation));
        }

        web_pager_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Posted rather than shown directly, so the dialog appears once this click
                    // handler returns.
                    mHandler.obtainMessage(OPERATION_DIALOG_SHOW).sendToTarget();
                    //依据服务路径来判断
                    if (result != null && result.indexOf("login.example/qrcode") != -1) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                List<NameValuePair> pairs = new LinkedList<>();
                                pairs.add(new BasicNameValuePair("client", "xt"));
                                String oId = Me.get().oId;
                                pairs.add(new BasicNameValuePair("userName", oId));
                                // The token is the lowercase MD5 of oId, "xt" and the salt
                                // concatenated with no separators.
                                String token = MD5.toMD5(
                                        String.format("%s%s%s", oId, "xt", "YOUR_TOKEN_SALT")).toLowerCase();
                                pairs.add(new BasicNameValuePair("token", token));
                                pairs.add(new BasicNameValuePair("dc", "1"));
                                // Runs on the worker thread so the request does not block the UI;
                                // the dismiss that follows is posted back to the main-thread
                                // handler.
                                ScanCaptureUtil.getSuccessful(result, pairs);
                                mHandler.obtainMessage(OPERATION_DIALOG_DISMISS).sendToTarget();
                                finish();
                            }
                        }).start();
                    } else {
                        String cust3gNo = Base64.encode(DESUtils.encrypt(shellContext.getCurCust3gNo().getBytes("UTF-8"), "YOUR_DES_KEY"));
                        String token = HttpRemoter.openToken;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Gives this worker thread its own Looper; each click starts a new
                                // thread, so prepare is called once per thread.
                                Looper.prepare();
                                ScanCaptureUtil.getSuccessful(result, pairss);
                                mHandler.obtainMessage(OPERATION_DIALOG_DISMISS).sendToTarget();
                                finish();
                            }
                        }).start();
                    }
                } catch (Exception e) {
                    // Logs failures thrown on this thread, such as the customer-number encoding in
                    // the else branch, and keeps the click from crashing.
                    LogUtil.e("ScanActivity", e.getMessage(), e);
                }
            }
        });
        web_pager_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Each call to finish, from the title bar, the cancel button or a submit thread, plays the
        // slide-left-to-right transition.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears queued show and dismiss messages so none reaches a destroyed activity; a worker
        // thread already running is not stopped.
        if (mHandler != null) {
            mHandler.removeMessages(OPERATION_DIALOG_DISMISS);
            mHandler.removeMessages(OPERATION_DIALOG_SHOW);
        }
    }
}
