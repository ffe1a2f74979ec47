/*
 * Stores the signed-in user's profile, session tokens, network choice and many app and sign-in
 * settings in one named preference store. Every accessor reaches that store through getInstance,
 * so all methods share one SharedPrefsHelper, and each getter and setter pair agrees only because
 * both use the same key string. Some keys get a prefix: the current Me id, the current
 * RuntimeConfig network, or the stored wbUserId. That gives each user or network its own copy of
 * the setting. setTokenAndNetworkId also pushes the network id into RuntimeConfig and HttpManager,
 * and clear resets a fixed set of account and session keys.
 */
package com.melvenix.android.data.prefs;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.StatusCategory;
import com.melvenix.android.domain.User;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.SharedPrefsHelper;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Me;

public class UserPrefs {
	/**
	 * Name of the backing store. Changing it would make every getter here read from a new, empty
	 * store and ignore values saved under the old name.
	 */
	private static final String USER_PREFS_NAME = "melvenix_user";
	/**
	 * Null until the first getInstance call, then reused by every accessor for the life of the
	 * process.
	 */
	private static SharedPrefsHelper mUserPrefs;
	/**
	 * Name of the publicTimeline enum constant, returned by getCurrentTimeline when no timeline
	 * has been saved yet.
	 */
	private static final String DEFAULT_TIMELINE = StatusCategory.publicTimeline.name();

	/**
	 * Creates the helper on first use, so no setup call is needed before any accessor.
	 */
	private static SharedPrefsHelper getInstance() {
		if (mUserPrefs == null) {
			mUserPrefs = new SharedPrefsHelper(USER_PREFS_NAME);
		}
		return mUserPrefs;
	}

	/**
	 * Writes ten profile fields through one editor and a single commit, so they are saved
	 * together. The keys match the ones getUser reads back. The department key is also the one
	 * setDepartment and getDepartment use.
	 */
	public static void setUser(User user) {
		getInstance().getEditor().putString("screen_name", user.getScreenName())
				.putString("companyName", user.getCompanyName())
				.putString("domainName", user.getUserDomain())
				.putBoolean("publicUser", user.getPublicUser())
				.putString("user_uid", user.getId())
				.putString("profile_image_url", user.profileImageUrl)
				.putString("email", user.email)
				.putString("department", user.department)
				.putString("networkType", user.getDefaultNetworkType())
				.putInt("partnerType", user.partnerType).commit();
	}

	/**
	 * Touches only the network key, unlike setTokenAndNetworkId, which also updates networkId,
	 * RuntimeConfig and HttpManager.
	 */
	public static void setNetwork(String network) {
		getInstance().getEditor().putString("network", network).commit();
	}

	public static String getNetwork() {
		return getInstance().getStringValue("network", "");
	}

	/**
	 * Builds a new User on each call from the keys setUser writes. Changes made to the returned
	 * object are not saved until it is passed back to setUser. A missing partnerType becomes 0
	 * here, while getPartnerType falls back to 1 for the same key.
	 */
	public static User getUser() {
		User user = new User();
		user.screenName = getInstance().getStringValue("screen_name");
		user.companyName = getInstance().getStringValue("companyName");
		user.userDomain = getInstance().getStringValue("domainName");
		user.email = getInstance().getStringValue("email");
		user.department = getInstance().getStringValue("department");
		user.setPublicUser(getInstance().getBooleanValue("publicUser"));
		user.id = getInstance().getStringValue("user_uid");
		user.profileImageUrl = getInstance().getStringValue(
				"profile_image_url");
		user.setDefaultNetworkType(getInstance().getStringValue("networkType"));
		user.partnerType = getInstance().getIntValue("partnerType", 0);
		return user;
	}

	/**
	 * Resets only the keys written by the calls below. Bind phone, email and department, the
	 * per-user Wi-Fi sign keys, CurrentMelvenixToken and its secret, hot topics and job title keep
	 * their values. setTokenAndNetworkId runs after setToken and setNetwork and blanks the same
	 * keys again. It also pushes an empty network into RuntimeConfig and HttpManager.
	 */
	public static void clear() {
		// Overwrites every profile key with whatever a freshly constructed User holds.
		setUser(new User());
		setToken("", "");
		setAccount("");
		setUserAccount("");
		setNetwork("");
		setTokenAndNetworkId("", "", "");
		setFriend_count(0);
		setFavourite_count(0);
		setFollow_count(0);
		setStatus_count(0);
		setDepartment("");
		setTopic_count(0);
		setIfHasSetPwd(false);
		setLoginMelveNixSuccess(false);
		// Sets this flag to true, matching the default its getter returns when the key is absent.
		setIfNeedShowTopSetAvatar(true);
		setIfShowBindEmail(false);
        setPublicAccoutLastUpdateTime(null);
	}

	/**
	 * Replaces only the token pair and leaves network and networkId as they were.
	 */
	public static void setToken(String token, String tokenSecret) {
		getInstance().getEditor().putString("token", token)
				.putString("tokenSecret", tokenSecret).commit();
	}

	/**
	 * Stores the same id under both networkId and network, so getNetworkId and getNetwork agree
	 * afterwards.
	 */
	public static void setTokenAndNetworkId(String oauth_token,
			String oauth_token_secret, String wbNetworkId) {
		getInstance().getEditor().putString("token", oauth_token)
				.putString("tokenSecret", oauth_token_secret)
				.putString("networkId", wbNetworkId)
				.putString("network", wbNetworkId).commit();
		// Runs after the commit, so the in-memory config and the HTTP client switch to the network
		// that was just saved. Keys built from RuntimeConfig.getNetwork, such as IsOpenWifiSign,
		// then resolve under the new network.
		RuntimeConfig.setNetwork(wbNetworkId);
		HttpManager.getInstance().setNetWork(wbNetworkId);
	}
	
	public static void setIfShowBindEmail(boolean isShowed) {
		getInstance().getEditor().putBoolean("IfShowBindEmail", isShowed)
				.commit();
	}
	
	public static boolean getIfShowBindEmail() {
		return getInstance().getBooleanValue("IfShowBindEmail");
	}
	
	/**
	 * Saves both bind values in one commit, so a reader never sees one updated without the other.
	 */
	public static void setBindPhoneAndEmail(String phone, String email) {
		getInstance().getEditor().putString("bind_phone", phone)
		.putString("bind_email", email).commit();
	}
	
	public static void setBindPhone(String phone) {
		getInstance().getEditor().putString("bind_phone", phone).commit();
	}
	
	public static void setBindEmail(String email) {
		getInstance().getEditor().putString("bind_email", email).commit();
	}

	public static void setBindDepartment(String department){
		getInstance().getEditor().putString("bind_department", department).commit(); 
	}
	
	/**
	 * Falls back to an empty string. That value also serves as the key prefix in
	 * isEnablePushDialogShow and saveEnableShowPushDialog.
	 */
	public static String getWbUserId() {
		return getInstance().getStringValue("wbUserId", "");
	}

	/**
	 * Passes an empty-string default, unlike getBindEmail and getBindDepartment, which use the
	 * helper's single-argument form.
	 */
	public static String getBindPhone() {
		return getInstance().getStringValue("bind_phone","");
	}
	
	public static String getBindEmail() {
		return getInstance().getStringValue("bind_email");
	}

	public static String getBindDepartment() {
		return getInstance().getStringValue("bind_department");
	}
	
	public static String getNetworkId() {
		return getInstance().getStringValue("networkId");
	}

	public static String getToken() {
		return getInstance().getStringValue("token");
	}

	public static String getTokenSecret() {
		return getInstance().getStringValue("tokenSecret");
	}

	public static boolean isLoginMelveNixSuccess() {
		return getInstance().getBooleanValue("isLoginMelveNixSuccess", false);
	}

	public static void setLoginMelveNixSuccess(boolean isSuccess) {
		getInstance().putBooleanValue("isLoginMelveNixSuccess", isSuccess);
	}

	/**
	 * The account key is separate from user_account, and clear blanks both.
	 */
	public static void setAccount(String account) {
		getInstance().putStringValue("account", account);
	}

	public static String getAccount() {
		return getInstance().getStringValue("account");
	}

	/**
	 * Returns DEFAULT_TIMELINE until setCurrentTimeline has stored a value.
	 */
	public static String getCurrentTimeline() {
		return getInstance().getStringValue("current_timeline", DEFAULT_TIMELINE);
	}

	public static void setCurrentTimeline(String curtimeline) {
		getInstance().putStringValue("current_timeline", curtimeline);
	}

	/**
	 * The key is the current Me id followed by a fixed suffix. For example, id 42 gives
	 * 42WifiAutoSignStartToTime, so each account keeps its own value and never sees another
	 * account's.
	 */
	public static void setWifiAutoSignStartToTime(String WifiAutoSignStartToTime) {
		getInstance().putStringValue(Me.get().id+"WifiAutoSignStartToTime", WifiAutoSignStartToTime);
	}
	
	/**
	 * Per-user read of the same prefixed key, with "10:00" returned when nothing is stored for
	 * this id.
	 */
	public static String getWifiAutoSignStartToTime() {
		return getInstance().getStringValue(Me.get().id+"WifiAutoSignStartToTime","10:00");
	}
	
	public static void setWifiAutoSignEndFromTime(String WifiAutoSignEndFromTime) {
		getInstance().putStringValue(Me.get().id+"WifiAutoSignEndFromTime", WifiAutoSignEndFromTime);
	}
	
	/**
	 * Default "17:00" for this user's end window start.
	 */
	public static String getWifiAutoSignEndFromTime() {
		return getInstance().getStringValue(Me.get().id+"WifiAutoSignEndFromTime","17:00");
	}

	public static void setWifiAutoSignEndToTime(String WifiAutoSignEndToTime) {
		getInstance().putStringValue(Me.get().id+"WifiAutoSignEndToTime", WifiAutoSignEndToTime);
	}
	
	/**
	 * Default "19:00" for this user's end window end.
	 */
	public static String getWifiAutoSignEndToTime() {
		return getInstance().getStringValue(Me.get().id+"WifiAutoSignEndToTime","19:00");
	}
	
	public static void setWifiAutoSignTimeOnStart(String WifiAutoSignTimeOnStart) {
		getInstance().putStringValue(Me.get().id+"WifiAutoSignTimeOnStart", WifiAutoSignTimeOnStart);
	}
	
	/**
	 * Empty default, so a caller can tell that no start sign time has been recorded for this user.
	 */
	public static String getWifiAutoSignTimeOnStart() {
		return getInstance().getStringValue(Me.get().id+"WifiAutoSignTimeOnStart","");
	}
	
	public static void setWifiAutoSignTimeOnEnd(String WifiAutoSignTimeOnEnd) {
		getInstance().putStringValue(Me.get().id+"WifiAutoSignTimeOnEnd", WifiAutoSignTimeOnEnd);
	}
	
	public static String getWifiAutoSignTimeOnEnd() {
		return getInstance().getStringValue(Me.get().id+"WifiAutoSignTimeOnEnd","");
	}	
	
	/**
	 * Per-user long value. The getter uses the helper's single-argument default.
	 */
	public static void setWifiAutoCacheTime(long WifiAutoCacheTime) {
		getInstance().putLongValue(Me.get().id+"WifiAutoCacheTime", WifiAutoCacheTime);
	}	

	public static long getWifiAutoCacheTime() {
		return getInstance().getLongValue(Me.get().id+"WifiAutoCacheTime");
	}
	
	public static long getOutCheckOfflineffectTime() {
		return getInstance().getLongValue(Me.get().id+"OutCheckOfflineffectTime");
	}	
	
	/**
	 * Despite the parameter name, the value goes to the OutCheckOfflineffectTime key, not to
	 * WifiAutoCacheTime.
	 */
	public static void setOutCheckOfflineffectTime(long WifiAutoCacheTime) {
		getInstance().putLongValue(Me.get().id+"OutCheckOfflineffectTime", WifiAutoCacheTime);
	}	
	
	/**
	 * Per-user counter stored as an int under the prefixed key.
	 */
	public static void setWifiAutoCountOnEnd(int WifiAutoCountOnEnd) {
		getInstance().putIntValue(Me.get().id+"WifiAutoCountOnEnd", WifiAutoCountOnEnd);
	}	

	public static int getWifiAutoCountOnEnd() {
		return getInstance().getIntValue(Me.get().id+"WifiAutoCountOnEnd");
	}
	
	/**
	 * Per-user Wi-Fi SSID cache. Switching Me id reads a different entry.
	 */
	public static void setWifiInfoSsidCache(String WifiInfoSsidCache) {
		getInstance().putStringValue(Me.get().id+"WifiInfoSsidCache", WifiInfoSsidCache);
	}	

	public static String getWifiInfoSsidCache() {
		return getInstance().getStringValue(Me.get().id+"WifiInfoSsidCache");
	}
	
	public static void setWifiInfoBSsidCache(String WifiInfoBSsidCache) {
		getInstance().putStringValue(Me.get().id+"WifiInfoBSsidCache", WifiInfoBSsidCache);
	}	

	public static String getWifiInfoBSsidCache() {
		return getInstance().getStringValue(Me.get().id+"WifiInfoBSsidCache");
	}
	
	
	/**
	 * Returns a compile-time constant, false, and reads nothing from the store.
	 */
	public static boolean isDefaultAutoLoadNew() {
		return DEFAULT_AUTO_LOAD_NEW;
	}

	/**
	 * A static final constant, so referring to it before this declaration is legal.
	 */
	private static final boolean DEFAULT_AUTO_LOAD_NEW = false;

	public static boolean isDefaultAutoLoadMore() {
		return DEFAULT_AUTO_LOAD_MORE;
	}

	private static final boolean DEFAULT_AUTO_LOAD_MORE = false;

	/**
	 * Reads 0 when no group activity time has been saved.
	 */
	public static long getLastActiveGroupTime() {
		return getInstance().getLongValue("last_active_group_time", 0);
	}

	public static void setLastActiveGroupTime(Long time) {
		getInstance().putLongValue("last_active_group_time", time);
	}

	/**
	 * Push is on by default and stays on until it is explicitly set to false.
	 */
	public static boolean isAutoPush() {
		return getInstance().getBooleanValue("SETTINGS_AUTO_PUSH_ENABLED", true);
	}

	public static void setAutoPush(boolean setting) {
		getInstance().putBooleanValue("SETTINGS_AUTO_PUSH_ENABLED", setting);
	}

	public static boolean isShowCallTip() {
		return getInstance().getBooleanValue("show_call_tip", true);
	}

	public static void setShowCallTip(boolean setting) {
		getInstance().putBooleanValue("show_call_tip", setting);
	}

	public static boolean isShowCallTipStatus() {
		return getInstance().getBooleanValue("show_call_tip_status", true);
	}

	public static void setShowCallTipStatus(boolean setting) {
		getInstance().putBooleanValue("show_call_tip_status", setting);
	}

	/**
	 * Defaults to false when the key is absent, as do the two switches that follow.
	 */
	public static boolean ms_isFirstLogin() {
		return getInstance().getBooleanValue("isFirstLogin", false);
	}

	public static void ms_setFirstLogin(boolean setting) {
		getInstance().putBooleanValue("isFirstLogin", setting);
	}

	public static boolean ms_isStartworkOn() {
		return getInstance().getBooleanValue("isStartworkOn", false);
	}

	public static void ms_setStartworkOn(boolean setting) {
		getInstance().putBooleanValue("isStartworkOn", setting);
	}

	public static boolean ms_isEndworkOn() {
		return getInstance().getBooleanValue("isEndworkOn", false);
	}

	public static void ms_setEndworkOn(boolean setting) {
		getInstance().putBooleanValue("isEndworkOn", setting);
	}

	/**
	 * Comma-separated string, stored and returned as given. "2,3,4,5,6" is used only when nothing
	 * is saved.
	 */
	public static String ms_getDaysNumber() {
		return getInstance().getStringValue("daysNumber", "2,3,4,5,6");
	}

	public static void ms_setDaysNumber(String value) {
		getInstance().putStringValue("daysNumber", value);
	}

	/**
	 * Time strings are stored as given, with "08:20" and "18:00" as defaults. Nothing here checks
	 * their format.
	 */
	public static String ms_getStartworkTime() {
		return getInstance().getStringValue("startwork_time", "08:20");
	}

	public static void ms_setStartworkTime(String value) {
		getInstance().putStringValue("startwork_time", value);
	}

	public static String ms_getEndworkTime() {
		return getInstance().getStringValue("endwork_time", "18:00");
	}

	public static void ms_setEndworkTime(String value) {
		getInstance().putStringValue("endwork_time", value);
	}

	/**
	 * The fallback comes from a string resource through the application context, resolved on each
	 * call while the key is unset.
	 */
	public static String ms_getDaysDetail() {
		return getInstance().getStringValue(
				"days_detail",
				AndroidUtils.appCtx().getResources().getString(R.string.days));
	}

	public static void ms_setDaysDetail(String value) {
		getInstance().putStringValue("days_detail", value);
	}
	
	/**
	 * Reads 0 until a sign time has been stored.
	 */
	public static long ms_getLastSignTime() {
		return getInstance().getLongValue("last_sign_time" ,0);
	}

	public static void ms_setLastSignTime(long value) {
		getInstance().putLongValue("last_sign_time", value);
	}
	
	public static void setUserAccount(String value) {
		getInstance().putStringValue("user_account", value);
	}
	
	public static String getUserAccount() {
		return getInstance().getStringValue("user_account");
	}
	
	/**
	 * Defaults to false, and clear also sets it back to false.
	 */
	public static void setIfHasSetPwd(boolean ifHasSet) {
		getInstance().putBooleanValue("user_if_has_set_pwd", ifHasSet);
	}
	
	public static boolean getIfHasSetPwd() {
		return getInstance().getBooleanValue("user_if_has_set_pwd", false);
	}
	
	/**
	 * Defaults to true, so the tips show until they are turned off.
	 */
	public static void setIfAdminNeedShowTips(boolean ifShow) {
		getInstance().putBooleanValue("user_if_admin_show", ifShow);
	}
	
	public static boolean getIfAdminNeedShowTips() {
		return getInstance().getBooleanValue("user_if_admin_show", true);
	}

	/**
	 * These counters read the helper's single-argument default when unset, and clear writes 0 to
	 * friend, favourite, follow, status and topic counts.
	 */
	public static int getFriend_count() {
		return getInstance().getIntValue("friend_count");
	}

	public static void setFriend_count(int friend_count) {
		getInstance().putIntValue("friend_count", friend_count);
	}

	public static int getFollow_count() {
		return getInstance().getIntValue("follow_count");
	}

	public static void setFollow_count(int follow_count) {
		getInstance().putIntValue("follow_count", follow_count);
	}

	public static int getTopic_count() {
		return getInstance().getIntValue("topic_count");
	}

	public static void setTopic_count(int topic_count) {
		getInstance().putIntValue("topic_count", topic_count);
	}

	public static int getStatus_count() {
		return getInstance().getIntValue("status_count");
	}

	public static void setStatus_count(int status_count) {
		getInstance().putIntValue("status_count", status_count);
	}

	public static int getFavourite_count() {
		return getInstance().getIntValue("favourite_count");
	}

	public static void setFavourite_count(int favourite_count) {
		getInstance().putIntValue("favourite_count", favourite_count);
	}

	/**
	 * Shares the department key with setUser and getUser, so writing here changes the department
	 * getUser returns.
	 */
	public static String getDepartment() {
		return getInstance().getStringValue("department");
	}

	public static void setDepartment(String department) {
		getInstance().putStringValue("department", department);
	}

	/**
	 * Not reset by clear.
	 */
	public static String getJobTitle() {
		return getInstance().getStringValue("job_title");
	}

	public static void setJobTitle(String job_title) {
		getInstance().putStringValue("job_title", job_title);
	}

	/**
	 * Four fixed hot-topic slots, each under its own key. clear does not reset them.
	 */
	public static String getHotTopic_1() {
		return getInstance().getStringValue("hotTopic_1");
	}

	public static void setHotTopic_1(String htoTopic1) {
		getInstance().putStringValue("hotTopic_1", htoTopic1);
	}

	public static String getHotTopic_2() {
		return getInstance().getStringValue("hotTopic_2");
	}

	public static void setHotTopic_2(String htoTopic2) {
		getInstance().putStringValue("hotTopic_2", htoTopic2);
	}

	public static String getHotTopic_3() {
		return getInstance().getStringValue("hotTopic_3");
	}

	public static void setHotTopic_3(String htoTopic3) {
		getInstance().putStringValue("hotTopic_3", htoTopic3);
	}

	public static String getHotTopic_4() {
		return getInstance().getStringValue("hotTopic_4");
	}

	public static void setHotTopic_4(String htoTopic4) {
		getInstance().putStringValue("hotTopic_4", htoTopic4);
	}

	public static String getLastUserImage() {
		return getInstance().getStringValue("lastUserImage");
	}

	public static void setLastUserImage(String lastUserImage) {
		getInstance().putStringValue("lastUserImage", lastUserImage);
	}

	/**
	 * Turns a null from the store into an empty string, so callers never receive null.
	 */
	public static String getCurrentInputUserName() {
		String userName = getInstance().getStringValue("CurrentInputUserName");
		if (userName == null) {
			userName = "";
		}
		return userName;
	}

	public static void setCurrentInputUserName(String currentInputUserName) {
		getInstance().putStringValue("CurrentInputUserName", currentInputUserName);
	}
	
	public static void setIfNeedShowTopSetAvatar(boolean isShow){
        getInstance().putBooleanValue("IfNeedShowTopSetAvatar", isShow);
    }

	
	/**
	 * Defaults to true, and clear also restores true.
	 */
	public static boolean getIfNeedShowTopSetAvatar(){
        return getInstance().getBooleanValue("IfNeedShowTopSetAvatar", true);
    }
	
	public static void setCloudHomePushMessageChoice(boolean isReceive){
		getInstance().putBooleanValue("IfReceivePushMessageChoice", isReceive);
	}
	
	/**
	 * Push-message choice defaults to true when the key is absent.
	 */
	public static boolean getCloudHomePushMessageChoice(){
		return getInstance().getBooleanValue("IfReceivePushMessageChoice", true);
	}
	
	/**
	 * clear passes null here to reset the stored time.
	 */
	public static void setPublicAccoutLastUpdateTime(String lastUpdateTime){
		getInstance().putStringValue("PublicAccoutLastUpdateTime", lastUpdateTime);
	}
	
	public static String getPublicAccoutLastUpdateTime(){
		return getInstance().getStringValue("PublicAccoutLastUpdateTime");
	}
	
	public static void setMCloudParamLastUpdateTime(String lastUpdateTime){
		getInstance().putStringValue("MCloudParamLastUpdateTime", lastUpdateTime);
	}
	
	public static String getMCloudParamLastUpdateTime(){
		return getInstance().getStringValue("MCloudParamLastUpdateTime");
	}

	/**
	 * Global flag, not scoped to a user or network. getIsAdmin returns false when it is unset.
	 */
	public static void setIsAdmin(Boolean isAdmin){
		getInstance().putBooleanValue("isAdmin", isAdmin);
	}

	public static boolean getIsAdmin(){
		return getInstance().getBooleanValue("isAdmin", false);
	}
	
	/**
	 * Per-user reads and writes keyed like the other Me-prefixed Wi-Fi values.
	 */
	public static String getWifiAutoSignSsidCache() {
		return getInstance().getStringValue(Me.get().id+"WifiAutoSignSsidCache");
	}
	
	public static void setWifiAutoSignBSsidCache(String WifiAutoSignBSsidCache) {
		getInstance().putStringValue(Me.get().id+"WifiAutoSignBSsidCache", WifiAutoSignBSsidCache);
	}	

	public static String getWifiAutoSignBSsidCache() {
		return getInstance().getStringValue(Me.get().id+"WifiAutoSignBSsidCache");
	}
	
	/**
	 * Stored separately from the token key used by setToken, so clear leaves these values in
	 * place.
	 */
	public static void setCurrentMelvenixToken(String melvenixToken) {
		getInstance().putStringValue("CurrentMelvenixToken", melvenixToken);
	}
	
	public static String getCurrentMelvenixToken() {
		return getInstance().getStringValue("CurrentMelvenixToken");
	}
	
	public static void setCurrentMelvenixTokenSecret(String melvenixTokenSecret) {
		getInstance().putStringValue("CurrentMelvenixTokenSecret", melvenixTokenSecret);
	}
	
	public static String getCurrentMelvenixTokenSecret() {
		return getInstance().getStringValue("CurrentMelvenixTokenSecret");
	}
	
	/**
	 * The key is prefixed with the current RuntimeConfig network. For network "abc" it becomes
	 * abcIsOpenWifiSign, so changing networks reads a separate flag, which is false until set.
	 */
	public static void setIsOpenWifiSign(boolean IsOpenWifiSign) {
		getInstance().putBooleanValue(RuntimeConfig.getNetwork()+"IsOpenWifiSign", IsOpenWifiSign);
	}

	public static boolean getIsOpenWifiSign() {
		return getInstance().getBooleanValue(RuntimeConfig.getNetwork()+"IsOpenWifiSign", false);
	}	

	public static void setWifiAutoSignStartFromTime(String WifiAutoSignStartFromTime) {
		getInstance().putStringValue(Me.get().id+"WifiAutoSignStartFromTime", WifiAutoSignStartFromTime);
	}
	
	/**
	 * Default "08:00" for this user's start window start.
	 */
	public static String getWifiAutoSignStartFromTime() {
		return getInstance().getStringValue(Me.get().id+"WifiAutoSignStartFromTime","08:00");
	}
	
	public static void setIsShowAgreement(boolean isShowAgreement) {
		getInstance().putBooleanValue("isShowAgreement", isShowAgreement);
	}
	
	/**
	 * Defaults to false.
	 */
	public static boolean isShowAgreement() {
		return getInstance().getBooleanValue("isShowAgreement", false);
	}
	
	/**
	 * Stored under openIdForOtherAppLogin rather than a key matching the method name.
	 */
	public static void setOpenId(String openId) {
		getInstance().putStringValue("openIdForOtherAppLogin", openId);
	}
	
	public static String getOpenId() {
		return getInstance().getStringValue("openIdForOtherAppLogin");
	}
	
	public static void setPhoneNumber(String phoneNumber) {
		getInstance().putStringValue("phoneNumber", phoneNumber);
	}
	
	public static String getPhoneNumber() {
		return getInstance().getStringValue("phoneNumber");
	}

	/**
	 * Writes through the editor directly with its own commit. getContactJson returns "" when
	 * nothing is stored.
	 */
	public static void setContactJson(String json) {
		getInstance().getEditor().putString("contact_login_json", json).commit();
	}

	public static String getContactJson() {
		return getInstance().getStringValue("contact_login_json", "");
	}

	/**
	 * Reads with an empty-string default.
	 */
	public static String getParttimeJobJson() {
		return getInstance().getStringValue("ParttimeJob_login_json", "");
	}

	public static String getWaterMarkContent() {
		return getInstance().getStringValue("waterMarkContent", "");
	}

	public static void setWaterMarkContent(String waterMarkContent){
		getInstance().putStringValue("waterMarkContent",waterMarkContent);
	}

	public static void setLoginNumType(String setLoginNumType){
		getInstance().putStringValue("setLoginNumType",setLoginNumType);
	}

	public static String getLoginNumType(){
		return getInstance().getStringValue("setLoginNumType","");
	}

	/**
	 * Defaults to true, so the unread tip shows until it is disabled.
	 */
	public static boolean isShowMsgUnreadTip() {
		return getInstance().getBooleanValue("showMsgUnreadTip", true);
	}

	public static void setShowMsgUnreadTip(boolean isShow) {
		getInstance().putBooleanValue("showMsgUnreadTip", isShow);
	}

	public static boolean isEnablePushDialogShow() {
		// The key is the stored wbUserId plus a suffix. With no wbUserId stored, the prefix is
		// empty and the key is just enable_show_pushdialog.
		return getInstance().getBooleanValue(getWbUserId() + "enable_show_pushdialog", true);// 默认为开启
	}

	public static void saveEnableShowPushDialog(boolean state) {
		getInstance().putBooleanValue( getWbUserId() + "enable_show_pushdialog", state);
	}
	
	public static void setSelectLanguageCode(String languageCode){
		getInstance().putStringValue("languageCode", languageCode);
	}

	/**
	 * Returns "" when no language has been chosen.
	 */
	public static String getSelectLanguageCode(){
		return getInstance().getStringValue("languageCode", "");
	}

	/**
	 * Writes the same partnerType key that setUser fills.
	 */
	public static void setPartnerType(int partnerType) {
		getInstance().putIntValue("partnerType", partnerType);
	}

	/**
	 * Falls back to 1 when unset, while getUser reads the same key with a fallback of 0.
	 */
	public static int getPartnerType() {
		return getInstance().getIntValue("partnerType", 1);
	}
}
