/*
 * Builds the "me" page: it inflates the layout, loads the public accounts once, sends every row's
 * clicks to this fragment, and quietly fetches the enterprise list into a shared config cache.
 * onResume refreshes the company name, avatar and user name each time the page comes back, so
 * edits made on other screens show up. onClick tells rows apart by view identity and either opens
 * another screen or runs a helper, and most branches also log a tracking event. Creating a company
 * needs a valid bound mobile number; without one a bind-phone dialog opens instead.
 */
package com.melvenix.android.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.activity.MobileBindInputActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.message.openserver.EnterpriseListRequest;
import com.dornemex.eas.eclite.message.openserver.EnterpriseListResponse;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.publicaccount.PublicAccount;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.ChatActivity;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.login.CreateEnterpriseActivity;
import com.dornemex.eas.eclite.ui.login.ECSelectCompanyActivity;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

import java.util.List;

/**
 * 我的
 */
public class MeFragment extends KDBaseFragment implements View.OnClickListener {
    /**
     * Click targets are assigned in initViews; onClick compares the clicked view against these
     * fields by reference.
     */
    private View mDiscoverView;
    private View mRecommendView;
    private View mCreateCompanyView;
    private View mSettingView;
    private View mUserInfoView;
    private View mFeedbackView;
    private ImageView mUserIv;
    private TextView mUserNameTv;
    private TextView mCompanyTv;
    private View mAssistanceManageView ;
    private View mSwitchCompanyView;
    /**
     * Filled once in onCreateView and not refreshed on resume, so the feedback row searches the
     * accounts known when the view was built.
     */
    private List<PublicAccount> pubAccounts;
    
    @Override
    public void onShowInParentActivity(Activity act) {
        super.onShowInParentActivity(act);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mContentView = inflater.inflate(R.layout.fag_myself, container, false);
        // Loaded before the click listeners are wired, so a feedback click always finds the list
        // already assigned.
        pubAccounts = Me.getPublicAccounts(mActivity);
        initViews(mContentView);
        // Fire-and-forget: nothing on this page reads the result; it only lands in the shared
        // config store.
        getCompanyListQuietly();
        return mContentView;
    }

    /**
     * 静默获得切换企业列表内容
     */
    private void getCompanyListQuietly() {
        // When offline the request is skipped with no retry, and any previously cached list stays
        // as it is.
        if (AndroidUtils.System.isNetworkAvailable()) {
            EnterpriseListRequest req = new EnterpriseListRequest();
            req.setOpenToken(HttpRemoter.openToken);
            // The empty response object is handed to the network call to be filled, and the
            // callback gets it back as a Response, hence the cast.
            final EnterpriseListResponse response = new EnterpriseListResponse();
            NetInterface.doSimpleHttpRemoter(req, response, new AsynCallback<Response>() {
                @Override
                public void callback(Response r) {
                    EnterpriseListResponse re = (EnterpriseListResponse) r;
                    // Only a successful reply overwrites the cached JSON, so a failed call keeps
                    // the last good list under "switch_company_list".
                    if (re.isOk()) {
                        AppSPConfigModule.getInstance().putString("switch_company_list", r.getJson().toString());
                    }
                }
            });
        }
    }

    /**
     * Each id must exist in fag_myself: findViewById returns null for a missing id, and the
     * setOnClickListener calls below would then throw.
     */
    private void initViews(View view) {
        mUserInfoView = view.findViewById(R.id.user_info_ll);
        mSwitchCompanyView = view.findViewById(R.id.switch_company);
        mAssistanceManageView  = view.findViewById(R.id.assistance_manager);
        mCreateCompanyView = view.findViewById(R.id.create_company);
        mSettingView = view.findViewById(R.id.setting_ll);
        mFeedbackView = view.findViewById(R.id.feedback_ll);
        mUserIv = (ImageView) view.findViewById(R.id.user_portrait_iv);
        mUserNameTv = (TextView) view.findViewById(R.id.username_tv);
        mCompanyTv = (TextView) view.findViewById(R.id.company_tv);

        mRecommendView = view.findViewById(R.id.recommend_ll);

        mUserInfoView.setOnClickListener(this);
        mSwitchCompanyView.setOnClickListener(this);
        mAssistanceManageView.setOnClickListener(this);
        mCreateCompanyView.setOnClickListener(this);
        mSettingView.setOnClickListener(this);
        mFeedbackView.setOnClickListener(this);
        mRecommendView.setOnClickListener(this);
    }

    /*
     * 初始化头像姓名信息
     */
    private void initUserInfo() {
        // Runs from onResume, not onCreateView, so the company name, avatar and name stay current
        // after the user edits them elsewhere.
        mCompanyTv.setText(ShellContextParamsModule.getInstance().getCurCustName());
        String urid = UserPrefs.getUser().profileImageUrl;
        // The avatar URL is rewritten to a resized variant before loading; the placeholder shows
        // while it loads or if it fails.
        urid = ImageLoaderUtils.getResizeUrl(urid, 180);
        ImageLoaderUtils.displayImage(urid, mUserIv, R.drawable.common_img_userpic_normal, false, 10);
        mUserNameTv.setText(Me.get().name);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        initUserInfo();
    }

    @Override
    public void onClick(View v) {
        // Each branch returns, so one click triggers at most one action.
        if (v == mUserInfoView) {
            ActivityIntentTools.gotoSettingFragmentActivity(mActivity, "personal_label_drawer");
            return;
        }
        if (v == mSwitchCompanyView) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("extra_isfrom_setting", true);
            ActivityIntentTools.gotoActivityNotFinishWithBundle(mActivity, ECSelectCompanyActivity.class,
                    bundle);
            return;
        }
        if (v == mAssistanceManageView){
            return;
        }
        if (v == mCreateCompanyView) {
            createCompanyCircle();
            TrackUtil.traceEvent(mActivity, "menu_register");
            return;
        }
        if (v == mSettingView) {
            // The settings "new" flag is cleared before leaving, so it counts as seen even if the
            // settings screen is closed at once.
            AppPrefs.setIsDrawerSettingNew(false);
            ActivityIntentTools.gotoActivityNotFinish(mActivity, FeatureSettingFragment.class);
            TrackUtil.traceEvent(mActivity, "menu_set");
            return;
        }
        if (v == mFeedbackView) {// 信息反馈
            // Linear scan for the account whose public id equals "XT-10000", ignoring case; only
            // the first match is opened, and if none matches nothing opens.
            for (PublicAccount pub : pubAccounts) {
                if (pub.getPublicId().equalsIgnoreCase("XT-10000")) {
                    informationFeedBack(pub);
                    break;
                }
            }

            // The event is logged whether or not a matching account was found.
            TrackUtil.traceEvent(mActivity, "feedback_open");
            return;
        }
        if (v == mRecommendView) {
            ActivityIntentTools.gotoActivityNotFinish(mActivity, SmsRecommendFragmentActivity.class);
            TrackUtil.traceEvent(mActivity, "recommend_open");
            return;
        }
    }

    // 创建企业、工作圈
    private void createCompanyCircle()
    {
        // An absent or invalid bound number leads to the bind dialog instead of the create screen.
        String phone = UserPrefs.getBindPhone();
        if (!VerifyTools.isMobileNO(phone)) {
            showDialogForMobileBind();
        }
        else
        {
            // The creation screen gets the bound phone, the current password and "moreActivity" as
            // its fromType.
            String password = ShellContextParamsModule.getInstance().getCurPassword();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("mPhone", phone);
            bundle.putString("password", password);
            bundle.putString("fromType", "moreActivity");
            intent.putExtras(bundle);
            intent.setClass(mActivity, CreateEnterpriseActivity.class);
            startActivity(intent);
        }
    }
    
    /**
     * Two buttons: the "later" button only dismisses; the "bind now" button opens
     * MobileBindInputActivity for a result with request code 108 and MobileBindFromWhere set to 1.
     */
    private void showDialogForMobileBind() {
        String note = getString(R.string.note4);
        DialogFactory.showAlert(mActivity, getString(R.string.bind_phone),
                note,
                getString(R.string.yihou_say),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                getString(R.string.bind_soon),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        Intent i = new Intent(mActivity, MobileBindInputActivity.class);
                        i.putExtra("MobileBindFromWhere", 1);
                        startActivityForResult(i, 108);
                    }
                }, null);
    }

    // 信息反馈
    private void informationFeedBack(PublicAccount pubAccount) {
        // A user who is not a member of the account gets the generic ChatActivity with the account
        // as header; a member goes straight to the public-account chat.
        if (!pubAccount.isInMember(Me.get().id)) {
            gotoChatActivity(pubAccount);
        } else {
            ActivityIntentTools.gotoPublicAccountChatActivity(mActivity, pubAccount.getName(), pubAccount.getPublicId());
        }
    }

    /**
     * Passes the PublicAccount object itself as "header", its name as the title and its public id
     * as "userId".
     */
    public void gotoChatActivity(PublicAccount pubAccount) {
        Intent intent = new Intent();
        intent.setClass(mActivity, ChatActivity.class);
        intent.putExtra("header", pubAccount);
        intent.putExtra("title", pubAccount.getName());
        intent.putExtra("userId", pubAccount.getPublicId());
        startActivity(intent);
    }
}
