/*
 * Shows one user's profile screen. It first works out which user to show from intent extras: an
 * address-book entry overrides the plain extras, and the last segment of the intent URI is used
 * when no id is given. It fills the header from the local user cache or from the passed name and
 * avatar, then fetches the user from the server; on success the parsed User replaces mData, is
 * displayed, is written back to the cache on a background task, and a second request checks
 * whether the signed-in user follows them. Four relation panels (following, followers, posts,
 * topics) switch the lower area between fragments tagged by MODULE index, reusing a fragment once
 * added and hiding the one named by currentTab.
 */
package com.melvenix.android.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.ActionBar;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.dao.UserInfoDaoHelper;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.AddressBook;
import com.melvenix.android.domain.User;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.melvenix.android.ui.view.TitleBar;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AsyncTaskUtils;
import com.melvenix.android.util.DebugTool;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.util.NetworkUtils;
import com.melvenix.android.util.Properties;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.nostra13.universalimageloader.utils.Picture;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 页面：个人信息显示界面
 */
public class UserInfoFragmentActivity extends SwipeBackActivity implements OnClickListener{

    /**
     * Tag passed to DebugTool.info when logging the resolved user id.
     */
    private final String TAG = "UserInfoActivity";//定义调试TAG
    /**
     * Fragment tags indexed by currTab: 0 following, 1 followers, 2 posts, 3 topics; onClick uses
     * MODULE[currTab] both to look a fragment up and to add it, so each index has at most one
     * fragment registered under its tag.
     */
    private static final String[] MODULE = {"Module0", "Module1", "Module2", "Module3"};//Module
    /**
     * Bundle key under which onClick passes the currently displayed screen name text to whichever
     * fragment is shown.
     */
    public static final String PARAM_STEP_NAME = "stap_name";

    private HttpManager mHttpManager;

    private ImageView loading_progressBar;
    private ImageView imgAddV;
    private ImageView wg_author_icon;
    private ImageView phone_image;

    private TextView wg_screen_name;
    private TextView wg_showRank;
    private TextView wg_showDept;

    private TextView txtfriends_count; //关注
    private TextView txtfollowers_count; //粉丝
    private TextView txtstatuses_count; //微博
    private TextView txttopic_count; //话题

    private TextView address_text;

    private Button wg_followBtn; //关注按钮
    private Button privateMessageBtn;

    private TextView contact_text;

    private ArrayList<LinearLayout> userRelationLayout;

    private TitleBar titleBar;

    // Users用户信息
    private String mUserid;
    /**
     * Profile currently shown; null until read from the cache or parsed from the server reply, and
     * onClick ignores panel taps while it is null unless the screen was opened from the address
     * book.
     */
    private User mData;
    private String userName;
    private String userPortaitUrl;
    private String groupName = null;
    /**
     * Holds the most recent GET request; getCurrentUser stores the showUser packet here and
     * getFriendship then overwrites it with the friendship query.
     */
    private HttpClientKDCommonGetPacket recentPacket;
    /**
     * Whether the signed-in user follows the shown user; set from the friendship reply and after a
     * successful follow change, and read by the follow button to pick create or destroy.
     */
    private boolean hasFriendship = false;
    /**
     * Tag of the fragment shown last, so the next panel switch knows which fragment to hide; set
     * to MODULE[3] in initViewsValue before any panel is opened.
     */
    private String currentTab;

    /**
     * Read from the intent; when true, getCurrentUser opens the topic panel at once from
     * address-book data and onClick accepts taps before mData exists.
     */
    private boolean isFromAdrressBook = false;
    /**
     * Index into MODULE and userRelationLayout of the selected panel, assigned in onClick before
     * the fragment lookup.
     */
    private int currTab = 3; //默认为话题

    private UserInfoDaoHelper userInfoDaoHelper;

    /**
     * Defaults to "common" and is overwritten from the intent; it is handed to the contact
     * fragment when the topic panel is not showing topics.
     */
    String step = "common";
    /**
     * Optional address-book entry from the Properties.userStatus extra; when present its id, name
     * and avatar win over the separate extras.
     */
    AddressBook addressBook = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_fag_userinfo);

        mHttpManager = HttpManager.getInstance();
        // Local user cache: queried by id in initViewsValue and updated after each successful
        // fetch.
        userInfoDaoHelper = new UserInfoDaoHelper("");

        //自定义标题栏
        titleBar = new TitleBar(this);
        // The action bar shows only the custom TitleBar; setting DISPLAY_SHOW_CUSTOM as the whole
        // option set clears the other display flags, so the default title is not drawn.
        final ActionBar ab = this.getSupportActionBar();
        ab.setCustomView(titleBar);
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        initTitleBar(titleBar);

        // Order matters: views must be found before listeners are attached, and initViewsValue
        // writes into those views and may start requests whose callbacks use them.
        initFindViews();
        initViewsEvent();
        initViewsValue();
    }

    @Override
    protected void initTitleBar() {
        // Only delegates to the base class; the title bar used by this screen is configured by the
        // overload below.
        super.initTitleBar();
    }

    protected void initTitleBar(TitleBar titleBar) {
        //初始化左侧标题栏按钮：返回按钮
        titleBar.setLeftBtnIcon(R.drawable.selector_common_btn_back);
        // Title stays empty until a name, group name or raw id is known; the right "more" button
        // gets its icon but stays invisible.
        titleBar.setTopTitle("");
        titleBar.setRightBtnIcon(R.drawable.selector_common_btn_more);
        titleBar.setRightBtnStatus(View.INVISIBLE);

        titleBar.setTopLeftClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The left back button simply closes this screen.
                finish();
            }
        });

    }

    /**
     * 初始化控件
     */
    private void initFindViews() {
        //<<-- 刷新动画---
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);//刷新旋转按钮动画
        // A linear interpolator makes the rotate animation spin at constant speed; it is started
        // once here and later code only toggles the spinner's visibility.
        LinearInterpolator linSpeed = new LinearInterpolator();//线性插值器
        operatingAnim.setInterpolator(linSpeed);
        loading_progressBar = (ImageView) findViewById(R.id.loading_progressBar);
        loading_progressBar.startAnimation(operatingAnim);
        //--------------->>>
        //1.初始化用户基本信息控件
        wg_author_icon = (ImageView) findViewById(R.id.author_icon);//用户头像
        imgAddV = (ImageView) findViewById(R.id.imgAddV);//加V图标

        phone_image = (ImageView) findViewById(R.id.phone_image);

        wg_followBtn = (Button) findViewById(R.id.followBtn);//关注按钮
        // Follow and message buttons stay disabled until the friendship reply arrives for a user
        // other than the signed-in one.
        wg_followBtn.setEnabled(false);
        privateMessageBtn = (Button) findViewById(R.id.privateMessageBtn);//私下消息按钮
        privateMessageBtn.setEnabled(false);

        contact_text = (TextView) findViewById(R.id.contact_text);

        wg_screen_name = (TextView) findViewById(R.id.author_name);//姓名
        wg_showDept = (TextView) findViewById(R.id.showDept);//部门
        wg_showRank = (TextView) findViewById(R.id.showRank);//职位
        txtfriends_count = (TextView) findViewById(R.id.txtfriends_count);//关注
        txtfollowers_count = (TextView) findViewById(R.id.txtfollowers_count);//粉丝
        txtstatuses_count = (TextView) findViewById(R.id.txtstatuses_count);//微博
        txttopic_count = (TextView) findViewById(R.id.txttopic_count); //话题

        address_text = (TextView) findViewById(R.id.address_text);

        // Views are appended in the order following, followers, posts, topics, which must match
        // the MODULE indices and the positions used by setLayoutColor and onClick.
        if (userRelationLayout == null) {
            userRelationLayout = new ArrayList<LinearLayout>();
        }
        userRelationLayout.add((LinearLayout) findViewById(R.id.layout_friend));//关注
        userRelationLayout.add((LinearLayout) findViewById(R.id.layout_followers));//粉丝
        userRelationLayout.add((LinearLayout) findViewById(R.id.layout_statuses));//微博
        userRelationLayout.add((LinearLayout) findViewById(R.id.layout_theme));//话题

        // Panels start disabled; the first setLayoutColor call re-enables all four.
        for (int i = 0; i < userRelationLayout.size(); i++) {
            userRelationLayout.get(i).setEnabled(false);
        }

        //如果是社区版本
        if (RuntimeConfig.isCommunity()) {
            phone_image.setVisibility(View.GONE);
            contact_text.setVisibility(View.GONE);
            txttopic_count.setVisibility(View.VISIBLE);
            address_text.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 初始化是否通过其他界面启动UserinfoActivity<br>
     * 主要用于获取特殊数据并进行特殊处理
     */
    private void initViewsValue() {
        //设置Activity默认显示模块为Modue3（即话题）
        currentTab = MODULE[3];
        //获得传递参数（如用户Id和用户名等）
        mUserid = getIntent().getStringExtra(Properties.userID);
        // Plain extras are read first so that an address-book entry below can replace them.
        userName = getIntent().getStringExtra("userName");
        userPortaitUrl = getIntent().getStringExtra("profileImageURL");
        groupName = getIntent().getStringExtra(Properties.groupName);//群名称

        //如果传入了通讯录数据，以其为准
        addressBook = (com.melvenix.android.domain.AddressBook) getIntent().getSerializableExtra(Properties.userStatus);
        if (addressBook != null) {
            mUserid = addressBook.userid;
            userName = addressBook.name;
            userPortaitUrl = addressBook.ProfileImageURL;
        }
        // A missing step extra falls back to "common".
        step = getIntent().getStringExtra("step");
        isFromAdrressBook = getIntent().getBooleanExtra("isFromAdrressBook", false);
        if(step == null){
        	step="common";
        }

        //如果userid为空，则从Intent的Uri中获取
        DebugTool.info(TAG, "user_mUserid" + mUserid);
        // A null or whitespace-only id is replaced by the last path segment of the intent URI,
        // e.g. data ending in "/12345" gives "12345", which is shown as name and title until the
        // server reply replaces it.
        if (mUserid == null || mUserid.trim().length() <= 0) {
            //替换为新的用户id
            mUserid = getIntent().getData().getLastPathSegment();
            DebugTool.info(TAG, "user_mUserid" + mUserid);
            wg_screen_name.setText(mUserid);
            titleBar.setTopTitle(mUserid);

            getCurrentUser();
        } else {
            // With an id, a cached record with a non-empty id is shown at once; otherwise the
            // passed name and avatar are used; both branches then refresh from the server.
            mData = userInfoDaoHelper.query(mUserid);
            //如果数据库缓存有这个用户的相关信息
            if (mData != null && !Utils.isEmptyString(mData.getId())) {
                loadUserInformations();//加载数据
                getCurrentUser();
            } else {
                loadTitleDetail();//加载详情数据
                getCurrentUser();
            }
        }
    }

    /**
     * 通过HttpEngine获取user信息<br>
     * 然后更新userinfo控件
     *
     */
    private void getCurrentUser() {
        // The spinner is hidden again in the friendship reply's success handler and in the
        // follow-change callbacks.
        loading_progressBar.setVisibility(View.VISIBLE);//显示刷新中动画
        // An address-book launch fills name, job title and department from the entry and opens the
        // topic panel before the network check, so that panel appears even offline.
        if (isFromAdrressBook && addressBook != null) {
            wg_screen_name.setText(addressBook.name);//姓名
            wg_showRank.setText(addressBook.jobTitle);//工作岗位
            wg_showDept.setText(addressBook.department);//所属部门

            onClick(userRelationLayout.get(3));
        }

        //如果网络不可用，显示网络提示信息
        if (!NetworkUtils.isNetConnect(this)) {
            // Offline, only a toast is shown and no request is sent; whatever cached or passed
            // data was displayed stays.
            ToastUtils.show_net_prompt(this, getString(R.string.no_connection));
            return;
        }

        // 异步获取用户信息
        mUserid = mUserid.trim();
        recentPacket = AccountBusinessPacket.showUser(mUserid);
        mHttpManager.getConcurrentEngineManager().putHttpEngine(
                recentPacket, MelvenixApplication.getContext(),
                new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

                    @Override
                    public void onSuccess(int Id,
                                          HttpClientKDCommonGetPacket packet) {
                        try {
                            // The User constructor parses the reply JSON and may throw
                            // WeiboException, which is reported as user-not-found; mUserid is then
                            // replaced by the id the server returned.
                            mData = new User(packet.mJsonObject);
                            mUserid = mData.getId();
                            loadUserInformations();
                            //除了通过通讯录前来此界面。
                            if (!isFromAdrressBook) onClick(userRelationLayout.get(2));

                            //更新用户信息
                            updateUserDetails();

                            // 获取：查询两用户间是否存在好友关系
                            getFriendship();

                        } catch (WeiboException e) {
                            ToastUtils.showMessage(UserInfoFragmentActivity.this, getString(R.string.gaiyonghubucunzai), 0);
                        }

                    }

                    @Override
                    public void onFail(int Id,
                                       HttpClientKDCommonGetPacket packet, AbsException e) {

                        // A 404 status means the user does not exist: a toast, then the screen
                        // closes after 2000 ms; any other failure shows the no-connection toast.
                        if (404 == e.getStatusCode())
                        {
                            ToastUtils.showMessage(UserInfoFragmentActivity.this, getString(R.string.gaiyonghubucunzai), 1);
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    UserInfoFragmentActivity.this.finish();
                                }
                            }, 2000);
                        } else {
                            ToastUtils.showMessage(UserInfoFragmentActivity.this,
                                    getString(R.string.no_connection), 1);
                        }
                    }
                });

    }

    private void getFriendship() {
        mUserid = mUserid.trim();
        // The signed-in user's id from UserPrefs is passed first, the shown user's id second.
        String user_uid = UserPrefs.getUser().getId();// 用户Uid
        recentPacket = AccountBusinessPacket.existsFriendship(user_uid, mUserid);

        mHttpManager.getConcurrentEngineManager().putHttpEngine(
                recentPacket, MelvenixApplication.getContext(),
                new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

                    @Override
                    public void onSuccess(int Id,
                                          HttpClientKDCommonGetPacket packet) {
                        loading_progressBar.setVisibility(View.GONE);
                        String jsonString = packet.mJsonObject.toString();
                        // The result is decided by searching the reply's JSON text for the
                        // substring "true": a reply such as {"result":true} yields true, and any
                        // text without it yields false.
                        hasFriendship = ((-1) != jsonString.indexOf("true")) ? true
                                : false;

                        // On one's own profile both buttons are hidden; otherwise they are enabled
                        // and the follow button reads unfollow or follow according to
                        // hasFriendship.
                        if (!mUserid.equals(UserPrefs.getUser().getId())) {
                            wg_followBtn.setEnabled(true);
                            privateMessageBtn.setEnabled(true);
                            wg_followBtn.setText(hasFriendship
                                    ? getString(R.string.quxiaoguanzhu)
                                    : getString(R.string.jiaguanzhu));
                        } else {
                            wg_followBtn.setVisibility(View.GONE);
                            privateMessageBtn.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFail(int Id,
                                       HttpClientKDCommonGetPacket packet, AbsException e) {
                        // On failure only a toast appears; the buttons keep their disabled state
                        // from initFindViews.
                        ToastUtils.showMessage(UserInfoFragmentActivity.this,
                                getString(R.string.wangluochuxianyichang), 0);
                    }
                });
    }

    private void updateUserDetails() {
        // The cache update runs off the main thread; mData is read when doInBackground runs, not
        // when the task is created.
        AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                userInfoDaoHelper.updateUserDetail(mData);
                return null;
            }
        }, new Void[]{});
    }

    private void initViewsEvent() {
        // 添加监听器
        wg_author_icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Tapping the avatar does nothing until a profile with an image URL is loaded.
                if (mData != null && StringUtils.hasText(mData.profileImageUrl)) {
                    // The thumbnail is the local file under FileUtils.IMAGE_PATH named after the
                    // URL, while the full image uses the URL with "&spec=180" appended.
                    String thumbnail_pic = FileUtils.IMAGE_PATH
                            + ImageUtils.getFileNameFromUrl(mData.profileImageUrl);

                    List<Picture> pictures = new ArrayList<Picture>();
                    Picture picture = new Picture();
                    picture.thumbnail_pic = thumbnail_pic;
                    picture.original_pic = mData.profileImageUrl + "&spec=180";
                    picture.contentType = "image/*";
                    pictures.add(picture);

                    Intent intent = new Intent();
                    intent.setClass(UserInfoFragmentActivity.this,
                            MultiImagesFrameActivity.class);
                    // 头像图片列表
                    intent.putExtra("pictures",
                            (java.io.Serializable) pictures);
                    // 单击位置
                    intent.putExtra("click_positon", 0);
                    // The viewer receives a one-picture list and click position 0.
                    startActivity(intent);
                }
            }
        });
        // 关注好友事件:取消关注/添加关注
        wg_followBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the relation: when already following it unfollows, otherwise it follows.
                changeFriendshipState(!hasFriendship, mUserid);
            }
        });
        // 私下会话事件
        privateMessageBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The progress dialog cannot be dismissed by an outside touch and is handed, with
                // mData, to gotoMessageActivity.
                ProgressDialog progressDialog = new ProgressDialog(
                        UserInfoFragmentActivity.this);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage(getString(R.string.zhengzaizhuandaoduanyou));
                progressDialog.show();
                ActivityIntentTools.gotoMessageActivity(
                        progressDialog, getApplicationContext(), mData);

            }
        });

        // All four panels share this activity's onClick, which tells them apart by view id.
        for (int i = 0; i < userRelationLayout.size(); i++) {
            userRelationLayout.get(i).setOnClickListener(this);
        }
    }

    /**
     * 修改关注好友状态.
     *
     */
    private void changeFriendshipState(final boolean shouldFocus,
                                       final String userId) {

        loading_progressBar.setVisibility(View.VISIBLE);
        // Following sends createFriendship and unfollowing sends destroyFriendship, both as POST
        // packets.
        HttpClientKDCommonPostPacket mHttpClientKDCommonPostPacket = shouldFocus ? AccountBusinessPacket
                .createFriendship(userId) : AccountBusinessPacket
                .destroyFriendship(userId);

        mHttpManager.getConcurrentEngineManager().putHttpEngine(
                mHttpClientKDCommonPostPacket, MelvenixApplication.getContext(),
                new GJHttpCallBack<HttpClientKDCommonPostPacket>() {

                    @Override
                    public void onSuccess(int Id,
                                          HttpClientKDCommonPostPacket httpPostPacket) {
                        loading_progressBar.setVisibility(View.GONE);
                        // State and label change only on success; after a failure hasFriendship is
                        // unchanged, so the next tap repeats the same action.
                        setFriendshipState(shouldFocus);
                        wg_followBtn.setText(shouldFocus ? getString(R.string.quxiaoguanzhu)
                                : getString(R.string.jiaguanzhu));

                        // 显示结果
                        ToastUtils
                                .showMessage(
                                        UserInfoFragmentActivity.this,
                                        (shouldFocus ? R.string.user_friendship_success
                                                : R.string.user_cancel_friendship_success),
                                        0);
                    }

                    @Override
                    public void onFail(int Id,
                                       HttpClientKDCommonPostPacket httpPostPacket,
                                       AbsException exception) {
                        loading_progressBar.setVisibility(View.GONE);
                        ToastUtils
                                .showMessage(
                                        UserInfoFragmentActivity.this,
                                        (shouldFocus ? R.string.user_friendship_fail
                                                : R.string.user_cancel_friendship_fail),
                                        0);

                    }
                });

    }

    /**
     * Public setter for hasFriendship, called after a successful follow change.
     */
    public void setFriendshipState(boolean state) {
        hasFriendship = state;
    }

    private void loadUserInformations() {
        // Does nothing while mData is null.
        if (mData != null) {
            wg_screen_name.setText(mData.getScreenName());//用户名

            // The avatar view is tagged with the user id before the 180-pixel resized image loads,
            // with the default user picture as placeholder.
            wg_author_icon.setTag(mUserid);
            String url = ImageLoaderUtils.getResizeUrl(mData.profileImageUrl, 180);
            ImageLoaderUtils.displayImage(url, wg_author_icon,
                    R.drawable.common_img_userpic_normal);

            // A group name takes precedence for the title; any title longer than 12 characters is
            // cut to its first 9 plus "...", so a 15-character name shows as 9 characters and
            // "..." (12 in all), while a 12-character name shows whole.
            if (groupName != null && groupName.length() > 0) {
                titleBar.setTopTitle(groupName.length() > 12 ? groupName
                        .substring(0, 9) + "..." : groupName);
            } else {
                // 名字超过12个字符时截取前9个并加省略号
                titleBar.setTopTitle(mData.getScreenName().length() > 12 ? mData.getScreenName().substring(
                        0, 9)
                        + "..."
                        : mData.getScreenName());
            }

            wg_showDept.setVisibility(View.VISIBLE);
            // On the default network job title and department are shown; otherwise the rank line
            // is hidden and the department line shows the company name; empty values become "".
            if (MelvenixApplication.isDefaultNetwork) {
                wg_showRank.setVisibility(View.VISIBLE);
                wg_showRank.setText(Utils.isEmptyString(mData.getJob_title()) ? ""
                        : mData.getJob_title().trim());
                wg_showDept.setText(Utils
                        .isEmptyString(mData.getDepartment()) ? "" : mData
                        .getDepartment().trim());
            } else {
                wg_showRank.setVisibility(View.GONE);
                wg_showDept
                        .setText(Utils.isEmptyString(mData.getCompanyName())
                                ? ""
                                : mData.getCompanyName().trim());
            }


            // Same own-profile check as the friendship reply; the label here uses hasFriendship as
            // it stands, which is false until that reply arrives.
            if (!mUserid.equals(UserPrefs.getUser().getId())) {
                wg_followBtn.setVisibility(View.VISIBLE);
                privateMessageBtn.setVisibility(View.VISIBLE);
                wg_followBtn.setText(hasFriendship ? getString(R.string.quxiaoguanzhu)
                        : getString(R.string.jiaguanzhu));
            } else {
                wg_followBtn.setVisibility(View.GONE);
                privateMessageBtn.setVisibility(View.GONE);
            }

            User userVO = mData;
            // The badge is hidden first; since the two conditions below differ on
            // isDefaultNetwork, at most one of them can show it.
            imgAddV.setVisibility(View.GONE);

            // A team user on the default network gets the blue badge and the same
            // topic-and-address layout as the community build.
            if (MelvenixApplication.isDefaultNetwork
                    && userVO.getTeamUser()) {
                //团队用户：蓝V
                imgAddV.setBackgroundResource(R.drawable.icon_v_blue);
                imgAddV.setVisibility(View.VISIBLE);


                phone_image.setVisibility(View.GONE);
                contact_text.setVisibility(View.GONE);
                txttopic_count.setVisibility(View.VISIBLE);
                address_text.setVisibility(View.VISIBLE);

            }

            // Off the default network, a user whose public flag is false gets the yellow badge.
            if (!MelvenixApplication.isDefaultNetwork
                    && !userVO.getPublicUser()) {
                //非公开用户：黄V
                imgAddV.setBackgroundResource(R.drawable.icon_v_yellow);
                imgAddV.setVisibility(View.VISIBLE);
            }

            //关注
            txtfriends_count.setText(String.valueOf(mData.getFriendsCount()));
            //粉丝
            txtfollowers_count.setText(String.valueOf(mData.getFollowersCount()));
            //微博
            txtstatuses_count.setText(String.valueOf(mData.getStatusesCount()));
            //话题
            txttopic_count.setText("" + mData.getTopicCount());
        }
    }

    /**
     * 数据库中没有该用户缓存时，
     * 用传入的群名称、用户名和头像显示标题详情
     */
    private void loadTitleDetail() {

        // Used when the cache has no record, so only the passed extras are available.
        wg_author_icon.setTag(mUserid);//获取用户图像ImageView后，绑定用户id

        // A group name becomes the title and the name label is left untouched; only without one
        // does the user name fill both label and title.
        if (StringUtils.hasText(groupName)) {
            titleBar.setTopTitle(groupName);
        } else if (StringUtils.hasText(userName)) {
            wg_screen_name.setText(userName);
            titleBar.setTopTitle(userName);
        }

        // The avatar is loaded only when a URL was passed; otherwise the view keeps its layout
        // image.
        if (StringUtils.hasText(userPortaitUrl)) {
            String url = ImageLoaderUtils.getResizeUrl(userPortaitUrl, 180);
            ImageLoaderUtils.displayImage(url, wg_author_icon,
                    R.drawable.common_img_userpic_normal);

        }
    }

    /**
     * 设置Layout背景（选中项使用高亮背景，其余为白色）
     */
    private void setLayoutColor(int position) {
        // The selected position gets the highlight colour and the rest white; every panel is
        // enabled on each call, which lifts the initial disabling.
        for (int i = 0; i < userRelationLayout.size(); i++) {
            if (i == position) {
                userRelationLayout.get(position).setBackgroundColor(
                        getResources().getColor(R.color.common_all_bg));
            } else {
                userRelationLayout.get(i).setBackgroundColor(
                        getResources().getColor(
                                R.color.common_bg_frame_white));
            }
            userRelationLayout.get(i).setEnabled(true);
        }
    }

    /**
     * 根据tag获得fragment
     *
     * @param tag
     * @return
     */
    @Override
    public Fragment getFragment(String tag) {
        // Returns the fragment added under this tag, or null if none has been added yet.
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * 根据Fragment标签，改变当前页的Fragment对象
     *
     * @param replaceLayoutId
     * @param orgF
     * @param newF
     * @param newFTag
     */
    @Override
    public void changeFragment(int replaceLayoutId, Fragment orgF, Fragment newF, String newFTag) {

        // Switching to the same instance does nothing; otherwise the old fragment is hidden if
        // added, and the new one is shown if already added or added into replaceLayoutId under its
        // tag.
        if (orgF != newF) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (orgF != null && orgF.isAdded()) {
                ft.hide(orgF);
            }
            if (newF != null) {
                if (newF.isAdded()) {
                    ft.show(newF);
                } else {
                    ft.add(replaceLayoutId, newF, newFTag);
                }
            }
            // commitAllowingStateLoss lets the switch commit even after state is saved; no commit
            // happens while the activity is finishing.
            if (!isFinishing()) {
                ft.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Panel taps are ignored until a profile is loaded, except on address-book launches.
        if (!isFromAdrressBook && mData == null) return;

        int relationNumbers = 0;
        Bundle bundle = new Bundle();

        // Each branch highlights its panel, sets currTab and fills the keys that panel's fragment
        // reads.
        if (v.getId() == R.id.layout_friend) { //关注
            setLayoutColor(0);
            // The count stays 0 when no profile is loaded yet.
            if (mData != null)
                relationNumbers = mData.getFriendsCount();//关注好友数量
            bundle.putString("showWhatUsers", "focus_fragment");
            bundle.putInt("relationNumbers", relationNumbers);
            currTab = 0;
        } else if (v.getId() == R.id.layout_followers) {//粉丝
            setLayoutColor(1);
            if (mData != null)
                relationNumbers = mData.getFollowersCount();//粉丝数量
            bundle.putString("showWhatUsers", "followers_fragment");
            bundle.putInt("relationNumbers", relationNumbers);
            currTab = 1;
        } else if (v.getId() == R.id.layout_statuses) {//微博
            setLayoutColor(2);
            int statusesCount = 0;
            if (mData != null)
                statusesCount = mData.getStatusesCount();

            // The posts panel gets the User object itself, type 0 and the status count.
            bundle.putSerializable("User", mData);
            bundle.putInt("Type", 0);
            bundle.putInt("count_status", statusesCount);
            currTab = 2;
        } else if (v.getId() == R.id.layout_theme) { //话题
            setLayoutColor(3);
            // Community builds and team users get a topic count; others get the address-book entry
            // and step for the contact view; the same condition at case 3 chooses the fragment
            // class, so bundle and class agree when the fragment is created.
            if (RuntimeConfig.isCommunity() || (mData != null && mData.getTeamUser())) //社区版、集团版真实用户（团队用户）加载话题
            {
                int count_topic = 0;
                if (mData != null)
                    count_topic = mData.getTopicCount();
                bundle.putInt("count_topics", count_topic);
            } else {
                bundle.putSerializable(Properties.userStatus, addressBook);
                bundle.putString("step", step);
            }
            currTab = 3;
        }

        // Every panel receives the user id and the name currently shown in the header.
        bundle.putString(Properties.userID, mUserid);
        bundle.putString(PARAM_STEP_NAME, wg_screen_name.getText().toString());

        // The old fragment is found by the previous tag and the new one by the selected tag;
        // tapping the current panel finds the same instance, so changeFragment does nothing.
        Fragment oldFragment = this.getFragment(currentTab);//之前的fragment
        Fragment newFragment = this.getFragment(MODULE[currTab]);

        //如果当前选定fragment为空，则重新建立一个新的fragment对象
        //如果不为空则复用原有fragment
        if (newFragment == null) {
            // A fragment is created only when none exists under the tag; following and followers
            // both use UserInfoRelationshipFragment and differ only by showWhatUsers.
            switch (currTab) {
                case 0: //关注
                    newFragment = new UserInfoRelationshipFragment();
                    break;
                case 1: //粉丝
                    newFragment = new UserInfoRelationshipFragment();
                    break;
                case 2: //微博
                    newFragment = new UserInfoTimelineFragment();
                    break;
                // The class picked here is kept for later taps, because the fragment is reused by
                // tag even if mData changes afterwards.
                case 3://话题
                    if (RuntimeConfig.isCommunity() || (mData != null && mData.getTeamUser()))
                        newFragment = new UserInfoTopicFragment();
                    else
                        newFragment = new ContactInformationFragment();

                    break;
            }
        }

        // Arguments go only to fragments not yet added; a reused fragment keeps the bundle it was
        // created with, so later counts are not passed to it.
        if (newFragment != null && !newFragment.isAdded()) {
            newFragment.setArguments(bundle);
        }

        //根据Fragment标签，改变当前页的Fragment对象
        changeFragment(R.id.LinearList, oldFragment, newFragment, MODULE[currTab]);

        // Records the shown tag so the next switch hides this fragment.
        currentTab = MODULE[currTab];

    }
}
