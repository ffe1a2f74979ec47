/*
 * Runs the screen for an ongoing group voice meeting. It reads the Group passed in the intent,
 * configures the shared Agora singleton with the channel, and logs in or joins as needed. It then
 * reacts to login, join and message events delivered over the Otto event bus. Participants are
 * kept in two parallel lists, one of ids and one of PersonDetail objects, which feed the grid
 * adapter and the title count; bus events add or remove entries after person details are resolved
 * off the main thread. Leaving, closing, a remote logout and a network drop each end in a dialog
 * or server call that sets a result and finishes the activity. A one-second timer, started in
 * onResume and cancelled in onPause, drives the elapsed meeting clock, and WPS document sharing is
 * wired through a listener installed in onCreate and removed in onDestroy.
 */
package com.melvenix.android.ui.agvoice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.melvenix.android.dailog.MyDialogBase;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.activity.MyFileActivity;
import com.melvenix.android.ui.adapter.GVPersonAdapter;
import com.melvenix.android.ui.crouton.Configuration;
import com.melvenix.android.ui.crouton.Crouton;
import com.melvenix.android.ui.crouton.Style;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.MD5;
import com.melvenix.android.util.TimerUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.WPSShareFileUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.message.GroupInfoRequest;
import com.dornemex.eas.eclite.message.GroupInfoResponse;
import com.dornemex.eas.eclite.message.MCallRequest;
import com.dornemex.eas.eclite.message.MCallResponse;
import com.dornemex.eas.eclite.message.PersonInfoRequest;
import com.dornemex.eas.eclite.message.PersonInfoResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.eas.eclite.ui.utils.T;
import com.dornemex.emp.shell.module.ShellSPConfigModule;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AgoraVoiceActivity extends MelveNixFragmentActivity {


    /**
     * Tick period in milliseconds for the meeting clock timer; formatTime also divides elapsed
     * milliseconds by it to get whole seconds.
     */
    public static final long TIME_SPEC = 1000;

    private static final int SHOW_TIP_MAX_NUM = 7;
    /**
     * Request code for the file picker opened from the share button; onActivityResult matches on
     * it to start sharing the chosen file.
     */
    private static final int REQ_SHAREFILE_INFO = 0X4;

    /**
     * Banner style used for every tip crouton, which showCrouton places into the meeting_tip view.
     */
    public final static Style croutonStyle = new Style.Builder()
            .setBackgroundColor(R.color.agoravoice_tip_bg)
            .setHeightDimensionResId(R.dimen.header_tip_height)
            .setGravity(Gravity.CENTER)
            .setTextColor(R.color.primary_fc1)
            .setTextSize(13).build();

    /**
     * Holds this activity for the dialog calls made from inner listeners.
     */
    private Activity that;
    private static final String LOG_TAG = AgoraVoiceActivity.class.getSimpleName();


    /**
     * Read back from Agora in initData and flipped by the speaker button before setAudioOutput
     * applies it.
     */
    private volatile boolean mSpeakerOn = false; // 扬声器开关
    /**
     * Read back from Agora in initData and changed by the mute button, checkMic and the micDisable
     * handling in initData, always followed by setMuteOutput so the UI and Agora match it.
     */
    private volatile boolean mMuteOn = false; // 麦克风开关，false==开，true=关


    private Button btn_exit;
    private GridView gridView;
    private TextView tv_mute;
    private TextView tv_speaker;


    private TextView tv_meetingtime;

    /**
     * Singleton from Agora.getInstance(); initData reads its login, join, speaker and mute state
     * back rather than starting fresh.
     */
    private Agora agora;
    /**
     * Taken from the intent extra "group" and null-checked only in init; later handlers write
     * mCallStatus and other fields on it.
     */
    private Group group;

    private TextView btnShareFile;//分享资源按钮
    private TextView joinSharePerson;//分享人员信息
    private View joinShareView;//显示分享人员信息区域
    /**
     * Account whose document share is shown in the tip; getPerson uses it to avoid fetching the
     * same sharer's name twice.
     */
    private String mSharingPerson;
    private GVPersonAdapter mAdapter;
    private AudioManager mAm;

    //for task
    private int mTaskId;


    private TimerUtils mMentionTimer = null;
    private Timer timer;
    private TimerTask task;

    /**
     * Participant ids in display order, kept parallel to agoraPersonDetails so that index i in
     * both lists is the same person, with the organizer at index 0 when present. Its size is the
     * count shown in the title.
     */
    private List<String> agoraPersonId = new LinkedList<String>();
    /**
     * PersonDetail entries matching agoraPersonId; this list instance is the one handed to the
     * grid adapter, so it is changed in place and the adapter notified afterwards.
     */
    private List<PersonDetail> agoraPersonDetails = new LinkedList<PersonDetail>();

    /**
     * Agora channel to join; it falls back to groupId when the group carries no channelId.
     */
    private String channelId;
    private String groupId;
    private String titleName = "";
    private int uid = 0;
    /**
     * Set true once the user confirms leaving or ending, and reset in onResume.
     */
    private boolean isConfirmLeaver = false; //leave or end meet;

    /**
     * Organizer id, falling back to the group's creator; compared with participant ids to order
     * the roster and to gate organizer-only actions.
     */
    private String mCallOrganizer = "";
    /**
     * Filled by ProgressBarAsyncTask when it resolves the organizer and shown in the tickSession
     * dialog; empty until then.
     */
    private String mCallOrganizerName = "";
    /**
     * Copied from the group; 1 means microphones are disabled, so initData starts this user muted.
     */
    private int micDisable = 0;
    /**
     * The reconnect banner, shown with infinite duration until it is hidden on reconnect or
     * replaced by another tip.
     */
    private Crouton Infintecrouton;

    /**
     * Registers on the bus first so that events posted during initData reach this activity. Setup
     * then runs in order: read the intent (init), bind views (initFindViews), attach listeners
     * (initViewsEvent) and connect (initData).
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.register(this);
        setContentView(R.layout.xt_agora_voice);
        that = this;
        init();
        initFindViews();
        initViewsEvent();
        // A SecurityException from initData is reported with the no-audio-permission message. The
        // method then returns early, so the WPS listener below is not installed.
        try {
            initData();
        } catch (SecurityException e) {
            ToastUtils.showMessage(AgoraVoiceActivity.this, R.string.without_audio_permission);
            return;
        }

        //初始化WPS共享文件通讯监听
        WPSShareFileUtil.OnSharePlayListener listener = new WPSShareFileUtil.OnSharePlayListener() {
            @Override
            public boolean onShareStart(String groupid, String code, String server) {
                //向他人发送共享链接
                agora.sendShareCode(Me.get().getIdByCallOrganizer(mCallOrganizer), code, server);
                return true;
            }

            @Override
            public boolean onShareStop(String groupid) {
                agora.sendFinishShare(Me.get().getIdByCallOrganizer(mCallOrganizer));
                return true;
            }

            @Override
            public void onStartFailed(Exception e) {
                //向自己显示共享文档失败
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        T.showShort(AgoraVoiceActivity.this, R.string.doc_share_faild);
                    }
                });
            }

            @Override
            public void onJoinFailed(Exception e) {
                //加入共享链接失败
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        T.showShort(AgoraVoiceActivity.this, R.string.join_share_doc_faild);
                    }
                });
            }
        };
        // Replaced with null in onDestroy, so the utility stops calling into this activity once it
        // is gone.
        WPSShareFileUtil.get().setListener(listener);
    }

    /**
     * The left button only calls finish(), not channelLeave or quitSession. The right button is
     * visible only to the organizer, as set up in init, and always requests a mic disable with
     * true.
     */
    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
        mTitleBar.setTitleBgColorAndStyle(R.color.agoravoice_title_bg, false, true);
        mTitleBar.setLeftBtnText(R.string.hide);
        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TrackUtil.traceEvent(AgoraVoiceActivity.this, "voice_hide");
                finish();
            }
        });
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendDisableMic(true);
            }
        });
    }

    /**
     * True when Me.isCurrentMe matches the stored organizer id.
     */
    private boolean isOrganizer() {
        return Me.get().isCurrentMe(mCallOrganizer);
    }


    /**
     * Plain string equality against the stored organizer id, used when ordering roster entries by
     * their ids.
     */
    private boolean isOrganizer(String persionId) {
        return mCallOrganizer.equals(persionId);
    }

    /**
     * Reads the meeting parameters from the intent; without a group, every field keeps its default
     * and only the Agora singleton is fetched.
     */
    private void init() {
        group = (Group) getIntent().getSerializableExtra("group");

        if (group != null) {
            titleName = group.groupName;
            mCallOrganizer = group.mCallOrganizer;
            if (mCallOrganizer == null) {
                mCallOrganizer = group.mcallCreator;
            }

            // A zero start time is replaced with the current time.
            if (group.mCallStartTime == 0) {
                group.mCallStartTime = System.currentTimeMillis();
            }

            // The first title shows one participant; reflashTitle replaces the count once the
            // roster is loaded.
            mTitleBar.setTopTitle(getResources().getString(R.string.voicemeeting_title, titleName, 1));
            if (isOrganizer()) {
                mTitleBar.getTopRightBtn().setVisibility(View.VISIBLE);
                mTitleBar.setRightBtnText(getResources().getString(R.string.voicemeeting_micdisable));
            } else {
                mTitleBar.getTopRightBtn().setVisibility(View.INVISIBLE);
            }

            groupId = group.groupId;
            uid = 0;
            // Example: a group with an empty channelId and groupId "g1" joins channel "g1".
            if (TextUtils.isEmpty(group.channelId)) {
                channelId = groupId;
            } else {
                channelId = group.channelId;// 工作组的groudid等同于通道的channelid，
            }
            micDisable = group.micDisable;
        }

        agora = Agora.getInstance();
    }

    /**
     * Pushes the meeting parameters into Agora and restores the speaker and mute state from it. It
     * then either logs in, in which case the channel join follows on the login-success event, or
     * joins directly when already logged in as the current user. If another account is logged in,
     * it logs out and runs itself again.
     */
    public void initData() {
        agora.init(getApplicationContext());
        agora.setChannelId(channelId);
        agora.setGroupId(groupId);
        agora.setChannnlName(titleName);
        agora.setGroup(group);

        mSpeakerOn = agora.ismSpeakerOn();
        mMuteOn = agora.ismMuteOn();

        // A non-empty roster held by Agora is resolved into PersonDetail objects and replaces this
        // screen's lists. When that roster is empty, the organizer and, if different, the current
        // user are appended to the list Agora returned; the local variable shadows the
        // agoraPersonId field, so that field is not touched here.
        List<String> agoraPersonId = agora.getAgoraPersonId();
        if (agoraPersonId != null && agoraPersonId.size() > 0) {
            getAgoraPersonids(agoraPersonId, true);
        } else if (agoraPersonId != null) {
            agoraPersonId.add(mCallOrganizer);
            if (!isOrganizer()) {
                agoraPersonId.add(Me.get().getIdByCallOrganizer(mCallOrganizer));
            }
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持屏幕常量
        // Hardware volume keys adjust the voice-call stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        // 登录
        log("init agora");
        // Login path: the join happens later, in onLoginEvent type 1. micDisable sets the mute
        // state up front, so a meeting with disabled mics starts muted.
        if (!agora.isLogin()) {
            // 调用声网登录登录;
            log("login...");
            agora.login(Me.get().getIdByCallOrganizer(mCallOrganizer));
            setMuteOutput(micDisable == 1 ? true : false);
        } else {
            // 已经登录
            if (Me.get().getIdByCallOrganizer(mCallOrganizer).equals(agora.getAccount())) {
                // Already logged in as this user: join only when not yet in the channel, so
                // reopening the screen during a call does not join again.
                if (!agora.isJoin()) {
                    joinChannel();
                    setMuteOutput(micDisable == 1 ? true : false);
                }
            } else {
                // 登录的账号不一样,退出当前，重新登录
                log("账号不一样，退出重登");
                // A different account is logged in: log out and run initData from the top. The
                // return ends this pass, so the audio outputs are applied only by the nested call.
                Agora.logout("");
                initData();
                return;
            }
        }

        String[] personIdArray = agora.getAgoraPersonId().toArray(new String[agora.getAgoraPersonId().size()]);

        // Applies the restored or micDisable-forced speaker and mute flags to both the buttons and
        // Agora.
        setAudioOutput();
        setMuteOutput();

    }

    /**
     * Binds the views and hands the shared agoraPersonDetails list to the adapter; the exit
     * button's label depends on whether the current user is the organizer.
     */
    public void initFindViews() {
        btn_exit = (Button) findViewById(R.id.btn_exit);
        gridView = (GridView) findViewById(R.id.agora_grid);
        mAdapter = new GVPersonAdapter(agoraPersonDetails, mCallOrganizer);
        gridView.setAdapter(mAdapter);

        tv_speaker = (TextView) findViewById(R.id.tv_speaker);
        tv_mute = (TextView) findViewById(R.id.tv_mute);
        if (isOrganizer()) {
            btn_exit.setText(R.string.close_metting);
        } else {
            btn_exit.setText(R.string.leave_metting);
        }
        tv_meetingtime = (TextView) findViewById(R.id.tv_meetingtime);
        //获取WPS分享开关值
        WPSShareFileUtil.ENABLE_WPS_SHARE = ShellSPConfigModule.getInstance().getWpsShareEnable().equals("1");
        btnShareFile = (TextView) findViewById(R.id.btn_share);
        // The share button starts hidden whatever the switch says; the sharer tip area is hidden
        // only when sharing is off.
        btnShareFile.setVisibility(View.GONE);
        joinSharePerson = (TextView) findViewById(R.id.share_person);
        joinSharePerson.setText(R.string.someone_share_doc);
        joinShareView = findViewById(R.id.share_tips);
        if (!WPSShareFileUtil.ENABLE_WPS_SHARE) {
            btnShareFile.setVisibility(View.GONE);
            joinShareView.setVisibility(View.GONE);
        }
    }

    /**
     * 根据会议状态这是分享提示区域
     */
    private void setShareArea() {
        // Called from onResume. The tip area shows, and the sharer's name is loaded, when the
        // meeting's group has active share info; otherwise the area is hidden. Nothing changes
        // when sharing is switched off.
        if (WPSShareFileUtil.ENABLE_WPS_SHARE) {
            if (WPSShareFileUtil.get().getShareInfoByGroup(groupId) != null) {
                joinShareView.setVisibility(View.VISIBLE);
                getPerson(WPSShareFileUtil.get().getSharePersonId());
            } else {
                joinShareView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the sharer's name from PersonCacheItem in a background task and writes the name plus
     * the sharing text into the tip. An empty account and the account already shown are skipped.
     * mSharingPerson is set before the lookup, so repeated events for the same sharer start no
     * second task. Failures are ignored and leave the default text in place.
     */
    private void getPerson(final String account) {
        if (!TextUtils.isEmpty(account) && !account.equals(mSharingPerson)) {
            mSharingPerson = account;
            // The task id is kept so that onDestroy can cancel this lookup.
            mTaskId = TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
                PersonDetail p;

                @Override
                public void run(Object data) throws AbsException {
                    p = PersonCacheItem.getPersonDetail(account);
                }

                @Override
                public void fail(Object data, AbsException exception) {

                }

                @Override
                public void success(Object data) {
                    if (p != null && p.name != null) {
                        String con = p.name + joinSharePerson.getContext().getResources().getString(R.string.sharing_doc).toString();
                        joinSharePerson.setText(con);
                    }
                }
            });
        }
    }

    /**
     * The mute and speaker buttons flip their flag and then reapply it, which keeps the icons and
     * Agora in step with the field.
     */
    public void initViewsEvent() {
        btn_exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doQuit();
            }
        });

        tv_mute.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mMuteOn = !mMuteOn;
                TrackUtil.traceEvent(AgoraVoiceActivity.this, "voice_mute");
                setMuteOutput();
            }
        });

        tv_speaker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSpeakerOn = !mSpeakerOn;
                TrackUtil.traceEvent(AgoraVoiceActivity.this, "voice_aloud");
                setAudioOutput();
            }
        });

        //共享资源按钮（文档）点击事件
        btnShareFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing unless WPS is installed. An active share for this group is joined.
                // Otherwise backToSharePlay is tried first, and only a false result opens the file
                // picker, whose result arrives in onActivityResult.
                if (WPSShareFileUtil.isWpsInstalled(AgoraVoiceActivity.this, false)) {
                    //判断是已共享文档还是新进入会议
                    if (WPSShareFileUtil.get().getShareInfoByGroup(groupId) != null) {
                        //会议中正在共享文档
                        WPSShareFileUtil.get().joinSharePlay();
                    } else {
                        //新进入会议，还没有共享文档
                        if (!WPSShareFileUtil.get().backToSharePlay()) {
                            //跳转文件选择页面
                            Intent intentFile = new Intent(AgoraVoiceActivity.this, MyFileActivity.class);
                            intentFile.putExtra("titleName", getResources().getString(R.string.select_res_view).toString());
                            startActivityForResult(intentFile, REQ_SHAREFILE_INFO);
                            TrackUtil.traceEvent(getApplicationContext(), "msg_myfile");
                        }
                    }
                }
            }
        });

        //点击已在分享文档的人员信息区域
        joinShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Share info is looked up under the group id held by Agora; if it is gone, the
                // stale tip is hidden instead of joining.
                if (WPSShareFileUtil.isWpsInstalled(AgoraVoiceActivity.this, false)) {
                    WPSShareFileUtil.ShareInfo si = WPSShareFileUtil.get().getShareInfoByGroup(Agora.getInstance().getGroupId());
                    if (si == null) {
                        joinShareView.setVisibility(View.GONE);
                    } else {
                        WPSShareFileUtil.get().joinSharePlay();
                    }
                }
            }
        });

    }

    /**
     * A new Timer and TimerTask are built on every resume because onPause cancels the timer, and a
     * cancelled java.util.Timer cannot be scheduled again. diff is reset to -1 so the first tick
     * recomputes elapsed time from the clock, which covers the time spent paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isConfirmLeaver = false;
        diff = -1;
        timer = new Timer();
        initTask();
        timer.schedule(task, TIME_SPEC, TIME_SPEC);
        setShareArea();
    }

    /**
     * On return from the background, if Agora reports that the user is no longer in the channel, a
     * one-button dialog ends the screen with RESULT_OK and tells the share utility that the
     * meeting is over.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (agora != null) {
            if (!agora.isJoin()) {
                DialogFactory.showMyDialog1Btn(that, getResources().getString(R.string.attention).toString(),
                        getResources().getString(R.string.you_has_leave_metting).toString(),
                        getResources().getString(R.string.confirm).toString(), new MyDialogBase.onBtnClickListener() {

                            @Override
                            public void onBtnClick(View view) {
                                setResult(RESULT_OK);
                                finish();
                                WPSShareFileUtil.get().finishAgora();
                            }
                        });
            }
        }
    }

    /**
     * Stops the clock while the screen is not visible; onResume starts a fresh one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Undoes what onCreate set up: the bus registration, croutons tied to this activity, the WPS
     * listener and the pending sharer lookup.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
        Crouton.clearCroutonsForActivity(AgoraVoiceActivity.this);
        WPSShareFileUtil.get().setListener(null);
        TaskManager.getInstance()
                .getConcurrentEngineManager()
                .cancelById(mTaskId, true);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Updates the speaker button's look, then tells Agora; callers set mSpeakerOn first.
     */
    public void setAudioOutput() {
        setSpeakerUI(mSpeakerOn);
        agora.setSpeaker(mSpeakerOn);
    }

    /**
     * Uses the pressed icon and text style when true and the normal ones when false.
     */
    private void setSpeakerUI(boolean isShow) {
        ActivityUtils.setTextViewDrawableTop(tv_speaker, isShow ? R.drawable.phone_btn_hf_down
                : R.drawable.phone_btn_hf_normal);
        tv_speaker.setTextAppearance(this, isShow ? R.style.AgoraVoiceIconBtnPressed : R.style.AgoraVoiceIconBtnNormal);
    }

    /**
     * Same pattern as setAudioOutput, for the microphone and driven by mMuteOn.
     */
    public void setMuteOutput() {
        setMuteUI(mMuteOn);
        agora.mute(mMuteOn);
    }

    private void setMuteUI(boolean isShow) {
        ActivityUtils.setTextViewDrawableTop(tv_mute, isShow ? R.drawable.phone_btn_mute_down
                : R.drawable.phone_btn_mute_normal);
        tv_mute.setTextAppearance(this, isShow ? R.style.AgoraVoiceIconBtnPressed : R.style.AgoraVoiceIconBtnNormal);
    }

    /**
     * Store the flag, then apply it; initData and checkMic use setMuteOutput(boolean) to force
     * mute.
     */
    public void setAudioOutput(boolean speakerOn) {
        mSpeakerOn = speakerOn;
        setAudioOutput();
    }

    public void setMuteOutput(boolean mute) {
        mMuteOn = mute;
        setMuteOutput();
    }

    /**
     * Picks the exit dialog by role. The organizer confirms ending the meeting through
     * agora.quitMeeting. A non-organizer whose roster holds at most one entry may choose leave,
     * which calls quitSession(false), or close, which calls quitSession(true). With more
     * participants only leave is offered; for example, a roster of [organizer, me] has size 2, so
     * only leave appears.
     */
    private void doQuit() {
        if (isOrganizer()) {
            DialogFactory.showMyDialog2Btn(that,
                    getResources().getString(R.string.close_metting).toString(),
                    getResources().getString(R.string.everyone_leave_metting_atonece).toString(),
                    getResources().getString(R.string.cancel).toString(), null,
                    getResources().getString(R.string.confirm).toString(), new MyDialogBase.onBtnClickListener() {

                        @Override
                        public void onBtnClick(View view) {
                            TrackUtil.traceEvent(AgoraVoiceActivity.this, "voice_end");
                            isConfirmLeaver = true;
                            agora.quitMeeting(Me.get().getIdByCallOrganizer(mCallOrganizer));
                        }
                    });
        } else {
            if (agoraPersonId.size() <= 1) {
                DialogFactory.showMyDialog3Btn(that,
                        getResources().getString(R.string.leave_metting).toString(),
                        getResources().getString(R.string.whether_leave_metting).toString(),
                        getResources().getString(R.string.cancel).toString(), null,
                        getResources().getString(R.string.leave).toString(),
                        new MyDialogBase.onBtnClickListener() {

                            @Override
                            public void onBtnClick(View view) {
                                TrackUtil.traceEvent(AgoraVoiceActivity.this, "voice_leave");
                                isConfirmLeaver = true;
                                quitSession(false);
                            }
                        }, getResources().getString(R.string.close).toString(),
                        new MyDialogBase.onBtnClickListener() {

                            @Override
                            public void onBtnClick(View view) {
                                TrackUtil.traceEvent(AgoraVoiceActivity.this, "voice_end");
                                isConfirmLeaver = true;
                                TrackUtil.traceEvent(AgoraVoiceActivity.this, "voice_leave");
                                quitSession(true);
                            }
                        });
            } else {
                DialogFactory.showMyDialog2Btn(that,
                        getResources().getString(R.string.leave_metting).toString(),
                        getResources().getString(R.string.whether_leave_or_close_metting).toString(),
                        getResources().getString(R.string.cancel).toString(), null,
                        getResources().getString(R.string.leave).toString(),
                        new MyDialogBase.onBtnClickListener() {

                            @Override
                            public void onBtnClick(View view) {
                                TrackUtil.traceEvent(AgoraVoiceActivity.this, "voice_leave");
                                isConfirmLeaver = true;
                                quitSession(false);
                            }
                        });
            }

        }

    }

    /**
     * Runs after the server accepts a mic disable: broadcasts it through Agora under the current
     * user's id and shows the organizer tip.
     */
    private void disableMic() {
        agora.disableMic(Me.get().getIdByCallOrganizer(mCallOrganizer));
        ToastUtils.showMessage(this, R.string.voicemeeting_micdisable_creater_tip);
    }

    /**
     * On a permanent loss of focus, the focus is abandoned; other focus changes are ignored.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                mAm.abandonAudioFocus(this);
            }
        }
    };

    /**
     * 请求AudioFocus 语音模式
     *
     * @return
     */
    boolean requestAudioFocus() { // 音频请求
        // Requests voice-call focus with AUDIOFOCUS_GAIN. A granted request returns true and a
        // failed one returns false; any other result throws IllegalAccessError.
        mAm = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int result = mAm.requestAudioFocus(afChangeListener, AudioManager.STREAM_VOICE_CALL,
                AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED)
            return false;
        else if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            return true; // Successfully granted exclusive control
        else
            throw new IllegalAccessError("Trespass"); // Shouldn't happen
    }

    /**
     * 释放AudioFocus
     */
    void abandonAudioFocus() { // 释放请求
        // Fetches the AudioManager again, so this also works when requestAudioFocus was never
        // called.
        mAm = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mAm.abandonAudioFocus(afChangeListener);
    }

    /**
     * Handles Agora login state from the bus. Type -1 offers only exit and 1 joins the channel.
     * Type 2 shows a persistent reconnect banner, and 3 hides it and joins again. Type 0 with code
     * 103 (login elsewhere) or 201 (network drop) leaves the channel and explains with a dialog;
     * other logout codes are ignored.
     */
    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        final int type = event.getType();
        log("onLoginEvent:" + type);
        switch (type) {
            case -1: // 登录失败
            {
                DialogFactory.showMyDialog1Btn(this, null, getResources().getString(R.string.login_voice_metting_faild)
                                .toString(), getResources().getString(R.string.exit).toString(),
                        new MyDialogBase.onBtnClickListener() {

                            @Override
                            public void onBtnClick(View view) {
                                finish();
                            }
                        });
                break;
            }
            case 1: // 登录成功
                log("TYPE_LOGIN_SUCCESS");
                joinChannel();
                break;
            case 2: // 重连中
                showInfiniteCrouton(getResources().getString(R.string.connect_again).toString());
                break;
            case 3: // 重连成功
                hideInfiniteCrouton();
                joinChannel();
                break;
            case 0: // 退出登录
                if (event.getEcode() == 103) {// 异地登录退出
                    agora.channelLeave();
                    logoutTickSession();
                } else if (event.getEcode() == 201) {
                    // 断网退出
                    agora.channelLeave();
                    disconnLogout();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Every join goes through here, whether after login, after reconnect or from initData, with
     * the same channel, title, group and organizer values.
     */
    private void joinChannel() {
        log("joinChannel=== channelId:" + channelId + ";channelName:" + titleName);
        agora.channelJoin(channelId, titleName, groupId, mCallOrganizer);
    }

    /**
     * Channel events: type 2 carries the full member list and replaces the roster with isFirst set
     * to true; types 3 and 4 add or remove one person incrementally; -1 and 1 only show a tip.
     */
    @Subscribe
    public void onJoinEvent(JoinEvent event) {
        log("onJoinEvent:" + event.getType());
        switch (event.getType()) {
            case -1: // 加入频道失败
            {
                showCrouton(getResources().getString(R.string.you_have_join_metting_faild).toString());
                break;
            }
            case 1: // 加入通道成功
                showCrouton(getResources().getString(R.string.you_have_join_metting).toString());
                break;
            case 0: // 离开频道
                log("TYPE_CHANNEL_LEAVED");
                break;
            case 2: // 查询频道用户信息
                joinPsersonList(event.getAccounts(), true);
                break;
            case 3: // 用户加入
                joinPerson(event.getAccount());
                break;
            case 4: // 用户离开
                leavePerson(event.getAccount());
                break;

            default:
                break;
        }
    }

    /**
     * Types 0 and 1 are point-to-point and channel messages, and a type-0 message whose content is
     * "quit" calls quitSession(true). Type 2, a channel attribute change, is checked in order for
     * meeting end, mic disable, and share start or stop. Type 3 means the channel was closed.
     */
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        int type = event.getType();
        log("onMessageEvent:" + type);
        AgoraMessage am = event.getAm();
        switch (type) {
            case 0:// 收到点对点类型的消息
            case 1:// 收到频道类型的消息
                if (am != null) {
                    if (am.getType() == 0) {
                        if ("quit".equals(am.getContent())) {
                            quitSession(true);
                        }
                    }
                }
                break;
            case 2:// 频道属性改变
                if (event.isQuit(mCallOrganizer)) {
                    tickSession();
                }

                if (event.isDisableMic(mCallOrganizer)) {
                    checkMic(true);
                }

                //是否收到分享共享信息
                if (event.isShareFileMsg() && WPSShareFileUtil.ENABLE_WPS_SHARE) {
                    // 显示加入共享的通知
                    joinShareView.setVisibility(View.VISIBLE);
                    getPerson(WPSShareFileUtil.get().getSharePersonId());
                } else if (event.isFinishShare() && WPSShareFileUtil.ENABLE_WPS_SHARE && mSharingPerson != null && mSharingPerson.equals(event.getAccount())) {
                    // 收到共享人发送的文件共享结束消息
                    WPSShareFileUtil.get().removeAccesCode(Agora.getInstance().getGroupId());
                    // Runs only when the finish notice comes from the person whose share is
                    // currently shown; the group's access code is then removed and the tip hidden.
                    joinShareView.setVisibility(View.GONE);
                }

                break;

            case 3:// 频道关闭
                // 显示注意：会议已经结束.-》确定 退出
                closeSession();
                break;

            default:
                break;
        }
    }

    //检查会议信息
    private void checkMic(final boolean on) {
        // Fetches group info from the server and, only on an ok answer, copies call status, start
        // time, organizer, channel and the mic flag into the local group, then stores the server's
        // group through XTMessageDataHelper. If mics are disabled, the mute icon follows on; when
        // the user is not already muted, mute is forced and the joiner tip shown. Failures are
        // ignored.
        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
            GroupInfoResponse groupInfoResponse = new GroupInfoResponse();

            @Override
            public void run(Object data) throws AbsException {
                GroupInfoRequest groupInfoRequest = new GroupInfoRequest();
                groupInfoRequest.setGroupId(groupId);
                HttpRemoter.doRemote(groupInfoRequest, groupInfoResponse);
            }

            @Override
            public void fail(Object data, AbsException exception) {

            }

            @Override
            public void success(Object data) {
                if (groupInfoResponse.isOk()) {
                    group.mCallStatus = groupInfoResponse.getGroup().mCallStatus;
                    group.mCallStartTime = groupInfoResponse.getGroup().mCallStartTime;
                    group.mCallOrganizer = groupInfoResponse.getGroup().mCallOrganizer;
                    group.channelId = groupInfoResponse.getGroup().channelId;
                    group.micDisable = groupInfoResponse.getGroup().micDisable;
                    XTMessageDataHelper dataHelper = new XTMessageDataHelper(AgoraVoiceActivity.this);
                    dataHelper.checkChangeExtDB(group.isExtGroup());
                    if (groupInfoResponse.getGroup() != null)
                        dataHelper.update(groupInfoResponse.getGroup());
                    if (group.micDisable == 1) {
                        setMuteUI(on);
                        if (!mMuteOn && on) {
                            setMuteOutput(on);
                            ToastUtils.showMessage(AgoraVoiceActivity.this, R.string.voicemeeting_micdisable_joiner_tip, 1);
                        }
                    }
                }
            }
        });
    }

    /**
     * Single-person form of joinPsersonList; it is incremental, so the roster is kept and a join
     * tip shown.
     */
    private void joinPerson(String personId) {
        joinPsersonList(new String[]{personId}, false);
    }

    /**
     * Resolves the ids on an AsyncTask; isFirst set to true replaces the roster instead of adding
     * to it.
     */
    private void joinPsersonList(String[] personids, boolean isFirst) {
        new ProgressBarAsyncTask(personids, isFirst).execute();
    }

    /**
     * Relies on the two roster lists being parallel, so the id's index locates its PersonDetail.
     * Unknown ids are ignored, and no tip is shown when the person leaving is the current user.
     */
    private void leavePerson(String personid) {
        if (agoraPersonId.contains(personid)) {
            int position = agoraPersonId.indexOf(personid);
            PersonDetail person = agoraPersonDetails.get(position);
            if (!Me.get().getIdByCallOrganizer(mCallOrganizer).equals(personid)) {
                showCrouton(person.name + getResources().getString(R.string.you_have_leave_metting).toString());
            }
            agoraPersonDetails.remove(position);
            agoraPersonId.remove(personid);
            mAdapter.notifyDataSetChanged();
            reflashTitle();
        }
    }

    /**
     * Merges resolved people into the parallel roster lists. With shouldClear the lists are
     * emptied first and no tips are shown; otherwise each newcomer other than the current user
     * gets a join tip. Ids already present are skipped, the organizer is inserted at index 0 and
     * everyone else appended; for example, roster [A] plus incoming [B, O], where O is the
     * organizer, gives [O, A, B]. A null list skips the adapter and title refresh, even when the
     * lists were cleared.
     */
    private void agoraAddPerson(List<PersonDetail> agoraDatas, boolean shouldClear) {
        if (shouldClear) {
            agoraPersonId.clear();
            agoraPersonDetails.clear();
        }
        if (agoraDatas != null) {
            for (PersonDetail person : agoraDatas) {
                if (!agoraPersonId.contains(person.id)) {

                    if (shouldClear) {
                        if (!isOrganizer(person.id)) {
                            agoraPersonId.add(person.id);
                            agoraPersonDetails.add(person);
                        } else {
                            agoraPersonId.add(0, person.id);
                            agoraPersonDetails.add(0, person);
                        }
                    } else {
                        if (!Me.get().getIdByCallOrganizer(mCallOrganizer).equals(person.id)) {
                            showCrouton(person.name + getResources().getString(R.string.join_metting).toString());
                        }

                        if (!isOrganizer(person.id)) {
                            agoraPersonId.add(person.id);
                            agoraPersonDetails.add(person);
                        } else {
                            agoraPersonId.add(0, person.id);
                            agoraPersonDetails.add(0, person);
                        }
                    }

                }
            }
            mAdapter.notifyDataSetChanged();
            reflashTitle();
        }
    }

    /**
     * Resolves each id in a background task, trying the current user's own record first, then the
     * person cache, then a PersonInfoRequest to the server. Blank ids and ids the server does not
     * resolve are dropped. success passes the collected list, whose name shadows the activity
     * field, to agoraAddPerson.
     */
    private void getAgoraPersonids(final List<String> personids, final boolean isFirst) {
        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
            List<PersonDetail> agoraPersonDetails = new ArrayList<PersonDetail>();

            @Override
            public void run(Object data) throws AbsException {
                for (String personid : personids) {

                    if (StringUtils.isStickBlank(personid)) {
                        continue;
                    }

                    PersonDetail pd = null;
                    // The current user's own PersonDetail has this id written into it, so it
                    // matches the roster entry.
                    if (Me.get().isCurrentMe(personid)) {
                        pd = Me.get().getMe();
                        if (pd != null) {
                            pd.id = personid;
                        }
                    }

                    if (pd == null) {
                        pd = Cache.getPersonDetail(personid);
                    }

                    if (pd == null) {
                        PersonInfoRequest req = new PersonInfoRequest();
                        PersonInfoResponse resp = new PersonInfoResponse();
                        req.setPersonId(personid);
                        resp.setType(req.getType());
                        HttpRemoter.doRemote(req, resp);
                        if (resp.isSuccess()) {
                            PersonDetail p = new PersonDetail();
                            p.id = personid;
                            p.wbUserId = resp.wbUserId;
                            p.name = resp.getName() != null ? resp.getName().trim() : "";
                            p.pinyin = resp.getFullPinyin();
                            p.defaultPhone = resp.getDefaultPhone() != null ? resp.getDefaultPhone().trim() : "";
                            p.department = resp.getDepartment() != null ? resp.getDepartment().trim() : "";
                            p.jobTitle = resp.getJobTitle() != null ? resp.getJobTitle().trim() : "";
                            p.photoUrl = resp.getPhotoUrl();
                            p.photoId = MD5.toMD5(resp.getPhotoUrl());
                            p.hasOpened = resp.isHasOpened() == true ? 1 : 0;
                            p.contacts.addAll(resp.getContacts());
                            p.depts.addAll(resp.getDepts());
                            // Overwrites the hasOpened value set from isHasOpened. A positive
                            // status is shifted right by one, so status 3 gives 1 and status 1
                            // gives 0; zero or a negative status gives -1.
                            if (resp.getStatus() > 0)// =1代表开启了空间
                            {
                                p.hasOpened = resp.getStatus() >> 1;
                            } else {
                                p.hasOpened = -1;// 完全未开通
                            }
                            agoraPersonDetails.add(p);
                        }
                    }

                    if (pd != null) {
                        agoraPersonDetails.add(pd);
                    }

                }
            }

            @Override
            public void fail(Object data, AbsException exception) {

            }

            @Override
            public void success(Object data) {
                agoraAddPerson(agoraPersonDetails, isFirst);
            }
        });
    }

    /**
     * Leaves the channel at once, then tells the user that the organizer ended the meeting.
     * Confirming sets group.mCallStatus to 0, returns it as the extra mCallStatus with RESULT_OK,
     * finishes, and notifies the share utility.
     */
    private void tickSession() {
        agora.channelLeave();
        DialogFactory.showMyDialog1Btn(
                that,
                getResources().getString(R.string.attention).toString(),
                getResources().getString(R.string.promoter).toString()
                        + mCallOrganizerName
                        + getResources().getString(R.string.metting_has_over).toString(),
                getResources().getString(R.string.confirm).toString(), new MyDialogBase.onBtnClickListener() {

                    @Override
                    public void onBtnClick(View view) {
                        group.mCallStatus = 0;
                        Intent result = new Intent();
                        result.putExtra("mCallStatus", 0);
                        setResult(RESULT_OK, result);
                        finish();
                        WPSShareFileUtil.get().finishAgora();
                    }

                });
    }

    /**
     * Same ending as tickSession, used for a channel-closed event, but it does not leave the
     * channel here.
     */
    private void closeSession() {
        DialogFactory.showMyDialog1Btn(
                that,
                getResources().getString(R.string.attention).toString(),
                getResources().getString(R.string.metting_has_over2).toString(),
                getResources().getString(R.string.confirm).toString(), new MyDialogBase.onBtnClickListener() {

                    @Override
                    public void onBtnClick(View view) {
                        group.mCallStatus = 0;
                        Intent result = new Intent();
                        result.putExtra("mCallStatus", 0);
                        setResult(RESULT_OK, result);
                        finish();
                        WPSShareFileUtil.get().finishAgora();
                    }

                });
    }

    /**
     * Ending used after a login from another device; onLoginEvent has already left the channel
     * before this dialog appears.
     */
    private void logoutTickSession() {
        DialogFactory.showMyDialog1Btn(that, getResources()
                        .getString(R.string.attention).toString(), getResources().getString(R.string.you_have_login_other_devices).toString(),
                getResources().getString(R.string.confirm).toString(),
                new MyDialogBase.onBtnClickListener() {
                    @Override
                    public void onBtnClick(View view) {
                        group.mCallStatus = 0;
                        Intent result = new Intent();
                        result.putExtra("mCallStatus", 0);
                        setResult(RESULT_OK, result);
                        finish();
                        WPSShareFileUtil.get().finishAgora();
                    }

                });
    }

    /**
     * Ending used after a network drop; it returns RESULT_OK without the mCallStatus extra and
     * leaves group.mCallStatus unchanged.
     */
    private void disconnLogout() {
        DialogFactory.showMyDialog1Btn(
                that,
                getResources().getString(R.string.attention).toString(),
                getResources().getString(R.string.network_is_avalable_you_has_leave_voice_metting)
                        .toString(), getResources().getString(R.string.confirm).toString(),
                new MyDialogBase.onBtnClickListener() {
                    @Override
                    public void onBtnClick(View view) {
                        setResult(RESULT_OK);
                        finish();
                        WPSShareFileUtil.get().finishAgora();
                    }

                });
    }

    /**
     * Organizer only: posts an MCallRequest for this group and channel with status 1 and
     * micDisable set to 1 or 0. disableMic runs only when the server answers ok; for
     * non-organizers this does nothing.
     */
    private void sendDisableMic(final boolean disable) {
        if (isOrganizer()) {
            TaskManager.runInConcurrentTaskManager(
                    null,
                    new TaskManager.TaskRunnable<Object>() {
                        MCallResponse mCallResponse = new MCallResponse();

                        @Override
                        public void run(Object data) throws AbsException {
                            MCallRequest mCallRequest = new MCallRequest();
                            mCallRequest.setGroupId(groupId);
                            mCallRequest.setChannelId(channelId);
                            mCallRequest.setStatus(1);
                            // 1禁麦 0解禁
                            mCallRequest.setMicDisable(disable ? 1 : 0);
                            HttpRemoter.doRemote(mCallRequest, mCallResponse);
                        }

                        @Override
                        public void fail(Object data, AbsException exception) {

                        }

                        @Override
                        public void success(Object data) {
                            LoadingDialog.getInstance().dismissLoading();
                            if (mCallResponse.isOk()) {
                                disableMic();
                            }
                        }
                    });
        }
    }

    /**
     * Always leaves the Agora channel first. When closing, or when the current user is the
     * organizer, an MCallRequest with status 0 is sent behind a loading dialog, and the screen
     * finishes whether the request fails, succeeds or is refused. Only an ok answer sets
     * group.mCallStatus to 0 and adds it to the result. A plain leave finishes at once.
     */
    private void quitSession(final boolean closeMeeting) {
        agora.channelLeave();
        if (closeMeeting || isOrganizer()) {
            LoadingDialog.getInstance().showLoading(this,
                    getResources().getString(R.string.wate_leave_voice_metting).toString());
            TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
                MCallResponse mCallResponse = new MCallResponse();

                @Override
                public void run(Object data) throws AbsException {
                    MCallRequest mCallRequest = new MCallRequest();
                    mCallRequest.setGroupId(groupId);
                    mCallRequest.setChannelId(channelId);
                    mCallRequest.setStatus(0);
                    HttpRemoter.doRemote(mCallRequest, mCallResponse);
                }

                @Override
                public void fail(Object data, AbsException exception) {
                    LoadingDialog.getInstance().dismissLoading();
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void success(Object data) {
                    LoadingDialog.getInstance().dismissLoading();
                    if (mCallResponse.isOk()) {
                        group.mCallStatus = 0;
                        Intent result = new Intent();
                        result.putExtra("mCallStatus", 0);
                        setResult(RESULT_OK, result);
                        finish();
                    } else {
                        // 退出失败也当退出会话
                        setResult(RESULT_OK);
                        finish();
                    }
                    WPSShareFileUtil.get().finishAgora();
                }
            });
        } else {
            setResult(RESULT_OK);
            finish();
            WPSShareFileUtil.get().finishAgora();
        }

    }

    public void log(String s) {
    }

    /**
     * Each tick runs on the timer's own thread, so the text update is posted to the UI thread.
     */
    private void initTask() {
        task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reflashTimer();
                    }
                });
            }
        };
    }

    private void reflashTimer() {
        tv_meetingtime.setText(formatTime());
    }

    /**
     * The count in the title is the size of agoraPersonId; the null check covers calls made when
     * there is no title bar.
     */
    private void reflashTitle() {
        if (mTitleBar != null) {
            mTitleBar.setTopTitle(getString(R.string.voicemeeting_title, titleName, agoraPersonId.size()));
        }
    }

    /**
     * Components of the elapsed time, computed by formatTime on each tick.
     */
    long sencord, minute, hour, day;
    /**
     * Elapsed whole seconds shown by the clock; -1 means the next tick recomputes it from the wall
     * clock.
     */
    private long diff = -1;

    /**
     * On the first tick after a resume, diff is derived from Agora's meeting start time; later
     * ticks add one per second. It shows 00:00 until a start time exists. The output is mm:ss
     * under an hour, hh:mm:ss under a day and d:hh:mm:ss beyond that; for example, 65 gives 01:05,
     * 3725 gives 01:02:05 and 90061 gives 1:01:01:01.
     */
    private String formatTime() {
        String ret = "00:00";
        if (diff < 0) {
            if (Agora.getInstance().getMeetingStartTime() == 0) {
                return ret;
            }
            long curTime = System.currentTimeMillis();
            diff = (curTime - Agora.getInstance().getMeetingStartTime()) / TIME_SPEC;
            log("curTime:" + curTime + " mCallStartTime:" + Agora.getInstance().getMeetingStartTime());
        } else {
            diff++;
        }

        sencord = diff % 60;
        minute = (diff / 60) % 60;
        hour = ((diff / 60) / 60) % 24;
        day = (((diff / 60) / 60)) / 24;
        if (day == 0) {
            if (hour == 0) {
                ret = (minute > 9 ? "" : "0") + minute + (sencord > 9 ? ":" : ":0") + sencord;
            } else {
                ret = (hour > 9 ? "" : "0") + hour + (minute > 9 ? ":" : ":0") + minute + (sencord > 9 ? ":" : ":0")
                        + sencord;
            }

        } else {
            ret = "" + day + (hour > 9 ? ":" : ":0") + hour + (minute > 9 ? ":" : ":0") + minute
                    + (sencord > 9 ? ":" : ":0") + sencord;
        }

        return ret;
    }


    /**
     * Builds a crouton in meeting_tip with the shared style and the given configuration, without
     * showing it. Any reconnect banner is hidden first, so a new tip replaces it.
     */
    private Crouton showCrouton(String croutonText, Configuration configuration) {
        if (Infintecrouton != null) {
            Crouton.hide(Infintecrouton);
        }
        Crouton crouton = Crouton.makeText(this, croutonText, croutonStyle, R.id.meeting_tip);
        crouton.setConfiguration(configuration);
        return crouton;
    }

    /**
     * Shows a tip for the default duration.
     */
    private void showCrouton(final String croutonText) {
        showCrouton(croutonText, Configuration.DEFAULT).show();
    }

    /**
     * Keeps the crouton in Infintecrouton, so that hideInfiniteCrouton or the next tip can remove
     * it.
     */
    private void showInfiniteCrouton(String croutonText) {
        Configuration conf = new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build();
        Infintecrouton = showCrouton(croutonText, conf);
        Infintecrouton.show();
    }

    private void hideInfiniteCrouton() {
        if (Infintecrouton != null) {
            Crouton.hide(Infintecrouton);
        }
    }

    /**
     * Results other than OK go to the superclass; OK results are handled only here. For the file
     * picker, the path in extra_share_file starts a WPS share.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            //选择要共享的文件
            case REQ_SHAREFILE_INFO:
                String file = data.getStringExtra("extra_share_file");
                WPSShareFileUtil.get().startSharePlay(file);
                break;
            default:
                break;
        }
    }

    /**
     * Resolves ids for join events without network calls, using only the current user's record or
     * the person cache, so ids found in neither are left out. It also records the organizer's name
     * for the end-of-meeting dialog, then merges the list on the UI thread in onPostExecute.
     */
    public class ProgressBarAsyncTask extends AsyncTask<Integer, Integer, List<PersonDetail>> {
        private String[] personids;
        private boolean isFirst;

        public ProgressBarAsyncTask(String[] personids, boolean isFirst) {
            this.personids = personids;
            this.isFirst = isFirst;
        }

        @Override
        protected List<PersonDetail> doInBackground(Integer... params) {

            List<PersonDetail> agoraPersonDetails = new ArrayList<PersonDetail>();

            for (String personid : personids) {

                if (StringUtils.isStickBlank(personid)) {
                    continue;
                }
                PersonDetail pd;
                if (Me.get().isCurrentMe(personid)) {
                    pd = Me.get().getMe();
                    if (pd != null) {
                        pd.id = personid;
                    }
                } else {
                    pd = Cache.getPersonDetail(personid);
                }
                if (pd != null) {

                    if (isOrganizer(personid)) {
                        mCallOrganizerName = pd.name;
                    }

                    agoraPersonDetails.add(pd);
                }
            }
            return agoraPersonDetails;
        }

        @Override
        protected void onPostExecute(List<PersonDetail> personDetails) {
            agoraAddPerson(personDetails, isFirst);
            super.onPostExecute(personDetails);
        }
    }
}
