/*
 * Hosts a light-app web page in a WebView and answers the native requests the page makes through
 * the LightAppActivity bridge methods. onCreate reads the start URL and extras, marks a
 * public-account message as read, configures the WebView settings and then loads the URL. Simple
 * bridge calls check their parameters and either set an error on the response or start another
 * screen directly. Picker-style calls store the request and response in the req/resp fields,
 * switch the WebView client to asynchronous mode and start an activity for result.
 * onActivityResult or a location callback then builds a JSON reply and hands it to callBack, so
 * only one such request can be pending, and a newer one replaces it. The class also drives the
 * share menu, the share dialogs and the title-bar popup menu.
 */
package com.dornemex.eas.eclite.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.preview.QrCodeCameraPreviewActivity;
import com.melvenix.android.dailog.DialogBottom;
import com.melvenix.android.dailog.MsgShareDialog;
import com.melvenix.android.dailog.ShareDialogListener;
import com.melvenix.android.dailog.ShareOtherDialog;
import com.melvenix.android.dailog.StatusPopUpWindow;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.domain.JSFileInfo;
import com.melvenix.android.domain.KdDirOrFile;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.domain.MediaMessage;
import com.melvenix.android.domain.UserByToken;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.location.KDLocation;
import com.melvenix.android.location.LocationCallback;
import com.melvenix.android.location.LocationManager;
import com.melvenix.android.location.LocationManagerFactory;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.android.ui.activity.MobileCheckInActivity;
import com.melvenix.android.ui.activity.MyFileActivity;
import com.melvenix.android.ui.activity.PhotoFilterActivity;
import com.melvenix.android.ui.activity.SelectLocationActivity;
import com.melvenix.android.ui.baseview.impl.StatusPopWindowItem;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.InvitedParamUtil;
import com.melvenix.android.util.KLog;
import com.melvenix.android.util.SharedHelp;
import com.melvenix.android.util.StatusUtil;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.Utils;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.commons.IntentUtils;
import com.dornemex.eas.eclite.message.openserver.Enterprise;
import com.dornemex.eas.eclite.message.openserver.GetPersonsByOidsRequest;
import com.dornemex.eas.eclite.message.openserver.GetPersonsByOidsResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.invites.DepartmentSelectActivity;
import com.dornemex.eas.eclite.ui.invites.InvitedElistNoNetwork;
import com.dornemex.eas.eclite.ui.invites.InvitesColleaguesActivity;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.Base64;
import com.dornemex.eas.eclite.ui.utils.ECUtils;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.MD5;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.net.message.mcloud.GetAdminOpenIdRequest;
import com.dornemex.emp.net.message.mcloud.GetAdminOpenIdResponse;
import com.dornemex.xuntong.lightapp.runtime.LightAppActivity;
import com.dornemex.xuntong.lightapp.runtime.LightAppNativeRequest;
import com.dornemex.xuntong.lightapp.runtime.LightAppNativeResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supplies its layout and view ids to LightAppActivity through the getter overrides below and
 * implements the bridge handlers; fields mAct, req, resp, file and the upload callbacks are shared
 * between the handlers and onActivityResult.
 */
public class NewsWebViewActivity extends LightAppActivity {
    
	/**
	 * Bundle keys for the id lists sent to the department and person pickers; the whitelist key is
	 * also read back from their results and merged into the reply.
	 */
	public static final String EXTRA_BLACKLIST_LIGHT = "extra_blacklist_lightapp";
	public static final String EXTRA_WHITELIST_LIGHT = "extra_whitelist_lightapp";
	
	/**
	 * Result key under which the person picker returns its List of PersonDetail, read for both
	 * REQ_SELECTED_FROM and REQ_SELECTED_FROM_BLACK.
	 */
	public static final String GET_EXCUTOR_RESULT_KEY = "get_excutor_result_key";
	/**
	 * 是否可以选择多个人员
	 */
	public static final String IS_MULTIPLE_CHOICE = "is_multiple_choice";
	
	/**
	 * 是否初始化了创建人
	 */
	public static final String IS_INITSELECTPERSONONCREATE_CHOICE = "is_initselectpersononcreate_choice";
	
	/**
	 * 二维码
	 */
	public static final String QRCODE_STRING_DATA = "qrcode_string_data";
	
	/**
	 * Limits used by createPop: at most 7 popup rows in total, item titles cut to 6 characters
	 * plus "...", the popup title cut to 4 characters, and only the first POPUPTITLEMAXNUM - 1 = 3
	 * menuList names are examined.
	 */
	public static final int POPUPTITLEITEMSMAXNUM = 7;
	public static final int POPUPTITLEITEMTITLEMAXNUM = 6;
	public static final int POPUPTITLEMAXNUM = 4;
	
	private static final String TAG = NewsWebViewActivity.class.getSimpleName();
	
	/**
	 * Message code for handler; gotoApp posts it with an AppInfo when the target app cannot be
	 * started.
	 */
	private static final int UNINSTALL_APP = 2;//安装第三方应用
	/**
	 * Request code for PhotoFilterActivity; it must not match the REQ_* codes below (1 to 9 and 11
	 * to 13), because onActivityResult picks its branch by code alone.
	 */
	private static final int REQ_PHOTO_FILTER = 10;
    
    /**
     * Start URL loaded by handleBusiness and returned by getStartUrl; the share dialogs and the
     * open-in-browser action also read it.
     */
    private String url;
    private ProgressDialog mProgressDialog;
    private RecMessageItem recMsg = null;
    private Group group = null;
    /**
     * Alias of this activity used when starting screens and when checking isFinishing from
     * callbacks.
     */
    private Activity mAct = NewsWebViewActivity.this;
    private String titleName, backName;//backName为后退界面标题，titleName为本页面标题
    private int times = 0;//执行加载失败的次数
    /**
     * Set to "invalid" in onDestroy; showProgressDialog only shows its dialog while it is not
     * "invalid".
     */
    String mActivityState = "valid";
    /**
     * Request codes for startActivityForResult; onActivityResult maps each one to the JSON reply
     * it builds for the pending page request.
     */
    private final int REQ_SELECTED_FROM = 1;
    private final int REQ_GETPHOTO = 2;
    private final int REQ_CUTPHOTO = 3;
    private final int REQ_SHAREFILE_INFO = 4;
    private final int REQ_QRCODE_FROM = 5;
    private final int REQ_DEPARTMENT_FROM = 6;
    private final int REQ_GETPHOTO_NOT_CUT = 7;
    private final int REQ_TAKEPHOTO = 8;
    private final int REQ_TAKEPHOTO_NOT_CUT = 9;
    private final int REQ_DEPARTMENT_FROM_BLACK = 11;
    private final int REQ_SELECTED_FROM_BLACK = 12;
    private final int REQ_LOCATION_FROM_BLACK = 13;

    private ArrayList<Enterprise> enteringprises;
	private ArrayList<Enterprise>  enterprises;
	private UserByToken mUser;
	
	
    /**
     * Gallery image URI kept between the REQ_GETPHOTO result and the crop request it starts.
     */
    private Uri uri = null;
    /**
     * Photo file shared by the capture and crop flows: createFilePhoto makes it, the camera or
     * crop writes into it, and onActivityResult reads it later, so it must keep pointing at the
     * same file across the round trip.
     */
    File file;
    /**
     * Holds the id returned by TaskManager for the latest background image or file task.
     */
    private int mTaskId = -1;
    
    
    /**
     * Values passed only to gotoSetPic to choose a flow: REQ_GET_PIC selects the no-crop request
     * codes and any other value selects the crop codes. They reuse the numbers 1 and 2 but are
     * never sent as request codes themselves.
     */
    private final int REQ_GET_PIC = 1;
    private final int REQ_GET_PHOTO = 2;
    
    /**
     * While true no long-click listener is installed and the WebView keeps its default long-press
     * behaviour; when false, onCreate installs a listener that consumes every long press.
     */
    private boolean mSupportLongtouchMenu = true;
    
    // 未安装第三方应用时提示跳转到安装地址
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UNINSTALL_APP) {
                // msg.obj is the AppInfo built in gotoApp; the positive button opens its url in a
                // browser with the slide-in animation, and the negative button only closes the
                // dialog.
                final AppInfo appInfo = (AppInfo) msg.obj;
                DialogFactory.showAlert(NewsWebViewActivity.this,
                        getResources().getString(com.melvenix.client.R.string.install_app_tip, appInfo.appName),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                AndroidUtils.startBrowser(NewsWebViewActivity.this, appInfo.url);
                                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
        }
    };
    
    /**
     * Registered in onCreate for both connectivity changes and "light_app_share"; connectivity
     * broadcasts reach onReceive but fall through, and only the share action finishes the page,
     * unless it is already finishing.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("light_app_share") && !NewsWebViewActivity.this.isFinishing()) {
                NewsWebViewActivity.this.finish();
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is set up first because mTitleBar is used a few lines below.
        initActionBar(this);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("light_app_share");
        // Paired with unregisterReceiver in onDestroy; Android throws IllegalArgumentException
        // when unregistering a receiver that is not registered, so the two calls must stay
        // balanced.
        registerReceiver(myBroadcastReceiver, intentFilter);
        // The "webviewUrl" extra takes priority; a missing intent or a missing extra both give "",
        // which triggers the data-URI fallback below.
        url = (getIntent() == null ? "" : (getIntent().getStringExtra("webviewUrl") == null ? "" : getIntent().getStringExtra("webviewUrl")));
        // Deep-link fallback: the URL is the intent data path without its first character, and the
        // share-menu button is hidden for pages opened this way.
        if ((url == null || "".equals(url)) && getIntent().getData() != null) {
            url = getIntent().getData().getPath();
            url = (url == null || url.length() == 0) ? "" : url.substring(1, url.length());
            mTitleBar.setRightBtnStatus(View.INVISIBLE);
        }
        // Logs the URL after removeTicketParam, so the "ticket=" value and anything after it do
        // not reach the log.
        KLog.d("webview", "URL:" + removeTicketParam(url));
        backName = getIntent().getStringExtra("backName");
        titleName = getIntent().getStringExtra("titleName");
        recMsg = (RecMessageItem) getIntent().getSerializableExtra("RecMessageItem"); //群组消息
        group = (Group)getIntent().getSerializableExtra("Group");
        
        // Marks the message read for a public-account group, using publicId when set and otherwise
        // the id of the first participant; msgId is null when no RecMessageItem extra was passed.
        if(null != group && group.isPublicAccount()) {
            String pubId;
            if(!TextUtils.isEmpty(group.publicId)) {
                pubId = group.publicId;
            } else {
                pubId = group.paticipant.get(0).id;
            }
            HttpClientKDCommonPostPacket pa = AccountBusinessPacket.pubMsgRead(pubId, recMsg == null?null:recMsg.msgId);
            // Both callbacks are empty, so the outcome of the read receipt never affects the page.
            HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(pa, mAct,
                    new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
    
                        @Override
                        public void onSuccess(int Id, HttpClientKDCommonPostPacket packet) {
               
                        }
    
                        @Override
                        public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException exception) {
         
                        }
    
                    });
        }
        // Inviter user and enterprise lists are read by joinCompany to decide which screen follows
        // a join attempt.
        mUser = (UserByToken) getIntent().getSerializableExtra("inviter_user_info");
		enterprises = (ArrayList<Enterprise>) getIntent().getSerializableExtra("enterprises");
		enteringprises = (ArrayList<Enterprise>) getIntent().getSerializableExtra("enteringprises");
		
		
        // Any download the page starts is handed to the system as an ACTION_VIEW intent for the
        // download URL instead of being saved by the WebView.
        webview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        // Returning true from onLongClick consumes the press, so the WebView shows none of its own
        // long-press handling.
        if(!mSupportLongtouchMenu)
        {
        	webview.setOnLongClickListener(new View.OnLongClickListener() {
    			@Override  
    			public boolean onLongClick(View v) {  
    					return true;  
    			}  
    		});
        }

        if(!StringUtils.isBlank(titleName)){
            mTitleBar.setTopTitle(titleName);
        }
        //设置字体
        final int minimumFontSize=8;
        final int minimumLogicalFontSize=8;
        final int defaultFontSize=16;
        final int defaultFixedFontSize=13;
        WebSettings webSettings=webview.getSettings();
        webSettings.setMinimumFontSize(minimumFontSize);
        webSettings.setMinimumLogicalFontSize(minimumLogicalFontSize);
        webSettings.setDefaultFontSize(defaultFontSize);
        webSettings.setDefaultFixedFontSize(defaultFixedFontSize);
        
        //设置webcache的大小
        webSettings.setDomStorageEnabled(true);
        // App cache capped at 1024*1024*10 = 10,485,760 bytes, stored under the app-private
        // "lightapp" directory that getDir creates when missing.
        webSettings.setAppCacheMaxSize(1024*1024*10);  
       String lightAppPath = getApplicationContext().getDir("lightapp",0).getPath();
       String  appCachePath = lightAppPath+File.separator+"cache"; 
       
       webSettings.setAppCachePath(appCachePath);  
       webSettings.setAllowFileAccess(true);  
       webSettings.setAppCacheEnabled(true);  
       webSettings.setDatabaseEnabled(true);
       // The "database" subfolder of the same directory is reused as the geolocation database
       // path.
       String databasePath = lightAppPath+File.separator+"database";
       
        //设置定位数据库目录
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(databasePath);
        // Loading comes last so the first request already uses every setting made above.
        handleBusiness();
    }
    
    /**
     * Hides the share-menu button when the first participant of the group cannot share; it is
     * called from onResume and never shows the button again, so once hidden it stays hidden for
     * this activity.
     */
    private void initTitleMenuByGroup(Group g) {
        if(g!=null) {
            List<PersonDetail> paticipant = g.paticipant;
            if(paticipant != null && !paticipant.isEmpty()) {
                PersonDetail person = paticipant.get(0);
                if(person != null && !person.isCanShare()) {
                    mTitleBar.setRightBtnStatus(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // WebView.onPause and onResume only exist from HONEYCOMB (API 11), hence the version
        // checks here and in onResume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webview.onPause();
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    /**
     * Calls a public no-argument WebView method looked up by name through reflection; getMethod
     * finds only public methods, each failure is only logged, and nothing happens when webview is
     * null.
     */
    private void callHiddenWebViewMethod(String name){
      if( webview != null ){
        try {
          Method method = WebView.class.getMethod(name);
          method.invoke(webview);
        } catch (NoSuchMethodException e) {
          Log.i("No such method: " + name, e.toString());
        } catch (IllegalAccessException e) {
          Log.i("Illegal Access: " + name, e.toString());
        } catch (InvocationTargetException e) {
          Log.d("Invocation Target Exception: " + name, e.toString());
        }
      }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initTitleMenuByGroup(group);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webview.onResume();
        }
    }
    
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
	/**
	 * Loads the start URL read in onCreate.
	 */
	private void handleBusiness(){  	
		webview.loadUrl(url);
	}

    /**
     * Dismisses any earlier dialog before building a new cancelable, indeterminate one, so at most
     * one is held in the field; it is built but not shown once the activity is marked invalid.
     */
    private void showProgressDialog() {
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        
        mProgressDialog = DialogFactory.getProgressDlg(this, getResources().getString(com.melvenix.client.R.string.loading_tip));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        if(!mActivityState.equals("invalid"))
        {
	        mProgressDialog.show();
        }

    }
    
    private void dismissProgressDialog(){
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
    /**
     * Tears down in order: dismisses the dialog, unregisters the receiver registered in onCreate,
     * marks the state invalid, clears the inviter user kept in InvitedParamUtil and destroys the
     * WebView.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        unregisterReceiver(myBroadcastReceiver);
        mActivityState = "invalid";
        InvitedParamUtil.get().setUserByToken(null);
        webview.destroy();
    }
    
    /**
     * Every close path, including closeWebView, the share broadcast and mAct.finish in
     * joinCompany, comes through here and gets the slide-out animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right); 
    }
    
    /**
     * The remaining getters give LightAppActivity its start URL and the resource ids of the layout
     * and views it wires up.
     */
    @Override
    public String getStartUrl() {
        return url;
    }
    
    @Override
    public int getWebViewId() {
        return com.melvenix.client.R.id.app_detaill_wv;
    }
    
    @Override
    public int getLoadingProgressBar() {
        return com.melvenix.client.R.id.webview_progressbar;
    }
    
    @Override
    public int getBottomOperationLayoutId() {
        return com.melvenix.client.R.id.bottom_operation_layout;
    }
    
    @Override
    public int getBottomBackImageId() {
        return com.melvenix.client.R.id.bottom_back_imageview;
    }
    
    @Override
    public int getBottomAheadImageId() {
        return com.melvenix.client.R.id.bottom_ahead_imageview;
    }
    
    @Override
    public int getBottomRefreshImageId() {
        return com.melvenix.client.R.id.bottom_refresh_imageview;
    }

    @Override
    public int getLayoutId() {
        return com.melvenix.client.R.layout.fag_xtshell_app_detail;
    }
    
    /**
     * Starts from a colour resource and overrides it with the "prograssBarBgColor" extra when that
     * is not blank, so "#FF0000" gives 0xFFFF0000; Color.parseColor throws on unknown text, and
     * that exception is caught so the resource colour is kept. The raw extra is also stored in the
     * inherited prograssBgColor field.
     */
    @Override
    public int getPrograssBgColor() {
        int prograssBgColorARGB = getResources().getColor(com.melvenix.client.R.color.guide_fc5);
        prograssBgColor = getIntent().getStringExtra("prograssBarBgColor");
        try {
            if(!StringUtils.isStickBlank(prograssBgColor)) {
                prograssBgColorARGB = Color.parseColor(prograssBgColor);
            }
        } catch(Exception e) {
            
        }
        
        return prograssBgColorARGB;
    }
    
    @Override
    public int getRootViewId() {
        return com.melvenix.client.R.id.layout_webview;
    }

    // 续通新加弹框对话框 start 
    private DialogBottom mShareMenuDialog = null;
    private MsgShareDialog shareDialog = null;
    private ShareOtherDialog mShareOtherDialog = null;
    /**
     * Builds the menu rows in this order: relay only when the activity has a RecMessageItem,
     * share-to-status and share-to-other only when the given message allows sharing, then
     * open-in-browser and cancel. With no message the list is just browser at 0 and cancel at 1,
     * so clicks are matched by row text rather than by position.
     */
    private void showShareMenuDialog(final RecMessageItem recMsg) {
        if (mShareMenuDialog == null) {
            mShareMenuDialog = new DialogBottom(this);
        }
        final ArrayList<String> items = new ArrayList<String>();
        if(NewsWebViewActivity.this.recMsg != null) {
            items.add(getResources().getString(com.melvenix.client.R.string.LONGCLICK_MENU_RELAY)); // 转发
        }
        if (recMsg != null && recMsg.isCanShareFlag) {
            items.add(getResources().getString(com.melvenix.client.R.string.LONGCLICK_MENU_SHARETOSTATUS));
            items.add(getResources().getString(com.melvenix.client.R.string.LONGCLICK_MENU_SHARETOOTHER));
        }
        items.add(getResources().getString(com.melvenix.client.R.string.LONGCLICK_MENU_OUTBROSWER));
        items.add(getResources().getString(com.melvenix.client.R.string.LONGCLICK_MENU_CANCEL));
        mShareMenuDialog.initItems(items, new DialogBottom.DialogBottomItemListener() {

            @Override
            public void onItemClick(int position) {
                // Clicks act only when there is no title bar or its right button is visible, so
                // after the button is hidden (deep link or a group that cannot share) the rows do
                // nothing; the cancel row matches no branch.
                if (mTitleBar == null || mTitleBar.getTopRightBtn().getVisibility() == View.VISIBLE) {
                    String clickStr = items.get(position);
                    if (getResources().getString(com.melvenix.client.R.string.LONGCLICK_MENU_SHARETOSTATUS).equals(clickStr)) {
                        shareToStatus(recMsg);
                    } else if (getResources().getString(com.melvenix.client.R.string.LONGCLICK_MENU_SHARETOOTHER)
                            .equals(clickStr)) {
                        showShareOtherDialog(recMsg, group);
                    } else if (getResources().getString(com.melvenix.client.R.string.LONGCLICK_MENU_OUTBROSWER).equals(
                            clickStr)) {
                        // Opens the start URL in an external app; when no activity can take it the
                        // exception is caught and a toast asks for a browser.
                        try {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(url);
                            intent.setData(content_url);
                            startActivity(intent);
                        } catch (Exception e) {
                            ToastUtils.showMessage(NewsWebViewActivity.this,getResources().getString(com.melvenix.client.R.string.install_browser));
                        }
                    } else if(getResources().getString(com.melvenix.client.R.string.LONGCLICK_MENU_RELAY).equals(clickStr)) {
                        // Relay goes to the contact picker with the current message and group.
                        ActivityIntentTools.gotoPersonContactsSelectAndShare(NewsWebViewActivity.this, recMsg, group);
                    }
                }
            }
        });
    }

    /**
     * Shares the page itself, its title and URL, when there is no message; the dialog is created
     * once and gets a new listener on each call.
     */
    private void shareToStatus() {
        if (shareDialog == null) {
            shareDialog = new MsgShareDialog(this);
        }
        shareDialog.setShareDialogListener(new ShareDialogListener() {

            @Override
            public void onOkClick() {
                StatusUtil.sendNewsToStatus(NewsWebViewActivity.this, titleName, url);
            }

            @Override
            public void onDismissListener() {
            }

            @Override
            public void onCancelClick() {

            }
        });
        shareDialog.initShareNews(titleName, url);
        shareDialog.show();
    }

    /**
     * With a message, images can only be shared when their file is already in the disk cache;
     * otherwise a toast is shown and no dialog opens.
     */
    private void shareToStatus(final RecMessageItem recMsg) {
        if (recMsg == null) {
            shareToStatus();
        } else {
            if (recMsg.msgType == SendMessageItem.TYPE_IMAGE) {// 图片
                String imgUrl = SendMessageItem.getMsgImageUrl(recMsg);
                if (!ImageLoaderUtils.isExistedInDiskCache(imgUrl)) {
                    ToastUtils.showMessage(this, getResources().getString(com.melvenix.client.R.string.unable_share_tip));
                    return;
                }
            }

            if (shareDialog == null) {
                shareDialog = new MsgShareDialog(this);
            }
            shareDialog.setShareDialogListener(new ShareDialogListener() {

                @Override
                public void onOkClick() {
                    // The text typed into the dialog is sent together with the message and group
                    // when OK is pressed.
                    StatusUtil.sendToStatus(NewsWebViewActivity.this, recMsg,
                            shareDialog.getEditTextString(), group);
                }

                @Override
                public void onDismissListener() {
                }

                @Override
                public void onCancelClick() {
                }
            });
            shareDialog.initShareContentByMsg(recMsg, group);
            shareDialog.show();

        }
    }

    /**
     * Shares the page with a fixed icon URL and with the title used as both title and content; the
     * dialog is created once with SMS hidden and reused.
     */
    private void showShareOtherDialog() {
        if (mShareOtherDialog == null) {
            mShareOtherDialog = new ShareOtherDialog(NewsWebViewActivity.this);
            mShareOtherDialog.setHideSMS(true);
        }
        MediaMessage media = new MediaMessage();
        media.shareIconUrl = "http://cdn.example/images/app/share-icon.png";
        media.shareTitle = titleName;
        media.shareContent = titleName;
        media.shareUrl = url;
        mShareOtherDialog.initShareDetails(media);
    }

    private void showShareOtherDialog(RecMessageItem recMsg, Group group) {
        if (recMsg == null) {
            showShareOtherDialog();
        } else {
            if (mShareOtherDialog == null) {
                mShareOtherDialog = new ShareOtherDialog(NewsWebViewActivity.this);
                mShareOtherDialog.setHideSMS(true);
            }
            // getMediaMsgFromRecMsg may return null, in which case the dialog is left unchanged.
            MediaMessage media = MediaMessage.getMediaMsgFromRecMsg(recMsg, group);
            if (media != null) {
                mShareOtherDialog.initShareDetails(media);
            }

        }
    }

    // 续通新加弹框对话框 end

    @Override
    protected void initTitleBar() {
        // The right title-bar button shows the "more" icon and opens showShareMenuDialog for the
        // message passed in.
        super.initTitleBar();
        mTitleBar.setRightBtnIcon(com.melvenix.client.R.drawable.selector_common_btn_more);
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                showShareMenuDialog(recMsg);
            }
        });
    }

	// 去掉url中的ticket参数及其后面的内容
	private String removeTicketParam(String url) {
		// Cuts the URL at the last "ticket=" and also drops the separator before it, so
		// "a?x=1&ticket=abc" becomes "a?x=1". Null gives "", and a URL with no "ticket=", or one
		// starting with it, is returned unchanged because index must be above 0.
		String result = "";
		if (url != null) {
			int index = url.lastIndexOf("ticket=");
			if (index > 0) {
				// 减1是为了把连带去掉url中的&
				result = url.substring(0, index - 1);
			} else {
				result = url;
			}
		}
		return result;
	}

	@Override
	public void gotoApp(final LightAppNativeRequest req, LightAppNativeResponse resp) {
	      JSONObject json = req.getParams();
	        if (json == null) {
	            resp.setSuccess(false);
	            resp.setError("解析参数异常");
	        } else {
	        	Intent intent = new Intent();
	            intent.addCategory(Intent.CATEGORY_DEFAULT); 
	            Map<String,String> param = null;
	            try {
	            	param = ECUtils.formatUrlToParam(json.getString("data"));
	            	Iterator<String> iter = param.keySet().iterator();
	            	String key;
	            	while(iter.hasNext())
	            	{
	            		key = iter.next();
	            		intent.putExtra(key, param.get(key));
	            	}
	            	// Without "p?" the intent data is the full "data" string, query included.
	            	int markIndex = json.getString("data").indexOf("p?");
	            	intent.setData(Uri.parse(markIndex >= 0 ? json.getString("data").substring(0, markIndex) : json.getString("data")));
					startActivity(intent);
	            } catch (JSONException e) {
	                resp.setSuccess(false);
	                resp.setError("解析参数异常");
	                e.printStackTrace();
	            } catch(ActivityNotFoundException e)
	            {
	            	try{
		            	String url = json.getString("data");
		    			String pkg = url.split("://")[0];
		    			String className = url.split("://")[1].substring(0, url.split("://")[1].indexOf("?")==-1?url.split("://")[1].length():url.split("://")[1].indexOf("?"));
		    			if(!className.startsWith("."))
		    				className = "." + className;
		    			ComponentName component = new ComponentName(pkg, className);
		    			intent.setComponent(component);
		    	        startActivity(intent);
	            	}catch(Exception e2)
		            {
		            	 // 重定向到安装地址
		            	  resp.setSuccess(false);
		                  // When the explicit start also fails, the response reports that the app
		                  // named by "appName" is not installed, and UNINSTALL_APP is posted so
		                  // the install dialog with the "url" parameter appears.
		                  resp.setError(String.format("您尚未安装%s", param.get("appName")));
		                  
		                  AppInfo appInfo = new AppInfo();
		                  appInfo.appName = param.get("appName");
		                  appInfo.url = param.get("url");
		                  Message msg = handler.obtainMessage();
		                  msg.what = UNINSTALL_APP;
		                  msg.obj = appInfo;
		                  handler.sendMessage(msg);
		            }
	            }
	        }
	}
	/**
	 * Holder passed through the Message; the outer class reads its private fields directly, which
	 * Java allows for inner classes.
	 */
	class AppInfo{
		private String appName;
      	private String url;
	}

	/**
	 * Copies every share parameter into a Bundle, with optString giving "" for missing keys, and
	 * opens the person picker without waiting for a result, so the response is left as received.
	 */
	@Override
	public void gotoShare(LightAppNativeRequest req, LightAppNativeResponse resp) {
		 JSONObject json = req.getParams();
	        if (json == null) {
	            resp.setSuccess(false);
	            resp.setError("解析参数异常");
	        } else {
	            String personIds = json.optString("personIds");
	            
	            String theme = json.optString("theme");
	            String text = json.optString("text");
	            String imageData = json.optString("imageData");
	            
	            String lightAppId =  json.optString("lightAppId");
	            String shareType = json.optString("shareType");
	            String appId = json.optString("appId");
	            String appName = json.optString("appName");
	            String title = json.optString("title");
	            String content = json.optString("content");
	            
	            String thumbData = json.optString("thumbData");
	            String webpageUrl = json.optString("webpageUrl");
	            String cellContent = json.optString("cellContent");
	            String sharedObject = json.optString("sharedObject");
	            String callbackUrl = json.optString("callbackUrl");
	            Bundle bundle = new Bundle();
	            bundle.putString("shareType", shareType);
	            bundle.putString("appId",appId);
	            bundle.putString("appName", appName);
	            bundle.putString("title", title);
	            bundle.putString("content", content);
	            bundle.putString("thumbData", thumbData);
	            bundle.putString("webpageUrl", webpageUrl);
	            bundle.putString("cellContent", cellContent);
	            bundle.putString("sharedObject", sharedObject);
	            bundle.putString("callbackUrl", callbackUrl);
	            bundle.putString("lightAppId", lightAppId);
	            bundle.putString("text",text);
	            bundle.putString("imageData", imageData);
	            bundle.putString("theme", theme);
	            ActivityIntentTools.gotoActivityNotFinishWithBundle(this, PersonContactsSelectActivity.class, bundle);
	        }
	}

	/**
	 * Dials the "phone" parameter and reports an error when it is blank.
	 */
	@Override
	public void phoneCall(LightAppNativeRequest req, LightAppNativeResponse resp) {
		 JSONObject json = req.getParams();
	        if (json == null) {
	            resp.setSuccess(false);
	            resp.setError("解析参数异常");
	        } else {
	            String phoneNumber = json.optString("phone");
	            if(!StringUtils.isStickBlank(phoneNumber)) {
	            	IntentUtils.dialUp(this, phoneNumber);
	            } else {
	                resp.setSuccess(false);
	                resp.setError("电话号码为空");
	            }
	        }
	}
	
	
	/**
	 * Looks the user up only in PersonCacheItem, with no network call, and reports an error when
	 * the id is blank or not cached.
	 */
	@Override
	public void gotoChat(LightAppNativeRequest req, LightAppNativeResponse resp) {
		 JSONObject json = req.getParams();
	        if (json == null) {
	            resp.setSuccess(false);
	            resp.setError("解析参数异常");
	        } else {
	            String userId = json.optString("userId");
	            if (!StringUtils.isStickBlank(userId)) {
	            	  PersonDetail item = PersonCacheItem.getPersonDetail(userId);
		                if (item != null) {
		                	gotoChatActivity(item);
		                } else {
			                resp.setSuccess(false);
			                resp.setError("用户不存在");
		                }
	            } else {
	                resp.setSuccess(false);
	                resp.setError("解析参数异常");
	            }
	        }
	}
	
	/**
	 * Starts ChatActivity with the person's id, name, default phone, opened flag and the whole
	 * PersonDetail as header.
	 */
	private void gotoChatActivity(PersonDetail item) {

	      Intent intent = new Intent();
	      intent.putExtra("userId", item.id);
	      intent.putExtra("header", item);
	      intent.putExtra("title", item.name);
	      intent.putExtra("hasOpened", item.hasOpened());
	      intent.putExtra("defaultPhone", item.defaultPhone);
	      intent.setClass(this, ChatActivity.class);
	      startActivity(intent);
	}
	
	/**
	 * Starts the company switch for "eid" and then closes the home screen through its static
	 * finishSelf.
	 */
	@Override
	public void gotoSwitchCompany(LightAppNativeRequest req, LightAppNativeResponse resp) {
	      JSONObject json = req.getParams();
	        if (json == null) {
	            resp.setSuccess(false);
	            resp.setError("解析参数异常");
	        } else {
	            String eid = json.optString("eid");
	            if (!StringUtils.isStickBlank(eid)) {
	            	ActivityIntentTools.gotoSwitchCompanyActivity(this, eid);
	            	HomeMainFragmentActivity.finishSelf();
	            } else {
	                resp.setSuccess(false);
	                resp.setError("解析参数异常");
	            }
	        }
	}
	
	/**
	 * Fetches the person by "openId" with the shared open token and opens their profile when the
	 * call succeeds; a failed call is ignored and resp is not touched in the callback.
	 */
	@Override
	public void personInfo(LightAppNativeRequest req, LightAppNativeResponse resp) {
		
        JSONObject json = req.getParams();
        if (json == null) {
            resp.setSuccess(false);
            resp.setError("解析参数异常");
        } else {
            final String oId = json.optString("openId");
            if (!StringUtils.isStickBlank(oId)) {
            	GetPersonsByOidsRequest  request = new GetPersonsByOidsRequest();
            	request.setOId(oId);
            	request.setToken(HttpRemoter.openToken);
            	NetInterface.doSimpleHttpRemoter(request, new GetPersonsByOidsResponse(), new AsynCallback<Response>() {

    				@Override
    				public void callback(Response result) {
    					if(result.isOk()){
    						GetPersonsByOidsResponse response = (GetPersonsByOidsResponse)result;
    						PersonDetail detail = response.getPersonDetail();
    						ActivityIntentTools.gotoPersonInfoActivity(NewsWebViewActivity.this, detail);
    					}	
    				}
    	        });
            } else {
                resp.setSuccess(false);
                resp.setError("解析参数异常");
            }
        }
	}
	
	/**
	 * Same lookup as personInfo but opens a chat; an ok result with no person sets an error on
	 * resp from inside the callback.
	 */
	@Override
	public void chat(LightAppNativeRequest req, final LightAppNativeResponse resp) {
        JSONObject json = req.getParams();
        if (json == null) {
            resp.setSuccess(false);
            resp.setError("解析参数异常");
        } else {
            final String oId = json.optString("openId");
            if (!StringUtils.isStickBlank(oId)) {
            	GetPersonsByOidsRequest  request = new GetPersonsByOidsRequest();
            	request.setOId(oId);
            	request.setToken(HttpRemoter.openToken);
            	NetInterface.doSimpleHttpRemoter(request, new GetPersonsByOidsResponse(), new AsynCallback<Response>() {

    				@Override
    				public void callback(Response result) {
    					if(result.isOk()){
    						GetPersonsByOidsResponse response = (GetPersonsByOidsResponse)result;
    						PersonDetail detail = response.getPersonDetail();
    						if (detail != null) {
    						    gotoChatActivity(detail);
    						}else{
    							resp.setSuccess(false);
    			                resp.setError("用户不存在");
    						}
    					}
    				}
    	        });
            } else {
                resp.setSuccess(false);
                resp.setError("解析参数异常");
            }
        }
}
	
	/**
	 * Starts the flow whose answer arrives later: req and resp are stored, the client switches to
	 * asynchronous replies and the picker returns through REQ_SELECTED_FROM to toJumpSelectPerson.
	 */
	@Override
	public void selectPerson(LightAppNativeRequest req,
			LightAppNativeResponse resp) {
		JSONObject json = req.getParams();
        if (json == null) {
            resp.setSuccess(false);
            resp.setError("解析参数异常");
        } else {
        	this.req = req;
    	    this.resp = resp;
    	    webviewClient.setAsynLoadUrl(true);
    	    boolean isMult = json.optBoolean("isMulti");
        	Bundle bundle = new Bundle();
      	    bundle.putString("intent_is_from_type_key", "is_from_lightapp");
        	bundle.putBoolean(NewsWebViewActivity.IS_MULTIPLE_CHOICE, isMult);
        	ActivityIntentTools.gotoActivityForResultWithBundle(mAct, PersonContactsSelectActivity.class, bundle, REQ_SELECTED_FROM);
        }
	}
	
	/**
	 * The single pending asynchronous request and its response; each picker handler overwrites
	 * them, and callBack answers whichever pair is stored.
	 */
	private LightAppNativeRequest req = null;
	private LightAppNativeResponse resp = null;
	
	/**
	 * Avatar flow: gallery pick with REQ_GETPHOTO, then crop with REQ_CUTPHOTO, then
	 * toJumpFetchAvatar replies with the Base64 image.
	 */
	@Override
	public void fetchAvatar(LightAppNativeRequest req,
			LightAppNativeResponse resp) {
		this.req = req;
	    this.resp = resp;
	    webviewClient.setAsynLoadUrl(true);
	    getPicFromContent();
	}

	/**
	 * Branch order matters: the invited single-company case goes home before "success" is checked;
	 * otherwise success switches to the returned "eId" and closes this page, and failures are
	 * split by errorCode. The params object is used without a null check.
	 */
	@Override
	public void joinCompany(LightAppNativeRequest req,
			LightAppNativeResponse resp) {
		JSONObject json = req.getParams();
        boolean joinSuc = json.optBoolean("success");
        String error = json.optString("error");
        int errorCode = json.optInt("errorCode");
        if(mUser == null){
        	mUser = InvitedParamUtil.get().getUserByToken();
        }
        if(mUser != null && InvitedParamUtil.isOnlyOneCompany && InvitedParamUtil.get().isFromInvited() && InvitedParamUtil.inOnlyOneLoginSuccess){
        	InvitedParamUtil.get().setFromInvited(false);
        	ActivityIntentTools.gotoActivity(mAct, HomeMainFragmentActivity.class);
        }else if(joinSuc){
        	String eid = json.optJSONObject("data").optString("eId");
        	if(!StringUtils.isStickBlank(eid)){
        		//界面跳转，切换公司到当前界面
        		HomeMainFragmentActivity.finishSelf();
        		ActivityIntentTools.gotoSwitchCompanyActivity(this, eid);
        	}
        	mAct.finish();
        }else{
        	// Error code 2050 goes home with from=invite; 2051 and 2055 open the enterprise list
        	// only when there are no enterprises and a user is known, and otherwise also go home.
        	// Other codes do nothing.
        	if(errorCode == 2050){
        		Bundle bundle = new Bundle();
    	        bundle.putString("from", "invite");
    	        ActivityIntentTools.gotoActivityWithBundle(mAct, HomeMainFragmentActivity.class, bundle);
        	}else if(errorCode == 2051 || errorCode == 2055){
        			if( (enterprises == null || enterprises.isEmpty() ) && mUser!=null){
        				if(TextUtils.isEmpty(error)){
        				}
            			mAct.finish();
                  		InvitedElistNoNetwork.actionElist(mAct, mUser,null,enteringprises,false);
                  	}else{
        	            Bundle bundle = new Bundle();
        	            bundle.putString("from", "invite");
        	            ActivityIntentTools.gotoActivityWithBundle(mAct, HomeMainFragmentActivity.class, bundle);
                  	}	
        	}
        	
        }
        
	}
	
	/**
	 * Checks the parameters and delegates to socialShare, which checks them again.
	 */
	@Override
	public void WeChatShare(LightAppNativeRequest req,
			LightAppNativeResponse resp) {
		JSONObject json = req.getParams();
        if (json == null) {
            resp.setSuccess(false);
            resp.setError("解析参数异常");
        } else {
        	socialShare(req, resp);
        }
	}
	
	/**
	 * Shows the share dialog on the UI thread. Choosing a channel replies through callBackShare;
	 * "shareWay" limits the channels, and the content is built from the JSON string in
	 * "shareContent".
	 */
	public  void socialShare(final LightAppNativeRequest req,
			final LightAppNativeResponse resp){
		if(req != null){
			final JSONObject json = req.getParams();
			if (json == null) {
				resp.setSuccess(false);
				resp.setError("解析参数异常");
			} else {
				webviewClient.setAsynLoadUrl(true);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						final String shareWay = json.optString("shareWay");//分享渠道 公共参数
						final int shareType = json.optInt("shareType");//分享类型 (1-文字、2-图片、3-图文) 公共参数
						String shareContent = json.optString("shareContent");//分享内容
						// 分享渠道（session-微信好友、moments-朋友圈、friend-/qq好友）
						String text = "";
	                    String title = "";  
	                    String description = "";
	                    byte[] thumbData = null; 
	                    String webpageUrl = "";
	                    // The dialog is reused across calls; only its item listener is replaced
	                    // each time, so earlier settings such as setHideQQ stay applied.
	                    if(mShareOtherDialog == null)
	                    	mShareOtherDialog = new ShareOtherDialog(NewsWebViewActivity.this);
	                    mShareOtherDialog.setOnShareItemClickListener(new ShareOtherDialog.OnShareItemClickListener() {
							@Override
							public void onItemClicked(String channel) {
								if(TextUtils.isEmpty(channel))return;
								callBackShare(channel, req, resp);
							}
						});
	            		mShareOtherDialog.shareWay(shareWay);
	                    MediaMessage media = new MediaMessage();
	                    
	                    try {
							JSONObject j = new JSONObject(shareContent);
							text = j.optString("text");//分享文本 文本分享参数
	                        // A bad "imageData" throws here and skips the whole setup through the
	                        // outer catch, while a bad "thumbData" is caught locally and leaves
	                        // thumbData null.
	                        byte[] imageData = Base64.decode(j.optString("imageData"));//图片base64信息
	                        title = j.optString("title");        //分享标题
	                        description = j.optString("description"); //描述
	                        String s = j.optString("thumbData");
	                        try {
	                            thumbData = Base64.decode(s);
	                        } catch (Exception e) {
	                            e.printStackTrace();
	                        }
	                        webpageUrl = j.optString("webpageUrl");  //链接
	                        media.shareType = shareType;
	                        // Share types are 1 text, 2 image and 3 rich link; any other value
	                        // leaves media with only its shareType set.
	                        switch(shareType) 
	                        {
	                        case 1:
	                        	 media.shareContent = text;
	                        	   mShareOtherDialog.setHideQQ(true);
	                        	 break;
	                        case 2:
	                        	// 以图片数据的MD5作为缓存文件名，写入本地后分享
	                            media.thumbData = imageData;
	                            // The image bytes are written to a cache file named by the MD5 of
	                            // the Base64 text, so the same image always maps to the same file
	                            // path.
	                            String fileName = MD5.toMD5(j.optString("imageData"));
	                            String filePath = ImageUitls.Cache.cachePathAppLogo + fileName;
	                            FileUtils.writeByteArrayToFile(new File(filePath), imageData);
	                            media.sharePhotoUrl = filePath;
	                            break;
	                        case 3:
	                        	media.shareTitle = title;
	                            media.shareContent= description;
	                            media.thumbData = thumbData;
	                            media.shareUrl = webpageUrl;
	                        	 break;
	                        }
	                        mShareOtherDialog.initShareDetails(media);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
			}
		
	}
}
	
	/**
	 * Replies with {"shareType": channel}; despite the key, the value is the channel name, and a
	 * JSON failure replies as a cancel.
	 */
	private void callBackShare(String way,LightAppNativeRequest req, LightAppNativeResponse resp){
		try{
			JSONObject data = new JSONObject();
			data.put("shareType", way);
			callBackByData(data,req,resp,false);
		}catch(Exception e){
			callBackByData(null,req,resp,false);
		}	
		
	}
	
	
	/**
	 * Looper.prepare gives the calling thread a message queue (it throws if the thread already has
	 * one), and Looper.loop at the end keeps that thread processing messages until its looper
	 * quits.
	 */
	private void doWXShare(JSONObject json){
		Looper.prepare();
		SharedHelp mSharedUtil = new SharedHelp(this);
		mSharedUtil.setActivity(this);
	    String shareWay = json.optString("shareWay");//分享渠道 公共参数
        int shareType = json.optInt("shareType");//分享类型 (1-文字、2-图片、3-图文) 公共参数
        String shareContent = json.optString("shareContent");//分享内容
        // 分享渠道（session-微信好友、moments-朋友圈、friend-/qq好友）
        String text="";
        String title = "";  
        String description = "";
        String webpageUrl = "";
        byte[] imageData = null; 
        byte[] thumbData = null; 
        try {
			JSONObject j = new JSONObject(shareContent);
			text = j.optString("text");//分享文本 文本分享参数
			imageData = Base64.decode(j.optString("imageData"));//图片base64信息
	        title = j.optString("title");        //分享标题
	        description = j.optString("description"); //描述
	        String s = j.optString("thumbData");
	        // A JSON error stops parsing at the failing step, and the fields not yet read keep
	        // their "" or null defaults.
	        thumbData = Base64.decode(s);
	        webpageUrl = j.optString("webpageUrl");  //链接
		} catch (JSONException e) {
			e.printStackTrace();
		}
        // Only the "moments" channel shares to the circle; every other channel value shares to a
        // single chat.
        boolean shareToCirecle = false;
        if("moments".equals(shareWay)){
        	shareToCirecle = true;
        }
        switch(shareType) 
        {
        case 1:
        	 mSharedUtil.shareText2WX(shareToCirecle, text);
        	 break;
        case 2:
        	mSharedUtil.shareImg2WX(shareToCirecle, imageData);
        	break;
        case 3:
        	mSharedUtil.shareRichText2WX(shareToCirecle, title, description, thumbData, webpageUrl);
        	break;
        }
        
        Looper.loop();
	
	}
	
	/**
	 * Every result without RESULT_OK first gives null to both file-upload callbacks and replies a
	 * cancel, then returns, so every branch below runs with RESULT_OK. Any exception thrown here
	 * is only logged, and the pending request then gets no reply.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (resultCode != RESULT_OK) {
				if (mUploadFileCallBack != null) {
					mUploadFileCallBack.onReceiveValue(null);
					mUploadFileCallBack = null;
				}
				
				if(mUploadFileCallBack_v500 != null) {
				    mUploadFileCallBack_v500.onReceiveValue(null);
				    mUploadFileCallBack_v500 = null;
                }
				callBack(null);
				return;
			}
			// An empty or missing selection replies as a cancel; otherwise toJumpSelectPerson
			// builds the reply.
			if (requestCode == REQ_SELECTED_FROM) {
				if(resultCode == Activity.RESULT_OK){
					List<PersonDetail> selectedPersonsFrom = (List<PersonDetail>)data.getSerializableExtra(GET_EXCUTOR_RESULT_KEY);
					if(selectedPersonsFrom != null && selectedPersonsFrom.size() > 0){
						toJumpSelectPerson(selectedPersonsFrom);
					}else{
						callBack(null);
					}
				}else{
					callBack(null);
				}
			}else if(requestCode == REQ_GETPHOTO_NOT_CUT){
				if(resultCode == Activity.RESULT_OK){
					String originalUrl = Utils.getRealPathFromURI(mAct, data.getData());
					if(com.melvenix.android.util.StringUtils.hasText(originalUrl)) {
						if(mUploadFileCallBack == null && mUploadFileCallBack_v500 == null) {
							gotoPhotoFilter(mAct, originalUrl);
						}else {
							mTaskId = TaskManager.runInConcurrentTaskManager(null ,
	                                new TaskManager.TaskRunnable<String>() {
	                                    // Set by run() on the worker thread and read by success(),
	                                    // which therefore depends on run() having finished.
	                                    private String tempPath;
	                                    
							@Override
							public void success(String data) {
                                File filet = new File(tempPath);
                                if(mUploadFileCallBack != null) {
                                    mUploadFileCallBack.onReceiveValue(Uri.fromFile(filet));
                                    mUploadFileCallBack = null;
                                }
                                else if(mUploadFileCallBack_v500 != null) {
                                    mUploadFileCallBack_v500.onReceiveValue(new Uri[]{ Uri.fromFile(filet) });
                                    mUploadFileCallBack_v500 = null;
                                }
							}
							
							@Override
							public void run(String data) throws AbsException {
								tempPath = ImageUtils.saveImageFile(false,  originalUrl,false ,80);
							}
							
							// On failure both callbacks receive null so the page's file chooser is
							// released.
							@Override
							public void fail(String data, AbsException exception) {
	                            if(mUploadFileCallBack != null) {
	                                mUploadFileCallBack.onReceiveValue(null);
	                                mUploadFileCallBack = null;
	                            }
	                            if(mUploadFileCallBack_v500 != null) {
	                                mUploadFileCallBack_v500.onReceiveValue(null);
	                                mUploadFileCallBack_v500 = null;
	                            }
							}
						});
						}
						
					}
					
				}else{
					callBack(null);
				}
			}
			else if(requestCode == REQ_GETPHOTO){
				if(resultCode == Activity.RESULT_OK){
					createFilePhoto();
					uri = data.getData();
					Intent intent = Utils.cameraCrop(getApplicationContext(), file, uri, false);
	                startActivityForResult(intent, REQ_CUTPHOTO);
				}else {
				    callBack(null);
				}
			}else if(requestCode == REQ_TAKEPHOTO_NOT_CUT){
                
				if(resultCode == Activity.RESULT_OK){
					rotatePicAndSave(file);
					if(file != null) {
					    if(mUploadFileCallBack == null && mUploadFileCallBack_v500 == null) {
					        toJumpFetchAvatar(file);
	                    }
					    else {
				            mTaskId = TaskManager.runInConcurrentTaskManager(null,
			                        new TaskManager.TaskRunnable<String>() {
					            private String tempPath;
					            @Override
                                public void success(String data) {
				                    File filet = new File(tempPath);
				                    if(mUploadFileCallBack != null) {
				                        mUploadFileCallBack.onReceiveValue(Uri.fromFile(filet));
				                        mUploadFileCallBack = null;
				                    }
				                    else if(mUploadFileCallBack_v500 != null) {
				                        mUploadFileCallBack_v500.onReceiveValue(new Uri[]{ Uri.fromFile(filet) });
				                        mUploadFileCallBack_v500 = null;
				                    }
                                }
                                
                                @Override
                                public void run(String data) throws AbsException {
				                    tempPath = ImageUtils.saveImageFile(false,file.getAbsolutePath(), false,80);
                                }
                                
                                @Override
                                public void fail(String data, AbsException exception) {
                                    if(mUploadFileCallBack != null) {
                                        mUploadFileCallBack.onReceiveValue(null);
                                        mUploadFileCallBack = null;
                                    }
                                    if(mUploadFileCallBack_v500 != null) {
                                        mUploadFileCallBack_v500.onReceiveValue(null);
                                        mUploadFileCallBack_v500 = null;
                                    }
                                }
                            });
					    }
					}else {
					    callBack(null);
					}
					
				}
			}else if(requestCode == REQ_TAKEPHOTO){
				if(resultCode == Activity.RESULT_OK){
					rotatePicAndSave(file);
					File filebg = new File(file.getAbsolutePath()+".tmp");
					file.renameTo(filebg);
					createFilePhoto();
					Intent intent = Utils.cameraCrop(getApplicationContext(), file, Uri.fromFile(filebg), true);
		            startActivityForResult(intent, REQ_CUTPHOTO);
				}
			}else if(requestCode == REQ_PHOTO_FILTER){
				
				// -1 is the value of RESULT_OK; only the first edited image is used, and an empty
				// list gets no reply.
				if(-1 == resultCode) {
					@SuppressWarnings("unchecked")
					ArrayList<ImageUrl> modfyArrayList = (ArrayList<ImageUrl>) data
							.getSerializableExtra("sl");
					if (modfyArrayList != null && modfyArrayList.size() > 0) {
						String sendingFilePath = modfyArrayList.get(0).getThumbUrl();
						File file = null;
						if(com.melvenix.android.util.StringUtils.hasText(sendingFilePath)){
							file = new File(sendingFilePath);
						}
						if(file != null){
							toJumpFetchAvatar(file);
						}else{
							callBack(null);
						}
						
					}
				}
				
					
			}else if(requestCode == REQ_CUTPHOTO){
				if(resultCode == Activity.RESULT_OK){
					
					if (file != null) {
					    toJumpFetchAvatar(file);
                    } else {
                        callBack(null);
                    }
					
				}else{
					callBack(null);
				}
			}else if(requestCode == REQ_QRCODE_FROM){
				if(resultCode == Activity.RESULT_OK){
					 String qrcodeStr = data.getStringExtra(QRCODE_STRING_DATA);
					 if(!StringUtils.isStickBlank(qrcodeStr)){
						JSONObject  jsonObject = new JSONObject();
						jsonObject.put("qrcode_str", qrcodeStr);
						callBack(jsonObject);
					 }
				}else{
					callBack(null);
				}
			}else if(requestCode == REQ_DEPARTMENT_FROM){
				if(resultCode == Activity.RESULT_OK){
					ArrayList<OrgInfo> orgList = (ArrayList<OrgInfo>)data.getSerializableExtra("department_names_list");
					String department_id = data.getStringExtra("department_id");
	                String department_name = data.getStringExtra("department_name");
	                JSONObject jsonObject = null;
	                JSONArray jsonArray = null;
	                if(orgList != null && !orgList.isEmpty()){
	                    jsonObject = new JSONObject();
	                    jsonArray = new JSONArray();
	                    for(OrgInfo info : orgList){
	            			if(!StringUtils.isStickBlank(info.id)){
								  jsonArray.put(info.id);
							 }
	            		}
	                }else if(!StringUtils.isStickBlank(department_id)){
	                    jsonObject = new JSONObject();
	                    jsonArray = new JSONArray();
	                    jsonArray.put(department_id);
	                }
	                if(jsonArray != null && jsonObject != null){
	                    jsonObject.put("orgids", jsonArray);
	                    callBack(jsonObject);
	                }
				}else{
					callBack(null);
				}
		      }
			else if(requestCode == this.REQ_DEPARTMENT_FROM_BLACK){
				if(resultCode == Activity.RESULT_OK){
					ArrayList<OrgInfo> orgList = (ArrayList<OrgInfo>)data.getSerializableExtra("department_names_list");
					ArrayList<String> whiteList = (ArrayList<String>)data.getSerializableExtra(EXTRA_WHITELIST_LIGHT);
					String department_id = data.getStringExtra("department_id");
	                String department_name = data.getStringExtra("department_name");
	                JSONObject jsonObject = null;
		            JSONArray jsonArray = null;
	                if(orgList != null && !orgList.isEmpty()){
	                    jsonObject = new JSONObject();
	                    jsonArray = new JSONArray();
	                    for(OrgInfo info : orgList){
	                    	if(!StringUtils.isStickBlank(info.id)){
	                    		 JSONObject jo = new JSONObject();
	 		                    jo.put("orgId", info.id);
	 		                    jo.put("name", info.name);
	                    		jsonArray.put(jo);
	                    	}
	                    }
	                }else if(!StringUtils.isStickBlank(department_id)){
	                    jsonObject = new JSONObject();
	                    JSONObject jo = new JSONObject();
	                    jo.put("orgId", department_id);
	                    jo.put("name", department_name);
	                    jsonArray = new JSONArray();
	  		                jsonArray.put(jo);
	                }
	                if(whiteList != null && !whiteList.isEmpty()){
	                	if(jsonArray == null){
	                		jsonArray = new JSONArray();
	                	}
	                    for(String info : whiteList){
	                    	if(!StringUtils.isStickBlank(info)){
	 		                    JSONObject jo = new JSONObject();
	 		                    jo.put("orgId", info);
	 		                    jsonArray.put(jo);
	                    	}
	                    }
	                }
	                if(jsonArray != null && jsonObject != null){
	                    jsonObject.put("persons", jsonArray);
	                    callBack(jsonObject);
	                }
				}else{
					callBack(null);
				}
			}
			else if(requestCode == this.REQ_SELECTED_FROM_BLACK) {
				if(resultCode == Activity.RESULT_OK){
					List<PersonDetail> selectedPersonsFrom = (List<PersonDetail>)data.getSerializableExtra(GET_EXCUTOR_RESULT_KEY);
					List<String> whiteList = (List<String>)data.getSerializableExtra(EXTRA_WHITELIST_LIGHT);
					if((selectedPersonsFrom != null && selectedPersonsFrom.size() > 0)){
						toJumpSelectPersons(selectedPersonsFrom,whiteList);
					}else{
						callBack(null);
					}
					
				}else{
					callBack(null);
				}
			}
			else if(requestCode == REQ_SHAREFILE_INFO){
				final List<KdDirOrFile> resultFileList = (List<KdDirOrFile>)data.getSerializableExtra("fileList");
				if(resultFileList != null && resultFileList.size() > 0){
				    TaskManager.getInstance();
					mTaskId = TaskManager.runInConcurrentTaskManager(resultFileList , new TaskManager.TaskRunnable<List<KdDirOrFile>>() {
			            JSFileInfo jsFile = null;
			            ArrayList<JSFileInfo> fileList = null;
			            JSONArray jsonArray = null;
						
						@Override
						public void success(List<KdDirOrFile> data) {
						    if(mAct != null && !mAct.isFinishing() &&  fileList != null){
						        try {
						            if(jsonArray != null){
						                JSONObject jsonObject = new JSONObject();
						                jsonObject.put("files" , jsonArray);
						                callBack(jsonObject);
						            }
						        } catch (JSONException e) {
						            e.printStackTrace();
						        }
						        
						        if(fileList != null) {
						            fileList.clear();
						            fileList = null;
						        }
						    }
						    
						}
						
						@Override
						public void run(List<KdDirOrFile> data) throws AbsException {
							fileList = new ArrayList<JSFileInfo>(data.size());
							for (KdDirOrFile dirFile : data) {
								if (dirFile != null) {
									KdDocInfos fileInfos = dirFile.fileInfo;
									if(fileInfos != null){
			                            jsFile = JSFileInfo.construct(fileInfos);
										fileList.add(jsFile);
									}
								}
							}
							if(fileList != null){
	                            jsonArray = new JSONArray();
	                            for (JSFileInfo file : fileList) {
	                                try {
	                                    jsonArray.put(file.toJson());
	                                } catch (JSONException e) {
	                                    e.printStackTrace();
	                                }
	                            }
	                        }
						}
						
						@Override
						public void fail(List<KdDirOrFile> data, AbsException exception) {
						    if(data != null){
								data.clear();
							}
						}
					});
				}
			}
			else if(requestCode == this.REQ_LOCATION_FROM_BLACK) {
				if(null != data) {
					String featureName = data.getStringExtra("address");
					String detail_address = data.getStringExtra("address_detail");
					if(Utils.isEmptyString(detail_address)){
			            detail_address = featureName;
			        }else {
			        	detail_address = detail_address + " " + featureName;
			        }
					double mLat = data.getDoubleExtra("mLat", -1);
	                double mLon = data.getDoubleExtra("mLon", -1);
	                JSONObject json = new JSONObject();
					json.put("detailAddress", detail_address);
					json.put("latitude", mLat);
					json.put("longitude", mLon);
					callBack(json);
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "onActivityResult:" + e.getMessage());
		}

	}
	
	/**
	 * Adds one {personId, personName, openId, avatarUrl} object per person with a non-blank id;
	 * the reply is sent even when every id was blank and the array is empty.
	 */
	private void toJumpSelectPerson(List<PersonDetail> personDetails){
		JSONArray arr = new JSONArray();
		try{
		  for(PersonDetail personDetail : personDetails){
			  String personId = personDetail.id;
			  String personName = personDetail.name;
			  String avatarUrl = personDetail.photoUrl;
			  String oid = personDetail.oid;
			  if(!StringUtils.isStickBlank(personId)){
				  JSONObject jsonObject = new JSONObject();
				  jsonObject.put("personId", personId);
				  jsonObject.put("personName", personName);
				  jsonObject.put("openId", oid);
				  jsonObject.put("avatarUrl", avatarUrl);
				  
				  arr.put(jsonObject);
			 }
		  }
		  JSONObject data = new JSONObject();
		  data.put("persons", arr);
		  if(data != null){
			  callBack(data);
		  }
		}catch(Exception e){
			LogUtil.e(TAG, "toJumpSelectPerson:" + e.getMessage());
		}
	}
	
	/**
	 * Uses "name" instead of "personName", appends each non-blank whitelist id as {openId}, and
	 * replies a cancel when the final array is empty.
	 */
	private void toJumpSelectPersons(List<PersonDetail> personDetails,List<String> datas){
		JSONArray arr = new JSONArray();
		try{
		  for(PersonDetail personDetail : personDetails){
			  String personId = personDetail.id;
			  String oid = personDetail.oid;
			  String personName = personDetail.name;
			  String avatarUrl = personDetail.photoUrl;
			  if(!StringUtils.isStickBlank(personId)){
				  JSONObject jsonObject = new JSONObject();
				  jsonObject.put("openId", oid);
				  jsonObject.put("personId", personId);
				  jsonObject.put("name", personName);
				  jsonObject.put("avatarUrl", avatarUrl);
				  arr.put(jsonObject);
			 }
		  }
		  if(datas != null && !datas.isEmpty()){
			  for(String info : datas){
				  if(!StringUtils.isStickBlank(info)){
					  JSONObject jo = new JSONObject();
	                  jo.put("openId", info);
	                  arr.put(jo);
				  }
			 }
		  }
		  if(arr != null && arr.length() > 0){
			  JSONObject data = new JSONObject();
			  data.put("persons", arr);
			  if(data != null){
				  callBack(data);
			  }
		  }else{
			  callBack(null);
		  }
		}catch(Exception e){
			LogUtil.e(TAG, "toJumpSelectPerson:" + e.getMessage());
		}
	}
	
	
	/**
	 * Runs on a new thread: decodes the file, converts it to bytes, Base64-encodes them and
	 * replies {"fileExt": "jpg", "fileData": ...}, so callBack runs on this worker thread and
	 * failures are only logged.
	 */
	private void toJumpFetchAvatar(final File file){
		new Thread(){
			@Override
			public void run() {
				super.run();
				try{
					Bitmap imgBitmap = ImageUtils.getBitmapByOptions(file.getAbsolutePath(), null);
				    byte[] imageByte = ImageUitls.bitmap2bytes(imgBitmap);
					String imageBase64 = Base64.encode(imageByte);
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("fileExt", "jpg");
					jsonObject.put("fileData", imageBase64);
					if(jsonObject != null){
						callBack(jsonObject);
					}
				}catch(Exception e){
					LogUtil.e(TAG, "toJumpFetchAvatar:" + e.getMessage());
				}
			}
		}.start();
	}
	
	/**
	 * Posts to handler so the chooser dialog is built on its thread; REQ_GET_PIC selects the
	 * no-crop flows whose results feed the upload callbacks.
	 */
	@Override
	public void selectPicFile(ValueCallback<?> uploadFile) {
	    handler.post(new Runnable() {
			@Override
			public void run() {
				gotoSetPic(REQ_GET_PIC);
				
			}
	    });
	}

	
	/**
	 * Does nothing unless a request is pending; null becomes a cancel error, and the reply is
	 * delivered through the WebView client. The req and resp fields are left set afterwards.
	 */
	private void callBack(JSONObject jsonObject){
		 if(resp != null && req != null){
			 if(jsonObject != null){
				 resp.setData(jsonObject);
			 }else{
				 resp.setSuccess(false);
				 resp.setError("用户取消操作");
			 }
			 webviewClient.AsynloadResult(req,resp,true);
		 }	
	}
	
	/**
	 * Starts the gallery with REQ_GETPHOTO, the crop path; nothing starts when Utils returns no
	 * intent.
	 */
	private void getPicFromContent(){
		Intent intent = Utils.getPicFromSDCard(mAct);

		if(intent != null){
			startActivityForResult(intent, REQ_GETPHOTO);
		}
		
	}
	
	
	/**
	 * Closes the page through finish; the response is left as received.
	 */
	@Override
	public void closeWebView(LightAppNativeRequest req,
			LightAppNativeResponse resp) {
		finish();
		
	}

	
	/**
	 * Recognised names are "signin", "createChat" and "invite"; any other non-blank name does
	 * nothing and reports no error, and a finishing activity returns without touching resp.
	 */
	@Override
	public void localFunction(LightAppNativeRequest req,
			LightAppNativeResponse resp) {
		JSONObject json = req.getParams();
        if (json == null) {
            resp.setSuccess(false);
            resp.setError("解析参数异常");
        } else {
            
            String optName = json.optString("name");
            if (mAct == null || mAct.isFinishing()) {
                return;
            }

            if (!StringUtils.isStickBlank(optName)) {
                if (optName.equals("signin")) { // 打开考勤
                    Intent intent = new Intent(mAct, MobileCheckInActivity.class);
                    mAct.startActivity(intent);
                } else if (optName.equals("createChat")) { // 创建会话
                    ActivityIntentTools.gotoPersonSearchActivity(mAct);
                } else if (optName.equals("invite")) { // 邀请
                    ActivityIntentTools.gotoActivityNotFinish(mAct, InvitesColleaguesActivity.class);
                } 
            } else {
                resp.setSuccess(false);
                resp.setError("解析参数异常");
            }
        }
	}

	/**
	 * The chosen files return under REQ_SHAREFILE_INFO and are converted in the background before
	 * the reply.
	 */
	@Override
	public void selectFile(LightAppNativeRequest req, LightAppNativeResponse resp) {
		this.req = req;
	    this.resp = resp;
	    webviewClient.setAsynLoadUrl(true);
		Intent intentFile = new Intent(mAct,MyFileActivity.class);
		intentFile.putExtra("titleName", getString(com.melvenix.client.R.string.choose_file));
		startActivityForResult(intentFile, REQ_SHAREFILE_INFO);
	}
	

	/**
	 * Opens the file preview built from the parameters, or reports a parse error when they do not
	 * describe a file.
	 */
	@Override
	public void showFile(LightAppNativeRequest req, LightAppNativeResponse resp) {
		JSONObject json = req.getParams();
        if (json == null) {
            resp.setSuccess(false);
            resp.setError("解析参数异常");
        } else {
        	JSFileInfo jsFile = JSFileInfo.constructFromJson(json);
			if(jsFile !=  null){
				Intent previewActivity = new Intent(mAct, FilePreviewActivity.class);
				previewActivity.putExtra("previewfile", jsFile.toKdDocInfo());
				startActivity(previewActivity);
			}else{
				resp.setSuccess(false);
                resp.setError("解析参数异常");
			}
        }
	}

	/**
	 * Only needResult == 1 waits for the scan and replies with its text; any other value just
	 * opens the scanner, and the page gets no result.
	 */
	@Override
	public void scanQRCode(LightAppNativeRequest req,
			LightAppNativeResponse resp) {
		JSONObject json = req.getParams();
        if (json == null) {
            resp.setSuccess(false);
            resp.setError("解析参数异常");
        } else {
        	int needResult = json.optInt("needResult");
        	if(needResult == 1){
        		this.req = req;
        	    this.resp = resp;
        	    webviewClient.setAsynLoadUrl(true);
        	    Bundle bundle = new Bundle();
           	    bundle.putString("intent_is_from_type_key", "is_from_lightapp");
           	    ActivityIntentTools.gotoActivityForResultWithBundle(mAct, QrCodeCameraPreviewActivity.class, bundle, REQ_QRCODE_FROM);
        	}else{
        		ActivityIntentTools.gotoActivityNotFinish(mAct, QrCodeCameraPreviewActivity.class);
        	}
        }
	}

	/**
	 * Single department flow; the reply is built in the REQ_DEPARTMENT_FROM branch.
	 */
	@Override
	public void selectOrg(LightAppNativeRequest req, LightAppNativeResponse resp) {
		JSONObject json = req.getParams();
        if (json == null) {
            resp.setSuccess(false);
            resp.setError("解析参数异常");
        } else {
        	this.req = req;
    	    this.resp = resp;
    	    webviewClient.setAsynLoadUrl(true);
    	    boolean isMult = json.optBoolean("isMulti");
    	    Bundle bundle = new Bundle();
    	    bundle.putBoolean(IS_MULTIPLE_CHOICE, isMult);
    	    ActivityIntentTools.gotoActivityForResultWithBundle(mAct, DepartmentSelectActivity.class, bundle, REQ_DEPARTMENT_FROM);
        }	
	}

	/**
	 * Blank entries are dropped from "blacklist" and "whitelist", and a list is passed to the
	 * picker only when something is left in it.
	 */
	@Override
	public void selectDepts(LightAppNativeRequest req,
			LightAppNativeResponse resp) {
		JSONObject json = req.getParams();
        if (json == null) {
            resp.setSuccess(false);
            resp.setError("解析参数异常");
        } else {
        	this.req = req;
    	    this.resp = resp;
    	    webviewClient.setAsynLoadUrl(true);
        	boolean isMult = json.optBoolean("isMulti");
        	JSONArray ja = json.optJSONArray("blacklist");
        	 ArrayList<String> blacklist = null;
             ArrayList<String> whitelist = null;
             String value;
             if(ja != null){
            	 blacklist = new ArrayList<String>();
            	 for(int i=0;i<ja.length();i++){
            		 value = ja.optString(i);
            		 if(!StringUtils.isStickBlank(value)){
            			 blacklist.add(value);
            		 }
            	 }
             }
             ja = json.optJSONArray("whitelist");
             if(ja != null){
            	 whitelist = new ArrayList<String>();
            	 for(int i=0;i<ja.length();i++){
            		 value = ja.optString(i);
            		 if(!StringUtils.isStickBlank(value)){
            			 whitelist.add(value);
            		 }
            	 }
             }
             Bundle bundle = new Bundle();
             bundle.putBoolean(IS_MULTIPLE_CHOICE, isMult);
             if(blacklist != null && !blacklist.isEmpty() ){
        		bundle.putStringArrayList(EXTRA_BLACKLIST_LIGHT, blacklist);
             }
             if(whitelist != null && !whitelist.isEmpty()){
	       		bundle.putStringArrayList(EXTRA_WHITELIST_LIGHT, whitelist);
        	 }	
	         ActivityIntentTools.gotoActivityForResultWithBundle(mAct, DepartmentSelectActivity.class, bundle, REQ_DEPARTMENT_FROM_BLACK);
         }	  
	}

	/**
	 * Same list filtering as selectDepts, and the picker is also told the request comes from a
	 * light app.
	 */
	@Override
	public void selectPersons(LightAppNativeRequest req,
			LightAppNativeResponse resp) {
		
		JSONObject json = req.getParams();
        if (json == null) {
            resp.setSuccess(false);
            resp.setError("解析参数异常");
        } else {
        	this.req = req;
    	    this.resp = resp;
    	    webviewClient.setAsynLoadUrl(true);
    	    boolean isMult = json.optBoolean("isMulti");
        	JSONArray ja = json.optJSONArray("blacklist");
        	ArrayList<String> blacklist = null;
            ArrayList<String> whitelist = null;
            String value;
            if(ja != null){
           	 blacklist = new ArrayList<String>();
           	 for(int i=0;i<ja.length();i++){
           		 value = ja.optString(i);
           		 if(!StringUtils.isStickBlank(value)){
           			 blacklist.add(value);
           		 }
           	 }
            }
            ja = json.optJSONArray("whitelist");
            if(ja != null){
           	 whitelist = new ArrayList<String>();
           	 for(int i=0;i<ja.length();i++){
           		 value = ja.optString(i);
           		 if(!StringUtils.isStickBlank(value)){
           			 whitelist.add(value);
           		 }
           	 }
            }
            Bundle bundle = new Bundle();
   	        bundle.putString("intent_is_from_type_key", "is_from_lightapp");
   	        bundle.putBoolean(IS_MULTIPLE_CHOICE, isMult);
   	        if(blacklist != null && !blacklist.isEmpty() ){
       		   bundle.putStringArrayList(EXTRA_BLACKLIST_LIGHT, blacklist);
   	        }
       	    if(whitelist != null && !whitelist.isEmpty()){
	       	   bundle.putStringArrayList(EXTRA_WHITELIST_LIGHT, whitelist);
            }	
       	    ActivityIntentTools.gotoActivityForResultWithBundle(mAct, PersonContactsSelectActivity.class, bundle, REQ_SELECTED_FROM_BLACK);
        }
	}

	/**
	 * Stores the request and shows the camera/gallery chooser with REQ_GET_PIC, so no crop step is
	 * involved.
	 */
	@Override
	public void selectPic(LightAppNativeRequest req,
			LightAppNativeResponse resp) {
		
		this.req = req;
		this.resp = resp;
		webviewClient.setAsynLoadUrl(true);
		handler.post(new Runnable() {
		@Override
		public void run() {
			gotoSetPic(REQ_GET_PIC);
		}
		});
	}

	/**
	 * Reuses the check-in location picker ("MOBILE_SIGN") and replies from the
	 * REQ_LOCATION_FROM_BLACK branch.
	 */
	@Override
	public void getCurrentPosition(LightAppNativeRequest req,
			LightAppNativeResponse resp) {
		this.req = req;
	    this.resp = resp;
	    webviewClient.setAsynLoadUrl(true);
	    
	    // 复用考勤的定位功能
	    Bundle bundle = new Bundle();
		bundle.putString("come_from", "MOBILE_SIGN");
		ActivityIntentTools.gotoActivityForResultWithBundle(mAct, SelectLocationActivity.class, bundle, REQ_LOCATION_FROM_BLACK);
	}
	
    @Override
    public void getCurrentLatLon(LightAppNativeRequest req, LightAppNativeResponse resp) {
        this.req = req;
        this.resp = resp;
        webviewClient.setAsynLoadUrl(true);
        initLocation();
    }

    /**
     * Sends an empty message so that location setup runs on han's thread; the message code is not
     * checked.
     */
    private void initLocation() {
        han.sendEmptyMessage(1);
        
    }

    /**
     * Each message installs a new callback and starts locating. The reply key is spelled
     * "longtitude", so the page must read that key.
     */
    Handler han = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LocationManager locationManager = LocationManagerFactory.getLoactionManager(getApplicationContext());
            locationManager.setLocationCallback(new LocationCallback() {

                @Override
                public void locationSuccess(KDLocation location) {
                    JSONObject locationjson = new JSONObject();
					try {
						locationjson.put("latitude", location.getLatitude());
						locationjson.put("longtitude", location.getLongitude());
						locationjson.put("success", true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
                    callBack(locationjson);
                }

                @Override
                public void locationFail(int errCode, String errMsg) {
                    JSONObject locationjson = new JSONObject();
					try {
						// org.json removes a key when null is put, so a failed fix replies only
						// {"success": false}.
						locationjson.put("latitude", null);
						locationjson.put("longtitude", null);
						locationjson.put("success", false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
                    callBack(locationjson);
                    
                }
            });
            locationManager.startLocation();
        }
    };

	/**
	 * Item 0 takes a photo and item 1 picks from the gallery. REQ_GET_PIC maps to the no-crop
	 * codes and any other value to the crop codes; cancelling the dialog releases both upload
	 * callbacks with null.
	 */
	private void gotoSetPic(final int req_type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mUploadFileCallBack != null) {
					mUploadFileCallBack.onReceiveValue(null);
					mUploadFileCallBack = null;
				}
				
				if(mUploadFileCallBack_v500 != null) {
				    mUploadFileCallBack_v500.onReceiveValue(null);
				    mUploadFileCallBack_v500 = null;
                }
			}
		});

		final String[] menu = getResources().getStringArray(com.melvenix.client.R.array.picture_action_menu);
		builder.setTitle(com.melvenix.client.R.string.select_picture_action).setItems(menu,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							getPicFromCapture(req_type == REQ_GET_PIC ? REQ_TAKEPHOTO_NOT_CUT : REQ_TAKEPHOTO);
							break;
						case 1:
							getPicFromContent(req_type == REQ_GET_PIC ? REQ_GETPHOTO_NOT_CUT : REQ_GETPHOTO);
							break;

						default:
							break;
						}

					}
				});
		builder.create().show();
	}

	/**
	 * A fresh empty file is created first so the camera has a target that onActivityResult can
	 * find through the field.
	 */
	private void getPicFromCapture(int req_type) {
		createFilePhoto();
		Utils.openCameraCapture(this, req_type, file);
	}

	private void getPicFromContent(int req_type) {
		
		Intent intent = Utils.getPicFromSDCard(mAct);
		if(intent != null){
			startActivityForResult(intent, req_type);
		}
	}

    /**
     * Passes a single ImageUrl whose thumb is the original path and whose rotation comes from
     * EXIF; the edited result returns under REQ_PHOTO_FILTER.
     */
    private void gotoPhotoFilter(Activity activity, String originalUrl) {
        ArrayList<ImageUrl> originalPhotos = new ArrayList<ImageUrl>();
        int rotateDegree = ImageUtils.readPictureDegree(originalUrl);
        ImageUrl imageUrl = new ImageUrl(originalUrl);
        imageUrl.setThumbUrl(originalUrl);
        imageUrl.setRotateDegree(rotateDegree);
        originalPhotos.add(imageUrl);
        Intent intent = new Intent();
        intent.setClass(mAct, PhotoFilterActivity.class);
        intent.putExtra("sl", originalPhotos);
        activity.startActivityForResult(intent, REQ_PHOTO_FILTER);
    }

	/**
	 * Deletes any file with the same name and creates an empty one; a failure is only logged, and
	 * the field still points at that path.
	 */
	public void createFilePhoto() {
		file = new File(com.melvenix.android.util.FileUtils.IMAGE_PATH, Utils.getPhotoFileName());
		if (file.exists()) {
			file.delete();
		}

		try {
			file.createNewFile();
		} catch (Exception e) {
			LogUtil.e(TAG, "createFilePhoto:" + e.getMessage());
		}
	}
	
	
	/**
	 * Rotates by the EXIF angle when it is not a multiple of 360 (90 rotates; 0 and 360 leave the
	 * file alone) and overwrites the file as JPEG at quality 100. The EXIF angle is reset to 0
	 * only after a successful compress so viewers do not rotate twice, and the bitmap is recycled
	 * either way.
	 */
	private void rotatePicAndSave(File file){
		if(file != null){
			final String  imagePath = file.getAbsolutePath();
			int degree = ImageUtils.readPictureDegree(imagePath);
			if(degree % 360 != 0){
				Bitmap mBitmap = ImageUtils.getSuitableBigBitmap(mAct, imagePath);
				mBitmap = ImageUtils.rotate(degree, mBitmap);
				try {
					FileOutputStream outputStream = new FileOutputStream(file);
					if(mBitmap != null && mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)){
						ImageUtils.savePictureDegree(imagePath,0);
					}
					outputStream.flush();
					outputStream.close();
				} catch (OutOfMemoryError err){
					err.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
				if (mBitmap != null) {
					mBitmap.recycle();
				}
			}
		}
	}
	
	/**
	 * This handler and those below it through getPersonDepartment have empty bodies and leave the
	 * request and response untouched.
	 */
	@Override
	public void getLocation(LightAppNativeRequest req,
			LightAppNativeResponse resp) {

	}
	
	
	@Override
	public void selectLocation(LightAppNativeRequest req,
			LightAppNativeResponse resp) {
		
		
	}
	
	@Override
	public void gotoMyFile(LightAppNativeRequest req,
			LightAppNativeResponse resp) {
		
	}
	
	@Override
	public void quitCompany(LightAppNativeRequest req,
			LightAppNativeResponse resp) {
		
	}

	@Override
	public void defback(LightAppNativeRequest req,
			LightAppNativeResponse resp) {
		
	}
	
	@Override
	public void setDepartmentHeader(LightAppNativeRequest req,
			LightAppNativeResponse resp) {
		
		
	}
	
	@Override
	public void getPersonDepartment(LightAppNativeRequest req,
			LightAppNativeResponse resp) {
		
	}
	
	/**
	 * Switches the client to asynchronous replies first; null parameters reply immediately and
	 * pass true so that the parse error set here is kept.
	 */
	@Override
	public void createPop(final LightAppNativeRequest req,final LightAppNativeResponse resp) {
		final JSONObject json = req.getParams();
		getWebViewClient().setAsynLoadUrl(true);
		if (json == null) {
			resp.setSuccess(false);
			resp.setError("解析参数异常");
			callBackByData(null, req, resp, true);
		} else {
			final String popTitle = json.optString("popTitle");
			final String popTitleCallBackId = json.optString("popTitleCallBackId");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Nothing is built unless the title bar's popup button is a TextView.
					if (getTitleBar().getPopUpBtn() instanceof TextView) {
						List<StatusPopWindowItem> items = new ArrayList<StatusPopWindowItem>();
						StatusPopWindowItem item ;
						String imageData;
						String callBackId;
						String s;
						JSONObject jsonObject;
						// Each "items" entry becomes a row of type 0 that carries its callBackId:
						// text longer than 6 characters is cut ("Settings" gives "Settin..."), and
						// a non-blank Base64 "image" becomes its icon.
						if (json.optJSONArray("items") != null) {
							for (int i = 0; i < json.optJSONArray("items").length(); i++) {
								jsonObject = json.optJSONArray("items").optJSONObject(i);
								if (jsonObject != null) {
								    imageData = jsonObject.optString("image");
									callBackId = jsonObject.optString("callBackId");
									if (!StringUtils.isBlank(jsonObject.optString("text"))) {
										s = jsonObject.optString("text");
									} else {
										s = "";
									}
									item = new StatusPopWindowItem();
									item.callBackId = callBackId;
									if (s.length() > POPUPTITLEITEMTITLEMAXNUM) {
										s = s.substring(0, POPUPTITLEITEMTITLEMAXNUM) + "...";
									}
									item.mTitle = s;
									if (!StringUtils.isBlank(imageData)) {
										item.mDrawable = new BitmapDrawable(AndroidUtils.Image.bytes2bitmap((Base64.decode(imageData))));
									}
									item.type = 0;
									items.add(item);
								}
							}
						}
						// menuList names "refresh", "share" and "openWithBrowser" become type 1
						// rows with localised titles. Only the first three entries are examined,
						// and a name is removed from the map once used, so
						// ["share","share","refresh"] adds share and then refresh; unknown names
						// are skipped.
						JSONArray menuArray = json.optJSONArray("menuList");
						Map<String,String> map = new HashMap<String,String>();
						map.put("refresh",getResources().getString(com.melvenix.client.R.string.webview_refresh));
						map.put("share", getResources().getString(com.melvenix.client.R.string.webview_share));
						map.put("openWithBrowser", getResources().getString(com.melvenix.client.R.string.webview_open_browser));
						if (menuArray != null && menuArray.length() > 0) {
							String title;
							for (int i = 0; i < menuArray.length() && i < POPUPTITLEMAXNUM - 1; i++) {
								title = map.get(menuArray.optString(i));
								if(!StringUtils.isStickBlank(title)){
									map.remove(menuArray.optString(i));
									item = new StatusPopWindowItem();
									item.mTitle = title;
									item.type = 1;
									items.add(item);
								}	
							}
						}
						// Keeps at most 7 rows in total, custom items first.
						if (!items.isEmpty() && items.size() > POPUPTITLEITEMSMAXNUM) {
							items = items.subList(0, POPUPTITLEITEMSMAXNUM);
						}
						// A title accepted by checkChinese is shown as text cut to 4 characters
						// plus "..."; otherwise the button shows the "more" icon, the white
						// variant when getTitleBgColor() is not -1.
						if (StringUtils.checkChinese(popTitle)) {
							s = popTitle;
							if (s.length() > POPUPTITLEMAXNUM) {
								s = popTitle.substring(0, POPUPTITLEMAXNUM) + "...";
							}
							((TextView) getTitleBar().getPopUpBtn()).setCompoundDrawables(null, null, null, null);
							((TextView) getTitleBar().getPopUpBtn()).setBackgroundResource(0);
							((TextView) getTitleBar().getPopUpBtn()).setText(s);
							getTitleBar().setPopUpBtnStatus(View.VISIBLE);
						} else {
							if (getTitleBgColor() != -1) {
								getTitleBar().setPopUpBtnIcon(com.melvenix.client.R.drawable.selector_nav_white_btn_more);
							} else {
								getTitleBar().setPopUpBtnIcon(com.melvenix.client.R.drawable.selector_nav_btn_more);
							}
						}
						getTitleBar().setPopUpBtnStatus(View.VISIBLE);
						// The popup button replaces the share-menu button while the popup is
						// active.
						getTitleBar().setRightBtnStatus(View.INVISIBLE);
						getTitleBar().setTopPopClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Each tap replies with popTitleCallBackId and opens the window only
							// when it has rows.
							try {
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("callBackId", popTitleCallBackId);
								if (getTitleBar().getPopUpWindow().getListView().getAdapter().getCount() > 0) {
									getTitleBar().getPopUpWindow().showwindow(getTitleBar().getPopUpBtn());
								}
								callBackByData(jsonObject, req, resp, false);
							}catch (JSONException e) {
								e.printStackTrace();
								callBackByData(null, req, resp, false);
							}	
						}
						});
						if (!items.isEmpty()) {
						  getTitleBar().getPopUpWindow().setItem(NewsWebViewActivity.this, items, 
							  new StatusPopUpWindow.StatusPopUpWindowItemClickListener<StatusPopWindowItem>() {
								@Override
								public void onitemclick(StatusPopWindowItem item) {
									// Type 0 rows reply with their own callBackId; type 1 rows are
									// matched by title and run reload, share or open-in-browser
									// locally without replying.
									try {
										getTitleBar().getPopUpWindow().dismiss();
										JSONObject jsonObject = new JSONObject();
										if (item.type == 0) {
											jsonObject.put("callBackId", item.callBackId);
											callBackByData(jsonObject, req, resp, false);
										} else {
											if (getResources().getString(com.melvenix.client.R.string.webview_refresh).equals(item.mTitle)) {
											    getWebview().reload();
											} else if (getResources().getString(com.melvenix.client.R.string.webview_share).equals(item.mTitle)) {
												showShareOtherDialog(recMsg, group);
											} else if (getResources().getString(com.melvenix.client.R.string.webview_open_browser).equals(item.mTitle)) {
												openBrowser();
											}
										}
									} catch (JSONException e) {
										callBackByData(null, req, resp, false);
									}
								}
							  });
						  } else {
							  getTitleBar().getPopUpWindow().clearItem();
						  }
					   }
					}	
				});
			}		
		}	
		
   /**
    * Like callBack but with an explicit request and response; with settedErrRep true a null object
    * keeps the error the caller already set instead of overwriting it with the cancel message.
    */
   private void callBackByData(JSONObject jsonObject, LightAppNativeRequest req, LightAppNativeResponse resp,boolean settedErrRep) {
	    if (resp != null && req != null) {
		    if (jsonObject != null) {
			    resp.setData(jsonObject);
			} else {
				if (!settedErrRep) {
					resp.setSuccess(false);
					resp.setError("用户取消操作");
				}
			 }
			 getWebViewClient().AsynloadResult(req, resp, true);
			}
    }

	/**
	 * Hides the popup window and removes its button on the UI thread; the response is left as
	 * received.
	 */
	@Override
	public void closePop(LightAppNativeRequest req, LightAppNativeResponse resp) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getTitleBar().getPopUpWindow().dismiss();
				getTitleBar().setPopUpBtnStatus(View.GONE);
			}
		});
	}

	/**
	 * Asks the server for the admin open ids of the current network id; no reply is sent if the
	 * activity is finishing, and a failed call, blank ids or an exception reply with their own
	 * error messages.
	 */
	@Override
	public void getAdminOpenId(LightAppNativeRequest req, final LightAppNativeResponse resp) {
		
		GetAdminOpenIdRequest get_admin_request = new GetAdminOpenIdRequest();
		get_admin_request.eid = UserPrefs.getNetworkId();
		getWebViewClient().setAsynLoadUrl(true);
		final LightAppNativeRequest req_asyn = req;
		final LightAppNativeResponse resp_asyn = resp;
		NetInterface.doSimpleHttpRemoter(get_admin_request, new GetAdminOpenIdResponse(), new AsynCallback<Response>() {
			@Override
			public void callback(Response result) {
				try{
					if (!ActivityUtils.isActivityFinishing((NewsWebViewActivity.this))) {
						if (!result.isOk()) {
							resp_asyn.setSuccess(false);
							resp_asyn.setError("获取数据失败");
							callBackByData(null, req_asyn, resp_asyn, true);
						} else {
							GetAdminOpenIdResponse response = (GetAdminOpenIdResponse) result;
							
							if(StringUtils.isStickBlank(response.adminOpenIds)) {
								resp_asyn.setSuccess(false);
								resp_asyn.setError("未能获取管理员信息");
								callBackByData(null, req_asyn, resp_asyn, true);
							}else {
						        JSONObject jsonObject = new JSONObject();
	                            jsonObject.put("adminOpenIds", response.adminOpenIds);
	                            callBackByData(jsonObject, req_asyn, resp_asyn, false);
							}
						  }
						}
					}catch(Exception e) {
						resp_asyn.setSuccess(false);
						resp_asyn.setError("解析参数异常");
						callBackByData(null, req_asyn, resp_asyn, true);
			    }
			}
		});
	}
	/**
	 * Null parameters show the bar; otherwise optBoolean returns false for a missing key, so {}
	 * hides it together with the status-bar background.
	 */
	@Override
	public void setWebViewTitleBar(LightAppNativeRequest req, LightAppNativeResponse resp) {
		final JSONObject json = req.getParams();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean isShow = true;
				if (json != null) {
					isShow = json.optBoolean("isShow");
				}
				if (isShow) {
					getTitleBar().setVisibility(View.VISIBLE);
					initSystemStatusBg();
				} else {
					getTitleBar().clearSystemStatusBg(NewsWebViewActivity.this);
					getTitleBar().setVisibility(View.GONE);
				}
			}
		});
	}
}
