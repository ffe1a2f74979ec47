/*
 * Settings screen (an activity, not a fragment) that shows toggle rows and navigation rows, sends
 * every row click through one onClick switch, and draws each toggle from its stored value. A
 * toggle reads its flag from Cache or UserPrefs, stores the inverse, then redraws its icon from
 * the store, so the icon always matches what was saved. The person-index upload runs on a worker
 * thread and reaches the UI only by posting messages to mHandler, which shows and dismisses the
 * progress dialog and refreshes the last-upload label. Quitting a workplace first asks the server
 * for the user's default network type, then either shows a fixed dialog or opens
 * QuitWorkPlaceActivity.
 */
package com.melvenix.android.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.User;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.QuitWorkPlaceActivity;
import com.melvenix.android.unlockgesture.CreateGesturePasswordActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.RegisterFlowUtil;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.UpdatePersonInfoUtil;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.publicaccount.PublicAccount;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.t9.T9;
import com.dornemex.eas.eclite.ui.utils.ECUtils;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

public class FeatureSettingFragment extends SwipeBackActivity implements
        View.OnClickListener {
    /**
     * Result code a returning activity must set for onActivityResult to copy its string_safe_lock
     * extra into the lock row's label; the request code is not checked.
     */
    public static int ACTIVITYFORRESULT = 1;

    private TextView safe_lock;
    private ImageView safe_lock_new;
    private ImageView language_switch_divider;
    private ImageView switch_show_pushdialog;
    private TextView tv_update_user_index_time;
    private TextView logout;

    RelativeLayout layout_clear_cache;
    RelativeLayout layout_language_switch;
    RelativeLayout quit_workplace_layout;
    RelativeLayout layout_new_feature;
    RelativeLayout layout_safe;
    RelativeLayout layout_push_remind;
    RelativeLayout layout_call_remind;
    RelativeLayout layout_app_recommendation;
    RelativeLayout linearOpinion;
    RelativeLayout linearAbout;
    RelativeLayout layout_setting;
    RelativeLayout layout_update_user_index;
    RelativeLayout layout_show_pushdialog;

    /**
     * What codes for mHandler messages; handleMessage only has cases for 16 to 19, so a message
     * with any other code passes through its switch with no effect.
     */
    final static int OPERATION_INIT_DATA = 16;
    final static int OPERATION_SHOW_LOADING = 17;
    final static int OPERATION_DISM_LOADING = 18;
    final static int OPERATION_UPDATECALLBACK_REF = 19;
    final static int OPERATION_UPDATECALLBACK_COUNT_REF = 20;
    final static int OPERATION_UPDATE_INFO_TIME_REF = 21;
    final static int OPERATION_QUIT_WORKPLACE = 22;

    /**
     * Loading dialog created by OPERATION_SHOW_LOADING; the dismiss case sets it back to null, so
     * a second dismiss message does nothing.
     */
    private ProgressDialog mProgressDialog;

    /**
     * A Handler built with no Looper binds to the thread that creates the activity, the main
     * thread, so the upload thread can post here and touch views safely from handleMessage.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case OPERATION_INIT_DATA:
                    initDatas();
                    break;

                case OPERATION_SHOW_LOADING:
                    // String.valueOf turns a null obj into the text "null", so senders must pass
                    // the message string as obj.
                    String msg_show = String.valueOf(msg.obj);
                    mProgressDialog = DialogFactory.getProgressDlg(
                            FeatureSettingFragment.this, msg_show);
                    mProgressDialog.show();
                    break;
                case OPERATION_DISM_LOADING:
                    // updateUserIndex sends "update" on success and "fail" otherwise; both close
                    // the dialog, but only "update" shows the success toast and rewrites the
                    // last-upload label.
                    String type = String.valueOf(msg.obj);
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }

                    if ("update".equalsIgnoreCase(type)) {
                        Toast.makeText(
                                FeatureSettingFragment.this,
                                FeatureSettingFragment.this
                                        .getString(R.string.upload_person_index_success),
                                Toast.LENGTH_SHORT).show();
                        tv_update_user_index_time
                                .setText(updateLastUpdatePeronTime());
                    }
                    break;

                case OPERATION_UPDATECALLBACK_REF:
                    if (linearOpinion == null)
                        return;
                    break;

            }
        }

    };
    /**
     * Built on first use by showCompanyDialog and reused after that.
     */
    Dialog companyDialog = null;

    /**
     * findViews must run before initDatas and initEvent, because both use the view fields it
     * assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feature_setting);
        findViews();
        initDatas();
        initEvent();
    }

    @Override
    protected void onResume() {
        // Registration with the bus lasts only while the screen is resumed; onPause undoes it, so
        // events are not delivered while the screen is in the background.
        BusProvider.register(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        BusProvider.unregister(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sets the screen title and hides the title bar's right button.
     */
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(getString(R.string.functions_setting));
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }

    /**
     * 加载view
     */
    private void findViews() {
        layout_clear_cache = (RelativeLayout) findViewById(R.id.layout_clear_cache);
        layout_language_switch = (RelativeLayout) findViewById(R.id.layout_language_switch);
        // The language row and its divider (set below) are both shown only when the shell config
        // enables language switching, so they always appear or hide together.
        layout_language_switch
                .setVisibility(ShellSPConfigModule.getInstance()
                        .getEnabledSwitchLanguage() ? View.VISIBLE
                        : View.GONE);
        layout_call_remind = (RelativeLayout) findViewById(R.id.layout_call_remind);
        layout_update_user_index = (RelativeLayout) findViewById(R.id.layout_update_user_index);
        layout_show_pushdialog = (RelativeLayout) findViewById(R.id.layout_show_pushdialog);
        linearAbout = (RelativeLayout) findViewById(R.id.layout_about);
        tv_update_user_index_time = (TextView) findViewById(R.id.tv_update_user_index_time);
        logout = (TextView) findViewById(R.id.logout);
        layout_safe = (RelativeLayout) findViewById(R.id.layout_safe);
        safe_lock = (TextView) findViewById(R.id.tv_safelock);
        // The lock row's label reflects whether a lock is already set; onActivityResult can
        // replace it later with text from the gesture screen.
        if (AppPrefs.islock()) {
            safe_lock.setText(R.string.set_gesture_psw);
        } else {
            safe_lock.setText(R.string.open_gesture_psw);
        }
        quit_workplace_layout = (RelativeLayout) findViewById(R.id.quit_workplace_layout);

        switch_show_pushdialog = (ImageView) findViewById(R.id.switch_show_pushdialog);
        safe_lock_new = (ImageView) findViewById(R.id.tv_safelock_new);
        language_switch_divider = (ImageView) findViewById(R.id.language_switch_divider);
        language_switch_divider
                .setVisibility(!ShellSPConfigModule.getInstance()
                        .getEnabledSwitchLanguage() ? View.GONE : View.VISIBLE);
    }

    private void initEvent() {
        layout_clear_cache.setOnClickListener(this);
        layout_language_switch.setOnClickListener(this);
        layout_call_remind.setOnClickListener(this);
        layout_update_user_index.setOnClickListener(this);
        linearAbout.setOnClickListener(this);
        layout_safe.setOnClickListener(this);
        logout.setOnClickListener(this);
        quit_workplace_layout.setOnClickListener(this);
        layout_show_pushdialog.setOnClickListener(this);
        // Runs after the listeners are attached; it only decides whether the lock row's "new"
        // badge is shown.
        initSafeLockNewIcon();
    }

    /**
     * Also rerun by the OPERATION_INIT_DATA handler case; it refreshes the last-upload label and
     * redraws both toggle icons from their stored values.
     */
    private void initDatas() {
        Me.getPublicAccounts(this);

        tv_update_user_index_time.setText(updateLastUpdatePeronTime());
        initPhotoReceiverUI();
        initPushDialogShowUI();
    }

    /**
     * 判断safeLock是否新状态
     */
    private void initSafeLockNewIcon() {
        // The badge is shown only while the feature is still flagged new and no gesture password
        // is on; this method never hides it. Clicking the lock row clears the flag and hides the
        // badge.
        boolean isSafeLockNew = AppPrefs.getIsFeatureFragmentSettingNew();
        if (isSafeLockNew) {
            if (!AppPrefs.getIsopenGesturePassword()) {
                safe_lock_new.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * True only for the account whose public id equals "XT-10000" (any letter case) and whose
     * members include the current user; a null public id would throw NullPointerException here.
     */
    private boolean isAccountInDeveloperGroup(PublicAccount account) {
        if (account.getPublicId().equalsIgnoreCase("XT-10000")
                && account.isInMember(Me.get().id)) {
            return true;
        }
        return false;
    }

    /**
     * Builds a two-line label: the "last upload" text, a newline, then the cached update time.
     * When that time is blank, the "wu" string is used instead. For example, a cached time T gives
     * "<upload_lasttime>\nT".
     */
    private String updateLastUpdatePeronTime() {
        String updateTime;
        updateTime = getString(R.string.upload_lasttime) + "\n";
        if (StringUtils.isBlank(Cache.getLastUpdatePersonInfoUpdateTime())) {
            updateTime += getString(R.string.wu);
        } else {
            updateTime += Cache.getLastUpdatePersonInfoUpdateTime();
        }
        return updateTime;
    }

    @Override
    public void onClick(View v) {
        // Used only by the lock row case; the other navigation cases build their own Intent.
        Intent intentss = null;
        boolean f;
        switch (v.getId()) {
            // The first click clears the persisted "new" flag and hides the badge. The gesture
            // screen is started with request code 100, and its result is read in onActivityResult.
            case R.id.layout_safe:// 隐私锁
                if (safe_lock_new != null
                        && safe_lock_new.getVisibility() == View.VISIBLE) {
                    AppPrefs.setIsFeatureFragmentSettingNew(false);
                    safe_lock_new.setVisibility(View.GONE);
                }
                intentss = new Intent(FeatureSettingFragment.this,
                        CreateGesturePasswordActivity.class);
                intentss.putExtra("from_FeatureSettingFragment", true);
                startActivityForResult(intentss, 100);
                TrackUtil.traceEvent(this, "menu_newfeature");
                break;
            case R.id.layout_call_remind:
                // Toggle pattern: read the stored flag, save its inverse, then redraw the icon
                // from the store rather than from the local value.
                f = Cache.isEnablePhotoReceiver();

                Cache.saveEnablePhotoReceiver(!f);
                initPhotoReceiverUI();
                break;
            // Both ids lead to the same toggle, but initEvent only attaches a listener to the row,
            // so clicks normally arrive with the row's id.
            case R.id.switch_show_pushdialog:
            case R.id.layout_show_pushdialog:
                f = UserPrefs.isEnablePushDialogShow();

                UserPrefs.saveEnableShowPushDialog(!f);
                initPushDialogShowUI();
                break;
            case R.id.layout_clear_cache:
                clearCache();
                TrackUtil.traceEvent(this, "settings_wipecache");
                break;
            case R.id.layout_language_switch:
                Intent intent = new Intent();
                intent.setClass(this, SelectLanguageActivity.class);
                startActivity(intent);
                TrackUtil.traceEvent(this, "select_language_open");
                break;
            case R.id.layout_about:
                Intent intent2 = new Intent();
                intent2.setClass(this, AboutFragment.class);
                startActivity(intent2);
                TrackUtil.traceEvent(this, "settings_about_open");
                break;
            case R.id.quit_workplace_layout:
                // In integration mode, quitting is not attempted; the alert's confirm button and
                // its blank-labelled second button both only close it.
                if (ActivityIntentTools.isIntergrationMode()) {
                    DialogFactory
                            .showAlert(
                                    FeatureSettingFragment.this,
                                    getString(R.string.reminder),
                                    getString(R.string.note2),
                                    getString(R.string.confirm),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                                    }, "", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                                    }, null);
                } else {
                    // Outside integration mode, the server is asked whether the user belongs to a
                    // company network before any quit screen opens.
                    doJudgeCompany();
                    TrackUtil.traceEvent(this, "settings_quitband_open");
                }
                break;
            case R.id.layout_update_user_index:
                updateUserIndex();
                TrackUtil.traceEvent(this, "settings_upgradeindex");
                break;
            case R.id.logout:
                // Local data is cleared before the logout flow starts.
                ECUtils.clreanData(this);
                logout();
                TrackUtil.traceEvent(this, "settings_logout_ok");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing happens when the returning activity sends no Intent. A label is applied only
        // when the result code equals ACTIVITYFORRESULT (1) and the extra is present.
        if (data != null) {
            String string_safe_lock = data.getStringExtra("string_safe_lock");
            if (resultCode == ACTIVITYFORRESULT && string_safe_lock != null) {
                safe_lock.setText(string_safe_lock);
            }
        }
    }

    private void clearCache() {
        Intent intentToClearCash = new Intent(FeatureSettingFragment.this,
                FeatureCashClearFragment.class);
        startActivity(intentToClearCash);
    }

    private void logout() {
        RegisterFlowUtil.getInstance().userLogout(FeatureSettingFragment.this);
    }

    /**
     * Asks for confirmation first; only the positive button starts the upload, and the negative
     * button just closes the dialog.
     */
    private void updateUserIndex() {
        DialogFactory
                .showAlert(
                        FeatureSettingFragment.this,
                        getString(R.string.whether_upload_person_index),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                // Posted rather than shown directly, so the dialog is created
                                // through mHandler on the main thread before the worker thread
                                // starts.
                                mHandler.obtainMessage(
                                        OPERATION_SHOW_LOADING,
                                        FeatureSettingFragment.this
                                                .getString(R.string.uploading_person_index)).sendToTarget();
                                new Thread() {

                                    public void run() {
                                        // Gives the worker thread a Looper, so any code it runs
                                        // that creates a Handler on this thread does not fail;
                                        // loop() is never called.
                                        Looper.prepare();
                                        int count = 0;
                                        boolean success;
                                        // Retry loop: after each failed update it sleeps 21 s and
                                        // increments count, and it stops once count passes 10.
                                        // Worked case: if every attempt fails, there are 11
                                        // attempts and 11 sleeps (about 231 s in total), and
                                        // success ends up false.
                                        while (!(success = UpdatePersonInfoUtil
                                                .update(FeatureSettingFragment.this))) {
                                            try {
                                                Thread.sleep(21 * 1000);
                                            } catch (Exception e) {
                                            }
                                            if (++count > 10) {
                                                break;
                                            }
                                        }
                                        // The T9 index is initialised if needed, whether or not
                                        // the upload succeeded.
                                        if (!T9.get().isInit()) {
                                            T9.get().init();
                                        }
                                        // The return value is discarded; the visible label is
                                        // rewritten by the OPERATION_DISM_LOADING case on the main
                                        // thread.
                                        updateLastUpdatePeronTime();
                                        mHandler.obtainMessage(
                                                OPERATION_DISM_LOADING,
                                                success ? "update" : "fail").sendToTarget();
                                    }

                                    ;
                                }.start();
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
    }

    /**
     * Called at startup and after every toggle, so a track event with the current open or closed
     * status is logged each time the icon is drawn, not only on user changes.
     */
    private void initPhotoReceiverUI() {
        if (Cache.isEnablePhotoReceiver()) {
            ((ImageView) findViewById(R.id.iv_call_remind))
                    .setImageResource(R.drawable.check_on);
            TrackUtil.traceEvent(this, "settings_call",
                    getString(R.string.open_status));
        } else {
            ((ImageView) findViewById(R.id.iv_call_remind))
                    .setImageResource(R.drawable.check_off);
            TrackUtil.traceEvent(this, "settings_call",
                    getString(R.string.close_status));
        }
    }

    /**
     * Same pattern as initPhotoReceiverUI: the icon and the logged status both come from the
     * stored flag at the time of the call.
     */
    private void initPushDialogShowUI() {
        if (UserPrefs.isEnablePushDialogShow()) {
            switch_show_pushdialog.setImageResource(R.drawable.check_on);
            TrackUtil.traceEvent(this, "settings_show_pushdialog",
                    getString(R.string.open_status));
        } else {
            switch_show_pushdialog.setImageResource(R.drawable.check_off);
            TrackUtil.traceEvent(this, "settings_show_pushdialog",
                    getString(R.string.close_status));
        }
    }

    private static final int REQ_CHAT = 1;
    private static final int REQ_CHAT2 = 2;

    /**
     * Company-network users only see a notice that they cannot leave; everyone else is sent to
     * QuitWorkPlaceActivity.
     */
    private void doQuitWorkplace(boolean isCompany) {
        if (isCompany) {
            showCompanyDialog();
        } else {
            Intent intent = new Intent();
            intent.setClass(FeatureSettingFragment.this,
                    QuitWorkPlaceActivity.class);
            startActivity(intent);
        }
    }

    private void doJudgeCompany() {
        // Without a stored user or with an empty id, no request is made and only the error toast
        // is shown.
        User user = UserPrefs.getUser();
        if (user != null && !TextUtils.isEmpty(user.getId())) {
            final ProgressDialog loadingDialog = DialogFactory
                    .getProgressDlg(
                            FeatureSettingFragment.this,
                            AndroidUtils.s(R.string.gzit_loading_dialog_content));
            loadingDialog.show();
            HttpClientKDCommonGetPacket packet = AccountBusinessPacket
                    .showUser(user.getId());
            // The request is asynchronous; both callbacks cancel the loading dialog first, so it
            // is closed on success and on failure.
            HttpManager
                    .getInstance()
                    .getConcurrentEngineManager()
                    .putHttpEngine(
                            packet,
                            FeatureSettingFragment.this,
                            new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

                                @Override
                                public void onSuccess(
                                        int id,
                                        HttpClientKDCommonGetPacket tPacket) {
                                    loadingDialog.cancel();
                                    String company = tPacket.mJsonObject
                                            .optString("defaultNetworkType");
                                    // Only the value "COMPANY", in any letter case, counts as a
                                    // company network; any other value, including an empty one,
                                    // opens the quit screen.
                                    boolean equalsIgnoreCase = "COMPANY"
                                            .equalsIgnoreCase(company);
                                    doQuitWorkplace(equalsIgnoreCase);
                                }

                                @Override
                                public void onFail(
                                        int id,
                                        HttpClientKDCommonGetPacket tPacket,
                                        AbsException exception) {
                                    loadingDialog.cancel();
                                    ToastUtils
                                            .showMessage(
                                                    FeatureSettingFragment.this,
                                                    getString(R.string.occuer_error));
                                }
                            });
        } else {
            ToastUtils.showMessage(FeatureSettingFragment.this,
                    getString(R.string.occuer_error));
        }
    }

    private void showCompanyDialog() {
        // Created once and reused; the positive button has no listener, so it just closes the
        // dialog.
        if (companyDialog == null) {
            companyDialog = new AlertDialog.Builder(
                    FeatureSettingFragment.this)
                    .setTitle(R.string.reminder)
                    .setMessage(R.string.cannot_exit_company)
                    .setPositiveButton(R.string.confirm, null).create();
        }
        companyDialog.show();
    }
}
