/*
 * Routes deep-link URIs and light-app links to screens or caller callbacks, and handles links that
 * carry a login token. parseSchemeUri first hands the whole URI to ActivityIntentTools and falls
 * back to dispatching on the URI host only when that call throws. Token links take this path:
 * isNeedVerifyScheme reads the launching Intent's data, checkSchemeUriFromApps compares the link's
 * account with the local one and may log out, then startLoginByToken logs in and runs an init
 * task. After that, loginNormalUpdatePerson updates person info and opens the home screen with the
 * same URI. The gotoLightAppOrScheme overloads choose between opening a web light app and parsing
 * a custom scheme.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.config.UserManager;
import com.melvenix.android.dao.LoginUserDaoHelper;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.LoginPersonTemp;
import com.melvenix.android.domain.User;
import com.melvenix.android.localTask.GJBaseTaskPacket;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.activity.StartActivity;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.ui.ChatActivity;
import com.dornemex.eas.eclite.ui.login.ECRegisterActivity;
import com.dornemex.eas.eclite.ui.utils.ECUtils;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;
import com.dornemex.xuntong.lightapp.runtime.LightAppJump;

/*
 * scheme解析接口类
 */
public class SchemeUtil {

    /*来自web的scheme--start*/
    public static final String SCHEME_START = "start";
    /**
     * Host that, in the parseSchemeUri fallback, triggers ActivityIntentTools.checkIsAdmin instead
     * of a normal jump.
     */
    public final static String SCHEME_INVITE = "invite";
    /**
     * Query key for the login token; its value may be "token|secret", which checkSchemeUriFromApps
     * splits at the first '|'.
     */
    public static final String SCHEME_KEY_TOKEN = "token";
    public static final String SCHEME_KEY_SHARE_NETWORKID = "networkId";
    /**
     * Matched with String.contains on the whole URI rather than read as a query key, so its
     * position among the parameters does not matter.
     */
    public static final String SCHEME_KEY_VERIFIED = "verified=1";
    /*来自web的scheme--end*/

    /*share跳转--start*/
    public static final String SCHEME_SHARE = "share";
    public static final String SCHEME_KEY_SHARE_APPKEY = "appKey";
    public static final String SCHEME_KEY_SHARE_APPNAME = "appName";
    /*share跳转--end*/

    /*待办跳转--start*/
    public static final String SCHEME_TODO = "todo";
    public static final String SCHEME_TODOLIST = "todolist";
    public static final String SCHEME_TODONew = "todonew";
    /**
     * Chat host; jumpChat reads the groupId and msgId keys below from the same URI.
     */
    public static final String SCHEME_CHAT = "chat";
    public static final String SCHEME_KEY_CHAT_GROUPID = "groupId";
    public static final String SCHEME_KEY_CHAT_USERID = "userId";
    public static final String SCHEME_KEY_CHAT_MSGID = "msgId";
    /*待办跳转--end*/

    /*动态跳转--start*/
    public static final String SCHEME_STATUS = "status";
    /*动态跳转--end*/

    /*圈子跳转--start*/
    public static final String SCHEME_TOPIC = "topic";
    /*圈子跳转--end*/

    /*考勤跳转--start*/
    public static final String SCHEME_KEY_ATTENDSETID = "attendSetId";
    public static final String SCHEME_KEY_CHECKPOINTLON = "longitude";
    public static final String SCHEME_KEY_CHECKPOINTLAT = "latitude";
    public static final String SCHEME_KEY_CHECKPOINTFEATURENAME = "positionName";
    public static final String SCHEME_KEY_CHECKPOINTADDRESS = "address";
    /*考勤跳转--end*/

    /*个人设置跳转--start*/
    public static final String SCHEME_PERSONALSETTING = "personalsetting";
    public static final String SCHEME_PERSONALSETTING_AVATAR = "avatar";
    public static final String SCHEME_PERSONALSETTING_USERNAME = "username";
    public static final String SCHEME_PERSONALSETTING_PHONE = "phone";
    public static final String SCHEME_PERSONALSETTING_DEPT = "dept";
    /*个人设置跳转--end*/

    /**
     * 本地功能跳转，host为local，通过func参数区分gallery或者camera
     */
    public static final String SCHEME_LOCAL = "local";
    public static final String SCHEME_LOCAL_CAMERA = "camera";
    public static final String SCHEME_LOCAL_GALLERY = "gallery";
    public static final String SCHEME_LOCAL_APP = "cloudhub://";
    /**
     * Query key shared by the local and personalsetting hosts; its value is passed as the data
     * argument of SchemeListener.onCallBack.
     */
    public static final String SCHEME_KEY_FUNC = "func";

    /**
     * Returns the decoded query value, or null when uri or key is null or the key is absent.
     * Android's getQueryParameter throws UnsupportedOperationException for opaque URIs such as
     * "mailto:x".
     */
    public static String getSchemeValueByKey(Uri uri, String key) {
        String ret = null;
        if (uri != null && key != null) {
            ret = uri.getQueryParameter(key);
        }
        return ret;
    }

    /**
     * Same lookup as the Uri overload, but the string is parsed first, so callers can pass the raw
     * Intent data string.
     */
    public static String getSchemeValueByKey(String schemeUri, String key) {
        String ret = null;
        if (schemeUri != null && key != null) {
            Uri uri = Uri.parse(schemeUri);
            if (uri != null) {
                ret = uri.getQueryParameter(key);
            }
        }
        return ret;
    }

    /**
     * Shorthand for reading the func parameter that local and personalsetting links use to pick an
     * action.
     */
    public static String getSchemeFunc(Uri uri) {
        String ret = null;
        if (uri != null) {
            ret = uri.getQueryParameter(SCHEME_KEY_FUNC);
        }
        return ret;
    }

    /**
     * A null schemeUri does nothing. Otherwise ActivityIntentTools gets the first try; host
     * dispatch runs only in the catch block. Inside that fallback, several hosts call the same
     * ActivityIntentTools method again outside any try, so an exception from it leaves this
     * method. A null or unmatched host is ignored.
     */
    public static void parseSchemeUri(Context context, String schemeUri, SchemeListener schemeListener) {
        if (schemeUri != null) {
            try {
                ActivityIntentTools.gotoTargetActivityByScheme(context, schemeUri);
            } catch (Exception e) {
                Uri uri = Uri.parse(schemeUri);
                if (uri != null) {
                    String schemeHost = uri.getHost();
                    if (schemeHost != null) {
                        // Host matching uses case-sensitive equals, so a host of "Chat" matches no
                        // branch and nothing happens.
                        if (SCHEME_CHAT.equals(schemeHost)) {//待办跳转
                            jumpChat(context, uri, schemeListener);
                        } else if (SCHEME_LOCAL.equals(schemeHost)){//本地功能 执行回调，启动相应功能
                            jumpLocal(context, uri,schemeListener);
                        } else if (SCHEME_PERSONALSETTING.equals(schemeHost)){//个人设置 执行回调
                            jumpPersonanSetting(context, uri,schemeListener);
                        } else if (SCHEME_STATUS.equals(schemeHost)){//动态跳转
                            ActivityIntentTools.gotoTargetActivityByScheme(context, schemeUri);
                        } else if (SCHEME_TOPIC.equals(schemeHost)){//圈子跳转
                            ActivityIntentTools.gotoTargetActivityByScheme(context, schemeUri);
                        } else if (SCHEME_START.equals(schemeHost)){
                            ActivityIntentTools.gotoTargetActivityByScheme(context, schemeUri);
                        } else if (SCHEME_TODOLIST.equals(schemeHost)){//点击跳转待办列表
                            ActivityIntentTools.gotoTargetActivityByScheme(context, schemeUri);
                        } else if (SCHEME_TODONew.equals(schemeHost)){//点击跳转待办详情
                            ActivityIntentTools.gotoTargetActivityByScheme(context, schemeUri);
                        } else if (SCHEME_TODO.equals(schemeHost)){//点击跳转待办详情
                            ActivityIntentTools.gotoTargetActivityByScheme(context, schemeUri);
                        } else if (SCHEME_INVITE.equals(schemeHost)) {
                            // The cast needs an Activity context; any other Context type gets a
                            // ClassCastException here.
                            ActivityIntentTools.checkIsAdmin((Activity) context, "来自待办通知");
                        }
                    }
                }
            }
        }
    }

    private static void jumpChat(Context context, Uri uri, SchemeListener schemeListener) {
        if (uri != null) {
            String groupId = uri.getQueryParameter(SCHEME_KEY_CHAT_GROUPID);
            String msgId = uri.getQueryParameter(SCHEME_KEY_CHAT_MSGID);
            if (groupId != null) {
                if (schemeListener != null){
                    schemeListener.onCallBack(uri.toString(), uri.getHost(),groupId);
                }else {
                    Intent it = new Intent(context, ChatActivity.class);
                    it.putExtra("groupId", groupId);
                    it.putExtra("msgId", msgId);
                    context.startActivity(it);
                }

            }
        }
    }

    private static void jumpLocal(Context context, Uri uri, SchemeListener schemeListener) {
        if (uri != null) {
            String func = uri.getQueryParameter(SCHEME_KEY_FUNC);
            if (func != null && schemeListener != null) {
                schemeListener.onCallBack(uri.toString(), uri.getHost(),func);
            }
        }
    }

    /**
     * Same pattern as jumpLocal for the personalsetting host. func would carry a value such as
     * "avatar" or "phone", and the listener alone decides what to open.
     */
    private static void jumpPersonanSetting(Context context, Uri uri, SchemeListener schemeListener) {
        if (uri != null) {
            String func = uri.getQueryParameter(SCHEME_KEY_FUNC);
            if (func != null && schemeListener != null) {
                schemeListener.onCallBack(uri.toString(), uri.getHost(),func);
            }
        }
    }

    public static boolean isSchemeUri(String uri) {
        boolean ret = false;
        if (uri != null) {
            Uri url = Uri.parse(uri);
            if (url != null) {
                if (!StringUtils.isBlank(url.getScheme())) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * For http/https URLs, an appId opens the light app; without one, a news web view opens. Any
     * other scheme goes to parseSchemeUri with no listener. If url is empty or has no scheme but
     * appId is set, the light app opens with url passed as is. With neither, nothing happens. The
     * context is cast to Activity in every branch.
     */
    public static void gotoLightAppOrScheme(Context context, String url, String appId, String appName, String appType) {
        if (!VerifyTools.isEmpty(url) && SchemeUtil.isSchemeUri(url)) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                // 轻应用
                if (!VerifyTools.isEmpty(appId)) {
                    LightAppJump.gotoLightApp((Activity) context, appId, appName, url);
                } else {
                    LightAppJump.gotoNewsWebViewActivity((Activity) context, url, appName, appType);
                }
            } else {
                parseSchemeUri((Activity) context, url, null);
            }
        } else if (!VerifyTools.isEmpty(appId)) {
            LightAppJump.gotoLightApp((Activity) context, appId, appName, url);
        }
    }

    /**
     * Returns true only when the launching Intent's data has non-blank token and networkId;
     * verification then starts. Otherwise, outside StartActivity with no saved login, the URI is
     * handed to StartActivity and false is still returned. A null context, Intent or data string
     * returns false.
     */
    public static boolean isNeedVerifyScheme(Activity context) {
        boolean ret = false;
        if (context != null) {
            Intent i = context.getIntent();
            if (i != null) {
                String schemeUri = i.getDataString();
                if (schemeUri != null) {
                    String token = SchemeUtil.getSchemeValueByKey(schemeUri, SCHEME_KEY_TOKEN);
                    String networkId = SchemeUtil.getSchemeValueByKey(schemeUri, SCHEME_KEY_SHARE_NETWORKID);
                    if (!com.dornemex.eas.eclite.ui.utils.StringUtils.isStickBlank(token) && !com.dornemex.eas.eclite.ui.utils.StringUtils.isStickBlank(networkId)) {
                        checkSchemeUriFromApps(context, schemeUri, true);
                        ret = true;
                    } else if (!(context instanceof StartActivity)){
                        boolean isLogin = false;
                        // Counts as logged in only when both the stored token and the token secret
                        // are non-empty.
                        if (!TextUtils.isEmpty(UserPrefs.getToken())&&!TextUtils.isEmpty(UserPrefs.getTokenSecret())) {
                            isLogin = true;
                        }

                        if (!isLogin) {//没登录
                            ActivityIntentTools.gotoStartActivity(context, Uri.parse(schemeUri));
                        }

                    }
                }
            }
        }
        return ret;
    }

    /**
     * After the person-info update succeeds, opens the home screen with the original URI so it can
     * continue to the linked target; cancel leaves the user where they are. context must be an
     * Activity for the cast.
     */
    private static void loginNormalUpdatePerson(final Context context, final String schemeUri) {
        ActivityIntentTools.updatePersonInfoFirstThenIn(context,
                schemeUri,
                new UpdatePersonInfoListener() {
                    @Override
                    public void onUpdateOK() {
                        ActivityIntentTools.gotoHomeMainActivity((Activity) context, Uri.parse(schemeUri));
                    }

                    @Override
                    public void onUpdateCancel() {

                    }
                },
                true);
    }

    /**
     * Public entry point. It always starts with switchConfirmed false, so a confirmation dialog
     * may appear before any logout.
     */
    public static void checkSchemeUriFromApps(final Context context, final String schemeUri, final boolean ifNeedVerify) {
        checkSchemeUriFromApps(context, schemeUri, ifNeedVerify, false);
    }

    /**
     * Flow: skip null or already verified URIs, store the raw token, and split off the secret.
     * Next, check whether the link's account is the local one. If not, confirm, log out, and, when
     * ifNeedVerify is set, log in with the link's credentials. With ifNeedVerify false and a
     * different account, the method ends right after logout.
     */
    private static void checkSchemeUriFromApps(final Context context, final String schemeUri, final boolean ifNeedVerify, final boolean switchConfirmed) {
        String token = null;
        String networkId = null;
        String tokenSecret = null;
        if (schemeUri == null) {
            return;
        }
        // Returns before anything is stored, so a verified link leaves saved scheme token state
        // untouched.
        if (isVerified(schemeUri)) {
            return;
        }
        token = SchemeUtil.getSchemeValueByKey(schemeUri, SCHEME_KEY_TOKEN);
        // Saves the token before splitting, so the stored value still includes any "|secret" part.
        if (!TextUtils.isEmpty(token)) {
            AppPrefs.setSchemeTokenAndSecret(token);
        }
        networkId = SchemeUtil.getSchemeValueByKey(schemeUri, SCHEME_KEY_SHARE_NETWORKID);
        // token 形如 "token|secret"
        int secretIndex = token == null ? -1 : token.indexOf("|");
        // secretIndex must be above 0. "abc|xyz" gives index 3, so token becomes "abc" and
        // tokenSecret "xyz". "|xyz" gives index 0 and is not split, leaving token "|xyz" and
        // tokenSecret null.
        if (secretIndex > 0) {
            String orgToken = token;
            token = orgToken.substring(0, secretIndex);
            tokenSecret = orgToken.substring(secretIndex + 1);
        }
        //如果已登录，跳转业务页面
        boolean isSameLocal = AccountUtil.getInstance().isSameLocalToken(token, networkId);
        // Same account already local: StartActivity goes straight to the home screen with the URI.
        // Other screens only re-initialise the service URL and do not navigate.
        if (isSameLocal) {
            if (context instanceof StartActivity) {
                ActivityIntentTools.gotoHomeMainActivity((Activity) context, Uri.parse(schemeUri));
            } else {
                ECUtils.initXTServiceURL();
            }
        } else {
            //已登录其他账号时，先由用户确认是否切换
            if (!switchConfirmed && context instanceof Activity && !TextUtils.isEmpty(UserPrefs.getToken())) {
                // The dialog appears only on the first pass, with an Activity context and a stored
                // token. OK re-enters with switchConfirmed true, which skips this block and
                // proceeds to logout. Cancel finishes StartActivity but leaves other screens open.
                // setCancelable(false) forces one of the two buttons.
                new AlertDialog.Builder(context)
                        .setMessage("当前已登录其他账号，是否退出并切换到链接中的账号？")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                checkSchemeUriFromApps(context, schemeUri, ifNeedVerify, true);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (context instanceof StartActivity) {
                                    ((Activity) context).finish();
                                }
                            }
                        })
                        .setCancelable(false)
                        .show();
                // Stops here so no logout happens until the user presses OK.
                return;
            }
            //退出当前账号
            UserManager.logoutUser(context.getApplicationContext());
            // Blanks the cached user name and password in both shell modules after logout, besides
            // what logoutUser clears.
            ShellContextParamsModule.getInstance().setCurUserName("");
            ShellContextParamsModule.getInstance().setCurPassword("");
            ShellSPConfigModule.getInstance().setUserName("");
            ShellSPConfigModule.getInstance().setPassword("");
            //登录账号
            if (ifNeedVerify) {
                // Token login runs only from StartActivity. Other screens forward the URI to
                // StartActivity instead of logging in themselves.
                if (context instanceof StartActivity) {
                    startLoginByToken(context, token, tokenSecret, networkId, new LoginByTokenListener() {
                        @Override
                        public void onLoginSuccessInitOK() {
                            // Both init outcomes continue to the person-info update; only the
                            // login itself failing stops the flow.
                            loginNormalUpdatePerson(context, schemeUri);
                        }

                        @Override
                        public void onLoginSuccessInitFailed() {
                            loginNormalUpdatePerson(context, schemeUri);
                        }

                        @Override
                        public void onLoginFailed(String errorMsg) {
                            // On failure: show the error, open the register screen, and clear data
                            // when the current input user name is not a normal-server account.
                            ToastUtils.showMessage(context, errorMsg);
                            ActivityIntentTools.gotoActivity(context, ECRegisterActivity.class);
                            String curUserName = UserPrefs.getCurrentInputUserName();
                            boolean isNormal = AppPrefs.isNormalServer(curUserName);
                            if (!isNormal) {
                                ECUtils.clreanData(context);
                            }
                        }

                        @Override
                        public void onLoginCancel() {
                        }
                    }, true);
                } else {
                    ActivityIntentTools.gotoStartActivity(context, Uri.parse(schemeUri));
                }
            }
        }
    }

    /**
     * context is cast to Activity for loginByToken. When isShowLoading is set, the loading dialog
     * opened here is dismissed on each terminal path: init success, init failure, login failure
     * and cancel. Every listener call is skipped when the listener is null.
     */
    public static void startLoginByToken(final Context context, final String token, final String tokenSecret, final String networkId, final LoginByTokenListener loginByTokenListener, final boolean isShowLoading) {
        if (isShowLoading) {
            LoadingDialog.getInstance().showLoading(context, R.string.logining);
        }
        AccountUtil.getInstance().loginByToken((Activity) context, token, tokenSecret, networkId, new AccountUtil.LoginListener() {
            @Override
            public void onLoginSuccess() {
                RegisterFlowUtil.getInstance().loginMelveNixSuccessOrFailed(context, true);
                // 登录成功，保存用户名
                String userName = null;
                // Picks the bound phone as the user name, falling back to the bound email when the
                // phone is empty.
                if (TextUtils.isEmpty(userName)) {
                    userName = UserPrefs.getBindPhone();
                    if (TextUtils.isEmpty(userName)) {
                        userName = UserPrefs.getBindEmail();
                    }
                }
                // Stores the name in normalized form under "login_user_name" in app shell config.
                String normalUserName = AppPrefs.getNormalUserName(userName);
                AppSPConfigModule.getInstance().putString("login_user_name", normalUserName);
                // Post-login init task: doTask records the user, then onSuccess or onFail
                // dismisses loading and reports initOK or initFailed. It runs only once handed to
                // the concurrent engine below.
                GJBaseTaskPacket<Object> loadInitDataTaskPacket = new GJBaseTaskPacket<Object>(null) {

                    @Override
                    public void onFail(int Id, Object data, AbsException exception) {
                        if (isShowLoading) {
                            LoadingDialog.getInstance().dismissLoading();
                        }

                        if (loginByTokenListener != null) {
                            loginByTokenListener.onLoginSuccessInitFailed();
                        }
                    }

                    @Override
                    public void onSuccess(int Id, Object data) {
                        if (isShowLoading) {
                            LoadingDialog.getInstance().dismissLoading();
                        }
                        if (loginByTokenListener != null) {
                            loginByTokenListener.onLoginSuccessInitOK();
                        }
                    }

                    @Override
                    public void doTask(Object data, final Context context) throws AbsException {
                        //记录当前用户的信息
                        User user = new User(ShellContextParamsModule.getInstance());
                        // Builds the user from the shell context params and saves it to prefs and
                        // runtime config; RuntimeConfig.init runs before setUser.
                        UserPrefs.setUser(user);
                        RuntimeConfig.init();
                        RuntimeConfig.setUser(user);
                        //将当前登录用户的信息保存在数据库
                        if (!VerifyTools.isEmpty(user.email)) {
                            // Only users with a non-empty email go into the login-history table,
                            // keyed by id and email as name.
                            LoginPersonTemp pop = new LoginPersonTemp();
                            pop.id = user.id;
                            pop.name = user.email;
                            pop.profile = user.profileImageUrl;
                            if (!com.dornemex.eas.eclite.ui.utils.StringUtils.isBlank(pop.name)) {
                                LoginUserDaoHelper loginUserDao = new LoginUserDaoHelper();
                                // Deletes any row with the same id and name before inserting, so
                                // each id and name pair appears once.
                                LoginPersonTemp exists = loginUserDao.queryByIdAndName(pop.id, pop.name);
                                if (exists != null) {
                                    loginUserDao.deleteLogin(pop.id, pop.name);
                                }
                                loginUserDao.bulkInsert(pop);
                            }
                        }
                    }
                };
                // Queues the init packet; the listener hears nothing until its onSuccess or onFail
                // runs.
                TaskManager.getInstance().getConcurrentEngineManager().putHttpEngine(loadInitDataTaskPacket, context);
            }

            @Override
            public void onLoginFailed(String errorMsg) {
                if (isShowLoading) {
                    LoadingDialog.getInstance().dismissLoading();
                }
                if (loginByTokenListener != null) {
                    loginByTokenListener.onLoginFailed(errorMsg);
                }
            }

            @Override
            public void onLoginCancel() {
                if (isShowLoading) {
                    LoadingDialog.getInstance().dismissLoading();
                }
                if (loginByTokenListener != null) {
                    loginByTokenListener.onLoginCancel();
                }
            }
        });
    }

    /**
     * A successful login reports one of two outcomes, depending on whether the following init task
     * succeeded. Failure and cancel are reported separately.
     */
    public interface LoginByTokenListener {
        void onLoginSuccessInitOK();

        void onLoginSuccessInitFailed();

        void onLoginFailed(String errorMsg);

        void onLoginCancel();
    }

    public static interface UpdatePersonInfoListener {
        void onUpdateOK();

        void onUpdateCancel();
    }

    /**
     * data carries groupId for chat links and the func value for local and personalsetting links;
     * uri is the full link string.
     */
    public interface SchemeListener {
        void onCallBack(String uri, String host, String data);
    }

    /**
     * Null is never verified; any other string is verified if it contains "verified=1" anywhere.
     */
    public static boolean isVerified(String schemeUri) {
        if (schemeUri == null) {
            return false;
        }

        return schemeUri.contains(SCHEME_KEY_VERIFIED);
    }

    /**
     * Routes like the five-argument overload, then reports a statistics upload with the message id
     * whenever a web page or light app was opened and msg is non-null. Links handed to
     * parseSchemeUri report nothing.
     */
    public static void gotoLightAppOrScheme(Context context, String url, String appId, String appName, String appType, RecMessageItem msg) {
        if (!VerifyTools.isEmpty(url) && SchemeUtil.isSchemeUri(url)) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                // 轻应用
                if (!VerifyTools.isEmpty(appId)) {
                    LightAppJump.gotoLightApp((Activity) context, appId, appName, url);
                } else {
                    LightAppJump.gotoNewsWebViewActivity((Activity) context, url, appName, appType);
                }
                if (msg != null) {
                    LightStatisticsUtil.uploadstatisticsForPubacc(null, msg.msgId);
                }
            } else {
                parseSchemeUri((Activity) context, url, null);
            }

        } else if (!VerifyTools.isEmpty(appId)) {
            LightAppJump.gotoLightApp((Activity) context, appId, appName, url);
            if (msg != null) {
                LightStatisticsUtil.uploadstatisticsForPubacc(null, msg.msgId);
            }
        }
    }

}
