/*
 * Drives automatic WiFi attendance signing and the upload of signs that were saved while offline,
 * with its state held in one shared instance that is created on first use. A start-of-work or
 * end-of-work request first checks stored preferences for an earlier sign, then posts the current
 * WiFi SSID and BSSID. When the server answers status 3 and a listener is set, a location fix is
 * started, and its callback re-sends the request as a manual sign with coordinates. isSigning and
 * signType stay set until a final response clears them. Offline records are saved locally next to
 * a placeholder Sign, later sent as one chain of linked packets, and each success replaces its
 * placeholder.
 */
package com.melvenix.android.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.dao.SignDaoHelper;
import com.melvenix.android.dao.SignOfflineDaoHelper;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.DataSignInfoOffLine;
import com.melvenix.android.domain.Sign;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.location.KDLocation;
import com.melvenix.android.location.LocationCallback;
import com.melvenix.android.location.LocationManager;
import com.melvenix.android.location.LocationManagerFactory;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDBasePostPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.base.GJHttpBasePacket;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.HttpClientMultipartUploadPacket;
import com.melvenix.android.packet.HttpClientSendOfflinePostPacket;
import com.melvenix.android.packet.common.CommonBusinessPacket;
import com.melvenix.android.ui.activity.MobileCheckInActivity;
import com.melvenix.android.ui.push.NotificationManagerUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oauth.signpost.http.HttpParameters;

import org.json.JSONObject;

public class WifiAutoSignManager {

    /**
     * End-of-work daily limit; isOnSettingTime compares against the literal 3, which has the same
     * value.
     */
    public static final int AUTOSIGNCOUNTONENDWORK = 3;
    /**
     * Milliseconds, so two minutes: an end-of-work sign closer than this to the previous one is
     * treated as already done.
     */
    public static final int AUTOSIGN_ENDWORK_DURATION = 120000;
    /**
     * One minute in milliseconds: getSignOfflineList skips a scan started within this long of the
     * previous one.
     */
    public static final int AUTOSIGN_SEND_OFFLINE = 60000;
    /**
     * Three minutes in milliseconds, measured from UserPrefs.getWifiAutoCacheTime, during which
     * the cached SSID and BSSID are used for end-of-work signing.
     */
    public static final int CACHEEFFECTDURATION = 180000;
    public static final String CLOCKAUTOINTYPE = "auto";
    /**
     * STARTWORK and ENDWORK match the movable argument of both isOnSettingTime overloads: 0 is
     * start of work, 1 is end of work.
     */
    public static final int STARTWORK = 0;
    public static final int ENDWORK = 1;

    /**
     * Codes passed to AutoSignListener; callers tell outcomes apart by these values, so changing
     * one changes what listeners receive.
     */
    public static final int CODE_ERROR_OTHER=52;//其他错误，如已签到过
    public static final int CODE_ERRORNOPOINT_SIGN=67;//该wifi没有签到点错误
    public static final int CODE_STARTERROR_LOCATION=33;//上班定位失败错误
    public static final int CODE_STARTEERROR_SIGN=50;//上班签到失败错误
    public static final int CODE_STARTESUCCESS_SIGN=18;//上班签到成功时
    public static final int CODE_ENDERROR_LOCATION=34;//下班定位失败错误
    public static final int CODE_ENDERROR_SIGN=51;//下班签到失败错误
    public static final int CODE_ENDSUCCESS_SIGN=19;//下班签到成功时
    public static final int CODE_ENDERROR_NULL=69;//下班打卡WIFI信息是空
    public static final int CODE_DATANULL_SIGNOFFLINE=101;//离线数据中没查找到指定记录
    public static final int CODE_DATAERRPR_SIGNOFFLINE=107;//离线数据出错
    public static final int CODE_SUCCESS_LOCATION=16;//定位成功
    public static final int CODE_SRRORNOWIFILINK_SIGN = 68;//wifi没有与签到点建立关联，改为内勤定位签到

    /**
     * Created by the first getWifiAutoSignInstance call and reused for the life of the process.
     */
    private static WifiAutoSignManager wifiAutoSignManager;

    private LocationManager locationManager;
    /**
     * Zero until the location callback stores a fix; the m and o pairs always receive the same
     * coordinates.
     */
    private double mLat=0;
    private double mLon=0;
    private double oLat=0;
    private double oLon=0;
    /**
     * Filled in by registration and later copied by saveCheckPointInfoOffline, so an offline
     * record holds the values of the most recent attempt.
     */
    private String ssid = "";
    private String bssid = "";
    /**
     * Either "auto" or "manual", as chosen in registration.
     */
    private String clockInType = "auto";
    private DataSignInfoOffLine dataSignInfoOffLine;
    /**
     * True from the start of a sign attempt until a final server or location result resets it;
     * read through getIsSignIng.
     */
    private boolean isSigning=false;
    /**
     * True while an offline upload is being prepared or is in flight; read through getIsSendIng.
     */
    private boolean isSending=false;
    private MediaPlayer player;
    private AudioManager audioManager;
    private Sign newSign;
    private Context context;

    private SignDaoHelper mSignDaoHelper;
    private SignOfflineDaoHelper mSignOfflineDaoHelper;

    private AutoSignListener autoSignListener;
    /**
     * A single Notification object, changed and re-posted for every message.
     */
    private Notification notification = NotificationManagerUtil.getNotification();
    private Intent intent = null;
    private PendingIntent pIntent = null;

    /**
     * Replaced in the background by getSignOfflineList, then read on its success callback.
     */
    private List<DataSignInfoOffLine> offlineSinglist = new ArrayList<DataSignInfoOffLine>();
    /**
     * -1 means no attempt is in progress; the callbacks read this value to choose between start
     * and end codes, so it must be reset only after they fire.
     */
    private int signType=-1;//1代表上班，2代表下班
    /**
     * Resolved once, when the instance is built; mbShare prefixes it with a fixed tag.
     */
    private String content = AndroidUtils.s(R.string.mobilewifisign_first);
    private String mbShare = "#移动签到#" + content;

    /**
     * Builds both DAO helpers and registers the location callback at once, so the first location
     * result already goes to this instance.
     */
    public WifiAutoSignManager(Context context) {
        this.context = context;
        this.mSignDaoHelper = new SignDaoHelper("");
        this.mSignOfflineDaoHelper = new SignOfflineDaoHelper("");
        initLocation();
    }

    /**
     * Lazy singleton: only the context passed on the first call is kept, and later arguments are
     * ignored.
     */
    public static WifiAutoSignManager getWifiAutoSignInstance(Context context){
        if(wifiAutoSignManager==null){
            wifiAutoSignManager=new WifiAutoSignManager(context);
        }
        return wifiAutoSignManager;
    }

    /**
     * WIFI自动签到:上班时间签到
     */
    public void autoSignOnStart(){
        // Needs a listener set beforehand, because this branch calls autoSignListener without a
        // null check.
        if(hasSignedOnStart()){
            autoSignListener.OnFail(CODE_ERROR_OTHER,"早上已经签过了");
        }else{
            // The flags are set before registration because its asynchronous callbacks read
            // signType to pick their result codes.
            isSigning=true;
            signType=1;
            registration(false,false);
        }
    }

    /**
     * WIFI自动签到:下班时间签到
     */
    public void autoSignOnEnd(){
        // hasSignedOnEnd also resets the end-of-work counter when the last end-of-work sign was
        // not today.
        if(hasSignedOnEnd()){
            autoSignListener.OnFail(CODE_ERROR_OTHER,"下班签到成功次数超过3次或者下班签到太频繁");
        }else{
            isSigning=true;
            signType=2;
            registration(false,false);
        }
    }

    /**
     * Each callback receives one of the CODE_ constants plus a readable message; OnSuccess is also
     * used for the intermediate location-success code 16.
     */
    public interface AutoSignListener {

        /**
         * 成功的回调
         * @param errorCode
         * @param errorMessage
         */
        void OnSuccess(int errorCode, String errorMessage);
        /**
         * 失败的回调
         * @param errorCode
         * @param errorMessage
         */
        void OnFail(int errorCode, String errorMessage);
    }

    /**
     * Used for offline uploads; OnFail receives 100, 105 or 107 from the paths below.
     */
    public interface AutoSendOfflineListener {
        /**
         * 成功的回调
         */
        void OnSuccess(Sign sign);
        /**
         * 失败的回调
         * @param errorCode
         * @param errorMessage
         */
        void OnFail(int errorCode, String errorMessage);
    }

    public void setWifiAutoSignListener(AutoSignListener autoSignListener) {
        this.autoSignListener = autoSignListener;
    }

    /**
     * 比较当前时间是是否处于管理员设置的时间范围内。
     * @param movable  0代表上班，1代表下班
     * @return
     */
    public boolean isOnSettingTime(int movable) {
        String startTime;
        String endTime;

        // Any movable value other than 0 selects the end-of-work window.
        if(movable == 0){
            startTime = UserPrefs.getWifiAutoSignStartFromTime();
            endTime = UserPrefs.getWifiAutoSignStartToTime();
        }else{
            startTime = UserPrefs.getWifiAutoSignEndFromTime();
            endTime = UserPrefs.getWifiAutoSignEndToTime();
        }
        Date currentDate = new Date();
        Date startDate = DateUtil.string2DateTime(startTime,DateUtils.DATE_FORMAT_Hm);
        Date endDate = DateUtil.string2DateTime(endTime,DateUtils.DATE_FORMAT_Hm);
        // Round-tripping the current time through "HH:mm" drops seconds and the date, so all three
        // values are parsed on the same base day and only the time of day is compared.
        Date currentDate1 = DateUtil.string2DateTime(new SimpleDateFormat("HH:mm").format(currentDate),DateUtils.DATE_FORMAT_Hm);
        // Both comparisons are strict: with a 08:00 to 09:00 window, 08:00 and 09:00 give false
        // and 08:30 gives true.
        return ( startDate.before(currentDate1) && endDate.after(currentDate1));
    }


    /**
     * 根据上次签到时间判断是否已经签过：上班看是否当天已签，下班看次数是否达到3次或距上次签到太近。
     * @param movable  0代表上班，1代表下班
     * @return
     */
    public boolean isOnSettingTime(int movable, String date) {
        // Despite the shared name, this overload tells whether a sign already counts as done, not
        // whether the clock is inside a window.
        String currentDateTime = DateUtils.getFormatDateTime(new Date());

        String currentTime=DateUtils.getFormatDayStr(currentDateTime);
        // A blank stored time means nothing was signed yet, so no sign is considered done.
        if (StringUtils.isBlank(date)) {
            return false;
        }

        if(movable == 0){
            // Start of work counts as done when the stored time falls on today.
            if (DateUtils.isSameDay(currentTime, date)) {
                return true;
            }
        }else{
            // The date argument only matters for the blank check here; the rule reads the counter
            // and the stored end time from preferences. Example: last end sign at 18:00:00 and now
            // 18:01:30 gives 90000 ms, which is below 120000, so it returns true.
            if (UserPrefs.getWifiAutoCountOnEnd() >= 3 || System.currentTimeMillis() - DateUtil.string2Date(UserPrefs.getWifiAutoSignTimeOnEnd(), DateUtils.DATE_FORMAT).getTime() < AUTOSIGN_ENDWORK_DURATION) {// 连续3次下班签到成功或签到太频繁，就不再自动打卡
                return true;
            }
        }

        return false;
    }

    /**
     * 检查是否处于缓存的时间
     */
    public boolean isOnCacheEffectTime(){

        // True within three minutes of the stored cache time; for example, a cache written 200000
        // ms ago gives false.
        return System.currentTimeMillis() - UserPrefs.getWifiAutoCacheTime() < CACHEEFFECTDURATION;
    }

    public boolean isInCheckOfflineffectTime(){
        // The timestamp is written by getSignOfflineList before its query runs.
        return ((System.currentTimeMillis() - UserPrefs.getOutCheckOfflineffectTime())<AUTOSIGN_SEND_OFFLINE);
    }

    public boolean hasSignedOnStart(){
        String currentTime = UserPrefs.getWifiAutoSignTimeOnStart();

        // Delegates to the overload with movable 0, which is true only when the stored
        // start-of-work time is today.
        return isOnSettingTime(0,currentTime);
    }

    public boolean hasSignedOnEnd(){
        String currentTime = DateUtils.getFormatDayStr(DateUtils.getFormatDateTime(new Date()));

        // Resetting the count when the last end sign was on another day keeps the three-sign limit
        // per calendar day.
        if(!DateUtils.isSameDay(currentTime,UserPrefs.getWifiAutoSignTimeOnEnd())){
            UserPrefs.setWifiAutoCountOnEnd(0);
        }

        return isOnSettingTime(1,UserPrefs.getWifiAutoSignTimeOnEnd());
    }

    public void sendWifiAutoSignNotification(String msg){
        // Opens the check-in screen with an extra that marks the notification as the entry point.
        intent = new Intent();
        intent.setClass(context, MobileCheckInActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putString("mobileCheckInFrom", "fromWifiSignNotification");
        intent.putExtras(bundle);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates its extras
        // instead of creating a new one each time.
        pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.icon = R.drawable.notif_icon;//设置显示图标

        // The flags are OR-ed into the shared object, so they stay set across every later post.
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notification.tickerText = msg;//设置Ticker
        notification.setLatestEventInfo(context, "云之家消息提示", msg, pIntent);

        // The fixed id Integer.MAX_VALUE makes each post replace the previous notification from
        // this method.
        NotificationManagerUtil.getNotificationManager().notify(Integer.MAX_VALUE, notification);
    }

    public boolean getIsSignIng(){
        return  isSigning;
    }
    public boolean getIsSendIng(){
        return  isSending;
    }
    /**
     * Writes isSending, the flag read by getIsSendIng.
     */
    public void setIsSignIng(boolean isSending){
        this.isSending=isSending;
    }

    private void playSound(){
        if(player == null){
            // The player is created once and then reused, so repeated signs replay the same sound.
            player = MediaPlayer.create(context, R.raw.calypso);
        }
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        // Scales playback to the ring stream's relative level, for example ring volume 5 of 7
        // gives about 0.71 on both channels.
        float volume = streamVolume*1.0f / streamMaxVolume;
        player.setVolume(volume, volume);
        player.start();

    }

    // 公司内勤定位
    private void startMyLocation() {
        locationManager.startLocation();
    }

    // 停止公司内勤定位
    private void stopMyLocation() {
        locationManager.stopLocation();
    }

    /**
     * Called only after a status-1 response, once newSign holds the parsed result.
     */
    public void registrationSuccess(){
        playSound();
        if (newSign != null) {
            // The share call runs only while the per-network flag is 0; setting it to 1 first
            // limits the share post to the first successful sign on that network.
            if (AppPrefs.getIs_sign_wifi_share(RuntimeConfig.getNetwork()) == 0) {
                AppPrefs.setIs_sign_wifi_share(RuntimeConfig.getNetwork(), 1);
                newSign.content = content;
                newSign.mbShare = mbShare;
                sendMbshareAndContent();
            }
            // Stored locally whether or not the share post was sent.
            mSignDaoHelper.insert(newSign);
        }
    }


    private void initLocation() {
        // Reset to 0 so that no coordinates are sent before the first fix arrives.
        mLat = 0;
        mLon = 0;
        oLat = 0;
        oLon = 0;
        locationManager = LocationManagerFactory.getLoactionManager(context.getApplicationContext());
        locationManager.setLocationCallback(new LocationCallback() {
            @Override
            public void locationSuccess(KDLocation location) {
                mLat = location.getLatitude();
                mLon = location.getLongitude();
                oLat = location.getLatitude();
                oLon = location.getLongitude();
                // Location is stopped first so that a single fix yields one re-sign request.
                stopMyLocation();
                if(autoSignListener!=null)autoSignListener.OnSuccess(CODE_SUCCESS_LOCATION,"定位成功");
                // Re-sends as a hand sign that skips the end-of-work WiFi cache check, so
                // clockInType becomes "manual" with empty SSID and BSSID and the new coordinates.
                registration(true,true);
            }

            @Override
            public void locationFail(int errorCode, String errorMessage) {
                stopMyLocation();
                String errorMsg="定位失败，原因:errorCode="+errorCode+";errorMessage :"+errorMessage;
                // Every location failure is reported, whether or not a listener is set.
                TrackUtil.reportErrorToSelfServer(context,"Android签到定位反馈",errorMsg);

                if (autoSignListener != null) {
                    switch (signType){
                        case 1:
                            autoSignListener.OnFail(CODE_STARTERROR_LOCATION, errorMsg);
                            break;
                        case 2:
                            autoSignListener.OnFail(CODE_ENDERROR_LOCATION, errorMsg);
                            break;
                        default:
                            break;
                    }
                }
                // A failed fix ends the attempt, so later sign requests can start again.
                isSigning=false;
                signType = -1;
            }
        });

    }

    /**
     * isHand switches to a manual sign without WiFi data; isInternal skips the end-of-work WiFi
     * cache check. The location callback passes true for both, and the public entry points pass
     * false for both.
     */
    private void registration(boolean isHand,boolean isInternal){
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean wifiState = false;
        if (wifiManager.isWifiEnabled()) {
            wifiState = true;
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // WiFi identity is read only when WiFi is enabled, connection info exists and the sign is
        // not manual.
        if (wifiState && wifiInfo != null && !isHand) {//手动签到不需要wifi信息
            ssid = StringUtils.emptyIfBlank(StringUtils.dossId(wifiInfo.getSSID()));
            bssid = StringUtils.emptyIfBlank(wifiInfo.getBSSID());
        }

        if (isHand) {
            clockInType = "manual";
            ssid = "";
            bssid = "";
        } else {
            clockInType = "auto";
        }

        //如果是下班打卡，检查WIFI信息是否是空，如果是空
        if(signType==2&&!isInternal){
            if(isOnCacheEffectTime()){//如果是在缓存的时间内
                ssid = UserPrefs.getWifiAutoSignSsidCache();
                bssid = UserPrefs.getWifiAutoSignBSsidCache();
                // Blank cached values stop the request before any network call, reporting code 69.
                if(StringUtils.isStickBlank(ssid)||StringUtils.isStickBlank(bssid)){
                    if (autoSignListener != null) {
                        autoSignListener.OnFail(CODE_ENDERROR_NULL, "下班打卡WIFI信息是空");
                    }
                    return;
                }
            }else{
                clockInType = "manual";
                ssid = "";
                bssid = "";
            }
        }

        // The same coordinates are sent as both the current and the original pair; they are zero
        // unless a location fix was stored.
        HttpClientKDBasePostPacket httpPacket= CommonBusinessPacket.sign(mLat, mLon,oLat,oLon,"",ssid,bssid,clockInType);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(httpPacket, context, new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
                @Override
                public void onSuccess(int Id, HttpClientKDCommonPostPacket packet) {
                    JSONObject json = packet.mJsonObject;
                    String errorTime = "";
                    try {
                        newSign = new Sign(json);
                        if (newSign != null) {
                            // Status 1 is success, 2 means no sign point is configured, and 3
                            // means the WiFi is not linked to a sign point, which falls back to a
                            // location sign.
                            if(newSign.status==1) {
                                // Runs before the listener callback, so sound, the share post and
                                // the local insert happen first.
                                registrationSuccess();

                                if (autoSignListener != null) {
                                    switch (signType) {
                                        case 1:
                                            autoSignListener.OnSuccess(CODE_STARTESUCCESS_SIGN, "上班WIFI签到成功");
                                            break;
                                        case 2:
                                            autoSignListener.OnSuccess(CODE_ENDSUCCESS_SIGN, "下班WIFI签到成功");
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // The state is cleared only after the callback, because the switch
                                // above reads signType.
                                signType = -1;
                                isSigning = false;
                            }else if(newSign.status==2){//该企业没有设置签到点
                                if (autoSignListener != null) {
                                    autoSignListener.OnFail(CODE_ERRORNOPOINT_SIGN, "企业未设置签到点");
                                }
                                signType = -1;
                                isSigning = false;
                            }else if (newSign.status == 3 && autoSignListener != null){//没有关联wifi直接内勤签到
                                autoSignListener.OnFail(CODE_SRRORNOWIFILINK_SIGN, "wifi没有与签到点建立关联直接内勤签到");
                                // With status 3, isSigning stays true and signType stays set,
                                // since the attempt continues in the location callback.
                                startMyLocation();

                            }
                        } else {
                            if (signType == 1) {
                                errorTime = "上班";
                            } else if (signType == 2) {
                                errorTime = "下班";
                            }
                            String errorMsg = errorTime + "签到失败，原因： sign paresed from packet is null";
                            TrackUtil.reportErrorToSelfServer(context, "Android签到反馈", errorMsg);
                            // addSignFailCallback reads signType, so it must run before signType
                            // is reset on the next line.
                            addSignFailCallback(errorMsg);
                            signType = -1;

                            isSigning = false;
                        }
                    } catch (WeiboException e) {
                        if (signType == 1) {
                            errorTime = "上班";
                        } else if (signType == 2) {
                            errorTime = "下班";
                        }
                        String errorMsg=errorTime+"签到失败，原因：errorCode="+e.getCode()+";errorMessage :"+e.getMessage();
                        TrackUtil.reportErrorToSelfServer(context, "Android签到反馈", errorMsg);
                        addSignFailCallback(errorMsg);
                        signType = -1;

                        isSigning = false;
                    }
                }

                @Override
                public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException exception) {
                    // Failures with status code -998 are neither reported nor passed to the
                    // listener; in every case the state below is still cleared.
                    if(exception!=null&&exception.getStatusCode()!=-998){
                        String errorTime="";
                        if(signType==1){
                            errorTime="上班";
                        }else if(signType==2){
                            errorTime="下班";
                        }
                        String errorMsg="";
                        errorMsg=errorTime+"签到失败，原因：errorCode="+exception.getStatusCode()+";errorMessage :"+exception.getMessage();
                        TrackUtil.reportErrorToSelfServer(context,"Android签到反馈",errorMsg);
                        addSignFailCallback(errorMsg);
                    }

                    signType = -1;

                    isSigning = false;
                }
            });

    }

    /**
     * Maps signType 1 to code 50 and 2 to code 51; with signType -1 or no listener nothing is
     * sent.
     */
    private void addSignFailCallback(String errorMsg){
        if (autoSignListener != null) {
            switch (signType){
                case 1:
                    autoSignListener.OnFail(CODE_STARTEERROR_SIGN, errorMsg);
                    break;
                case 2:
                    autoSignListener.OnFail(CODE_ENDERROR_SIGN, errorMsg);
                    break;
                default:
                    break;
            }
        }
    }



    /**
     * The request's result is not used; both callbacks are empty.
     */
    private void sendMbshareAndContent() {
        if (newSign != null) {
            HttpClientKDCommonPostPacket packet = CommonBusinessPacket.sendMbshareAndContent(newSign.id, content, mbShare);
            HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet,context, new GJHttpCallBack<HttpClientKDCommonPostPacket>() {

                    @Override
                    public void onSuccess(int Id, HttpClientKDCommonPostPacket packet) {
                    }

                    @Override
                    public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException exception) {

                    }
                });

        }
    }

    /**
     * 保存离线打卡数据
     */
    public void saveCheckPointInfoOffline() {
        // Builds the record from whatever the last registration left in the fields, so it should
        // follow an attempt in the same instance.
        dataSignInfoOffLine = new DataSignInfoOffLine();
        dataSignInfoOffLine.bssid = bssid;
        dataSignInfoOffLine.ssid = ssid;
        dataSignInfoOffLine.clockInType = clockInType;
        dataSignInfoOffLine.latitude = mLat;
        dataSignInfoOffLine.longtitude = mLon;
        dataSignInfoOffLine.mInterfaceUrl = "/attendance/sign.json";
        dataSignInfoOffLine.org_latitude = oLat;
        dataSignInfoOffLine.org_longitude = oLon;
        dataSignInfoOffLine.clockInTime = System.currentTimeMillis();
        // The clock-in time in milliseconds doubles as the id, and the placeholder Sign below gets
        // the same id, so a later successful upload can delete both by it.
        dataSignInfoOffLine.id = String.valueOf(dataSignInfoOffLine.clockInTime);
        dataSignInfoOffLine.saveDate = DateUtil.date2String(new Date(), DateUtil.DEFAULT_DATE_FORMAT);
        mSignOfflineDaoHelper.insert(dataSignInfoOffLine);

        // The placeholder marked isOffLine stands in the local sign list until the upload replaces
        // it.
        Sign offlineSign = new Sign();
        offlineSign.datetime = dataSignInfoOffLine.getClockInTime();
        offlineSign.isOffLine = true;
        offlineSign.id = dataSignInfoOffLine.id;
        mSignDaoHelper.insert(offlineSign);

        playSound();
    }

    /**
     * 发送离线数据暂时只支持 图片、自动、手动打卡
     */
    private void sendOfflineSignInfo(List<DataSignInfoOffLine> offlineSinglist,AutoSendOfflineListener listener) {
        // Records are grouped by clockInType; null entries and other types are left out of the
        // upload.
        ArrayList<DataSignInfoOffLine> data_photo = new ArrayList<DataSignInfoOffLine>();
        ArrayList<DataSignInfoOffLine> data_manaul = new ArrayList<DataSignInfoOffLine>();
        ArrayList<DataSignInfoOffLine> data_auto = new ArrayList<DataSignInfoOffLine>();
        for (int i = 0; i < offlineSinglist.size(); i++) {
            DataSignInfoOffLine data = offlineSinglist.get(i);
            if (null != data) {
                if ("photo".equals(data.clockInType)) {
                    data_photo.add(data);
                } else if ("manual".equals(data.clockInType)) {
                    data_manaul.add(data);
                } else if ("auto".equals(data.clockInType)) {
                    data_auto.add(data);
                }
            }
        }

        // The arguments are passed as photo, auto, manual, but sendCheckInPic chains the packets
        // as photo, then manual, then auto.
        sendCheckInPic(data_photo,data_auto,data_manaul,listener);
    }



    /**
     * 按图片、手动、自动的顺序把离线打卡数据串成请求链并发送。
     */
    private void sendCheckInPic(ArrayList<DataSignInfoOffLine> data_photo,ArrayList<DataSignInfoOffLine> data_auto,ArrayList<DataSignInfoOffLine> data_manaul,AutoSendOfflineListener listener) {
        // prePacket is the tail of the chain built so far; each new packet is linked after it with
        // next, and the head is sent once at the end.
        HttpClientSendOfflinePostPacket prePacket = null;
        int j = 0;
        for (j = 0; j < data_photo.size(); j++) {
            HttpClientMultipartUploadPacket prePacketMulti = null;
            ArrayList<String> hadUploadAttachments = new ArrayList<String>();
            for (int i = 0; i < data_photo.get(j).attachment.size(); i++) {
                StatusAttachment attachment = data_photo.get(j).attachment.get(i);
                // Attachments without a service id still need uploading and get a multipart
                // packet; those with an id are only listed as already uploaded.
                if (Utils.isEmptyString(attachment.getServiceID())) {
                    HttpParameters.FileParameter imgFile = new HttpParameters.FileParameter();
                    imgFile.fileType = "image/jpeg";
                    imgFile.path = attachment.getThumbUrl();
                    HttpClientMultipartUploadPacket curPacketMulti = new HttpClientMultipartUploadPacket(imgFile, "");
                    if (prePacketMulti != null) {
                        prePacketMulti.next(curPacketMulti);
                    }
                    prePacketMulti = curPacketMulti;
                    // This holds only when every earlier attachment of the record was already
                    // uploaded, which means this is the record's first upload packet. Example: for
                    // [uploaded A, new B, new C], B is linked to the previous record and C follows
                    // B.
                    if (hadUploadAttachments.size() == i && prePacket!=null) {
                        prePacket.next(prePacketMulti);
                    }
                } else {
                    hadUploadAttachments.add(attachment.getServiceID());
                }
            }

            HttpClientSendOfflinePostPacket curPacket = new HttpClientSendOfflinePostPacket(true);
            curPacket.mUploadIDs = hadUploadAttachments;
            curPacket.mHttpParameters.put("org_latitude", String.valueOf(0));
            curPacket.mHttpParameters.put("org_longitude", String.valueOf(0));
            curPacket.mHttpParameters.put("featurename", "");
            curPacket.mHttpParameters.put("featurenamedetail", "");
            curPacket.mHttpParameters.put("remark", data_photo.get(j).remark);
            curPacket.mHttpParameters.put("managerOId", data_photo.get(j).managerOId);
            curPacket.mHttpParameters.put("inCompany", String.valueOf(data_photo.get(j).inCompany));
            curPacket.mHttpParameters.put("clockInType", "photo");
            curPacket.mInterfaceUrl = "/attendance/sign.json";
            curPacket.mHttpParameters.put("latitude", String.valueOf(0));
            curPacket.mHttpParameters.put("longitude", String.valueOf(0));
            curPacket.mHttpParameters.put("clockInTime", String.valueOf(data_photo.get(j).clockInTime));
            curPacket.data=data_photo.get(j);

            // The sign request runs after the record's last image upload; without uploads,
            // createFileIds is called and the request links directly to the previous record.
            if (prePacketMulti != null) {
                prePacketMulti.next(curPacket);
            } else {
                curPacket.createFileIds();
                if (prePacket != null) {
                    prePacket.next(curPacket);
                }
            }

            prePacket=curPacket;

        }



        for (int l = 0; l < data_manaul.size(); l++) {
            HttpClientMultipartUploadPacket prePacketMulti = null;
            ArrayList<String> hadUploadAttachments = new ArrayList<String>();
            // j is reused here as the attachment index; the photo loop above has already finished
            // with it.
            for (j = 0; j < data_manaul.get(l).attachment.size(); j++) {
                StatusAttachment attachment = data_manaul.get(l).attachment.get(j);
                if (Utils.isEmptyString(attachment.getServiceID())) {
                    HttpParameters.FileParameter imgFile = new HttpParameters.FileParameter();
                    imgFile.fileType = "image/jpeg";
                    imgFile.path = attachment.getThumbUrl();
                    HttpClientMultipartUploadPacket curPacketMulti = new HttpClientMultipartUploadPacket(imgFile, "");
                    if (prePacketMulti != null) {
                        prePacketMulti.next(curPacketMulti);
                    }
                    prePacketMulti = curPacketMulti;
                } else {
                    hadUploadAttachments.add(attachment.getServiceID());
                }
            }
            // For manual records the whole upload sub-chain is linked at once through its head,
            // after every upload packet has been built.
            if (prePacketMulti != null&&prePacket!=null) {
                prePacket.next(prePacketMulti.getHeadPacket());
            }

            HttpClientSendOfflinePostPacket curPacket = CommonBusinessPacket.importSign(data_manaul.get(l).latitude, data_manaul.get(l).longtitude, data_manaul.get(l).org_latitude, data_manaul.get(l).org_longitude, data_manaul.get(l).featureName, data_manaul.get(l).ssid, data_manaul.get(l).bssid, "manual", data_manaul.get(l).clockInTime, data_manaul.get(l).mInterfaceUrl, data_manaul.get(l).featurenamedetail, data_manaul.get(l).updateSignId);
            curPacket.data=data_manaul.get(l);

            if (prePacketMulti != null) {
                prePacketMulti.next(curPacket);
            } else if(prePacket != null){
                prePacket.next(curPacket);
            }

            prePacket=curPacket;

        }



        // Automatic records have no attachments, so each becomes a single import request appended
        // to the chain.
        for (int k = 0; k < data_auto.size(); k++) {
            HttpClientSendOfflinePostPacket curPacket = CommonBusinessPacket.importSign(data_auto.get(k).latitude, data_auto.get(k).longtitude, data_auto.get(k).org_latitude, data_auto.get(k).org_longitude, "", data_auto.get(k).ssid, data_auto.get(k).bssid, "auto", data_auto.get(k).clockInTime, data_auto.get(k).mInterfaceUrl, data_auto.get(k).featurenamedetail, data_auto.get(k).updateSignId);
            curPacket.data=data_auto.get(k);

            if (prePacket != null) {
                prePacket.next(curPacket);
            }

            prePacket=curPacket;

        }
        // Nothing was eligible, so the sending flag is cleared and no request is made.
        if (prePacket == null) {
            isSending = false;
            return;
        }

        // Only the head is submitted; the packets linked after it run in chain order.
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(prePacket.getHeadPacket(),context, new GJHttpCallBack<HttpClientSendOfflinePostPacket>() {

            @Override
            public void onSuccess(int Id, HttpClientSendOfflinePostPacket packet) {
                SendOfflineSignInfoScuccess(packet,listener);
                isSending = false;
            }

            @Override
            public void onFail(int Id, HttpClientSendOfflinePostPacket packet, AbsException exception) {
                boolean isAllSuccess = false;
                GJHttpBasePacket httpBasePacket= packet;
                // Walks backwards from the failed packet; isAllSuccess ends true as soon as any
                // earlier offline sign request had succeeded.
                while(httpBasePacket!=null){
                    if(httpBasePacket instanceof HttpClientSendOfflinePostPacket){
                        if(((HttpClientSendOfflinePostPacket) httpBasePacket).isSuccess){
                            isAllSuccess=true;
                            break;
                        }else{
                            isAllSuccess=false;
                        }
                    }
                    httpBasePacket = httpBasePacket.getPreBasePacket();
                }
                // A listener always takes the failure with code 105; without one, a notification
                // is posted only if some earlier record got through.
                if (listener != null) {
                    listener.OnFail(105,exception.getMessage());
                } else if (isAllSuccess) {
                    sendWifiAutoSignNotification("离线签到数据已成功上传，点进去看看");
                }

                isSending = false;
            }
        });

    }


    private void SendOfflineSignInfoScuccess(HttpClientSendOfflinePostPacket packet,AutoSendOfflineListener listener) {

        try {
            newSign = new Sign(packet.mJsonObject);
            // On success, the placeholder with the record's id is swapped for the server's Sign
            // and the offline row is deleted, so the record is not sent again.
            if (newSign != null) {

                mSignDaoHelper.deleteSign(packet.data.id);
                mSignDaoHelper.insert(newSign);
                mSignOfflineDaoHelper.deleteSign(packet.data.id);

                // This flag is what both backward walks check in later callbacks.
                packet.isSuccess = true;

            }

            GJHttpBasePacket lastPacket =  packet;
            boolean isAllSuccess = true;
            // Walks back through the chain and stops false at the first offline sign request not
            // marked successful.
            while(lastPacket!=null){
                if(lastPacket instanceof HttpClientSendOfflinePostPacket){
                    if(((HttpClientSendOfflinePostPacket) lastPacket).isSuccess){
                        isAllSuccess=true;
                    }else{
                        isAllSuccess=false;
                        break;
                    }
                }
                lastPacket = lastPacket.getPreBasePacket();
            }

            // With a listener, used for single-record uploads, the parsed Sign is returned;
            // without one, a status-bar notification is posted.
            if (listener!=null) {
                if(newSign!=null){
                    listener.OnSuccess(newSign);
                }else{
                    listener.OnFail(107, "签到数据不正确");
                }
            }else{
                if (isAllSuccess && newSign != null) {
                    sendWifiAutoSignNotification("离线签到数据已成功上传，点进去看看");
                }else{
                    sendWifiAutoSignNotification("离线签到数据已成功上传，点进去看看");
                }
            }

        } catch (WeiboException e) {
            Log.e("WifiAutomanager","SendOfflineSignInfoScuccess");
            if (listener != null) {
                listener.OnFail(100,e.getMessage());
            }
        }
    }

    /**
     * 获取离线打卡列表
     */
    public void getSignOfflineList() {
        // Set before the throttle check so getIsSendIng reads true for the whole scan.
        isSending=true;
        if(isInCheckOfflineffectTime()){
            isSending=false;
            return;
        }
        // The time is stored before the query, so a failing query still blocks another scan for
        // one minute.
        UserPrefs.setOutCheckOfflineffectTime(System.currentTimeMillis());
        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
            @Override
            public void success(Object data) {
                if (offlineSinglist != null && !offlineSinglist.isEmpty()) {
                    sendOfflineSignInfo(offlineSinglist,null);
                } else {
                    isSending = false;
                }
            }

            @Override
            public void run(Object data) throws AbsException {
                // Runs off the calling thread; the result is read in success, which uploads
                // everything with no listener.
                offlineSinglist = mSignOfflineDaoHelper.queryAllByDate(new Date());
            }

            @Override
            public void fail(Object data, AbsException exception) {
                // Clears the flag when the query throws, so later uploads are not blocked.
                isSending = false;
            }
        });
    }

    /**
     * 手动上传单条离线数据
     * @param data
     * @param listener
     */
    public void getSignOfflineById(DataSignInfoOffLine data,AutoSendOfflineListener listener) {
        isSending=true;
        // The single record goes through the same grouping and chain as a batch, and the listener
        // receives the outcome from the chain callbacks.
        List<DataSignInfoOffLine> SingleOfflineSinglist = new ArrayList<DataSignInfoOffLine>();
        SingleOfflineSinglist.add(data);
        if(SingleOfflineSinglist!=null&&!SingleOfflineSinglist.isEmpty()){
            sendOfflineSignInfo(SingleOfflineSinglist,listener);
        }else if(listener!=null){
            listener.OnFail(CODE_DATANULL_SIGNOFFLINE,"未查找到记录，可能已经自动上传，刷新试试");
            isSending=false;
        }
    }



}
