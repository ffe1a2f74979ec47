/*
 * Lets the user manage attendance check-in settings on one screen: start and end work reminders
 * with their times and repeat days, the groups that may see their check-ins, Wi-Fi auto check-in,
 * a home-screen shortcut and binding of the device ID. onCreate fills the views from UserPrefs and
 * snapshots the reminder values, then asks the server for reminder settings (on the very first
 * visit only) and for the group list. Clicks write to the views and to UserPrefs at the same
 * moment. Repeat-day and group choices come back through onActivityResult. Whenever the screen
 * stops, onStop compares the prefs with the snapshot and uploads the reminder settings if anything
 * differs.
 */
package com.melvenix.android.ui.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.Attendance;
import com.melvenix.android.domain.Group;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.common.CommonBusinessPacket;
import com.melvenix.android.service.SignRemind_Receiver;
import com.melvenix.android.ui.SwipeBackActivity2;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.AnimationUtil;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.ui.utils.T;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is its own click listener, and onClick dispatches on the id of each view registered
 * in initViewsEvent.
 */
public class MobileCheckInSetupActivity extends SwipeBackActivity2 implements View.OnClickListener {
    private RelativeLayout startwork_remind_layout, endwork_remind_layout, repeat_layout, checkin_layout, function_layout, deviceid_layout, shortcut_layout, wifiauto_layout;
    private LinearLayout setcheckpoint_layout, layout_wifi_linear;
    /**
     * At most four group rows exist, and rows 1 to 4 show selectedGroups positions 0 to 3,
     * together with their divider lines and delete icons.
     */
    private RelativeLayout checkin_layout1, checkin_layout2, checkin_layout3, checkin_layout4;

    private ImageView line1, line2, line3, line4;
    private ImageView checkin_delete_1, checkin_delete_2, checkin_delete_3, checkin_delete_4;
    private TextView checkin_text_1, checkin_text_2, checkin_text_3, checkin_text_4;
    private TextView startwork_time, endwork_time, days_detail;
    private ImageView choosedtime_on, choosedtime_off, im_start_loading, im_end_loading, wifiAutoNew, managmentNew;
    private TextView tv_wifi_status;

    /**
     * Built lazily by showKnowDialog and then reused, so repeated taps never stack several copies
     * of the same dialog.
     */
    private AlertDialog signin_know_builder;
    /**
     * hour and minute hold the time being edited, in 24-hour form. pickTime seeds them from the
     * text and onTimeSet overwrites them, and formatTime reads them, so they are shared state
     * between those three methods.
     */
    private int hour = 0;//小时
    private int minute = 0;//分钟

    /**
     * These flags mirror the UserPrefs reminder switches. initViewValues reloads them from prefs,
     * and onClick flips them and writes each new value straight back.
     */
    boolean isStartworkOn = false;
    boolean isEndworkOn = false;
    /**
     * Both are assigned in initViewValues, and onClick uses them to cancel or schedule, so
     * initViewValues must have run before any click is handled.
     */
    AlarmManager alarmManager;
    PendingIntent pendingIntent;

    /**
     * Parallel arrays indexed 0 to 6 from Monday to Sunday. days_send names the upload keys for
     * daysRemind, and days_get names the keys read from the server response.
     */
    private String[] days_send = {"isRemindInMon", "isRemindInTues", "isRemindInWednes", "isRemindInThrus", "isRemindInFri", "isRemindInSatur", "isRemindInSun"};
    private String[] days_get = {"remindInMon", "remindInTues", "remindInWednes", "remindInThrus", "remindInFri", "remindInSatur", "remindInSun"};
    /**
     * One flag per weekday in days_send order. It is filled from the server in getWorkRemindData,
     * or replaced outright by the array the repeat screen returns.
     */
    private boolean[] daysRemind = new boolean[7];
    /**
     * The repeat-days display text with comma separators, as built by judgeChoosedDays or returned
     * by the repeat screen. It is stored in prefs as DaysDetail and is the input to getDaysNumber.
     */
    private String recurring;
    private ProgressDialog mProgressDialog;
    /**
     * Set only by a successful group fetch. The failure callback uses it for an error message only
     * when an earlier fetch succeeded.
     */
    private Attendance attendance;
    private boolean isFinish = false;
    /**
     * Groups allowed to see the user's check-ins. Its order decides which row each group appears
     * in, and deletions remove by position.
     */
    private List<Group> selectedGroups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. initViews must come first because every later step dereferences view
        // fields. initViewValues sets alarmManager before any click can reach onClick. The
        // snapshot in getLocalWorkRemind is taken before the asynchronous fetch in
        // getWorkRemindData can rewrite the prefs, so server values that differ from the stored
        // ones show up as changes in onStop.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_checkin_setup);
        initActionBar(this);
        initViews();
        initViewValues();
        initViewsEvent();
        getLocalWorkRemind();
        getWorkRemindData();
        getCheckinShare();
    }

    /**
     * Shows a progress dialog that cannot be dismissed by touching outside it. It then queues a
     * GET for the visible groups, parses the reply into Attendance, copies its groups and redraws
     * the rows through initCheckinShare.
     */
    private void getCheckinShare() { //获取可以看到我打卡信息的群组列表
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.getting_wait));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();

        HttpClientKDCommonGetPacket packet = CommonBusinessPacket.getAttendancedGroup();
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this, new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

            @Override
            public void onSuccess(int id, HttpClientKDCommonGetPacket result) {
                // Both callbacks first close the progress dialog, guarded so a missing or already
                // closed dialog is skipped.
                if (null != mProgressDialog && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                try {
                    // If the Attendance constructor throws, selectedGroups keeps its previous
                    // value, the rows are not redrawn and the timeout message is shown.
                    attendance = new Attendance(result.mJsonObject);
                    selectedGroups = attendance.getGroups();
                    initCheckinShare();
                } catch (WeiboException e) {
                    ToastUtils.showMessage(MobileCheckInSetupActivity.this, getString(R.string.conn_timeout), 0);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int id, HttpClientKDCommonGetPacket result, AbsException exception) {
                if (null != mProgressDialog && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // attendance is non-null here only if an earlier call succeeded. On the first
                // failed load the generic timeout message is shown.
                if (attendance != null) {
                    ToastUtils.showMessage(MobileCheckInSetupActivity.this, attendance.getErrorMessage(), 0);
                } else {
                    ToastUtils.showMessage(MobileCheckInSetupActivity.this, getString(R.string.conn_timeout), 0);
                }

            }
        });
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(R.string.mobile_checkin_setting);
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
        mTitleBar.setTitleBgColorAndStyle(R.color.guide_fc5, false, true);
        mTitleBar.setSystemStatusBg(this);
    }

    /**
     * Binds every view field once. All other methods assume these lookups have already happened.
     */
    private void initViews() {
        checkin_text_1 = (TextView) findViewById(R.id.checkin_text_1);
        checkin_text_2 = (TextView) findViewById(R.id.checkin_text_2);
        checkin_text_3 = (TextView) findViewById(R.id.checkin_text_3);
        checkin_text_4 = (TextView) findViewById(R.id.checkin_text_4);
        checkin_delete_1 = (ImageView) findViewById(R.id.checkin_delete_1);
        checkin_delete_2 = (ImageView) findViewById(R.id.checkin_delete_2);
        checkin_delete_3 = (ImageView) findViewById(R.id.checkin_delete_3);
        checkin_delete_4 = (ImageView) findViewById(R.id.checkin_delete_4);
        line1 = (ImageView) findViewById(R.id.line1);
        line2 = (ImageView) findViewById(R.id.line2);
        line3 = (ImageView) findViewById(R.id.line3);
        line4 = (ImageView) findViewById(R.id.line4);
        checkin_layout1 = (RelativeLayout) findViewById(R.id.checkin_layout1);
        checkin_layout2 = (RelativeLayout) findViewById(R.id.checkin_layout2);
        checkin_layout3 = (RelativeLayout) findViewById(R.id.checkin_layout3);
        checkin_layout4 = (RelativeLayout) findViewById(R.id.checkin_layout4);
        startwork_time = (TextView) findViewById(R.id.startwork_time);
        endwork_time = (TextView) findViewById(R.id.endwork_time);
        choosedtime_on = (ImageView) findViewById(R.id.choosedtime_on);
        choosedtime_off = (ImageView) findViewById(R.id.choosedtime_off);
        days_detail = (TextView) findViewById(R.id.days_detail);
        repeat_layout = (RelativeLayout) findViewById(R.id.repeat_layout);
        checkin_layout = (RelativeLayout) findViewById(R.id.checkin_layout);
        function_layout = (RelativeLayout) findViewById(R.id.function_layout);
        startwork_remind_layout = (RelativeLayout) findViewById(R.id.startwork_remind_layout);
        endwork_remind_layout = (RelativeLayout) findViewById(R.id.endwork_remind_layout);
        deviceid_layout = (RelativeLayout) findViewById(R.id.deviceid_layout);
        shortcut_layout = (RelativeLayout) findViewById(R.id.shortcut_layout);
        setcheckpoint_layout = (LinearLayout) findViewById(R.id.setcheckpoint_layout);
        wifiauto_layout = (RelativeLayout) findViewById(R.id.wifiauto_layout);
        layout_wifi_linear = (LinearLayout) findViewById(R.id.layout_wifi_linear);
        im_start_loading = (ImageView) findViewById(R.id.im_start_loading);
        im_end_loading = (ImageView) findViewById(R.id.im_end_loading);
        tv_wifi_status = (TextView) findViewById(R.id.tv_wifi_status);
        wifiAutoNew = (ImageView) findViewById(R.id.im_wifiauto_new);
        managmentNew = (ImageView) findViewById(R.id.im_managment_new);
        // When the shell configuration reports partner type 1, the view with id checkin_layout_set
        // is hidden.
        if (1 == ShellSPConfigModule.getInstance().getPartnerType()) {
            findViewById(R.id.checkin_layout_set).setVisibility(View.GONE);
        }
    }

    // 上传上下班提醒设置的服务器
    private void setWorkRemindData() {
        // Builds the POST body from the current pref switches and times, plus daysRemind paired
        // with the days_send keys. Both callbacks are empty, so nothing on this screen reacts to
        // how the upload ends.
        HttpClientKDCommonPostPacket packet =
                CommonBusinessPacket.setStartremindWork(UserPrefs.ms_isStartworkOn(),
                        UserPrefs.ms_isEndworkOn(), UserPrefs.ms_getStartworkTime(), UserPrefs.ms_getEndworkTime(),
                        daysRemind, days_send);

        HttpManager.getInstance().getConcurrentEngineManager()
                .putHttpEngine(packet, getApplicationContext(), new GJHttpCallBack<HttpClientKDCommonPostPacket>() {

                    @Override
                    public void onSuccess(int Id, HttpClientKDCommonPostPacket Result) {
                    }

                    @Override
                    public void onFail(int Id, HttpClientKDCommonPostPacket Result, AbsException ex) {
                    }
                });
    }


    //onCreate中调用该方法获取上下班打卡提醒的设置
    private void getWorkRemindData() {
        // Runs only while the first-visit flag is set. The flag is cleared before the request, so
        // a failed load is not retried on later visits and the local prefs stay as they were.
        if (AppPrefs.getIsFirstWorkRemind()) {
            AppPrefs.setIsFirstWorkRemind(false);
            im_start_loading.setVisibility(View.VISIBLE);
            im_end_loading.setVisibility(View.VISIBLE);
            // Spinners sit on both time rows until either callback stops them.
            AnimationUtil.runCWRolateAnimation(im_start_loading, 0, 1000);
            AnimationUtil.runCWRolateAnimation(im_end_loading, 0, 1000);

            HttpClientKDCommonGetPacket packet = CommonBusinessPacket.getWorkRemind();
            HttpManager.getInstance().getConcurrentEngineManager()
                    .putHttpEngine(packet, getApplicationContext(), new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

                        @Override
                        public void onSuccess(int Id, HttpClientKDCommonGetPacket Result) {
                            im_start_loading.clearAnimation();
                            im_end_loading.clearAnimation();
                            im_start_loading.setVisibility(View.GONE);
                            im_end_loading.setVisibility(View.GONE);
                            // If the reply has no data object, only the spinners stop and prefs
                            // and views keep their current values.
                            JSONObject json = Result.mJsonObject.optJSONObject("data");
                            if (json != null) {
                                // Each missing weekday key counts as off. For example, data with
                                // only remindInMon and remindInWednes true gives daysRemind true
                                // at indexes 0 and 2.
                                for (int i = 0; i < days_get.length; i++) {
                                    daysRemind[i] = json.optBoolean(days_get[i], false);
                                }
                                // The flags become display text, which is written to the view and
                                // to prefs in both comma forms, followed by the numeric form from
                                // getDaysNumber.
                                recurring = judgeChoosedDays(daysRemind);
                                String daysChoosed = recurring.replaceAll(",", "、");
                                days_detail.setText(daysChoosed);
                                String daysNumber = getDaysNumber(recurring);
                                UserPrefs.ms_setDaysDetail(recurring);
                                UserPrefs.ms_setDaysNumber(daysNumber);
                                UserPrefs.ms_setEndworkOn(json.optBoolean("endIsRemind", false));
                                // Defaults 18:00 and 08:20 apply when the server omits the times,
                                // and missing switches count as off.
                                UserPrefs.ms_setEndworkTime(json.optString("endWorkRemind", "18:00"));
                                UserPrefs.ms_setStartworkOn(json.optBoolean("startIsRemind", false));
                                UserPrefs.ms_setStartworkTime(json.optString("startWorkRemind", "08:20"));
                                // Re-running initViewValues repaints from the prefs just written
                                // and schedules or cancels the alarm to match the new switches.
                                initViewValues();
                            }
                        }

                        @Override
                        public void onFail(int Id, HttpClientKDCommonGetPacket Result, AbsException ex) {
                            im_start_loading.clearAnimation();
                            im_end_loading.clearAnimation();
                            im_start_loading.setVisibility(View.GONE);
                            im_end_loading.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * 初始化上下班打卡提醒以及规则设置
     */
    private void initViewValues() {
        // Reads prefs and repaints the whole reminder and Wi-Fi section. It is called from
        // onCreate and again after a server load, so every step in it has to be safe to repeat.
        setcheckpoint_layout.setVisibility(View.GONE);
        // 判断是否有wifi功能
        if (Utils.isWifiAutoEnable()) {
            layout_wifi_linear.setVisibility(View.VISIBLE);
        }
        if (UserPrefs.getIsOpenWifiSign()) {
            tv_wifi_status.setText(getResources().getString(R.string.open));
        } else {
            tv_wifi_status.setText(getResources().getString(R.string.close));
        }
        // The "new" badges stay visible only while their AppPrefs flags are still set; the click
        // handlers clear those flags.
        if (!AppPrefs.getIsPointManagmentNew()) {
            managmentNew.setVisibility(View.GONE);
        }
        if (!AppPrefs.getIsPointWifiAutoNew()) {
            wifiAutoNew.setVisibility(View.GONE);
        }
        // Each call builds the same broadcast intent with request code 0, so getBroadcast yields a
        // PendingIntent that matches the earlier one, and cancel in onClick removes any alarm set
        // with it.
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this, SignRemind_Receiver.class);
        pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        /*
		 * 上下班提醒时间
		 */
        String start_time = UserPrefs.ms_getStartworkTime();
        String end_time = UserPrefs.ms_getEndworkTime();
        startwork_time.setText(start_time);
        endwork_time.setText(end_time);

        // Local flags are reloaded here so onClick and isSetWorkRemindData see the values now held
        // in prefs.
        isStartworkOn = UserPrefs.ms_isStartworkOn();
        isEndworkOn = UserPrefs.ms_isEndworkOn();
        /**
         * 设置提醒按钮的状态
         */
        if (isStartworkOn) {
            choosedtime_on.setImageResource(R.drawable.check_on);
            startwork_time.setTextColor(getResources().getColor(R.color.mobile_blue));
        } else {
            choosedtime_on.setImageResource(R.drawable.check_off);
            startwork_time.setTextColor(getResources().getColor(R.color.mobile_gray));
        }
        if (isEndworkOn) {
            choosedtime_off.setImageResource(R.drawable.check_on);
            endwork_time
                    .setTextColor(getResources().getColor(R.color.mobile_blue));
        } else {
            choosedtime_off.setImageResource(R.drawable.check_off);
            endwork_time
                    .setTextColor(getResources().getColor(R.color.mobile_gray));
        }


        /**
         * 根据提醒按钮的状态设置重复与重复天数的可用性与显示
         */
        if (isStartworkOn || isEndworkOn) {
            // One alarm serves both reminders. It runs while either switch is on, and only turning
            // both off cancels it and disables the repeat row.
            days_detail.setTextColor(getResources().getColor(R.color.mobile_blue));
            repeat_layout.setEnabled(true);
            setRepeatingAlarm();
        } else {
            days_detail.setTextColor(getResources().getColor(R.color.mobile_gray));
            repeat_layout.setEnabled(false);
            alarmManager.cancel(pendingIntent);
        }

        /**
         * 重复天数的文本显示
         */
        recurring = UserPrefs.ms_getDaysDetail();
        // Only the displayed text uses the enumeration comma; recurring keeps plain commas for
        // getDaysNumber and for the prefs.
        String days_detail = recurring.replaceAll(",", "、");
        this.days_detail.setText(days_detail);
    }

    /**
     * 设置时间提醒
     */
    private void setRepeatingAlarm() {
        // Starts at the next whole minute and repeats every 60000 ms. For example, at 10:15:42 the
        // code adds 18 seconds, so the first fire is at 10:16:00 with the current milliseconds
        // kept. AlarmManager.RTC does not wake a sleeping device.
        Calendar calendar = Calendar.getInstance();

        calendar.add(Calendar.SECOND, 60 - calendar.get(Calendar.SECOND));
        long timeInMillis = calendar.getTimeInMillis();
        alarmManager.setRepeating(AlarmManager.RTC, timeInMillis, 60000, pendingIntent);
    }

    /**
     * Every view registered here has its own branch in onClick, so a new clickable row needs both
     * a registration here and a branch there.
     */
    private void initViewsEvent() {
        startwork_remind_layout.setOnClickListener(this);
        endwork_remind_layout.setOnClickListener(this);
        choosedtime_on.setOnClickListener(this);
        choosedtime_off.setOnClickListener(this);
        checkin_layout.setOnClickListener(this);
        checkin_delete_1.setOnClickListener(this);
        checkin_delete_2.setOnClickListener(this);
        checkin_delete_3.setOnClickListener(this);
        checkin_delete_4.setOnClickListener(this);
        repeat_layout.setOnClickListener(this);
        function_layout.setOnClickListener(this);
        deviceid_layout.setOnClickListener(this);
        shortcut_layout.setOnClickListener(this);
        wifiauto_layout.setOnClickListener(this);
        setcheckpoint_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The time rows respond only while their reminder is on; otherwise a tap does nothing.
        if (v.getId() == R.id.startwork_remind_layout) {
            if (isStartworkOn) { //上班提醒时间开启之后才能改变时间
                pickTime(startwork_time, true);
            }
        } else if (v.getId() == R.id.endwork_remind_layout) {
            if (isEndworkOn) { //下班提醒时间开启之后才能改变时间
                pickTime(endwork_time, false);

            }
        } else if (v.getId() == R.id.choosedtime_on) {
            // Switching off the start reminder greys the repeat row and cancels the alarm only if
            // the end reminder is also off, because the shared alarm still serves it.
            if (isStartworkOn) {
                choosedtime_on.setImageResource(R.drawable.check_off);
                startwork_time.setTextColor(getResources().getColor(R.color.mobile_gray));
                if (!isEndworkOn) {
                    days_detail.setTextColor(getResources().getColor(R.color.mobile_gray));
                    repeat_layout.setEnabled(false);
                    alarmManager.cancel(pendingIntent);
                }
                isStartworkOn = false;
                UserPrefs.ms_setStartworkOn(isStartworkOn);
            } else {
                // Switching it on opens the picker at once with the current text. The flag is
                // saved before the user picks, so cancelling the picker leaves the reminder on
                // with its old time.
                choosedtime_on.setImageResource(R.drawable.check_on);
                startwork_time.setTextColor(getResources().getColor(R.color.mobile_blue));
                isStartworkOn = true;
                pickTime(startwork_time, true);
                UserPrefs.ms_setStartworkOn(isStartworkOn);
                // The alarm is scheduled only when the end reminder was off. Otherwise it is
                // already running for that reminder.
                if (!isEndworkOn) {
                    days_detail.setTextColor(getResources().getColor(R.color.mobile_blue));
                    repeat_layout.setEnabled(true);
                    setRepeatingAlarm();
                }
            }
        } else if (v.getId() == R.id.choosedtime_off) {
            // Works like the start branch with the two reminders swapped.
            if (isEndworkOn) {
                choosedtime_off.setImageResource(R.drawable.check_off);
                endwork_time.setTextColor(getResources().getColor(R.color.mobile_gray));
                if (!isStartworkOn) {
                    days_detail.setTextColor(getResources().getColor(R.color.mobile_gray));
                    repeat_layout.setEnabled(false);
                    alarmManager.cancel(pendingIntent);
                }
                isEndworkOn = false;
                UserPrefs.ms_setEndworkOn(isEndworkOn);
            } else {
                choosedtime_off.setImageResource(R.drawable.check_on);
                endwork_time.setTextColor(getResources().getColor(R.color.mobile_blue));
                isEndworkOn = true;
                pickTime(endwork_time, false);
                UserPrefs.ms_setEndworkOn(isEndworkOn);
                if (!isStartworkOn) {
                    days_detail.setTextColor(getResources().getColor(R.color.mobile_blue));
                    repeat_layout.setEnabled(true);
                    setRepeatingAlarm();
                }
            }
        } else if (v.getId() == R.id.repeat_layout) {
            // Request 1122 is handled in onActivityResult only when the result code is also 1122.
            Intent intent = new Intent();
            intent.setClass(this, MobileSignRepeatActivity.class);
            // Passes the displayed text, which uses enumeration commas, rather than recurring.
            intent.putExtra("choosedDays", days_detail.getText());//获取重复天数设置的文本
            startActivityForResult(intent, 1122);
        } else if (v.getId() == R.id.function_layout) {
            // 不做任何处理
        } else if (v.getId() == R.id.deviceid_layout) {
            // Shows the ID in a dialog whose second button uploads it through bindDeviceId.
            String deivceID = AndroidUtils.getDeivceID(this);
            showDeviceIdDialog(deivceID);
        } else if (v.getId() == R.id.shortcut_layout) {
            Intent intent = new Intent();
            // The shortcut names its target class by string and tags the launch with
            // mobileCheckInFrom set to fromShortCut. AppPrefs then records that the shortcut was
            // added.
            intent.setClassName(getPackageName(), "com.melvenix.android.ui.activity.MobileCheckInActivity");
            intent.putExtra("mobileCheckInFrom", "fromShortCut");
            ActivityUtils.addShortCut(MobileCheckInSetupActivity.this, getResources().getString(R.string.sign), intent, R.drawable.app_img_qiandao_normal);
            AppPrefs.setAdded_sign_shortCut(true);
            T.showShort(MobileCheckInSetupActivity.this, MobileCheckInSetupActivity.this.getResources().getString(R.string.create_shortcut));
            TrackUtil.traceEvent(MobileCheckInSetupActivity.this, "sendsignshortcut");
        } else if (v.getId() == R.id.wifiauto_layout) {
            getHasSetCheckPoint();
        } else if (v.getId() == R.id.setcheckpoint_layout) {
            // Clears the "new" badge on the first tap only, then opens point management without
            // finishing this screen.
            if (AppPrefs.getIsPointManagmentNew()) {
                managmentNew.setVisibility(View.GONE);
                AppPrefs.setIsPointManagmentNew(false);
            }
            TrackUtil.traceEvent(MobileCheckInSetupActivity.this, "signin_set");
            ActivityIntentTools.gotoActivityNotFinish(MobileCheckInSetupActivity.this, MobileCheckPointManagmentActivity.class);
        } else if (v.getId() == R.id.checkin_layout) {//谁可以看到我打卡的信息
            // Request 23 is answered in onActivityResult only with result code 32, carrying the
            // chosen group list.
            Intent intent = new Intent();
            intent.setClass(this, MobileSignScopeActivity.class);//跳转到群组列表去选择
            startActivityForResult(intent, 23);
        } else if (v.getId() == R.id.checkin_delete_1) {
            // Each delete icon maps to a fixed list position from 0 to 3, matching its row.
            deleteCheckinShare(checkin_layout1, 0);
        } else if (v.getId() == R.id.checkin_delete_2) {
            deleteCheckinShare(checkin_layout2, 1);
        } else if (v.getId() == R.id.checkin_delete_3) {
            deleteCheckinShare(checkin_layout3, 2);
        } else if (v.getId() == R.id.checkin_delete_4) {
            deleteCheckinShare(checkin_layout4, 3);
        }
    }

    /**
     * Shows a progress dialog, posts the delete for the group at position, and on success removes
     * that same position locally and redraws the rows. On failure the list is left untouched and a
     * timeout toast is shown.
     */
    private void deleteCheckinShare(View view, final int position) {//删除谁可以看到我打卡的信息显示框
        // Precondition: position must be less than selectedGroups.size(), so the icon tapped must
        // belong to a row that currently shows a group.
        final String id = selectedGroups.get(position).getId();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.deleting_wait));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();

        HttpClientKDCommonPostPacket packet = CommonBusinessPacket.deleteAttendancedGroup(id);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this, new GJHttpCallBack<HttpClientKDCommonPostPacket>() {

            @Override
            public void onSuccess(int requestId, HttpClientKDCommonPostPacket result) {
                if (null != mProgressDialog && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
				/*
				 * 在群组列表中删除id为相对的数组下标的群组
				 */
                selectedGroups.remove(position);
                // When the last group has been removed, the user is told no range remains, and
                // initCheckinShare falls back to the default row.
                if (selectedGroups == null || selectedGroups.size() == 0) {
                    ToastUtils.showMessage(MobileCheckInSetupActivity.this, getResources().getString(R.string.no_send_range), 0);
                }
                initCheckinShare();
            }

            @Override
            public void onFail(int requestId, HttpClientKDCommonPostPacket result, AbsException exception) {
                if (null != mProgressDialog && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                ToastUtils.showMessage(MobileCheckInSetupActivity.this, getString(R.string.conn_timeout), 0);

            }
        });
    }

    /**
     * 初始化允许打卡的共享范围
     */
    private void initCheckinShare() {

        // With no groups, only the first row shows, with the default label and without a delete
        // icon.
        if (selectedGroups == null || selectedGroups.size() == 0) {
            checkin_layout1.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
            line2.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
            line4.setVisibility(View.GONE);
            checkin_layout2.setVisibility(View.GONE);
            checkin_layout3.setVisibility(View.GONE);
            checkin_layout4.setVisibility(View.GONE);
            checkin_delete_1.setVisibility(View.GONE);
            checkin_text_1.setText(getResources().getString(
                    R.string.weibo_hall));
            return;
        }

        // Only the first row's delete icon is set here. The other delete icons keep whatever
        // visibility the layout gave them.
        checkin_delete_1.setVisibility(View.VISIBLE);

        // Sizes 1 to 4 show that many rows and divider lines. Any larger size reaches default and
        // leaves the rows as they already were.
        switch (selectedGroups.size()) {
            case 1:
                checkin_layout1.setVisibility(View.VISIBLE);
                checkin_layout2.setVisibility(View.GONE);
                checkin_layout3.setVisibility(View.GONE);
                checkin_layout4.setVisibility(View.GONE);
                line1.setVisibility(View.VISIBLE);
                line2.setVisibility(View.GONE);
                line3.setVisibility(View.GONE);
                line4.setVisibility(View.GONE);
                checkin_text_1.setText(selectedGroups.get(0).getName());
                // A single group whose id is "-1" cannot be deleted from here, so its icon is
                // hidden. equals is called on getId, so the id must not be null.
                if (selectedGroups.get(0).getId().equals("-1")) {
                    checkin_delete_1.setVisibility(View.GONE);
                } else {
                    checkin_delete_1.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                checkin_layout1.setVisibility(View.VISIBLE);
                checkin_layout2.setVisibility(View.VISIBLE);
                checkin_layout3.setVisibility(View.GONE);
                checkin_layout4.setVisibility(View.GONE);
                line1.setVisibility(View.VISIBLE);
                line2.setVisibility(View.VISIBLE);
                line3.setVisibility(View.GONE);
                line4.setVisibility(View.GONE);
                checkin_text_1.setText(selectedGroups.get(0).getName());
                checkin_text_2.setText(selectedGroups.get(1).getName());

                break;
            case 3:
                checkin_layout1.setVisibility(View.VISIBLE);
                checkin_layout2.setVisibility(View.VISIBLE);
                checkin_layout3.setVisibility(View.VISIBLE);
                checkin_layout4.setVisibility(View.GONE);
                line1.setVisibility(View.VISIBLE);
                line2.setVisibility(View.VISIBLE);
                line3.setVisibility(View.VISIBLE);
                line4.setVisibility(View.GONE);
                checkin_text_1.setText(selectedGroups.get(0).getName());
                checkin_text_2.setText(selectedGroups.get(1).getName());
                checkin_text_3.setText(selectedGroups.get(2).getName());
                break;
            case 4:
                checkin_layout1.setVisibility(View.VISIBLE);
                checkin_layout2.setVisibility(View.VISIBLE);
                checkin_layout3.setVisibility(View.VISIBLE);
                checkin_layout4.setVisibility(View.VISIBLE);
                line1.setVisibility(View.VISIBLE);
                line2.setVisibility(View.VISIBLE);
                line3.setVisibility(View.VISIBLE);
                line4.setVisibility(View.VISIBLE);
                checkin_text_1.setText(selectedGroups.get(0).getName());
                checkin_text_2.setText(selectedGroups.get(1).getName());
                checkin_text_3.setText(selectedGroups.get(2).getName());
                checkin_text_4.setText(selectedGroups.get(3).getName());
                break;
            default:
                break;
        }
    }


    /**
     * 显示设备号
     *
     * @param deivceID
     */
    private void showDeviceIdDialog(String deivceID) {
        // The message is the device ID followed by a note on a second line. The confirm button
        // only closes the dialog, and the bind button calls bindDeviceId. The key listener closes
        // the dialog on Back but returns false, so the key event is not consumed.
        DialogFactory.showAlert(this, getResources().getString(R.string.warm_tip), (deivceID + "\n"
                        + getResources().getString(R.string.device_num_encrepted)),
                getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                getResources().getString(R.string.bind_account), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        bindDeviceId();
                    }
                },
                new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {

                        if (KeyEvent.KEYCODE_BACK == keyCode) {
                            dialog.dismiss();
                        }
                        return false;
                    }
                });
    }

    /**
     * 上传设备号
     */
    private void bindDeviceId() {
        // Shows the shared loading dialog while the GET runs. A true data flag gives the success
        // toast, while false or missing data, or a failed call, gives the failure toast. A null
        // JSON body closes the loader without any toast.
        LoadingDialog.getInstance().showLoading(this,
                getResources().getString(R.string.please_wait));
        HttpClientKDCommonGetPacket packet = CommonBusinessPacket.bindDeviceId();
        HttpManager.getInstance().getConcurrentEngineManager()
                .putHttpEngine(packet, getApplicationContext(), new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

                    @Override
                    public void onSuccess(int Id, HttpClientKDCommonGetPacket Result) {
                        LoadingDialog.getInstance().dismissLoading();
                        JSONObject json = Result.mJsonObject;
                        if (json != null) {
                            boolean data = json.optBoolean("data", false);
                            if (data) {
                                T.showLong(MobileCheckInSetupActivity.this, getResources().getString(R.string.bind_success));
                            } else {
                                T.showLong(MobileCheckInSetupActivity.this, getResources().getString(R.string.bind_fail));
                            }
                        }
                    }

                    @Override
                    public void onFail(int Id, HttpClientKDCommonGetPacket Result, AbsException ex) {
                        LoadingDialog.getInstance().dismissLoading();
                        T.showLong(MobileCheckInSetupActivity.this,
                                getResources().getString(R.string.bind_fail));
                    }
                });
    }

    /**
     * 选择时间的对话框
     */
    private void pickTime(final TextView textView, final boolean isStartwotkTime) {
        // Expects text of the form HH:mm. Without a colon, indexOf returns -1 and substring throws
        // before any dialog appears.
        String text_time = textView.getText().toString();
        int index = text_time.indexOf(":");
        String hour = text_time.substring(0, index);
        String minute = text_time.substring(index + 1);

        // Drops one leading zero from each part, for example "08:05" becomes hour "8" and minute
        // "5", and "00" becomes "0".
        if (hour.startsWith("0")) {
            hour = hour.substring(1);
        }
        if (minute.startsWith("0")) {
            minute = minute.substring(1);
        }
        // Seeds the shared fields, which are also the picker's starting values.
        this.hour = Integer.parseInt(hour);
        this.minute = Integer.parseInt(minute);

        // The final true argument makes the picker use a 24-hour view, matching the 0 to 23 hours
        // formatTime writes.
        final TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            // 设置时间监听器
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                // Writes the choice into the shared fields so formatTime formats the picked values
                // and not the seeded ones.
                MobileCheckInSetupActivity.this.hour = hourOfDay;
                MobileCheckInSetupActivity.this.minute = minute;

                // 存储时间
                String time = formatTime();

                // 显示时间
                textView.setText(time);

                // The boolean chosen when the picker opened decides which pref receives the new
                // time.
                if (isStartwotkTime) {//上班提醒时间开启
                    UserPrefs.ms_setStartworkTime(time);
                } else {
                    UserPrefs.ms_setEndworkTime(time);
                }
                // The numeric day list is recomputed from the current recurring text and stored
                // again alongside the new time.
                String daysNumber = getDaysNumber(recurring);
                UserPrefs.ms_setDaysNumber(daysNumber);

                isFinish = false;
            }
        }, this.hour, this.minute, true);

        // Cancel only closes the dialog, so onTimeSet never runs and the text and prefs keep the
        // old time.
        timePickerDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                timePickerDialog.dismiss();
            }
        });

        // Passing the dialog as its own listener keeps TimePickerDialog's built-in positive
        // handling, which delivers the picked time to onTimeSet.
        timePickerDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.carry_out), timePickerDialog);
        timePickerDialog.show();
    }

    /**
     * 格式化选择好的时间，时或分小于10的都在前面补一个0
     *
     * @return
     */
    private String formatTime() {
        // Pads each part to two digits. For example, hour 9 and minute 5 give "09:05", and 18 and
        // 30 give "18:30".
        String hour = this.hour < 10 ? "0" + this.hour : String.valueOf(this.hour);
        String minutes = this.minute < 10 ? "0" + this.minute : String.valueOf(this.minute);
        return hour + ":" + minutes;
    }

    /**
     * 将跨度天数转换成数字
     *
     * @param days_detail
     * @return
     */
    private String getDaysNumber(String days_detail) {
        // Turns repeat text into a comma list of day numbers, where the day labelled seven, which
        // is Sunday in days_get order, is 1 and Monday is 2, matching Calendar.DAY_OF_WEEK. Null,
        // empty or "never" text gives "". "Every day" gives all seven numbers and the workday
        // label gives 2 to 6. The labels are compared after trim because judgeChoosedDays appends
        // two spaces to the every-day and never labels.
        String daysNumer = "";
        if (days_detail == null || days_detail.equals("")) {
        } else if (days_detail.trim().equals(getResources().getString(R.string.never))) {

        } else if (days_detail.trim().equals(getResources().getString(R.string.everyday))) {
            daysNumer = "1,2,3,4,5,6,7";
        } else if (days_detail.trim().equals(getResources().getString(R.string.days))) {
            daysNumer = "2,3,4,5,6";
        } else {
            // Any other text is matched day by day and the trailing comma removed. For example,
            // text naming Monday and Wednesday gives "2,4," and then "2,4". Text that matches no
            // day gives "", where lastIndexOf returns -1, temp becomes 0 and the result stays "".
            daysNumer = changeNumCase(days_detail);
            int temp = 0;
            if (daysNumer.lastIndexOf(",") == -1) {
                temp = daysNumer.length();
            } else {
                temp = daysNumer.lastIndexOf(",");
            }
            daysNumer = daysNumer.substring(0, temp);
        }
        return daysNumer;
    }

    /**
     * Checks the labels with contains in a fixed order from Sunday to Saturday, so the numbers
     * come out ascending whatever order the text lists them in. Each match adds its number and a
     * trailing comma.
     */
    private String changeNumCase(String days_detail) {
        String daysNumber = "";
        if (days_detail.contains(getResources().getString(R.string.seven))) {
            daysNumber = daysNumber + "1,";
        }
        if (days_detail.contains(getResources().getString(R.string.one))) {
            daysNumber = daysNumber + "2,";
        }
        if (days_detail.contains(getResources().getString(R.string.two))) {
            daysNumber = daysNumber + "3,";
        }
        if (days_detail.contains(getResources().getString(R.string.three))) {
            daysNumber = daysNumber + "4,";
        }
        if (days_detail.contains(getResources().getString(R.string.four))) {
            daysNumber = daysNumber + "5,";
        }
        if (days_detail.contains(getResources().getString(R.string.five))) {
            daysNumber = daysNumber + "6,";
        }
        if (days_detail.contains(getResources().getString(R.string.six))) {
            daysNumber = daysNumber + "7,";
        }
        return daysNumber;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data intent ends handling for every request code, including a cancelled screen
        // that returns no data.
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        if (requestCode == 1122 && resultCode == 1122) {
            // The returned array replaces daysRemind outright, so its length and order must follow
            // days_send. The text is then shown and stored in both forms, as in the server-load
            // path.
            daysRemind = data.getBooleanArrayExtra("days_choosed_array");
            recurring = data.getStringExtra("days_choosed");
            String daysChoosed = recurring.replaceAll(",", "、");
            days_detail.setText(daysChoosed);
            String daysNumber = getDaysNumber(recurring);
            UserPrefs.ms_setDaysDetail(recurring);
            UserPrefs.ms_setDaysNumber(daysNumber);
        } else if (requestCode == 56) {
            boolean enable = data.getBooleanExtra("wifisignenablekey", false);
            if (enable) {
                tv_wifi_status.setText(getResources().getString(R.string.open));
            } else {
                tv_wifi_status.setText(getResources().getString(R.string.close));
            }
        } else if (requestCode == 23 && resultCode == 32) {
            //通过群组列表返回直接改变显示的群组
            selectedGroups = (ArrayList<Group>) data.getSerializableExtra("selectedGroups");
            // The returned list replaces selectedGroups directly; nothing is sent to the server
            // here.
            initCheckinShare();
        }
    }

    @Override
    protected void onStop() {
        // Runs on every stop, not only on finish. Because the snapshot is never refreshed after an
        // upload, later stops upload again while the values still differ from it.
        super.onStop();

        /*
         * 通知服务器上传上下班提醒的信息
		 */
        if (isSetWorkRemindData()) {
            setWorkRemindData();
        }
    }

    /**
     * 判断有没有重新设置上下班提醒信息
     *
     * @return
     */
    private boolean isSetWorkRemindData() {
        // Reports a change when any stored reminder value differs from the snapshot, when either
        // current switch differs from its snapshot flag, or when the stored repeat text differs
        // from recurring.
        boolean isSetWorkRemindData = false;
        if (!UserPrefs.ms_getDaysNumber().equals(daysNumber)
                || !UserPrefs.ms_getStartworkTime().equals(start_time)
                || !UserPrefs.ms_getEndworkTime().equals(end_time)
                || isStartworkOn != start_on
                || isEndworkOn != end_on
                || !UserPrefs.ms_getDaysDetail().equals(recurring)) {

            isSetWorkRemindData = true;

        }
        return isSetWorkRemindData;

    }

    /*
     * 记录修改上下班提醒之前的信息
     */
    private String daysNumber;
    private String start_time;
    private String end_time;
    private boolean start_on;
    private boolean end_on;

    /**
     * Copies the stored reminder values once in onCreate. isSetWorkRemindData later compares
     * against these copies.
     */
    private void getLocalWorkRemind() {
        daysNumber = UserPrefs.ms_getDaysNumber();
        start_time = UserPrefs.ms_getStartworkTime();
        end_time = UserPrefs.ms_getEndworkTime();
        start_on = UserPrefs.ms_isStartworkOn();
        end_on = UserPrefs.ms_isEndworkOn();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen. The method returns false for every key without calling the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    /**
     * 获取是否已私有打卡点数据
     */
    private void getHasSetCheckPoint() {
        // Records the tap, clears the Wi-Fi "new" badge the first time, then asks the server about
        // check-in points. Type 0 and 1 turn Wi-Fi sign off locally and show a dialog. Type 2
        // opens the Wi-Fi setting screen with request 56, and any other type or an unsuccessful
        // reply shows a toast.
        TrackUtil.traceEvent(MobileCheckInSetupActivity.this, "signin_wifiset");
        if (AppPrefs.getIsPointWifiAutoNew()) { //隐藏New标记
            wifiAutoNew.setVisibility(View.GONE);
            AppPrefs.setIsPointWifiAutoNew(false);
        }
        LoadingDialog.getInstance().showLoading(this,
                getResources().getString(R.string.please_wait));
        HttpClientKDCommonGetPacket packet = CommonBusinessPacket.isSettedWifiSign();
        HttpManager.getInstance().getConcurrentEngineManager()
                .putHttpEngine(packet, getApplicationContext(), new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

                    @Override
                    public void onSuccess(int Id, HttpClientKDCommonGetPacket Result) {
                        LoadingDialog.getInstance().dismissLoading();
                        JSONObject jsonObject = Result.mJsonObject;
                        try {
                            // getBoolean throws when success is missing, and a null data object
                            // makes optInt throw. Both cases fall into the empty catch, so the
                            // loader closes with no message.
                            if (jsonObject != null && jsonObject.getBoolean("success")) {
                                JSONObject json = jsonObject.optJSONObject("data");
                                int type = json.optInt("type", -1);
                                switch (type) {
                                    case 0:
                                        UserPrefs.setIsOpenWifiSign(false);
                                        tv_wifi_status.setText(getResources().getString(R.string.close));
                                        showReleavanceDialog();
                                        break;
                                    case 1:
                                        UserPrefs.setIsOpenWifiSign(false);
                                        tv_wifi_status.setText(getResources().getString(R.string.close));
                                        showKnowDialog();
                                        break;
                                    case 2:
                                        ActivityIntentTools.gotoActivityForResult(MobileCheckInSetupActivity.this, WifiAutoSignSettingActivity.class, 56);
                                        break;
                                    default:
                                        ToastUtils.showMessage(MobileCheckInSetupActivity.this,
                                                getResources().getString(R.string.get_data_fail));
                                        break;
                                }
                            } else {
                                ToastUtils.showMessage(MobileCheckInSetupActivity.this,
                                        getResources().getString(R.string.get_data_fail));
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFail(int Id, HttpClientKDCommonGetPacket Result, AbsException ex) {
                        ToastUtils.showMessage(MobileCheckInSetupActivity.this,
                                getResources().getString(R.string.get_data_fail));
                        LoadingDialog.getInstance().dismissLoading();
                    }
                });
    }

    /**
     * Builds the "no Wi-Fi at check-in place" dialog once and shows it only if it is not already
     * showing.
     */
    private void showKnowDialog() {
        if (signin_know_builder == null) {
            signin_know_builder = new AlertDialog.Builder(MobileCheckInSetupActivity.this).
                    setMessage(getResources().getString(R.string.sign_place_no_wifi)).
                    setPositiveButton(getResources().getString(R.string.got_it), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            signin_know_builder.setCanceledOnTouchOutside(false);
        }
        if (!signin_know_builder.isShowing()) {
            signin_know_builder.show();
        }
    }

    /**
     * The first button depends on the user's role: admins go to check-point management, and
     * everyone else can notify the administrator. The second button and the Back key only close
     * the dialog, and Back is not consumed.
     */
    private void showReleavanceDialog() {
        final String text;
        DialogInterface.OnClickListener l;
        if (Me.get().isAdmin()) { // 是管理员
            text = getResources().getString(R.string.to_set);
            l = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ActivityIntentTools.gotoActivityNotFinish(MobileCheckInSetupActivity.this, MobileCheckPointManagmentActivity.class);
                }
            };
        } else {
            text = getResources().getString(R.string.notify_manager);
            l = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    notifyNetworkAdmin();
                }
            };
        }
        DialogFactory.showAlert(this, getResources().getString(R.string.no_sign_place),
                getResources().getString(R.string.no_sign_place_need_setwifi),
                text, l,
                getResources().getString(R.string.got_it), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {

                        if (KeyEvent.KEYCODE_BACK == keyCode) {
                            dialog.dismiss();
                        }
                        return false;
                    }
                });
    }

    /**
     * Shows the loader and posts the notice to the network administrator. A true success flag
     * gives the success toast, a false or missing flag or a failed call gives the failure toast,
     * and a null body closes the loader with no toast.
     */
    private void notifyNetworkAdmin() {
        LoadingDialog.getInstance().showLoading(this,
                getResources().getString(R.string.please_wait), true, true);
        HttpClientKDCommonPostPacket packet = CommonBusinessPacket.signNotifyNetworkAdmin(0d, 0d, "", "");
        HttpManager.getInstance().getConcurrentEngineManager()
                .putHttpEngine(packet, getApplicationContext(), new GJHttpCallBack<HttpClientKDCommonPostPacket>() {

                    @Override
                    public void onSuccess(int Id, HttpClientKDCommonPostPacket Result) {
                        LoadingDialog.getInstance().dismissLoading();
                        if (Result.mJsonObject != null) {
                            boolean success = Result.mJsonObject.optBoolean("success", false);
                            if (success) {
                                ToastUtils.showMessage(MobileCheckInSetupActivity.this, getResources().getString(R.string.notify_success));
                            } else {
                                ToastUtils.showMessage(MobileCheckInSetupActivity.this, getResources().getString(R.string.notify_fail));
                            }
                        }
                    }

                    @Override
                    public void onFail(int Id, HttpClientKDCommonPostPacket Result, AbsException ex) {
                        LoadingDialog.getInstance().dismissLoading();
                        ToastUtils.showMessage(MobileCheckInSetupActivity.this, getResources().getString(R.string.notify_fail));
                    }
                });
    }

    /**
     * Builds the label text by starting with the week prefix and appending each checked day's
     * label with a comma. Exact matches for the workday or all-days strings become the short
     * labels, and the every-day and never labels get two trailing spaces. For example, Monday and
     * Wednesday give week, one, comma, three, comma, and the last comma is then dropped.
     */
    private String judgeChoosedDays(boolean[] isChecked) {
        String daysChoosed = getResources().getString(R.string.week);
        for (int i = 0; i < isChecked.length; i++) {
            if (isChecked[i]) {
                daysChoosed = daysChoosed + changeNumCase(i);
            }
        }
        // The comparison is on the whole string, so only the exact day sets spelled out in those
        // resources take the short labels.
        if (daysChoosed.equals(getResources().getString(R.string.workday))) {
            daysChoosed = getResources().getString(R.string.days);
        } else if (daysChoosed.equals(getResources().getString(R.string.all_day))) {
            daysChoosed = getResources().getString(R.string.everyday) + "  ";
        } else if (daysChoosed.equals(getResources().getString(R.string.week))) {
            daysChoosed = getResources().getString(R.string.never) + "  ";
        } else {
            daysChoosed = daysChoosed.substring(0, daysChoosed.lastIndexOf(","));
        }
        return daysChoosed;
    }

    /**
     * Maps daysRemind indexes 0 to 6 to the labels one to seven, each with a trailing comma. Any
     * other index gives "".
     */
    private String changeNumCase(int i) {
        return i == 0 ? getResources().getString(R.string.one) + "," :
                i == 1 ? getResources().getString(R.string.two) + "," :
                        i == 2 ? getResources().getString(R.string.three) + "," :
                                i == 3 ? getResources().getString(R.string.four) + "," :
                                        i == 4 ? getResources().getString(R.string.five) + "," :
                                                i == 5 ? getResources().getString(R.string.six) + "," :
                                                        i == 6 ? getResources().getString(R.string.seven) + "," : "";
    }

}
