/*
 * Handles callbacks from the Xiaomi push SDK: registration command results and incoming messages.
 * A successful registration turns the reg id into a "XiaoMi_"-prefixed device token, which is
 * stored, registered with the server and reported by broadcast. A failed registration is reported
 * by broadcast too. Each message goes through showPushMessage into getMessage, which parses it and
 * drops it when no user is logged in, then routes it by kind: multi-talk, group message or other.
 * notifiPushMessage then either shows a notification (custom messages) or opens the home screen
 * (notification-type messages). sendNotification chooses between a lock-screen dialog and a
 * status-bar notification from keyguard, screen, preference and foreground state.
 */
package com.melvenix.android.ui.push;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.BaiduPushMessage;
import com.melvenix.android.domain.PushMessage;
import com.melvenix.android.ui.activity.PushDialogActivity;
import com.melvenix.android.ui.agvoice.Agora;
import com.melvenix.android.ui.agvoice.AgoraPushManager;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.DateUtils;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class XiaoMiMessageReceiver extends PushMessageReceiver
{
    /**
     * Action of the broadcast sent by sendBrodastToPushSetting; the extra "xiaomi" holds "success"
     * or "fail".
     */
    public static final String SWITCH_PUSHTYPE_BRODCAST = "com.melvenix.android.ui.push.action";// 切换推送类型

    private static final String TAG = XiaoMiMessageReceiver.class.getSimpleName();
    private String mRegId;
    /**
     * Static, so every receiver instance shares it; true while a device-token request is running,
     * and regDeviceToken ignores new tokens until a callback clears it.
     */
    static AtomicBoolean regestering = new AtomicBoolean(false);

    // 接收自定义消息
    public static final int RECEIVE_PUSH_MSG = 256;
    // 接收通知
    public static final int RECEIVE_PUSH_NOTIFI = 257;

    // 接收注册ID
    public static final int RECEIVE_REGID_MSG = 258;

    /**
     * Set in onCommandResult and read by sendBrodastToPushSetting, so that broadcast only works
     * after onCommandResult has run on this instance.
     */
    private Context mContext;

    private Context mContext_sendbrocast;

    /**
     * Both message kinds go to getMessage with `what` kept, so notifiPushMessage can later tell
     * custom messages from notification-type ones; any other value is ignored.
     */
    public void showPushMessage(Context ctx, int what, String msg) {
        switch (what) {
        case RECEIVE_PUSH_MSG:
        case RECEIVE_PUSH_NOTIFI:
            getMessage(ctx, msg, what);
            break;
        case RECEIVE_REGID_MSG:
            regDeviceToken(ctx, msg);
            MelvenixPushManager.storeYunzhijiaDeviceToken(ctx, msg);
            break;
        default:
            break;
        }

    }
    
    @Override
    public void onReceiveMessage(Context ctx, MiPushMessage msg)
    {
        mContext_sendbrocast = ctx;
        LogUtil.v(TAG,"onReceiveMessage is called. " + msg.toString());

       
        String message = msg.getContent();
        // The notified flag wins; among messages without it, only message type 0 is handled, and
        // every other type is dropped silently.
        if (msg.isNotified()) {
            // 通知
            showPushMessage(ctx, RECEIVE_PUSH_NOTIFI, message);
        } else if (msg.getMessageType() == 0) {
            // 消息
            showPushMessage(ctx, RECEIVE_PUSH_MSG, message);
        }
        
    }

    @Override
    public void onCommandResult(Context ctx, MiPushCommandMessage msg)
    {

        LogUtil.v(TAG,"onCommandResult is called. " + msg.toString());
        mContext = ctx;
        String command = msg.getCommand();
        List<String> arguments = msg.getCommandArguments();
        // First command argument, or null when the list is null or empty; for "register" it is the
        // reg id.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            if (msg.getResultCode() == ErrorCode.SUCCESS) {
                mRegId = cmdArg1;
                // A successful result with a blank reg id sets no token and sends no broadcast at
                // all.
                if (!StringUtils.isStickBlank(mRegId)) {
                    // For example, reg id "abc" becomes "XiaoMi_abc", and that string is what is
                    // set, registered and stored.
                    String miRegId = "XiaoMi_" + mRegId;
                    ShellContextParamsModule.getInstance().setDeviceToken(miRegId);
                    showPushMessage(ctx, RECEIVE_REGID_MSG, miRegId);
                    this.sendBrodastToPushSetting("success");
                }
            } else {
                this.sendBrodastToPushSetting("fail");
            }
        }

    }

    private void sendBrodastToPushSetting(String result) {
        Intent intent = new Intent(XiaoMiMessageReceiver.SWITCH_PUSHTYPE_BRODCAST);
        intent.putExtra("xiaomi", result);
        mContext.sendBroadcast(intent);
    }

    @SuppressLint("SimpleDateFormat")
    public static String getSimpleDate()
    {
        // Month-day with a 12-hour clock and no AM/PM marker: 3:05:09 PM on 7 March gives "03-07
        // 03:05:09".
        return new SimpleDateFormat("MM-dd hh:mm:ss").format(new Date());
    }
    
    private void regDeviceToken(final Context context, final String token) {

        // Skips when a request is already in flight, the token is null, or no "openToken" value is
        // stored.
        if (regestering.get() || token == null ||
                StringUtils.isBlank(AppSPConfigModule.getInstance().fetchString("openToken"))) {
            return;
        }

        // Set before the request; both callbacks reset it, so a later token can be registered
        // whether this one succeeded or failed.
        regestering.set(true);
        MelvenixPushManager.isRegOrRemoveDeviceToken(context, token,
                new MelvenixPushManager.Callback() {

                    @Override
                    public void onSuccess(Object obj) {
                        regestering.set(false);
                    }

                    @Override
                    public void onFail(int ret, String msg) {
                        regestering.set(false);
                    }
                });
    }
    
    private Notification notification = new Notification();

    /**
     * Shared by gotoHomeMainFragmentActivity and gotoPushDialogActivity; each one builds a fresh
     * Intent here before starting its activity.
     */
    private Intent intent = null;

    private PendingIntent pIntent = null;

    public void getMessage(Context context, String message, int msgWhat)
    {
        BaiduPushMessage bpm = null;
        try {
            LogUtil.d(TAG, message);
            System.out.println(message);
            // Any exception from here to the end of the try block lands in the catch block, which
            // falls back to the raw text.
            bpm = BaiduPushMessage.parseMessage(message);

            // Stamps the message with the current time in the DateUtils.DATE_FORMAT_Hm format, not
            // a time taken from the payload.
            bpm.date = DateUtil.date2String(new Date(),DateUtils.DATE_FORMAT_Hm);

            // 判断当前登陆人员是否退出
            if (StringUtils.isBlank(AppSPConfigModule.getInstance().getLastCust3gNo())) {
                return;
            }
            // Multi-talk pushes are dropped when Agora.isNotify() is false; when the app is not in
            // the foreground they open the home screen and then notify, and otherwise
            // AgoraPushManager handles them.
            if (bpm.isMultiTalkMode()) {
                if (!Agora.isNotify()) {
                    return;
                }

                if (!ActivityIntentTools.isClientTopActivy(context)) {
                    gotoHomeMainFragmentActivity(context, bpm);
                    notifiPushMessage(context, bpm, msgWhat);

                } else {
                    AgoraPushManager apm = new AgoraPushManager(context);
                    apm.notify(bpm);
                }

            } else if (bpm.isXTMessage()) {
                // 群消息
                if (bpm.content == null) {
                    return;
                }
                // Content starting with either of these two team prefixes is dropped when the
                // user's choice for these pushes is off.
                if ((bpm.content.startsWith("[云之家团队]") || bpm.content.startsWith("[云之家研发]")) && (!UserPrefs.getCloudHomePushMessageChoice())) {
                    return;
                }
                // 当群信息获取不到的时候提示
                if (MsgCacheItem.loadMsg(bpm.groupId, bpm.bizId) == null) {
                    notifiPushMessage(context, bpm, msgWhat);
                }else if(msgWhat == RECEIVE_PUSH_NOTIFI){
                    notifiPushMessage(context, null, msgWhat);// 只跳转不提示（消息已经在本地存在并更新到页面只跳转其他页面）
                }
            } else {
                notifiPushMessage(context, bpm, msgWhat);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (!StringUtils.isBlank(AppSPConfigModule.getInstance().getLastCust3gNo())) {
                if (!ActivityIntentTools.isClientTopActivy(context)) {
                    bpm = new BaiduPushMessage();
                    bpm.content = message;
                    notifiPushMessage(context, bpm, msgWhat);
                }
            }
        }

    }

    /**
     * The message is passed under the extra "NOTIFICATION_BAIDU_PUSH_MESSAGE"; on the cached group
     * path it is null.
     */
    public void gotoHomeMainFragmentActivity(Context context, BaiduPushMessage bpm)
    {
        intent = new Intent();
        intent.setClass(context, HomeMainFragmentActivity.class);
        intent.putExtra("NOTIFICATION_BAIDU_PUSH_MESSAGE", bpm);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 将会清除位于该设备上的任务栈中目标Activity之上的所有Activity，使之成为栈顶活动。一般会与FLAG_ACTIVITY_NEW_TASK共同使用。
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 推荐设置此flag。表示为Activity建立一个新的Task，注意与AndroidManifest文件中“taskAffinity”属性配置的区别。
        context.startActivity(intent);

    }

    /**
     * Custom messages are shown and then saved through savePushMsgInfo; notification-type messages
     * only open the home screen, and other values do nothing.
     */
    public void notifiPushMessage(Context context, BaiduPushMessage bpm, int msgWhat)
    {

        switch (msgWhat) {
        case RECEIVE_PUSH_MSG:

            sendNotification(context, bpm);
            MelvenixPushManager.savePushMsgInfo(bpm);

            break;
        case RECEIVE_PUSH_NOTIFI:

            gotoHomeMainFragmentActivity(context, bpm);

            break;
        default:
            break;
        }
    }

    public void gotoPushDialogActivity(Context context, PushMessage bpm)
    {
        intent = new Intent(context, PushDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 将会清除位于该设备上的任务栈中目标Activity之上的所有Activity，使之成为栈顶活动。一般会与FLAG_ACTIVITY_NEW_TASK共同使用。
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 推荐设置此flag。表示为Activity建立一个新的Task，注意与AndroidManifest文件中“taskAffinity”属性配置的区别。
        intent.putExtra("pushdialogbpmkey", bpm);
        context.startActivity(intent);

        // Each dialog start adds one to the runtime unread count, for example 2 becomes 3.
        RuntimeConfig.setUnreadMessage(RuntimeConfig.getUnreadMessage() + 1);

    }

    /**
     * Every branch that posts calls showPushNotification with true. The dialog is used only when
     * the device is locked, AppPrefs.islock() is false and the push dialog is enabled. In that
     * case, with the screen off or the dialog already on top, the dialog is started and a
     * notification is posted. In every other case a notification appears only when the app is not
     * in the foreground.
     */
    public void sendNotification(Context context, BaiduPushMessage bpm)
    {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // True while the keyguard is showing.
        if (km.inKeyguardRestrictedInputMode()) { // 锁屏幕和密码

            if (!AppPrefs.islock() && UserPrefs.isEnablePushDialogShow()) {
                if (pm.isScreenOn()) {
                    if (!PushDialogActivity.class.getName().equals(ActivityIntentTools.getClientTopActivy(context))) {
                        // 后台
                        if (!ActivityIntentTools.isClientTopActivy(context)) {
                            NotificationManagerUtil.showPushNotification(context, bpm, true);
                        }
                    } else {
                        gotoPushDialogActivity(context, bpm);
                        NotificationManagerUtil.showPushNotification(context, bpm, true);
                    }

                } else {
                    gotoPushDialogActivity(context, bpm);
                    NotificationManagerUtil.showPushNotification(context, bpm, true);
                }

            } else {
                if (!ActivityIntentTools.isClientTopActivy(context)) {
                    NotificationManagerUtil.showPushNotification(context, bpm, true);

                }
            }

        } else {
            if (!ActivityIntentTools.isClientTopActivy(context)) {
                NotificationManagerUtil.showPushNotification(context, bpm, true);

            }

        }

    }

}
