/*
 * Wraps one voice-channel SDK session as a process-wide singleton. getInstance reads the vendor id
 * and sign key from shell config, and init builds the SDK client and registers a single callback
 * object. Callers then drive the session with login, channelJoin, message sends and channelLeave.
 * The callbacks update the shared login and join flags, the member list and the pending-message
 * map, and republish most outcomes as LoginEvent, JoinEvent or MessageEvent on the main-thread
 * bus. init must run before login, channelJoin, mute, setSpeaker or channelInvitePhone, because
 * they use mAgoraAPI without a null check. A join arms a three-hour auto-leave timer and a
 * ten-second group poll, and channelLeave cancels both.
 */
package com.melvenix.android.ui.agvoice;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import androidx.collection.ArrayMap;
import android.text.TextUtils;

import com.melvenix.android.ui.activity.DialogActivity;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.MD5;
import com.melvenix.android.util.WPSShareFileUtil;
import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import io.agora.AgoraAPI;
import io.agora.NativeAgoraAPI;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Agora {

    /**
     * Filled by getInstance from shell config when the singleton is first created; genToken and
     * login read both values.
     */
    public static String CLOUDHUB_VENDORID = "";
    public static String CLOUDHUB_SIGNKEY = "";

    /**
     * Three hours in milliseconds: 3 × 60 × 60 × 1000 = 10,800,000; the delay of the auto-leave
     * timer armed on each channel join.
     */
    public static final long AUTO_LEAVE_TIME_LENGTH=3 * 60 * 60 * 1000;
    private Context mContext;
    private AgoraAPI mAgoraAPI;
    private static Agora instance;
    /**
     * Last network state given to setNetworkStatus; it is static and starts false, and only
     * changes are forwarded to the SDK.
     */
    private static boolean isConnected;
    /**
     * Passed as the uid argument of login; nothing in this class assigns it.
     */
    private int uid=0;
    private boolean mSpeakerOn=false;
    /**
     * Last value passed to mute; it starts true, and sendMute reports it as muteself or
     * unmuteself.
     */
    private boolean mMuteOn=true;
    /**
     * Channel the session is in or joining. Empty means none, and then channelLeave and
     * reChannelJoin send nothing to the SDK.
     */
    private String channelId="";
    private String channnlName;
    private String account;
    private String organizer="";
    private String groupId="";
    private boolean isLogin = false;
    private boolean isJoin = false;
    /**
     * Accounts currently seen in the channel, without duplicates. onChannelUserJoined and
     * onChannelUserList add to it, onChannelUserLeaved removes from it, and clear swaps in a fresh
     * list.
     */
    private ArrayList<String> agoraPersonId = new ArrayList<>();
    /**
     * Outgoing messages keyed by message id until the SDK reports send success or error. Only
     * quitMeeting puts entries here, so send events for other messages carry the null that get
     * returns for an absent key.
     */
    private ArrayMap<String,AgoraMessage> msgStore = new ArrayMap<>();
    /**
     * Wall-clock millis of the last onChannelJoined; onChannelLeaved resets it to 0.
     */
    private long meetingStartTime=0;

    private Timer timer;
    private Group mGroup;
    private Timer checkTimer;

    private Agora(){
    }

    /**
     * Creates the SDK client for the configured vendor id and installs the callback that keeps
     * this object's state in step with the SDK; init calls it only while mAgoraAPI is null.
     */
    private synchronized Agora createAudioSDKInstance(Context context) {
        mAgoraAPI = AgoraAPI.getInstanceWithKey(context, CLOUDHUB_VENDORID);
        mAgoraAPI.callbackSet(new NativeAgoraAPI.CallBack() {
            @Override
            public void onLoginSuccess(int uid, int fd) {
                log("login success");
                setIsLogin(true);
                // LoginEvent codes used by these callbacks: 1 login success, -1 failure, 0 logout,
                // 2 reconnecting, 3 reconnected.
                BusProvider.postOnMain(new LoginEvent(1,fd));
            }

            @Override
            public void onLoginFailed(int ecode) {
                log("login failed "+ecode);
                setIsLogin(false);
                setIsJoin(false);
                BusProvider.postOnMain(new LoginEvent(-1,0,ecode));
            }

            @Override
            public void onLogout(int ecode) {
                log("onlogout"+ecode);
                setIsLogin(false);
                setIsJoin(false);
                // Logging out also ends the channel; channelLeave cancels the timers and clears
                // the channel fields when channelId is set.
                channelLeave();
                BusProvider.postOnMain(new LoginEvent(0,0,ecode));
            }

            @Override
            public void onReconnecting(int nretry) {
                log("onReconnecting nretry:"+nretry);
                // Only the first retry is announced, so the UI gets one reconnecting event per
                // outage rather than one per attempt.
                if(nretry==1){
                    BusProvider.postOnMain(new LoginEvent(2));
                }
            }

            @Override
            public void onReconnected(int fd) {
                log("onReconnected fd:"+fd);
                // Rejoins the channel still held in channelId; nothing is rejoined when it is
                // empty.
                reChannelJoin();
                BusProvider.postOnMain(new LoginEvent(3,fd));
            }

            @Override
            public void onLog(String txt) {
            }

            @Override
            public void onChannelJoined(String chanID) {
                log("onChannelJoined:"+chanID);
                setIsJoin(true);
                // Each join arms a fresh auto-leave timer and group poll, and channelLeave cancels
                // both.
                autoLeaveTimer();
                startCheckTimer();
                meetingStartTime = System.currentTimeMillis();
                // Requests audio volume indications at a 1000 ms interval once the session is in
                // the channel.
                mAgoraAPI.getMedia().enableAudioVolumeIndication(1000,3);
                // JoinEvent codes used here: 1 self joined, 3 another user joined, 4 a user left.
                BusProvider.postOnMain(new JoinEvent(1,chanID));
            }

            @Override
            public void onChannelUserJoined(String account, int uid) {
                log("onChannelJoined=="+account+":"+uid+" joined");
                // The contains check keeps an account from being listed twice when it is already
                // present from onChannelUserList.
                if(!agoraPersonId.contains(account))
                 agoraPersonId.add(account);
                BusProvider.postOnMain(new JoinEvent(3,account,uid));
            }

            @Override
            public void onChannelJoinFailed(String channelID, int ecode) {
                log("onChannelJoinFailed join "+channelID+" join failed : ecode "+ecode);
                BusProvider.postOnMain(new JoinEvent().initJoinFailed(channelID,ecode));
            }

            @Override
            public void onChannelUserLeaved(String account, int uid) {
                log("onChannelUserLeaved"+account+":"+uid+" leaved");
                if(agoraPersonId.contains(account))
                 agoraPersonId.remove(account);
                BusProvider.postOnMain(new JoinEvent(4,account,uid));
            }

            @Override
            public void onChannelUserList(String[] accounts, int[] uids) {
                log("Channel user list:");
                // accounts and uids are parallel arrays read at the same index. Accounts already
                // present are skipped, and the full arrays are then posted in one JoinEvent.
                for(int i=0;i<accounts.length;i++){
                    if(!agoraPersonId.contains(accounts[i]))
                     agoraPersonId.add(accounts[i]);
                    log(accounts[i]+":"+uids[i]);
                }
                BusProvider.postOnMain(new JoinEvent(accounts,uids));
            }

            @Override
            public void onChannelLeaved(String channelID, int ecode) {
                log("onChannelLeaved ecode:"+ecode);
                setIsJoin(false);
                // Zero tells getMeetingStartTime readers that no meeting is running.
                meetingStartTime=0;
                BusProvider.postOnMain(new JoinEvent().initLeaved(channelID,ecode));
            }

            @Override
            public void onChannelQueryUserNumResult(String channelID, int ecode, int num) {
            }

            @Override
            public void onMessageSendSuccess(String messageID) {
                log("onMessageSendSuccess");
                // Posts the message saved at send time with result 1, then drops it from the
                // store; the error path below does the same with result 0.
                BusProvider.postOnMain(new MessageEvent(1,msgStore.get(messageID)));
                msgStore.remove(messageID);
            }

            @Override
            public void onMessageSendError(String messageID, int ecode) {
                log("onMessageSendError");
                BusProvider.postOnMain(new MessageEvent(0,msgStore.get(messageID)));
                msgStore.remove(messageID);
            }

            @Override
            public void onMessageChannelReceive(String channelID, String account, int uid, String msg) {
                log("onMessageChannelReceive:"+msg);
                MessageEvent me = new MessageEvent(channelID, account, uid, msg);
                // Quit and disable-mic commands are checked against the organizer stored by
                // channelJoin, and the event is still posted at the end either way.
                if(me.isQuit(organizer)){
                    channelLeave();
                }
                if(me.isDisableMic(organizer))
                    disableMic();
                // A file-share message caches the access code and server host for this group and
                // records the sender. The dialog opens only while an activity is visible, no share
                // dialog is showing and sharing is enabled. A finish-share message drops the
                // cached code instead.
                if(me.isShareFileMsg()){
                    WPSShareFileUtil.get().cacheAccesCode(groupId,me.getAm().getAccessCode(),me.getAm().getServerHost());
                    WPSShareFileUtil.get().setSharePersonId(account);
                    if (EContactApplication.isActivityVisible() && !WPSShareFileUtil.get().getDialogShowing().get() && WPSShareFileUtil.ENABLE_WPS_SHARE) {
                        Intent intent=new Intent(mContext,DialogActivity.class);
                        intent.putExtra("message_sender_id",account);
                        // Starting an activity from a context that is not an Activity needs
                        // NEW_TASK, and mContext is whatever context init received.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                }else if(me.isFinishShare()){
                    WPSShareFileUtil.get().removeAccesCode(groupId);
                }

                BusProvider.postOnMain(me);
            }

            @Override
            public void onInviteAcceptedByPeer(String channelID, String account, int uid) {
                log("对方开始加入Channel onInviteAcceptedByPeer channelId:"+channelID+" account:"+account+" uid:"+uid );
            }

            @Override
            public void onInviteEndByPeer(String channelID, String account, int uid) {
                log("对方结束邀请 onInviteEndByPeer channelId:"+channelID+" account:"+account+" uid:"+uid );
            }

            @Override
            public void onInviteFailed(String channelID, String account, int uid, int ecode) {
                log("对方未收到邀请 onInviteFailed channelId:"+channelID+" account:"+account+" uid:"+uid );
            }

            @Override
            public void onInviteReceivedByPeer(String channelID, String account, int uid) {
                log("对方收到邀请 onInviteReceivedByPeer channelId:"+channelID+" account:"+account+" uid:"+uid );
            }

            @Override
            public void onInviteRefusedByPeer(String channelID, String account, int uid) {
                log("对方拒绝邀请 onInviteRefusedByPeer channelId:"+channelID+" account:"+account+" uid:"+uid );
            }
        });
        return this;
    }

    /**
     * The vendor id and sign key are read from config only when the instance is first created;
     * later calls return the same object without reading them again.
     */
    public static Agora getInstance(){
        if (instance != null){
            return instance;
        } else {
            CLOUDHUB_VENDORID = ShellSPConfigModule.getInstance().getAgoraVendorId();
            CLOUDHUB_SIGNKEY = ShellSPConfigModule.getInstance().getAgoraSignValue();
            instance = new Agora();
            return instance;
        }
    }

    /**
     * Stores the context on every call but builds the SDK client only once.
     */
    public void init(Context context){
        mContext = context;
        if (mAgoraAPI == null){
            createAudioSDKInstance(context);
        }
    }

    public int getUid() {
        return uid;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannnlName() {
        return channnlName;
    }

    public void setChannnlName(String text) {
        this.channnlName = text;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public boolean isJoin() {
        return isJoin;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public  void setIsJoin(boolean isJoin) {
        this.isJoin = isJoin;
    }

    public void setSpeaker(boolean change) {
        mSpeakerOn=change;
        mAgoraAPI.getMedia().setEnableSpeakerphone(!change);
        mAgoraAPI.getMedia().setEnableSpeakerphone(change);
    }
    /**
     * mMuteOn is set first because sendMute reads it to build the status message, and that
     * broadcast is dropped when the session is not joined.
     */
    public void mute(boolean change){
        mMuteOn=change;
        mAgoraAPI.getMedia().muteLocalAudioStream(!change);
        mAgoraAPI.getMedia().muteLocalAudioStream(change);
        sendMute();
    }
    public boolean ismSpeakerOn() {
        return mSpeakerOn;
    }

    public boolean ismMuteOn() {
        return mMuteOn;
    }

    public void log(String str){
    }

    /**
     * The token expires 604800 s (7 days) after the call. With the clock at 1,000 s the expiry is
     * 605,800, giving 1:vendor:605800:MD5(account + vendor + signkey + "605800").
     */
    public static String genToken(String account){
        long expiredTs = System.currentTimeMillis() / 1000 + 604800;
        return "1:" + CLOUDHUB_VENDORID + ":" + String.valueOf(expiredTs) + ":" + MD5.toMD5(account + CLOUDHUB_VENDORID + CLOUDHUB_SIGNKEY + String.valueOf(expiredTs));
    }

    /**
     * Stores the channel, group and organizer before asking the SDK to join, so the join
     * callbacks, the reconnect rejoin and the organizer checks see them; isJoin becomes true only
     * in onChannelJoined.
     */
    public void channelJoin(String mCHid,String channelName,String groupId,String organizer){
        channelId=mCHid;
        channnlName =channelName;
        this.groupId=groupId;
        this.organizer = organizer;
        mAgoraAPI.channelJoin(mCHid);
    }
    private void reChannelJoin(){
        log("channelJoin:"+channelId);
        if(!TextUtils.isEmpty(channelId))
            mAgoraAPI.channelJoin(channelId);
    }
    /**
     * Timers are cancelled even when no channel is set. The fields are cleared right after the
     * leave request, before onChannelLeaved reports the result.
     */
    public void channelLeave(){
        log("channelLeave");
        autoLeaveRelease();
        stopCheckTimer();
        if(mAgoraAPI!=null&&!TextUtils.isEmpty(channelId)){
            mAgoraAPI.channelLeave(channelId);
            clear();
        }
    }

    private void disableMic(){
        mute(true);
    }

    private void clear(){
        channelId="";
        channnlName ="";
        organizer = "";
        groupId="";
        // A new list rather than clearing the old one, so a list previously returned by
        // getAgoraPersonId keeps its contents.
        agoraPersonId=new ArrayList<>();
        mGroup=null;
    }

    /**
     * Sends the vendor id, account, a fresh seven-day token, the uid field and the device id;
     * isLogin changes only when onLoginSuccess or onLoginFailed arrives.
     */
    public void login(String account) {
        this.account=account;
        String token = genToken(account);
        log("login : vendorID="+CLOUDHUB_VENDORID+", account="+account+", token="+token+", uid="+uid);
        mAgoraAPI.login(CLOUDHUB_VENDORID, account, genToken(account), uid, AndroidUtils.getDeivceID(mContext));
    }

    /**
     * Clears the channel fields even without an SDK client; the login and join flags are reset
     * later by onLogout.
     */
    public void logout(){
        if(mAgoraAPI!=null){
            mAgoraAPI.logout();
        }
        clear();
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Sends only while joined; otherwise the message is dropped without any MessageEvent.
     */
    public void sendMessage(String m_id,String msg){
        if(mAgoraAPI!=null&&isJoin()){
            mAgoraAPI.messageChannelSend(channelId,msg,m_id);
        }
    }
    public static boolean isSupport() {
        // HONEYCOMB_MR2 is API level 13.
        return Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2;
    }
    public static boolean isNotify(){
        // True when a meeting notice may be shown, meaning the platform is supported and the
        // session is not already in a channel.
        return isSupport()&&!getInstance().isJoin();
    }

    /**
     * A type-0 command; it is kept in msgStore so the send-result callback can post it back.
     */
    public void quitMeeting(String personId){
        AgoraMessage am=new AgoraMessage();
        am.setContent("quit");
        am.setType(0);
        am.setCreateBy(personId);
        am.setCreateTime(System.currentTimeMillis());
        msgStore.put(am.getId(),am);
        log("quit message"+am.toJson());
        sendMessage(am.getId(),am.toJson());
    }

    /**
     * Same type-0 shape as quitMeeting with content disablemic. A receiver that accepts it as
     * coming from its organizer calls mute(true).
     */
    public void disableMic(String personId){
        AgoraMessage am=new AgoraMessage();
        am.setContent("disablemic");
        am.setType(0);
        am.setCreateBy(personId);
        am.setCreateTime(System.currentTimeMillis());
        log("disableMic message"+am.toJson());
        sendMessage(am.getId(),am.toJson());
    }

    /**
     * The access code and server host ride in the message, and receivers cache them under their
     * own groupId.
     */
    public void sendShareCode(String personId,String code,String serverhost){
        AgoraMessage am=new AgoraMessage();
        am.setContent("fileShare");
        am.setType(0);
        am.setCreateBy(personId);
        am.setCreateTime(System.currentTimeMillis());
        am.setAccessCode(code);
        am.setServerHost(serverhost);
        log("sendShareCode message"+am.toJson());
        sendMessage(am.getId(),am.toJson());
    }

    public void sendFinishShare(String personId){
        AgoraMessage am=new AgoraMessage();
        am.setContent("fileShareFinished");
        am.setType(0);
        am.setCreateBy(personId);
        am.setCreateTime(System.currentTimeMillis());
        log("sendFinishShare message"+am.toJson());
        sendMessage(am.getId(),am.toJson());
    }

    /**
     * A type-1 status message that carries the current mute state and names the local account as
     * its creator.
     */
    public void sendMute(){
        AgoraMessage am=new AgoraMessage();
        am.setContent((mMuteOn?"muteself":"unmuteself"));
        am.setType(1);
        am.setCreateBy(account);
        am.setCreateTime(System.currentTimeMillis());
        log("sendMute message"+am.toJson());
        sendMessage(am.getId(),am.toJson());
    }

    /**
     * An empty groupId matches whatever group is active; any other value acts only on a matching
     * group. The method leaves the channel first when joined, then logs out.
     */
    public static void logout(String groupId) {
        if(instance!=null&&(instance.getGroupId().equals(groupId)||"".equals(groupId))){
            if(instance.isJoin())
             instance.channelLeave();
            instance.logout();
        }
    }

    public ArrayList<String> getAgoraPersonId() {
        return agoraPersonId;
    }

    public void setAgoraPersonId(ArrayList<String> agoraPersonId) {
        this.agoraPersonId = agoraPersonId;
    }

    public long getMeetingStartTime() {
        return meetingStartTime;
    }

    public void setMeetingStartTime(long meetingStartTime) {
        this.meetingStartTime = meetingStartTime;
    }

    public String getOrganizer() {
        return organizer;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    /**
     * Runs channelLeave on the Timer's own thread after three hours, and catches and prints any
     * exception from it.
     */
    private void autoLeaveTimer(){
        timer=new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    channelLeave();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },AUTO_LEAVE_TIME_LENGTH);
    }

    private void autoLeaveRelease(){
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
    }

    /**
     * Polls the cached group for the groupId set by channelJoin every 10 s, with the first run 10
     * s after the join; a group missing from the cache ends that run.
     */
    private void startCheckTimer(){
        checkTimer = new Timer();
        checkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Group group = GroupCacheItem.loadGroup(groupId,null);
                if( group == null )return;
                if (group.mCallStatus != 0 && !group.isEnable()){
                }
            }
        },10 * 1000,10 * 1000);
    }
    private void stopCheckTimer(){
        if(checkTimer!=null){
            checkTimer.cancel();
            checkTimer=null;
        }
    }

    /**
     * Because isConnected starts false, a first call with true is forwarded and a first call with
     * false is not. Repeated equal values are ignored, and the state is recorded even when no
     * instance or client exists yet.
     */
    public static void setNetworkStatus(boolean hasNetwork) {
        if( isConnected != hasNetwork ){
            if( instance != null && instance.mAgoraAPI != null )
                instance.mAgoraAPI.setNetworkStatus( hasNetwork ? 1 : 0 ) ;
        }
        isConnected = hasNetwork;
    }

    public Group getGroup() {
        return mGroup;
    }

    public void setGroup(Group org) {
        mGroup=org;
    }

    /**
     * Used on an incoming phone call; channelLeave still cancels the timers when no channel is
     * set.
     */
    public static void leaveChannelByComingCall() {
        if (isSupport()) {
            if (instance != null) {
                instance.channelLeave();
            }
        }
    }

    public void channelInvitePhone(String channelId,String phoneNum) {
        log("channelInvitePhone channelId:"+channelId+" phoneNum:"+phoneNum);
        mAgoraAPI.channelInvitePhone(channelId,phoneNum,0);
    }
}
