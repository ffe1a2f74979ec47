/*
 * A settings screen for the signed-in user. It shows and edits the avatar, name, department, bound
 * phone, two office phones, email, birthday and a typed contact list, plus follow, fan, status,
 * topic, favourite and draft counts. onCreate fills the views from the cached Me and UserPrefs
 * values, then starts two network loads whose callbacks refresh the same views. Child screens
 * report back through onActivityResult, keyed by request code. The avatar goes from pick or
 * capture, to crop, to upload, through the shared file field. The title bar's right button toggles
 * isStatusEditting: the first tap opens the contact rows for editing, the next tap checks and
 * saves them.
 */
package com.melvenix.android.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.dailog.MyDialogBase.onBtnClickListener;
import com.melvenix.android.dao.LoginUserDaoHelper;
import com.melvenix.android.dao.StatusDraftHelper;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.User;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.MobileBindInputActivity;
import com.melvenix.android.ui.activity.MobileBindReplacePhoneActivity;
import com.melvenix.android.ui.activity.SettingContactTagsActivity;
import com.melvenix.android.ui.activity.StatusDraftActivity;
import com.melvenix.android.ui.activity.StatusNewActivity;
import com.melvenix.android.ui.view.BadgeView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.util.RegisterFlowUtil;
import com.melvenix.android.util.SchemeUtil;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.Utils;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.openserver.OpenResponse;
import com.dornemex.eas.eclite.message.openserver.PersonsByIdsRequest;
import com.dornemex.eas.eclite.message.openserver.PersonsByIdsResponse;
import com.dornemex.eas.eclite.message.openserver.SavePersonInfoRequest;
import com.dornemex.eas.eclite.message.openserver.SavePersonInfoResponse;
import com.dornemex.eas.eclite.message.openserver.SavemycontactsRequest;
import com.dornemex.eas.eclite.message.openserver.SettingDepartmentRequest;
import com.dornemex.eas.eclite.message.openserver.SettingDepartmentResponse;
import com.dornemex.eas.eclite.model.LoginContact;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.PersonInfo;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.invites.DepartmentSelectActivity;
import com.dornemex.eas.eclite.ui.utils.T;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oauth.signpost.http.HttpParameters;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设置
 * 
 */
public class SettingFragment extends SwipeBackActivity implements OnClickListener {
    /**
     * Intent extra key that gotoSetDept uses to pass EXTRA_FROM to DepartmentSelectActivity.
     */
    public static final String EXTRA_FROM_STRING = "extra_from";

    /**
     * Intent extra key that carries the department text shown on screen, so the picker can start
     * from the current value.
     */
    public static final String EXTRA_DEPARTMENT = "extra_department";
    private View layoutBindMobile;
    /**
     * The contact row whose label was last tapped in edit mode. When the tag picker returns,
     * onActivityResult writes the chosen tag into this row's tv_key, and getContact later reads it
     * back as the contact name.
     */
    private View mContactClickedView;
    LinearLayout draft_layout;
    LinearLayout follow_layout, friend_layout, status_layout, topic_layout, favourite_layout,
        update_profile_layout, edit_layout, phone_layout;

    private LinearLayout lvWeibo;
    private ImageView ivUserNameRight, mUserImageView, ivDepartmentRight, ivBindEmailRight, ivBindMobileRight;
    private TextView tvBindEmail, tvBindMobile, tvCompany;
    private TextView wg_username, wg_username1, wg_draft, wg_post, wg_topic, wg_follower, wg_status, wg_friend,
        wg_favourite, wg_description, tvDepartment, tvWeiboRelative, tvTipsDraft, mUserJobpostTv;
    private TextView tvMobile1, tvMobile2, tvFoxmail, tvBirthday;
    private EditText mEditText;
    /**
     * Set in initUserInfo from StatusDraftHelper.queryCount, shown in wg_draft, and tested before
     * the draft list opens.
     */
    private int draft_count = 0;
    private View layoutBindEmail, layoutDepartment;
    private LinearLayout layoutMobile1, layoutMobile2, layoutFoxmail, layoutBirthday;

    /**
     * Filled by pickDate from the shown birthday and passed to DatePickerDialog. month is
     * zero-based, as Calendar.MONTH is.
     */
    private int year, month, day;
    /**
     * User parsed from the showUser response. It stays null until that call succeeds, so the
     * gotoMyInfo callers fall back to a count of 0.
     */
    private User mData;
    private StatusDraftHelper draftHelper;
    AlertDialog dialog;

    private LoginUserDaoHelper mLoginUserDaoHelper;
    /**
     * The gallery Uri taken from the pick result, used as the crop source.
     */
    private Uri uri = null;
    /**
     * The photo file shared by the avatar steps. createFilePhoto replaces it, the camera writes
     * into it, the crop writes its output to it, and saveUserIcon uploads it. Each step reads the
     * current value, so the steps must run in that order.
     */
    File file;
    /**
     * Request codes for onActivityResult. The bind-phone and bind-email results use the literals
     * 108 and 402 instead.
     */
    private final int requestcode_getPhoto = 0;
    private final int requestcode_takePhoto = 1;
    private final int requestcode_cutPhoto = 2;
    private final int requestcode_setDepartment = 3;
    private final int requestcode_contacttag = 4;
    /**
     * Value sent under EXTRA_FROM_STRING when opening the department picker.
     */
    public final static int EXTRA_FROM = 25;
    /**
     * The name being edited. The dialog sets it, saveUserName checks it, and updateUserName sends
     * it. After a failed save it is reset from the shown name.
     */
    protected String strRanName = "";
    /**
     * One progress dialog shared by the avatar and name uploads. Each upload makes a new one, and
     * its callbacks dismiss it if it is still showing.
     */
    private ProgressDialog mProgressDialog = null;
    private ShellContextParamsModule shellContext = ShellContextParamsModule.getInstance();

    private LinearLayout ll_setting_phone, ll_setting_email, ll_setting_other;
    private LinearLayout ll_add_phone, ll_add_email, ll_add_other;
    /**
     * Contacts grouped by type key "E", "P" and "O". remoteGetPersonInfoAndRefresh fills it in
     * run() and reads it in success(); the save callback rebuilds it from the saved list.
     */
    Map<String, List<LoginContact>> contactdatas = null;
    private View viewEmail, viewOther;
    /**
     * Compiled lazily on first use and shared by the contact-row and dialog checks. The phone
     * pattern accepts digits only.
     */
    private Pattern mPhonePattern;
    private Pattern mEmailPattern;
    /**
     * Static list of distinct, non-empty contact names from the last remote load. It is cleared
     * and refilled on each load, so it lives past this instance.
     */
    public static List<String> mContactTagList;

    /**
     * Order matters: findViews must run before initValue and initEvent, which use the view fields.
     * handlerIntent runs last so that the dialogs and screens it opens find a fully built screen.
     * isStatusEditting is reset so the screen always starts in view mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        isStatusEditting = false;
        findViews();
        initValue();
        initEvent();
        handlerIntent(getIntent());
    }

    /**
     * Only RESULT_OK results are handled; any other result code skips all branches, including the
     * super call. Every exception thrown inside, such as a null data intent in the department
     * branch, is caught and dropped, and that result is then ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            try {
                if (requestCode == requestcode_getPhoto) {
                    if (resultCode == Activity.RESULT_OK) {
                        // Gallery pick. createFilePhoto makes a fresh empty file for the crop
                        // output. The crop intent reads the picked Uri and writes into file, and
                        // its result comes back as requestcode_cutPhoto.
                        createFilePhoto();
                        uri = data.getData();
                        Intent intent = Utils.cameraCrop(getApplicationContext(), file, uri, false);
                        startActivityForResult(intent, requestcode_cutPhoto);
                    }
                } else if (requestCode == requestcode_takePhoto) {
                    if (resultCode == Activity.RESULT_OK) {
                        // Camera capture. The photo in file is first turned upright, then renamed
                        // with a ".tmp" suffix, which frees the file field. createFilePhoto then
                        // points file at a new empty file, and the crop reads the .tmp copy and
                        // writes into that new file.
                        rotatePicAndSave(file);
                        File filebg = new File(file.getAbsolutePath() + ".tmp");
                        file.renameTo(filebg);
                        createFilePhoto();
                        Intent intent = Utils.cameraCrop(getApplicationContext(), file, Uri.fromFile(filebg), true);
                        startActivityForResult(intent, requestcode_cutPhoto);
                    }
                } else if (requestCode == requestcode_cutPhoto) {
                    // Crop done: file now holds the cropped image, and saveUserIcon uploads it.
                    if (resultCode == Activity.RESULT_OK) {
                        if (file != null) {
                            saveUserIcon();
                        }
                    }
                }
                else if(108 == requestCode)
                {
                	// 108 is the code gotoBindPhone uses for both the bind and the replace
                	// screens. The returned number is shown directly.
                	if (resultCode == Activity.RESULT_OK && data != null)
                	{
                		String mobileNo = data.getStringExtra("MobileBindPhoneNumber");
                		tvBindMobile.setText(mobileNo);
                	}
                }
                else if(402 == requestCode)
                {
                	// An email bind result. On success the row is disabled and its arrow hidden,
                	// so the bound address can't be changed from here again.
                	if (resultCode == Activity.RESULT_OK && data != null)
                	{
                		String emailAccount = data.getStringExtra("EmailBindAccount");
                		layoutBindEmail.setEnabled(false);
                		tvBindEmail.setText(emailAccount);
                		//绑定邮箱成功以后，不能再点
                		ivBindEmailRight.setVisibility(View.INVISIBLE);
                	}
                }
                else if (requestCode == requestcode_setDepartment) {
                    // The picker returns three extras. The request sends the long name
                    // (department_names), while the screen and caches store the short name
                    // (department_name). The org id is applied only when it is not blank.
                    final String newDep = data.getStringExtra("department_names");
                    final String dep = data.getStringExtra("department_name");
                    final String orgId = data.getStringExtra("department_id");
                    SettingDepartmentRequest request = new SettingDepartmentRequest();
                    request.setOpenId(Me.get().oId);

                    // Sixteen random characters sent as the request nonce.
                    final String randString = Utils.randomNString(16);
                    request.eid = Me.get().open_eid;
                    request.nonce = randString;
                    request.longName = newDep;
                    NetInterface.doHttpRemote(this, request, new SettingDepartmentResponse(), new AsynCallback<Response>(){

                        @Override
                        public void callback(Response r) {
                            // Returns early once the screen is finishing, so no view is touched
                            // after it closes. A failed response shows nothing and leaves the old
                            // department on screen.
                            if (isFinishing()) {
                                return;
                            }
                            if (r.isOk()) {
                                // On success the new department is written to five places so they
                                // stay in step: the label, UserPrefs, Me, the "xt_me_department"
                                // key and the cached PersonDetail of the current user.
                                tvDepartment.setText(dep);
                                UserPrefs.setDepartment(dep);
                                Me.get().setDepartment(dep);
                                if (!StringUtils.isBlank(orgId)) {
                                    Me.get().setOrgId(orgId);
                                }
                                AppSPConfigModule.getInstance().putString("xt_me_department", dep);
                                PersonDetail mySelf = Cache.getPersonDetail(Me.get().id);
                                if (mySelf != null) {
                                    mySelf.department = dep;
                                    Cache.updatePersonCache(mySelf);
                                }
                                ToastUtils.showMessage(SettingFragment.this, getResources().getString(R.string.modify_sector_success));
                                TrackUtil.traceEvent(SettingFragment.this, "settings_personal_department_ok");
                            }
                        }
                    });
                } else if (requestcode_contacttag == requestCode) {
                    // Tag picker result. A non-empty tag replaces the label of the row stored in
                    // mContactClickedView, and that label becomes the contact name at the next
                    // save.
                    if (data != null) {
                        String ret = data.getStringExtra("extra_contact_tag");
                        if (!TextUtils.isEmpty(ret) && null != mContactClickedView) {
                            ((TextView) mContactClickedView.findViewById(R.id.tv_key)).setText(ret);
                        }
                    }
                } else {
                    // Request codes not handled here go to the base activity.
                    super.onActivityResult(requestCode, resultCode, data);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * initUserInfo runs on every resume, so the avatar, name and draft count refresh when
     * returning from the draft list or other screens.
     */
    @Override
    protected void onResume() {
        initUserInfo();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The right button toggles between the edit and save modes. It is disabled while each step
     * runs and enabled again when the step ends, so a double tap can't start a second save.
     */
    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(getResources().getString(R.string.private_setting));
        mTitleBar.setRightBtnText(getResources().getString(R.string.edition));
        mTitleBar.setTopRightClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Entering edit mode: the label changes to "save", the flag flips to true, and
                // initContactUI(true) shows the value fields, the delete icons and the add rows.
                if (!isStatusEditting) {
                    //点击编辑
                    mTitleBar.getTopRightBtn().setEnabled(false);
                    mTitleBar.setRightBtnText(getResources().getString(R.string.save));
                    isStatusEditting = isStatusEditting ? false : true;
                    initContactUI(isStatusEditting);
                    mTitleBar.getTopRightBtn().setEnabled(true);
                } else {
                    //点击保存
                    mTitleBar.getTopRightBtn().setEnabled(false);

                    // Save. getContacts returns null only after a row fails its check, and it sets
                    // mContactFormatIsErr first. In that case the flag is cleared for the next
                    // try, the button comes back, and the screen stays in edit mode with focus on
                    // the bad field.
                    final SavemycontactsRequest request = new SavemycontactsRequest();
                    request.token = HttpRemoter.openToken;
                    final List<LoginContact> dataList = getContacts();
                    if (dataList == null && mContactFormatIsErr) {
                        mContactFormatIsErr = false;
                        mTitleBar.getTopRightBtn().setEnabled(true);
                        return;
                    } else {
                        request.datas = dataList;
                    }

                    // A request is sent only for a non-null list. An empty list (all rows blank)
                    // is still sent.
                    if (request.datas != null) {
                        NetInterface.doHttpRemote(SettingFragment.this, request, new OpenResponse(), new AsynCallback<Response>() {

                            @Override
                            public void callback(Response r) {
                                // On failure the button is restored and the forward_fail message
                                // is shown, with the screen left in edit mode so the input isn't
                                // lost.
                                if (!r.isOk()) {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            mTitleBar.getTopRightBtn().setEnabled(true);
                                            T.showShort(SettingFragment.this, getResources().getString(R.string.forward_fail));
                                        }
                                    });

                                } else {

                                    // On success the keyboard is hidden, the label goes back to
                                    // "edit" and the rows leave edit mode. The lists are then
                                    // rebuilt from the saved values.
                                    ActivityUtils.hideInputManager(SettingFragment.this);

                                    mTitleBar.setRightBtnText(getResources().getString(R.string.edition));
                                    
                                    initContactUI(false);
                                    
                                    // The three lists are regrouped from the saved list and
                                    // redrawn through initContactUI(list, type). That removes
                                    // blank rows and shows the trimmed values. A contact whose
                                    // type is not E, P or O is left out of the map and the redraw.
                                    if(dataList != null) {
                                    	
                                    	if(contactdatas == null) {
                                    		contactdatas = new HashMap<String, List<LoginContact>>();
                                    	}else {
                                    		contactdatas.clear();
                                    	}
                                    	List<LoginContact> E_list = new ArrayList<LoginContact>();//邮箱
                                        List<LoginContact> P_list = new ArrayList<LoginContact>();//手机
                                        List<LoginContact> O_list = new ArrayList<LoginContact>();//其他
                                        
                                        for(int i = 0; i< dataList.size(); i++) {
                                        	LoginContact contact = dataList.get(i);
                                        	if(contact != null) {
                                        		if(contact.type.equals("E")) {
                                        			//邮箱
                                        			E_list.add(contact);
                                        		}else if(contact.type.equals("P")) {
                                        			//手机
                                        			P_list.add(contact);
                                        		}else if(contact.type.equals("O")) {
                                        			//其他
                                        			O_list.add(contact);
                                        		}
                                        	}
                                        }
                                        
                                        contactdatas.put("E", E_list);
                                        contactdatas.put("P", P_list);
                                        contactdatas.put("O", O_list);
                                        
                                        initContactUI(E_list, "E");
                                        initContactUI(P_list, "P");
                                        initContactUI(O_list, "O");
                                        
                                        //cache
                                        try {
                                            // The JSON cache is written before dataList is
                                            // cleared. The E, P and O lists hold the same contact
                                            // objects, so clearing dataList doesn't empty them.
                                            String contactJson = new Gson().toJson(dataList);
                                            UserPrefs.setContactJson(contactJson);
                                        } catch (Exception e) {
                                        }
                                        dataList.clear();
                                    	
                                    }
                                    // Flips the flag back to false, completing the toggle started
                                    // on entry to edit mode.
                                    isStatusEditting = isStatusEditting ? false : true;
                                    mTitleBar.getTopRightBtn().setEnabled(true);
                                }

                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Looks up every view field once. Some fields share one id, so writes through either field
     * reach the same view: layoutFoxmail and layoutBindEmail use layout_bind_email, tvFoxmail and
     * tvBindEmail use tv_bind_email, and phone_layout and ll_setting_phone use ll_setting_phone.
     */
    private void findViews() {
        follow_layout = (LinearLayout) findViewById(R.id.layout_follow);
        friend_layout = (LinearLayout) findViewById(R.id.layout_friend);
        topic_layout = (LinearLayout) findViewById(R.id.layout_topic);
        favourite_layout = (LinearLayout) findViewById(R.id.layout_favourite);
        status_layout = (LinearLayout) findViewById(R.id.layout_status);
        draft_layout = (LinearLayout) findViewById(R.id.layout_draft);
        update_profile_layout = (LinearLayout) findViewById(R.id.layout_update_profile);
        edit_layout = (LinearLayout) findViewById(R.id.layout_user);
        phone_layout = (LinearLayout) findViewById(R.id.ll_setting_phone);

        layoutBindMobile = findViewById(R.id.layout_bind_mobile);
        layoutBindEmail = findViewById(R.id.layout_bind_email);
        layoutDepartment = findViewById(R.id.layout_set_department);
        layoutMobile1 = (LinearLayout) findViewById(R.id.layout_bind_mobile1);
        layoutMobile2 = (LinearLayout) findViewById(R.id.layout_bind_mobile2);
        layoutFoxmail = (LinearLayout) findViewById(R.id.layout_bind_email);// 电子邮箱
        layoutBirthday = (LinearLayout) findViewById(R.id.layout_birthday);
        tvMobile1 = (TextView) findViewById(R.id.tv_bind_mobile1);
        tvMobile2 = (TextView) findViewById(R.id.tv_bind_mobile2);
        tvFoxmail = (TextView) findViewById(R.id.tv_bind_email);
        tvBirthday = (TextView) findViewById(R.id.tv_birthday);

        tvBindMobile = (TextView) findViewById(R.id.tv_bind_mobile);
        tvBindEmail = (TextView) findViewById(R.id.tv_bind_email);
        tvDepartment = (TextView) findViewById(R.id.tv_department);
        tvCompany = (TextView) findViewById(R.id.tv_company);

        ivBindEmailRight = (ImageView) findViewById(R.id.iv_bind_email_right);
        ivBindMobileRight = (ImageView) findViewById(R.id.iv_bind_mobile_right);
        ivUserNameRight = (ImageView) findViewById(R.id.iv_username_right);
        ivDepartmentRight = (ImageView) findViewById(R.id.iv_department_right);

        tvWeiboRelative = (TextView) findViewById(R.id.tv_weibo_relative);
        lvWeibo = (LinearLayout) findViewById(R.id.lv_weibo_content);
        wg_follower = (TextView) findViewById(R.id.tv_follow_count);
        wg_friend = (TextView) findViewById(R.id.tv_friend_count);
        wg_status = (TextView) findViewById(R.id.tv_status_count);
        tvTipsDraft = (TextView) findViewById(R.id.tv_tips_draft);
        wg_draft = (TextView) findViewById(R.id.tv_draft_count);
        wg_topic = (TextView) findViewById(R.id.tv_topic_count);
        wg_favourite = (TextView) findViewById(R.id.tv_favourite_count);
        wg_username1 = (TextView) findViewById(R.id.tv_username1);

        // When getPartnerType() returns 1, the tvWeiboRelative header and the lvWeibo block are
        // hidden.
        if (ShellSPConfigModule.getInstance().getPartnerType() == 1) {
            tvWeiboRelative.setVisibility(View.GONE);
            lvWeibo.setVisibility(View.GONE);
        }

        // Built in code rather than inflated. It becomes the content of the cached name dialog and
        // is reused each time that dialog shows.
        mEditText = new EditText(this);
        mUserJobpostTv = (TextView) findViewById(R.id.tv_jobpost);
        mUserImageView = (ImageView) findViewById(R.id.user_portrait_iv);
        ll_setting_phone = (LinearLayout) findViewById(R.id.ll_setting_phone);
        ll_setting_email = (LinearLayout) findViewById(R.id.ll_setting_email);
        ll_setting_other = (LinearLayout) findViewById(R.id.ll_setting_other);
        ll_add_phone = (LinearLayout) findViewById(R.id.layout_add_phone);
        ll_add_email = (LinearLayout) findViewById(R.id.layout_add_email);
        ll_add_other = (LinearLayout) findViewById(R.id.layout_add_other);
        viewEmail = findViewById(R.id.view_email);
        viewOther = findViewById(R.id.view_other);
    }

    /**
     * Sends every row click to onClick. layoutBindMobile gets a listener only when
     * getSupportNotMobile() is not "1"; loadLocalDatas hides its arrow in that same case. Because
     * layoutFoxmail is the bind-email row, that row opens the email dialog.
     */
    private void initEvent() {
        follow_layout.setOnClickListener(this);
        friend_layout.setOnClickListener(this);
        status_layout.setOnClickListener(this);
        topic_layout.setOnClickListener(this);
        favourite_layout.setOnClickListener(this);
        edit_layout.setOnClickListener(this);
        update_profile_layout.setOnClickListener(this);

        draft_layout.setOnClickListener(this);
        if (!shellContext.getSupportNotMobile().equals("1")) {
        	layoutBindMobile.setOnClickListener(this);
		}
        
        ll_add_phone.setOnClickListener(this);
        ll_add_email.setOnClickListener(this);
        ll_add_other.setOnClickListener(this);

        layoutMobile1.setOnClickListener(this);
        layoutMobile2.setOnClickListener(this);
        layoutFoxmail.setOnClickListener(this);
        layoutBirthday.setOnClickListener(this);

    }

    /**
     * Shows the cached Me values at once, with the "unknown" text for an empty department and
     * blank text for an empty job title. It then starts both remote refreshes, which overwrite
     * these values when they return.
     */
    private void initValue() {

        wg_username1.setText(Me.get().name);
        if (!Utils.isEmptyString(Me.get().department)) {
            tvDepartment.setText(Me.get().department);
        } else {
            tvDepartment.setText(getResources().getString(R.string.unkown));
        }
        if (!Utils.isEmptyString(Me.get().jobTitle)) {
            mUserJobpostTv.setText(Me.get().jobTitle);
        } else {
            mUserJobpostTv.setText("");
        }
        // initDatas shows the cached counts and requests showUser; the next call loads the person
        // info and contacts. Both run asynchronously, so their callbacks may arrive in either
        // order.
        initDatas();
        remoteGetPersonInfoAndRefresh();
    }

    /**
     * Loads the current person's info and contacts. run() makes the blocking HttpRemoter.doRemote
     * call and only fills fields; views are touched in success() and inside updateMe through
     * runOnUiThread. fail() is empty, so on error the screen keeps the values from initValue.
     */
    private void remoteGetPersonInfoAndRefresh() {

        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<String>() {

            @Override
            public void run(String data) throws AbsException {
                PersonsByIdsRequest req = new PersonsByIdsRequest();
                ArrayList<String> ids = new ArrayList<String>();
                ids.add(Me.get().id);
                // One id becomes a one-element JSON array string, for example ["abc"], as the
                // request's ids value.
                JSONArray jsonArray = new JSONArray(ids);
                if (jsonArray != null) {
                    req.ids = jsonArray.toString();
                    PersonsByIdsResponse resp = new PersonsByIdsResponse();
                    HttpRemoter.doRemote(req, resp);
                    // Only the first returned PersonInfo is used. The contact map is rebuilt only
                    // when that person has at least one contact; otherwise it keeps its earlier
                    // contents.
                    if (resp.isOk()) {
                        if (resp.personInfos != null && !resp.personInfos.isEmpty()) {
                            PersonInfo personInfo = resp.personInfos.get(0);
                            if (personInfo != null) {
                                updateMe(personInfo);

                                List<LoginContact> contacts = personInfo.getAllContacts();
                                if (contacts != null && !contacts.isEmpty()) {
                                	if(contactdatas == null) {
                                		contactdatas = new HashMap<String, List<LoginContact>>();
                                	}else {
                                		contactdatas.clear();
                                	}
                                	List<LoginContact> E_list = new ArrayList<LoginContact>();//邮箱
                                    List<LoginContact> P_list = new ArrayList<LoginContact>();//手机
                                    List<LoginContact> O_list = new ArrayList<LoginContact>();//其他
                                    // The tag list is cleared here, so it holds only the names
                                    // from this response. The contains check keeps each name once;
                                    // for example, two contacts named "Work" add a single entry.
                                    if (mContactTagList == null) {
                                        mContactTagList = new ArrayList<String>();
                                    }else {
                                        mContactTagList.clear();
                                    }
                                    
                                    for(int i = 0; i< contacts.size(); i++) {
                                    	LoginContact contact = contacts.get(i);
                                    	if(contact != null) {
                                    	    if (!TextUtils.isEmpty(contact.name) && !mContactTagList.contains(contact.name))
                                            {
                                                mContactTagList.add(contact.name);
                                            }
                                    		if(contact.type.equals("E")) {
                                    			//邮箱
                                    			E_list.add(contact);
                                    		}else if(contact.type.equals("P")) {
                                    			//手机
                                    			P_list.add(contact);
                                    		}else if(contact.type.equals("O")) {
                                    			//其他
                                    			O_list.add(contact);
                                    		}
                                    	}
                                    }
                                    
                                    contactdatas.put("E", E_list);
                                    contactdatas.put("P", P_list);
                                    contactdatas.put("O", O_list);
                                
                                  //cache
                                    try {
                                        // Caches the full contact list as JSON in UserPrefs. A
                                        // serialization error is dropped, and the in-memory map
                                        // stays valid.
                                        String contactJson = new Gson().toJson(contacts);
                                        UserPrefs.setContactJson(contactJson);
                                    } catch (Exception e) {
                                    }
                                    
                                }
                            }
                        }
                    } else {
                        //从sp中获取联系方式
                        contactdatas = LoginContact.getMyContactsFromJson();
                    }

                }
            }

            @Override
            public void fail(String data, AbsException exception) {
            }

            // Runs after run() completes. It returns if the screen is finishing, refreshes the
            // avatar, name and draft views, and redraws the three contact lists only when the map
            // has entries.
            @Override
            public void success(String data) {
                if (SettingFragment.this == null) {
                    return;
                }
                if (SettingFragment.this.isFinishing()) {
                    return;
                }
                
                initUserInfo();
                
                if(contactdatas != null && !contactdatas.isEmpty()) {
                	List<LoginContact> E_list = contactdatas.get("E");
                	List<LoginContact> P_list = contactdatas.get("P");
                	List<LoginContact> O_list = contactdatas.get("O");
                	
                    initContactUI(E_list, "E");
                	initContactUI(P_list, "P");
                	initContactUI(O_list, "O");
                }
            }
        });

    }
    
    
    /**
     * Adds a blank, editable row of the given type; it is used by the three add rows visible in
     * edit mode.
     */
    private void addOneContactUI(final String type) {
    	initOneContactUI(type, null);
    }
    
    /**
     * Builds one contact row and appends it to the container for its type. A null contact makes a
     * new one with a default label per type: O gets the WeChat tag, E the work-mail tag, and
     * anything else the mobile tag. The new row's value field and delete icon show at once. An
     * existing contact shows its name and value, and edit mode later shows its field. The contact
     * object is stored as the row's tag, and getContact updates that same object.
     */
    private void initOneContactUI(final String type, final LoginContact contact) {

        final View view = LayoutInflater.from(this).inflate(R.layout.setting_mycontact_item, null, false);
        final TextView tv_key = (TextView) view.findViewById(R.id.tv_key);
        TextView tv_value = (TextView) view.findViewById(R.id.tv_value);
        final EditText et_value = (EditText) view.findViewById(R.id.et_value);
        ImageView iv_del = (ImageView) view.findViewById(R.id.iv_delete);
        final View tv_divider = view.findViewById(R.id.tv_divider);
        final LoginContact fContact;
        if (contact == null) {
            LoginContact tContact = new LoginContact();
            tContact.type = type;
            if ("O".equals(type)) {
                tv_key.setText(R.string.contact_tag_wechat);
            } else if ("E".equals(type)) {
                tv_key.setText(R.string.contact_tag_gzyj);
            } else {
                tv_key.setText(R.string.contact_tag_cysj);
            }
            et_value.setVisibility(View.VISIBLE);
            iv_del.setVisibility(View.VISIBLE);
            tv_divider.setVisibility(View.VISIBLE);
            tv_key.setTextColor(getResources().getColor(R.color.mobile_blue));
            fContact = tContact;
        } else {
            tv_key.setText(contact.name);
            tv_value.setText(contact.value);
            et_value.setText(contact.value);
            tv_key.setTextColor(getResources().getColor(R.color.black));
            fContact = contact;
        }

        // The input type depends on the type: plain text for O, the literal 240 for E, and phone
        // input for P.
        if ("O".equals(type)) {
            et_value.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if ("E".equals(type)) {
            et_value.setInputType(240);
        } else {
            et_value.setInputType(InputType.TYPE_CLASS_PHONE);
        }

        // Delete only removes the row view. Saving reads the rows still present, so the contact
        // drops out of the next getContacts result.
        iv_del.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (type.equals("E")) {
                    ll_setting_email.removeView(view);
                } else if (type.equals("P")) {
                    ll_setting_phone.removeView(view);
                } else if (type.equals("O")) {
                    ll_setting_other.removeView(view);
                }
            }
        });
        // A label click handler is attached only to contacts without a publicid, so rows for
        // system contacts can't be relabeled. The handler acts only in edit mode and records the
        // row for the tag picker result.
        if (TextUtils.isEmpty(fContact.publicid)) {
            tv_key.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isStatusEditting) {
                        mContactClickedView = view;
                        Intent intent = new Intent(SettingFragment.this, SettingContactTagsActivity.class);
                        intent.putExtra("extra_contact_tag", tv_key.getText().toString());
						intent.putExtra("extra_contact_mode", type);
                        startActivityForResult(intent, requestcode_contacttag);
                    }
                }
            });

        }
        view.setTag(fContact);
        if (type.equals("E")) {
            ll_setting_email.addView(view);
        } else if (type.equals("P")) {
            ll_setting_phone.addView(view);
        } else if (type.equals("O")) {
            ll_setting_other.addView(view);
        }
    }

    /**
     * Clears the container for this type first, so repeated calls redraw rather than duplicate.
     * Contacts with an empty value get no row. Whatever the type, it then hides the setting_line
     * of the last row in the "other" container when that container has rows.
     */
    private void initContactUI(List<LoginContact> datas, final String type) {
    	if(type.equals("E")) {
    		ll_setting_email.removeAllViews();
    	}else if(type.equals("P")) {
    		ll_setting_phone.removeAllViews();
    	}else if(type.equals("O")) {
    		ll_setting_other.removeAllViews();
    	}

        final boolean isNull = datas == null || datas.isEmpty();

        if (!isNull) {
            for (LoginContact data : datas) {
                if (!TextUtils.isEmpty(data.value)) {
                	initOneContactUI(type, data);
                }

            }
            int count = ll_setting_other.getChildCount();
            if (count > 0) {
                View child = ll_setting_other.getChildAt(count - 1);
                ImageView view = (ImageView) child.findViewById(R.id.setting_line);
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True while the contact rows are open for editing. Label clicks, the title button branch and
     * the edit widgets all depend on it.
     */
    private boolean isStatusEditting = false;
    /**
     * Applies edit or view mode to every row in all three containers, then shows or hides the
     * three add rows and the two separator views to match.
     */
    private void initContactUI(boolean isEditting) {
        int count = ll_setting_email.getChildCount();
        View child = null;
        for (int i = 0; i < count; i++) {
            child = ll_setting_email.getChildAt(i);
            initContactUIitem(child, isEditting);
        }
        count = ll_setting_phone.getChildCount();
        for (int i = 0; i < count; i++) {
            child = ll_setting_phone.getChildAt(i);
            initContactUIitem(child, isEditting);
        }
        count = ll_setting_other.getChildCount();
        for (int i = 0; i < count; i++) {
            child = ll_setting_other.getChildAt(i);
            initContactUIitem(child, isEditting);
        }

        ll_add_email.setVisibility(isEditting ? View.VISIBLE : View.GONE);
        ll_add_other.setVisibility(isEditting ? View.VISIBLE : View.GONE);
        ll_add_phone.setVisibility(isEditting ? View.VISIBLE : View.GONE);
        

        viewOther.setVisibility(isEditting ? View.VISIBLE : View.GONE);
        viewEmail.setVisibility(isEditting ? View.VISIBLE : View.GONE);
    }

    /**
     * In edit mode, only rows without a publicid get the divider, the delete icon and the blue
     * label. The value field is hidden for contacts whose permission is "R" (any case), so those
     * stay read-only. Leaving edit mode hides all of these for every row and turns the label
     * black.
     */
    private void initContactUIitem(View child, boolean isEditting) {
        LoginContact contact = (LoginContact) child.getTag();
        EditText et_value = (EditText) child.findViewById(R.id.et_value);
        ImageView iv_del = (ImageView) child.findViewById(R.id.iv_delete);
        ImageView view = (ImageView) child.findViewById(R.id.setting_line);
        View tv_divider = child.findViewById(R.id.tv_divider);
        TextView tv_key = (TextView) child.findViewById(R.id.tv_key);
        if (isEditting) {
            if(contact != null && TextUtils.isEmpty(contact.publicid)) {
            	tv_divider.setVisibility(View.VISIBLE);
                iv_del.setVisibility(View.VISIBLE);
                tv_key.setTextColor(getResources().getColor(R.color.mobile_blue));
            }
            if (contact != null && "R".equalsIgnoreCase(contact.permission)) {
                et_value.setVisibility(View.GONE);
            } else {
                et_value.setVisibility(View.VISIBLE);
            }
        } else {
            et_value.setVisibility(View.GONE);
            iv_del.setVisibility(View.GONE);
            tv_divider.setVisibility(View.GONE);
            tv_key.setTextColor(getResources().getColor(R.color.black));
        }
    }
    /**
     * Set by getContact when a row fails its check. getContacts stops on it, and the title-bar
     * save branch clears it.
     */
    private boolean mContactFormatIsErr = false;
    /**
     * Reads one row and returns its contact, or null. A blank value (after trimming) returns null
     * without setting the flag, so blank rows are skipped silently. Otherwise the row's tagged
     * contact, or a new one of the given type, takes the value and the label as its name. tv_value
     * is updated before the checks run.
     */
    private LoginContact getContact(View child, String type) {
        LoginContact contact = null;
        final EditText et_value = ((EditText) child.findViewById(R.id.et_value));
        TextView tv_key = (TextView) child.findViewById(R.id.tv_key);
        TextView tv_value = (TextView) child.findViewById(R.id.tv_value);
        String key = tv_key.getText().toString();
        String value = et_value.getText().toString();
        if (value != null) {
            value = value.trim();
        }
        if (!TextUtils.isEmpty(value)) {

            LoginContact finalContact = (LoginContact) child.getTag();
            if (finalContact == null) {
                finalContact = new LoginContact();
                finalContact.type = type;
            }
            finalContact.value = value;
            finalContact.name = key;
            tv_value.setText(value);
            
            // Only rows without a publicid are checked, and type O never is. E must match the
            // email pattern: "a.b@x-y.com" passes, but "ab@com" fails because a dot part is needed
            // after the domain. P must be digits only: "13800000000" passes, "138-0000" fails.
            if(TextUtils.isEmpty(finalContact.publicid)) {//非系统联系方式才需要校验
                if (!"O".equals(type)) {
                    if ("E".equals(type)) {
                        if (null == mEmailPattern) {
                            mEmailPattern = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
                        }
                        Matcher matcher = mEmailPattern.matcher(value);
                        if(!matcher.matches()){
                        	T.showLong(SettingFragment.this, getResources().getString(R.string.input_right_email));
                        	et_value.requestFocus();
                            // The failing field takes focus and the flag is set before null is
                            // returned, so callers can tell a bad row from a blank one.
                            mContactFormatIsErr = true;
                            return null;
                        }
                    } else if("P".equals(type)){
                        if (null == mPhonePattern) {
                            mPhonePattern = Pattern.compile("\\d+");
                        }
                        Matcher matcher = mPhonePattern.matcher(value);
                        if(!matcher.matches()){
        					et_value.requestFocus();
                            T.showLong(SettingFragment.this, getResources().getString(R.string.input_right_mobilphone));
                            mContactFormatIsErr = true;
                        	return null;
                        }
                    }
                }
            }
            contact = finalContact;
        }
        return contact;
    }

    /**
     * Collects contacts in container order: email, then phone, then other. It returns null as soon
     * as a row fails a check; blank rows are skipped. The result is the list that the title-bar
     * save sends.
     */
    private List<LoginContact> getContacts() {
        List<LoginContact> contacts = new ArrayList<LoginContact>();
        LoginContact contact = null;
        int count = ll_setting_email.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = ll_setting_email.getChildAt(i);
            if (child != null) {
                contact = getContact(child, "E");
            }
            if (contact != null) {
            	contacts.add(contact);
            } else if (mContactFormatIsErr) {
                return null;
            }
        }
        count = ll_setting_phone.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = ll_setting_phone.getChildAt(i);
            if (child != null) {
                contact = getContact(child, "P");
            }
            if (contact != null) {
                contacts.add(contact);
            } else if (mContactFormatIsErr) {
                return null;
            }
        }
        count = ll_setting_other.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = ll_setting_other.getChildAt(i);
            if (child != null) {
                contact = getContact(child, "O");
            }
            if (contact != null) {
                contacts.add(contact);
            } else if (mContactFormatIsErr) {
            	contacts = null;
                break;
            }
        }
        return contacts;
    }

    /**
     * The User from UserPrefs. It is reloaded in initUserInfo and replaced by the parsed response
     * after an avatar or name update.
     */
    private User user;

    /**
     * Shows the cached counts, then asks the server for the user's profile when a user id is
     * known. On success the counts are shown and saved to UserPrefs; a parse error is printed and
     * the cached counts stay. The company name comes from Me.
     */
    private void initDatas() {
        loadLocalDatas();

        if (user == null) {
            user = UserPrefs.getUser();
        }
        if (user != null && user.getId() != null) {
            HttpClientKDCommonGetPacket packet = AccountBusinessPacket.showUser(user.getId());
            HttpManager.getInstance().getConcurrentEngineManager()
                .putHttpEngine(packet, this, new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

                    @Override
                    public void onSuccess(int Id, HttpClientKDCommonGetPacket packet) {
                        JSONObject json = packet.mJsonObject;
                        try {
                            mData = new User(json);
                            if (mData != null) {
                                loadDatas(mData);
                                saveDatas(mData);

                            }
                        }
                        catch (WeiboException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(int Id, HttpClientKDCommonGetPacket packet, AbsException exception) {
                    }
                });
        }
        tvCompany.setText(Me.get().getCurrentCompanyName());
    }

    /**
     * Negative counts show as 0. The follow view shows friendsCount and the fan view shows
     * followersCount; saveDatas and loadLocalDatas use the same pairing, so cached and live values
     * land in the same views.
     */
    private void loadDatas(User user) {
        wg_follower.setText("" + (user.getFriendsCount() > 0 ? user.getFriendsCount() : 0));
        wg_friend.setText("" + (user.getFollowersCount() > 0 ? user.getFollowersCount() : 0));
        wg_status.setText("" + (user.getStatusesCount() > 0 ? user.getStatusesCount() : 0));
        wg_topic.setText("" + (user.getTopicCount() > 0 ? user.getTopicCount() : 0));
        wg_favourite.setText("" + (user.getFavouritesCount() > 0 ? user.getFavouritesCount() : 0));
    }

    /**
     * When getInvitation() is "2", the department and name rows are disabled and their arrows
     * hidden. gotoSetName checks the same value before opening the name dialog.
     */
    private void setIsIntergrationMode() {
        if ("2".equals(ShellSPConfigModule.getInstance().getInvitation())) {
            layoutDepartment.setEnabled(false);
            ivDepartmentRight.setVisibility(View.INVISIBLE);
            edit_layout.setEnabled(false);
            ivUserNameRight.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the counts cached by saveDatas. The bind-mobile row is hidden when no phone is bound,
     * and otherwise shows that number.
     */
    private void loadLocalDatas() {
        wg_follower.setText("" + UserPrefs.getFollow_count());
        wg_friend.setText("" + UserPrefs.getFriend_count());
        wg_status.setText("" + UserPrefs.getStatus_count());
        wg_topic.setText("" + UserPrefs.getTopic_count());
        wg_favourite.setText("" + UserPrefs.getFavourite_count());
        String bindPhone = UserPrefs.getBindPhone();
        if (VerifyTools.isEmpty(bindPhone)) {
            layoutBindMobile.setVisibility(View.GONE);
        } else {
            tvBindMobile.setText(bindPhone);

        }
        
        // Only the arrow is hidden here. Clicks are blocked by initEvent not attaching the
        // listener in this same case.
        if (shellContext.getSupportNotMobile().equals("1")) {
        	//如果预置无手机绑定，则不可点击
			ivBindMobileRight.setVisibility(View.INVISIBLE);
		}
        setIsIntergrationMode();
    }

    /**
     * Stores the counts, department and job title for the next launch, using the same count
     * pairing as loadDatas.
     */
    private void saveDatas(User user) {
        UserPrefs.setFriend_count(user.followersCount);
        UserPrefs.setFollow_count(user.friendsCount);
        UserPrefs.setStatus_count(user.statusesCount);
        UserPrefs.setTopic_count(user.topicCount);
        UserPrefs.setFavourite_count(user.favouritesCount);
        UserPrefs.setDepartment(user.department);
        UserPrefs.setJobTitle(user.job_title);
    }

    /**
     * A deep-link Uri chooses an action by its function name: "avatar", "dept", "phone" or
     * "username". Other names, or an intent with no data, do nothing.
     */
    private void handlerIntent(Intent intent) {
        if (intent != null) {
            Uri schemeUri = intent.getData();
            if (schemeUri != null) {
                final String func = SchemeUtil.getSchemeFunc(schemeUri);
                if ("avatar".equals(func)) {
                    gotoSetAvatar();
                } else if ("dept".equals(func)) {
                    gotoSetDept();
                } else if ("phone".equals(func)) {
                    gotoBindPhone();
                } else if ("username".equals(func)) {
                    gotoSetName();
                }
            }
        }
    }

    /**
     * Opens the bind screen when no phone is cached, and the replace screen, with the current
     * number, when one is. Both use code 108, so one onActivityResult branch shows the result.
     */
    private void gotoBindPhone() {
        String bindPhone = UserPrefs.getBindPhone();
        if (VerifyTools.isEmpty(bindPhone)) {
            Intent intent = new Intent(SettingFragment.this, MobileBindInputActivity.class);
            intent.putExtra("MobileBindFromWhere", 0);
            startActivityForResult(intent, 108);
        } else {
            Intent intent = new Intent(SettingFragment.this, MobileBindReplacePhoneActivity.class);
            intent.putExtra("MobileBindPhoneNumber", bindPhone);
            startActivityForResult(intent, 108);
        }
    }

    /**
     * In integration mode only a notice with a confirm button is shown. Otherwise the department
     * picker opens with the current label, and its result arrives under requestcode_setDepartment.
     */
    private void gotoSetDept() {
        if (ActivityIntentTools.isIntergrationMode()) {
            DialogFactory.showAlert(SettingFragment.this, getResources().getString(
                R.string.warm_tip), getResources().getString(R.string.work_circle_maintain_service), getResources()
                .getString(R.string.sure), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, "", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, null);
        } else {
            Intent intentDep = new Intent(this, DepartmentSelectActivity.class);
            intentDep.putExtra(EXTRA_FROM_STRING, EXTRA_FROM);
            intentDep.putExtra(EXTRA_DEPARTMENT, tvDepartment.getText().toString());
            startActivityForResult(intentDep, requestcode_setDepartment);

            TrackUtil.traceEvent(SettingFragment.this, "settings_personal_department_open");
        }
    }

    /**
     * Menu index 0 takes a photo and index 1 picks from the gallery, so the order of the
     * picture_action_menu array must match. Other indexes do nothing.
     */
    private void gotoSetAvatar() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingFragment.this);
        String[] menu = getResources().getStringArray(R.array.picture_action_menu);

        builder.setTitle(R.string.select_picture_action).setItems(menu, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: {
                        getPicFromCapture();
                        break;
                    }
                    case 1: {
                        getPicFromContent();
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        builder.create().show();
        TrackUtil.traceEvent(SettingFragment.this, "settings_personal_headpicture");
    }

    /**
     * Blocked with a notice when getInvitation() is "2", which is the same test
     * setIsIntergrationMode uses to disable the row.
     */
    private void gotoSetName() {
        if ("2".equals(ShellSPConfigModule.getInstance().getInvitation())) {
            DialogFactory.showAlert(SettingFragment.this, getResources().getString(
                R.string.warm_tip), getResources().getString(R.string.work_circle_maintain_service), getResources()
                .getString(R.string.sure), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, "", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, null);
        } else {
            showUpdateTitleDialog();
        }

    }

    /**
     * Every row click goes through here.
     */
    @Override
    public void onClick(View v) {

        // The default label comes first and has no break. A click on the bind-mobile or department
        // row jumps straight to its own case and breaks. Any other id runs the connection check
        // first, returning if it fails and falling through to break if it passes.
        switch (v.getId()) {
            default: {
                if (!RegisterFlowUtil.getInstance().checkIfMelveNixConnected(SettingFragment.this, true)) {
                    return;
                }
            }
            case R.id.layout_bind_mobile:
            case R.id.layout_set_department: {
                break;
            }
        }

        // Dispatches the click to its action.
        switch (v.getId()) {
            case R.id.layout_friend:// 粉丝
                gotoMyInfo(1, mData != null ? mData.getFollowersCount() : 0);
                break;
            case R.id.layout_status:// 我的
                gotoMyInfo(2, mData != null ? mData.getStatusesCount() : 0);
                break;
            case R.id.layout_update_profile:// 修改头像
                gotoSetAvatar();
                break;
            case R.id.layout_user:// 修改用户名
                gotoSetName();
                break;
            case R.id.layout_set_department: {
                gotoSetDept();
                break;
            }
            case R.id.layout_bind_mobile: {
                gotoBindPhone();
                break;
            }
            case R.id.layout_bind_mobile1:
            {
            	// The "not set" text is turned into null so the dialog opens empty rather than
            	// showing the placeholder as input.
            	String phone1 = tvMobile1.getText().toString();
            	if(StringUtils.isBlank(phone1) || phone1.equals(getString(R.string.not_set)))
            		phone1 = null;
            	DialogFactory.showMyDialogNormal(this, getResources().getString(R.string.phone_num_one), phone1, 
            			getResources().getString(R.string.cancel), new onBtnClickListener() {
							
							@Override
							public void onBtnClick(View view) {
								return;								
							}
						}, getResources().getString(R.string.sure), new onBtnClickListener() {
							
							@Override
							public void onBtnClick(View view) {
								// The OK button's view tag carries the entered text. Blank text
								// sends "", which clears the field on the server.
								final String etContent = view.getTag().toString();
								final SavePersonInfoRequest personInfoRequest = new SavePersonInfoRequest();
								if(StringUtils.isBlank(etContent))
									personInfoRequest.setPhone1("");
								else {
									//特殊字符过滤
									String filter = etContent.replace("(", "").replace(")", "").replace("-", "").replace("（", "").replace("）", "").replace(" ", "").replace("-", "");
									if(null == mPhonePattern) {
										mPhonePattern = Pattern.compile("\\d+");
									}
									// Brackets, full-width brackets, spaces and hyphens are
									// removed only for the digit check; the unfiltered text is
									// what gets sent. For example, "(010) 1234-5678" is checked as
									// "01012345678", passes, and is sent as typed. A failed check
									// returns before any request.
									Matcher matcher = mPhonePattern.matcher(filter);
									if (!matcher.matches()) {
										T.showLong(SettingFragment.this, getResources().getString(R.string.input_right_mobilphone));
										return;
									}
									personInfoRequest.setPhone1(etContent);
								}
								
								SavePersonInfoResponse response = new SavePersonInfoResponse();
								NetInterface.doSimpleHttpRemoter(personInfoRequest, response, new AsynCallback<Response>() {

									@Override
									public void callback(Response r) {
										// The label changes only after the server accepts the
										// value, and a cleared value shows "not set". On failure
										// the label keeps its old text and modify_fail is shown.
										if(r.isOk()){
											if(StringUtils.isBlank(etContent))
												tvMobile1.setText(getString(R.string.not_set));
											else
												tvMobile1.setText(etContent);
										}else{
											T.showShort(SettingFragment.this, getResources().getString(R.string.modify_fail));	
										}
									}
								});
							}
						}, false, false, true).setMyBtnLeftTextColor(getResources().getColor(R.color.guide_fc5));
            	
                break;
            }
            case R.id.layout_bind_mobile2:
            {
            	// Same flow as office phone one, but for phone two. This value is trimmed before
            	// the placeholder test.
            	String phone2 = tvMobile2.getText().toString().trim();
            	if(StringUtils.isBlank(phone2) || phone2.equals(getString(R.string.not_set)))
            		phone2 = null;
            	DialogFactory.showMyDialogNormal(this, getResources().getString(R.string.phone_num_two), phone2, 
            			getResources().getString(R.string.cancel), new onBtnClickListener() {
							
							@Override
							public void onBtnClick(View view) {
								return;								
							}
						}, getResources().getString(R.string.sure), new onBtnClickListener() {
							
							@Override
							public void onBtnClick(View view) {
								final String etContent = view.getTag().toString();
								final SavePersonInfoRequest personInfoRequest = new SavePersonInfoRequest();
								if(StringUtils.isBlank(etContent))
									personInfoRequest.setPhone2("");
								else{
									//特殊字符过滤
									String filter = etContent.replace("(", "").replace(")", "").replace("-", "").replace("（", "").replace("）", "").replace(" ", "").replace("-", "");
									if (null == mPhonePattern) {
										mPhonePattern = Pattern.compile("\\d+");
                                    }
                                    Matcher matcher = mPhonePattern.matcher(filter);
									if (!matcher.matches()) {
										T.showLong(SettingFragment.this, getResources().getString(R.string.input_right_mobilphone));
										return;
									}
									personInfoRequest.setPhone2(etContent);
								}
								
								
								SavePersonInfoResponse response = new SavePersonInfoResponse();
								NetInterface.doSimpleHttpRemoter(personInfoRequest, response, new AsynCallback<Response>() {

									@Override
									public void callback(Response r) {
										if(r.isOk()){
											if(StringUtils.isBlank(etContent))
												tvMobile2.setText(getString(R.string.not_set));
											else
												tvMobile2.setText(etContent);
										}else{
											T.showShort(SettingFragment.this, getResources().getString(R.string.modify_fail));	
										}
									}
								});
							}
						}, false, false, true).setMyBtnLeftTextColor(getResources().getColor(R.color.guide_fc5));
            	
                break;
            }
            case R.id.layout_bind_email:
            {
            	// Same flow as the phone dialogs, except no characters are stripped: the raw text
            	// must match the email pattern itself.
            	String tip = tvFoxmail.getText().toString().trim();
            	if(StringUtils.isBlank(tip) || tip.equals(getString(R.string.not_set)))
            		tip = null;
            	DialogFactory.showMyDialogNormal(this, getResources().getString(R.string.foxmail), tip, 
            			getResources().getString(R.string.cancel), new onBtnClickListener() {
							
							@Override
							public void onBtnClick(View view) {
								return;								
							}
						}, getResources().getString(R.string.sure), new onBtnClickListener() {
							
							@Override
							public void onBtnClick(View view) {
								final String etContent = view.getTag().toString();
								final SavePersonInfoRequest personInfoRequest = new SavePersonInfoRequest();
								if(StringUtils.isBlank(etContent))
									personInfoRequest.setFoxmail("");
								else{
									
                                    if (null == mEmailPattern) {
                                        mEmailPattern = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
                                    }
                                    Matcher matcher = mEmailPattern.matcher(etContent);
									if (!matcher.matches()) {
										T.showLong(SettingFragment.this, getResources().getString(R.string.input_right_email));
										return;
									}
									personInfoRequest.setFoxmail(etContent);
								}
								
								SavePersonInfoResponse response = new SavePersonInfoResponse();
								NetInterface.doSimpleHttpRemoter(personInfoRequest, response, new AsynCallback<Response>() {

									@Override
									public void callback(Response r) {
										if(r.isOk()){
											if(StringUtils.isBlank(etContent))
												tvFoxmail.setText(getString(R.string.not_set));
											else
												tvFoxmail.setText(etContent);
										}else{	
											T.showShort(SettingFragment.this, getResources().getString(R.string.modify_fail));
										}
									}
								});
							}
						}, false, false, true).setMyBtnLeftTextColor(getResources().getColor(R.color.guide_fc5));
            	
                break;
            }
            // Opens the date picker; the new date is saved to the server before the label changes.
            case R.id.layout_birthday:
            	pickDate();
                break;
            
            // These rows are visible only in edit mode, and each adds one blank row of its type.
            case R.id.layout_add_phone:
                addOneContactUI("P");
                break;
            case R.id.layout_add_email:
                addOneContactUI("E");
                break;
            case R.id.layout_add_other:
            	addOneContactUI("O");
                break;
            case R.id.layout_draft:// 微博草稿箱
                if (draft_count >= 0) {
                    ActivityIntentTools.gotoActivityNotFinish(SettingFragment.this, StatusDraftActivity.class);
                }
                break;
            // gotoMyInfo positions run follow 0, fan 1, status 2, topic 3, favourite 4. Each count
            // comes from mData, or 0 before showUser returns.
            case R.id.layout_follow:// 关注人
                gotoMyInfo(0, mData != null ? mData.getFriendsCount() : 0);
                break;
            case R.id.layout_topic:// 话题
                gotoMyInfo(3, mData != null ? mData.getTopicCount() : 0);
                break;
            case R.id.layout_favourite:// 收藏
                gotoMyInfo(4, mData != null ? mData.getFavouritesCount() : 0);
                break;

        }
    }

    private boolean isFinish = false;
    /**
     * Starts the picker at the shown birthday, parsed as yyyy-MM-dd. Blank text gives today, and
     * so does unparsable text such as the "not set" string. For example, "1990-05-07" sets year
     * 1990, month 4 (zero-based) and day 7.
     */
    private void pickDate() {
        String time = tvBirthday.getText().toString();
        Date date;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        if (!StringUtils.isBlank(time)) {
            try {
                date = format.parse(time);
            } catch (ParseException e) {
                date = new Date();
                e.printStackTrace();
            }
        } else {
            date = new Date();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DATE);

        // The picker's values are sent as a birthday update, and the label changes only when the
        // server accepts it.
        DatePickerDialog mDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, so 1 is added before formatting: (1990, 4, 7) becomes
                // "1990-05-07".
                final String newDate = formatDate(year, monthOfYear + 1, dayOfMonth);
                final SavePersonInfoRequest personInfoRequest = new SavePersonInfoRequest();
                personInfoRequest.setBirthday(newDate);
                
                SavePersonInfoResponse response = new SavePersonInfoResponse();
                NetInterface.doSimpleHttpRemoter(personInfoRequest, response, new AsynCallback<Response>() {

					@Override
					public void callback(Response r) {
						if(r.isOk()){
							tvBirthday.setText(newDate);
						}else{
							T.showShort(SettingFragment.this, getResources().getString(R.string.modify_fail));	
						}
					}
				});
                isFinish = false;
            }
        }, year, month, day);
        // The positive button is relabeled "finish" and given the dialog itself as its listener,
        // so pressing it still delivers the chosen date to onDateSet.
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.finish), mDialog);
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				isFinish = false;
			}
		});
        mDialog.show();
    }

    /**
     * Zero-pads the month and day to two digits and leaves the year as given: (2001, 3, 9) gives
     * "2001-03-09".
     */
    private String formatDate(int year, int month, int day) {
        StringBuilder date = new StringBuilder();
        date.append(year);
        date.append("-");
        if(month < 10)
        	date.append("0");
        date.append(month);
        date.append("-");
        if(day < 10)
        	date.append("0");
        date.append(day);
        return date.toString();
    }

    /**
     * Opens MyInfoFragment at the given position only when the connection check passes and the
     * count is not negative.
     */
    private void gotoMyInfo(int position, int count) {
        if (RegisterFlowUtil.getInstance().checkIfMelveNixConnected(SettingFragment.this, true)) {
            if (count < 0) {
                return;
            }

            Intent intent = new Intent();
            intent.setClass(SettingFragment.this, MyInfoFragment.class);
            intent.putExtra("position", position);
            // The "count" extra is always the favourite view's text, whatever the position. The
            // count argument only blocks negative values.
            intent.putExtra("count", wg_favourite.getText().toString());
            startActivity(intent);
        }
    }

    /**
     * Refreshes the avatar, name and draft count from UserPrefs and Me. It runs on every resume
     * and after the remote person load.
     */
    private void initUserInfo() {

        user = UserPrefs.getUser();
        draftHelper = new StatusDraftHelper();

        //头像
        String portraitUrl = user.profileImageUrl + "&spec=180";
        // "&spec=180" is appended to the stored avatar URL before loading, with the default
        // portrait as the placeholder.
        ImageLoaderUtils.displayImage(portraitUrl, mUserImageView, R.drawable.common_img_userpic_normal, false, 90);
        //用户名
        wg_username1.setText(Me.get().name);
        //草稿箱
        draft_count = draftHelper.queryCount();
        // A zero or negative count shows as "0".
        wg_draft.setText(draft_count > 0 ? draft_count + "" : 0 + "");

        // The red dot next to the draft label is set only when a badge view exists for
        // tvTipsDraft. It shows when the draft table has at least one entry.
        BadgeView badgeView = ActivityUtils.getBadgeView(tvTipsDraft);
        if (badgeView != null) {
            StatusDraftHelper draftHelper = new StatusDraftHelper();
            int draftCount = draftHelper.queryCount();
            if (draftCount > 0) {
                Drawable drawable = getResources().getDrawable(R.drawable.common_img_new_dot_normal);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvTipsDraft.setCompoundDrawables(null, null, drawable, null);
            } else {
                tvTipsDraft.setCompoundDrawables(null, null, null, null);
            }
        }

    }

    /**
     * 修改用户名
     */
    private void showUpdateTitleDialog() {
        // The current name prefills the input each time. The dialog is built once and kept in the
        // dialog field, so later calls only show it again.
        strRanName = wg_username1.getText().toString().trim();
        mEditText.setText(strRanName);
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.input_name))
                .setView(mEditText)
                .setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The input is trimmed. An empty name opens the invalid-name notice, an
                        // unchanged name does nothing, and any other name goes to saveUserName.
                        strRanName = mEditText.getText().toString().trim();
                        dialog.dismiss();
                        ActivityUtils.hideInputManager(SettingFragment.this);
                        if (Utils.isEmptyString(strRanName)) {
                            showUserNameInvalidDialog();
                        } else if (!wg_username1.getText().toString().equals(strRanName)) {
                            saveUserName();
                        }
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityUtils.hideInputManager(SettingFragment.this);
                        dialog.dismiss();
                    }
                }).create();
        }
        dialog.show();
    }

    /**
     * Tells the user the entered name is empty; both buttons only close the notice.
     */
    private void showUserNameInvalidDialog() {
        DialogFactory.showAlert(SettingFragment.this, getResources().getString(R.string.tip), getResources().getString(
            R.string.input_right_name), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Checks the name before sending it. A space after the first character is rejected; strRanName
     * is already trimmed, so a leading space can't occur. The length, counted by getNumLeftStr,
     * must be 2 to 10. The pattern allows CJK ideographs from U+4E00 to U+9FBF, word characters
     * and dots.
     */
    private void saveUserName() {

        if (strRanName.indexOf(" ") > 0) {
            ToastUtils.showMessage(this, getResources().getString(R.string.name_not_contain_blank), Toast.LENGTH_LONG);
        } else {
            // For example, "张三" counts 2 and passes, while "abc" counts 1 and gets the too-short
            // message.
            if (getNumLeftStr(strRanName) >= 2 && getNumLeftStr(strRanName) <= 10) {
                Pattern pattern = Pattern.compile("[\\u4E00-\\u9FBF\\w.]+");
                Matcher matcher = pattern.matcher(strRanName);
                if (matcher.matches()) {
                    TrackUtil.traceEvent(SettingFragment.this, "settings_personal_name");
                    updateUserName(strRanName);
                } else {
                    ToastUtils.showMessage(this, getResources().getString(R.string.name_only_allow), Toast.LENGTH_LONG);
                }
            } else {
                if (getNumLeftStr(strRanName) < 2) {
                    ToastUtils.showMessage(this, getResources().getString(R.string.name_less_more_than), Toast.LENGTH_LONG);
                } else {
                    ToastUtils.showMessage(this, getResources().getString(R.string.name_not_more_than), Toast.LENGTH_LONG);
                }
            }
        }
    }

    /**
     * Uploads the cropped avatar when a file exists.
     */
    private void saveUserIcon() {
        if (file != null) {
            updateUserIcon(file);
        }
    }
    
    /**
     * Records the new avatar URL for this user id through LoginUserDaoHelper. The helper is
     * created on first use.
     */
    private void saveLoginUser(User user) {
    	if (mLoginUserDaoHelper == null)
    	{
    		mLoginUserDaoHelper = new LoginUserDaoHelper();
    	}
    	mLoginUserDaoHelper.updateLogin(user.id, user.profileImageUrl);
    }

    /**
     * 获取本地图片
     */
    private void getPicFromContent() {
        // Utils.getPicFromSDCard may return null, and then nothing opens.
        Intent intent = Utils.getPicFromSDCard(this);
        if (intent != null) {
            startActivityForResult(intent, requestcode_getPhoto);
        }
    }

    /**
     * Counts name length in units. Each character that takes two bytes in GBK counts one unit, and
     * every two single-byte characters count one unit, so an odd one left over is dropped. A name
     * that comes to exactly 10 units with an odd single-byte count returns 21, which saveUserName
     * rejects as too long.
     */
    protected int getNumLeftStr(String content) {
        int leftCount = 0;
        if (content != null) {
            String s = content.trim();
            int chn_num = 0;
            int halfWidthCount = 0;
            int oddCount = 0;
            try {
                // GBK encodes ASCII in one byte and CJK in two, so the byte count minus the
                // character count gives the number of two-byte characters. If the encoding fails,
                // the count stays 0.
                chn_num = s.getBytes("GBK").length - s.length();
                int chrnum = s.length() - chn_num;
                if (chrnum > 0) {
                    if (chrnum % 2 == 1) {
                        oddCount = 1;
                    } else {
                        oddCount = 0;
                    }
                    // For chrnum 3 this is 1 + 1 - 1 = 1, and for chrnum 4 it is 2 + 0 - 0 = 2, so
                    // it always equals chrnum / 2 rounded down.
                    halfWidthCount = (chrnum / 2) + (chrnum % 2) - oddCount;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            leftCount = chn_num + halfWidthCount;
            // Example: nine CJK characters and "abc" give 9 + 1 = 10 with an odd count, so 21 is
            // returned and the name is rejected.
            if (leftCount == 10 && oddCount > 0) {
                leftCount = 21;
            }
        }

        return leftCount;

    }

    /**
     * 拍照内容
     */
    private void getPicFromCapture() {
        // Makes a fresh target file, then opens the camera to write into it. The result returns as
        // requestcode_takePhoto.
        createFilePhoto();
        StatusNewActivity.openCameraCapture(SettingFragment.this, requestcode_takePhoto, file);
    }

    /**
     * 图片旋转并保存
     * 
     * @param file
     */
    private void rotatePicAndSave(File file) {
        // Makes the captured photo upright. A rotation that is a multiple of 360 is left alone.
        // Otherwise the image is decoded at a suitable size, rotated, and written back over the
        // same file as JPEG at quality 100.
        if (file != null) {
            String imagePath = file.getAbsolutePath();
            int degree = ImageUtils.readPictureDegree(imagePath);
            if (degree % 360 != 0) {
                Bitmap mBitmap = ImageUtils.getSuitableBigBitmap(SettingFragment.this, imagePath);
                mBitmap = ImageUtils.rotate(degree, mBitmap);
                try {
                    FileOutputStream outputStream = new FileOutputStream(file);
                    if (mBitmap != null) {
                        // The stored rotation is reset to 0 only when the write succeeds, so the
                        // image isn't rotated a second time by later readers.
                        if (mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
                            ImageUtils.savePictureDegree(imagePath, 0);
                        }
                    }
                    outputStream.flush();
                    outputStream.close();
                }
                catch (OutOfMemoryError err) {
                    err.printStackTrace();
                }
                catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                // The bitmap is recycled after the write attempt, whether it succeeded or not.
                if (mBitmap != null) {
                    mBitmap.recycle();
                }
            }
        }
    }

    /**
     * Points the shared file field at a new name in FileUtils.IMAGE_PATH. Any existing file with
     * that name is deleted and an empty one created. If creation fails the error is only printed,
     * and file still names the path.
     */
    public void createFilePhoto() {
        // 创建文件名
        file = new File(FileUtils.IMAGE_PATH, Utils.getPhotoFileName());
        // 如果文件已经存在，则删除
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Uploads the avatar as image/jpeg while a progress dialog blocks the screen. On success the
     * returned User is saved to UserPrefs, RuntimeConfig and the login store. Me's photo URL is
     * then updated and saved, along with the cached PersonDetail. A parse failure or a network
     * failure shows modify_info_fail.
     */
    public void updateUserIcon(final File file) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.commiting_head_portrait_info_wait));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        HttpParameters.FileParameter fParam = new HttpParameters.FileParameter();
        fParam.path = file.getAbsolutePath();
        fParam.fileType = "image/jpeg";
        HttpClientKDCommonPostPacket packet = AccountBusinessPacket.updateProfileImage(fParam);
        HttpManager.getInstance().getConcurrentEngineManager()
            .putHttpEngine(packet, this, new GJHttpCallBack<HttpClientKDCommonPostPacket>() {

                @Override
                public void onSuccess(int Id, HttpClientKDCommonPostPacket packet) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    try {
                        user = new User(packet.mJsonObject);
                        UserPrefs.setUser(user);
                        RuntimeConfig.setUser(user);
                        saveLoginUser(user);
                        String portraitUrl = user.profileImageUrl + "&spec=180";
                        // Moves the uploaded file under the name of the new URL's MD5 hash. After
                        // this, file no longer names an existing file.
                        copyFile(user.profileImageUrl, file);
                        ImageLoaderUtils.displayImage(portraitUrl, mUserImageView, R.drawable.common_img_userpic_normal, false, 10);
                        ((Me) Me.get()).photoUrl = user.profileImageUrl;
                        // Writes the photo URL set just above to Me's persisted copy.
                        Me.putPhotoUrl(((Me) Me.get()).photoUrl);
                        PersonDetail person = Cache.getPersonDetail(Me.get().id);
                        if (person != null) {
                            person.photoUrl = user.profileImageUrl;
                            Cache.updatePersonCache(person);
                        }

                    }
                    catch (WeiboException e) {
                        ToastUtils.showMessage(SettingFragment.this, getResources().getString(R.string.modify_info_fail),
                            0);
                    }
                }

                @Override
                public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException exception) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    ToastUtils.showMessage(SettingFragment.this, getResources().getString(R.string.modify_info_fail), 0);
                }
            });
    }

    /**
     * Moves the file rather than copying it: it renames the file to the MD5 hash of the URL inside
     * FileUtils.IMAGE_PATH. The rename result is not checked.
     */
    private void copyFile(String profileImageUrl, File file) {
        String md5Hash = FileUtils.getMD5Hash(profileImageUrl);
        File nFile = new File(FileUtils.IMAGE_PATH, md5Hash);
        file.renameTo(nFile);
    }

    /**
     * Sends the strRanName field rather than the userName parameter; both hold the same value when
     * called from saveUserName. On success the name is written to UserPrefs, Me, the "xt_me_name"
     * key, the cached PersonDetail and the label.
     */
    public void updateUserName(final String userName) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.commiting_user_info_wait));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        HttpClientKDCommonPostPacket packet = AccountBusinessPacket.updateProfile(strRanName, "", "", "", "");
        HttpManager.getInstance().getConcurrentEngineManager()
            .putHttpEngine(packet, this, new GJHttpCallBack<HttpClientKDCommonPostPacket>() {

                @Override
                public void onSuccess(int Id, HttpClientKDCommonPostPacket packet) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    try {
                        user = new User(packet.mJsonObject);

                        //保存username
                        UserPrefs.setUser(user);
                        ((Me) Me.get()).name = strRanName;
                        AppSPConfigModule.getInstance().putString("xt_me_name", strRanName);
                        PersonDetail mySelf = Cache.getPersonDetail(Me.get().id);
                        if (mySelf != null) {
                            mySelf.name = strRanName;
                            Cache.updatePersonCache(mySelf);
                        }
                        wg_username1.setText(strRanName);
                    } catch (WeiboException e) {
                        // A parse failure resets strRanName from the label, which still shows the
                        // old name.
                        strRanName = wg_username1.getText().toString();
                        ToastUtils.showMessage(SettingFragment.this, getResources().getString(R.string.modify_info_fail), 0);
                    }
                }

                @Override
                public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException exception) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    // A failure message containing "name already exist or illegal" gets the
                    // the_name_registered text; any other failure gets the general
                    // modify_info_fail text.
                    if(exception.getMessage().contains("name already exist or illegal")){
                    	ToastUtils.showMessage(SettingFragment.this, getResources().getString(R.string.the_name_registered), 0);
                    }else{
                    	ToastUtils.showMessage(SettingFragment.this, getResources().getString(R.string.modify_info_fail), 0);
                    }
                    // The name is restored from the label so a later save compares against the
                    // name still on the server.
                    strRanName = wg_username1.getText().toString();
                }
            });
    }
    
	
	/**
	 * Copies each non-empty field of the person into Me. The company and contact rows are updated
	 * only when eName is non-empty, and that update runs through runOnUiThread because this method
	 * is called from run(). The literal string "null" counts as unset, so it shows the "not set"
	 * text.
	 */
	private void updateMe(final PersonInfo personInfo) {
		if (personInfo != null) {
			if (!TextUtils.isEmpty(personInfo.department)) {
				((Me) Me.get()).department = personInfo.department;
			}
			if (!TextUtils.isEmpty(personInfo.jobTitle)) {
				((Me) Me.get()).jobTitle = personInfo.jobTitle;
			}
			if (!TextUtils.isEmpty(personInfo.name)) {
				((Me) Me.get()).name = personInfo.name;
			}
			if (!TextUtils.isEmpty(personInfo.photoUrl)) {
				((Me) Me.get()).photoUrl = personInfo.photoUrl;
			}
            
			if(!TextUtils.isEmpty(personInfo.eName)) {
                runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        tvCompany.setText(personInfo.eName);
                        
                        if(!StringUtils.isBlank(personInfo.officePhone1) && !"null".equals(personInfo.officePhone1.trim()))
        					tvMobile1.setText(personInfo.officePhone1);
                        else
        					tvMobile1.setText(getString(R.string.not_set));
                        if(!StringUtils.isBlank(personInfo.officePhone2) && !"null".equals(personInfo.officePhone2.trim()))
        					tvMobile2.setText(personInfo.officePhone2);
                        else
        					tvMobile2.setText(getString(R.string.not_set));
                        if(!StringUtils.isBlank(personInfo.emails) && !"null".equals(personInfo.emails.trim()))
        					tvFoxmail.setText(personInfo.emails);
                        else
        					tvFoxmail.setText(getString(R.string.not_set));
                        if(!StringUtils.isBlank(personInfo.birthday) && !"null".equals(personInfo.birthday.trim()))
        					tvBirthday.setText(personInfo.birthday);
                        else
        					tvBirthday.setText(getString(R.string.not_set));
        	        
                    }
	            });
	        }
			// Me.put runs after all field writes, so its copy holds the new department, job title,
			// name and photo URL.
			Me.put((Me) Me.get());

		}
	}
}
