/*
 * Stores app-wide settings and flags as key-value pairs in one named store, which getInstance
 * creates on first use. Nearly every public static method reads or writes one key or a small fixed
 * group of keys. Most getters pass a default, either a literal or one of the private static
 * fields, and return it when the key has never been written. Several getter and setter pairs build
 * their key from a fixed prefix plus a caller-supplied network string, so each network keeps its
 * own value. No call order is required: a getter called before its setter sees the default.
 */
package com.melvenix.android.data.prefs;

import com.melvenix.android.util.SharedPrefsHelper;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Holds only static members; apart from getNormalUserName and getIsNetworkOrgTreeInfo, every
 * method goes through the single helper returned by getInstance.
 */
public class AppPrefs {
	/**
	 * Server type codes written by setServerType. isNormalServer compares against
	 * ServerType_Normal, which is also what getServerType returns when nothing is stored.
	 */
	public static final int ServerType_Normal = 0;
	public static final int ServerType_Dev = 1;
	public static final int ServerType_Test = 2;
	public static final int ServerType_Private = 3;

	/**
	 * Set on the first getInstance call and reused for the rest of the process.
	 */
	private static SharedPrefsHelper mAppPrefs;
	/**
	 * These private statics act as defaults for the matching getters. None of them is reassigned
	 * in this class, so editing one changes what an unset key reads as.
	 */
	private static 	boolean hasShortCut = false;
	private static 	int isFirstSign = 0;
	private static  int isFirst = 0;
	private static 	int Is_sign_pic_share=0;
	private static  int is_sign_show_dialog=0;
	private static  int Is_sign_setcheckpoint_dialog=0;
	private static  int Is_sign_show_releacancedialog=0;
	private static 	int Is_sign_wifi_share=0;
	private static  String new_version_url = "";
	private static  String new_version_code = "";
	/**
	 * Default for both getNewVersion_name and getVersion_name, so each reads 0.0.0 until its own
	 * key is written.
	 */
	private static  String version_name="0.0.0";
	private static  String new_version_desc="";
	private static  boolean has_new_level=false;
	private static  String comment_url = "";
	private static  boolean check_shortCut=false;
	private static  boolean delete_oldShortCut=false;
    private static  boolean is_login=false;
    private static  boolean islock=false;
    /**
     * Unlike the other lock fields this defaults to true, so islockinduration reads true on a
     * fresh store.
     */
    private static  boolean islockinduration=true;
    private static  boolean islockswitchcompany=false;
    /**
     * Returned by getYzjDownloadUrl only while the YzjDownloadUrl key has never been stored.
     */
    private static  String yzjDownLoadUrl="http://app-download.example/public/index.jsp";


	/**
	 * Builds the helper over the store named APP_PREFS_NAME on the first call and returns the same
	 * instance afterwards. Accessors call this instead of reading mAppPrefs directly, so none of
	 * them sees it uninitialised.
	 */
	private static SharedPrefsHelper getInstance() {
		if (mAppPrefs == null) {
			mAppPrefs = new SharedPrefsHelper(APP_PREFS_NAME);
		}
		return mAppPrefs;
	}
	/**
	 * In-memory copy of the location mode. Both setLocationMode and getLocationMode refresh it,
	 * but getLocationMode returns the stored location_mode_sdk value, which is 1 when unset.
	 */
	private static int locationMode=1;
	public static void setLocationMode(int Mode){
		locationMode=Mode;
		getInstance().putIntValue("location_mode_sdk", Mode);
	}
	
	public static int getLocationMode(){
		// Reads from storage on every call, so the cached field is overwritten with the stored
		// value before it is returned.
		locationMode=getInstance().getIntValue("location_mode_sdk",1);
		return locationMode;
	}
	
	public static void setUploadedContacts(long isUploaded){
		getInstance().putLongValue("local_contact_uploaded", isUploaded);
	}
	public static long getUploadedContacts(){
		return getInstance().getLongValue("local_contact_uploaded", 0);
	}
	
	public static void setAppSingleLayoutHeight(int height){
		getInstance().putIntValue("app_single_layout_height", height);
	}
	public static int getAppSingleLayoutHeight(){
		return getInstance().getIntValue("app_single_layout_height", 0);
	}
	
	/**
	 * Each replace removes every occurrence, not only a leading one. kdtest/ must be stripped
	 * first: kdtest/alice gives alice, but stripping test/ first would leave kdalice, which no
	 * later call can undo. A null name comes back as null.
	 */
	public static String getNormalUserName(String userName){
		return userName==null?null:userName.replace("kdtest/", "").replace("dev/", "").replace("test/", "");
	}
	
	public static void setIsAppTaskNew(boolean isNew){
		getInstance().putBooleanValue(IS_APP_TASK_NEW, isNew);
	}
	public static boolean getIsAppTaskNew(){
		// An unset flag reads as true, so the item counts as new until false is stored. The other
		// is-new flags below that default to true follow the same rule.
		return getInstance().getBooleanValue(IS_APP_TASK_NEW, true);
	}

	public static String getSchemeTokenAndSecret() {
		// Uses the one-argument read, so the value when unset is decided by the helper rather than
		// by a literal given here.
		return getInstance().getStringValue("scheme_token_secret");
	}

	public static void setSchemeTokenAndSecret(String user_token) {
		getInstance().putStringValue("scheme_token_secret", user_token);
	}

	public static void setIsAppFileNew(boolean isNew){
		getInstance().putBooleanValue(IS_APP_FILE_NEW, isNew);
	}

	public static boolean getIsAppFileNew(){
		return getInstance().getBooleanValue(IS_APP_FILE_NEW, true);
	}
	
	/** 发现页面，体育频道有更新 */
	public static void setIsDiscoverSportChannelNew(boolean isNew) {
		getInstance().putBooleanValue(IS_DISCOVER_SPORT_CHANNEL_NEW, isNew);
	}

	public static boolean getIsDiscoverSportChannelNew() {
		return getInstance().getBooleanValue(IS_DISCOVER_SPORT_CHANNEL_NEW, true);
	}
	
	/** 发现页面，智能雷达有更新 */
	public static void setIsDiscoverSmartRadarNew(boolean isNew) {
		getInstance().putBooleanValue(IS_DISCOVER_SMART_RADAR_NEW, isNew);
	}

	public static boolean getIsDiscoverSmartRadarNew() {
		return getInstance().getBooleanValue(IS_DISCOVER_SMART_RADAR_NEW, true);
	}
	// 新特性
	private static Set<String> newfeature=new LinkedHashSet<String>();

	public static Set<String> getNewfeature(){
		// Returns the stored set, or the static newfeature set when none has been stored.
		return getInstance().getStringSet("newfeature", newfeature);
	}
	
	public static void setNewfeature(String s){
		// Copies first so that neither the set returned by the store nor the shared default is
		// changed in place. Adding a feature that is already present leaves the contents unchanged
		// but still rewrites the key.
		Set<String> features = new LinkedHashSet<String>(getNewfeature());
		features.add(s);
		// Writes through the helper's editor directly; commit stores the set before returning.
		getInstance().getEditor().putStringSet("newfeature", features).commit();
	}
	
	public static boolean hasShortCut(){
		return getInstance().getBooleanValue("hasShortCut", hasShortCut);
	}

	public static void setHasShortCut(boolean b) {
		getInstance().putBooleanValue("hasShortCut", b);
	}

	// 更新数据到3.0，只进行一次转移
	public static boolean getUpdateTo30() {
		// Reads false until updated30 stores true; nothing in this class resets it.
		return getInstance().getBooleanValue("update_to_30", false);
	}

	public static void updated30() {
		getInstance().putBooleanValue("update_to_30", true);
	}

	public static boolean getIfUpTo30Success() {
		// The key is named IfUpTo30Failed, yet true here means success. Both an unset key and
		// setIfUpTo30Success give true.
		return getInstance().getBooleanValue("IfUpTo30Failed", true);
	}

	public static void setIfUpTo30Failed() {
		//只有第一次有效，除非用户清除数据，重新安装
		if(!getInstance().getBooleanValue("IfUpTo30Failed")){
			getInstance().putBooleanValue("IfUpTo30Failed", false);
		}
	}
	public static void setIfUpTo30Success() {
		getInstance().putBooleanValue("IfUpTo30Failed", true);
	}


	public static int getIsFirstSign() {
		// Falls back to the isFirstSign field, 0, when the key is unset; other values are whatever
		// callers stored through setIsFirstSign.
		return getInstance().getIntValue("isFirstSign", isFirstSign);
	}

	public static void setIsFirstSign(int i) {
		getInstance().putIntValue("isFirstSign", i);;
	}
	
	public static int getIsFirst() {
		return getInstance().getIntValue("isFirst", isFirst);
	}

	public static void setIsFirst(int i) {
		getInstance().putIntValue("isFirst", i);;
	}
	public static int getIs_sign_show_dialog(String network){
		// The key is is_sign_show_dialog_ plus the network, so network n1 gives
		// is_sign_show_dialog_n1. It reads 0 until set for that network.
		return getInstance().getIntValue("is_sign_show_dialog_" + network, is_sign_show_dialog);
	}

	public static void setIs_sign_show_releavancedialog(String network, int Is_sign_show_releacancedialog) {
		// Unlike the dialog key above, this key has no separator: network n1 gives
		// Is_sign_show_releacancedialogn1. getIs_sign_show_releacancedialog builds the same
		// string, so both must keep the same prefix.
		getInstance().putIntValue("Is_sign_show_releacancedialog" + network, Is_sign_show_releacancedialog);
	}
	public static void setIs_sign_show_dialog(String network, int is_sign_show_dialog) {
		getInstance().putIntValue("is_sign_show_dialog_" + network, is_sign_show_dialog);
	}
	public static String getNew_version_url(){
		// Reads the key written by setNew_version_url further down, and returns an empty string
		// when that key is unset.
		return getInstance().getStringValue("new_version_url", new_version_url);
	}

	public static void setNew_version_code(String new_version_code) {
		getInstance().putStringValue("new_version_code", new_version_code);
	}

	public static String getNew_version_code(){
		return getInstance().getStringValue("new_version_code", new_version_code);
	}
	
	/**
	 * new_version_name and version_name are separate keys, but both fall back to the same 0.0.0
	 * default.
	 */
	public static String getNewVersion_name(){
		return getInstance().getStringValue("new_version_name", version_name);
	}
	public static void setNewVersion_name(String version_name){
		getInstance().putStringValue("new_version_name", version_name);
	}
	
	public static String getVersion_name(){
		return getInstance().getStringValue("version_name", version_name);
	}
	public static void setVersion_name(String version_name){
		getInstance().putStringValue("version_name", version_name);
	}
	
	public static void setNew_version_desc(String new_version_desc){
		getInstance().putStringValue("new_version_desc", new_version_desc);
	}
	public static String getNew_version_desc(){
		return getInstance().getStringValue("new_version_desc", new_version_desc);
	}
	
	
    public static void setHas_new_level(boolean has_new_level){
    	getInstance().putBooleanValue("has_new_level", has_new_level);
	}
	public static boolean getHas_new_level(){
		return getInstance().getBooleanValue("has_new_level", has_new_level);
	}
	
    public static void setComment_url(String comment_url){
    	getInstance().putStringValue("comment_url", comment_url);
	}
	public static String getComment_url(){
		return getInstance().getStringValue("comment_url", comment_url);
	}
    public static void setNew_version_url(String new_version_url){
    	getInstance().putStringValue("new_version_url", new_version_url);
	}
	public static boolean isCheck_shortCut(){
		return getInstance().getBooleanValue("isCheck_shortCut", check_shortCut);
	}
	public static void setCheck_shortCut(boolean check_shortCut){
		getInstance().putBooleanValue("isCheck_shortCut", check_shortCut);
	}
    
	public static boolean isDelete_oldShortCut(){
		return getInstance().getBooleanValue("isDelete_oldShortCut", delete_oldShortCut);
	}
	public static void setDelete_oldShortCut(boolean delete_shortCut){
		getInstance().putBooleanValue("isDelete_oldShortCut", delete_shortCut);
	}
	public static int getIs_sign_show_releacancedialog(String network){
		// Uses the same unseparated prefix-plus-network key as the setter above, and reads 0 when
		// unset.
		return getInstance().getIntValue("Is_sign_show_releacancedialog"+network, Is_sign_show_releacancedialog);
	}
	
	public static boolean isIs_login() {
		return getInstance().getBooleanValue("is_login", is_login);
	}
	/**
	 * Takes no argument and always stores true; no method in this class stores false under
	 * is_login.
	 */
	public static void setIs_login( ) {
		getInstance().putBooleanValue("is_login", true);
	}
	public static boolean islock() {
		return getInstance().getBooleanValue("islock", islock);
	}
	public static void setIslock(boolean islock) {
		getInstance().putBooleanValue("islock", islock);
	}
	public static boolean isSwitchcompany() {
		return getInstance().getBooleanValue("isSwitchcompany", false);
	}
	public static void setisSwitchcompany(boolean isSwitchcompany) {
		getInstance().putBooleanValue("isSwitchcompany", isSwitchcompany);
	}
	public static boolean islockinduration() {
		// The true default comes from the islockinduration field.
		return getInstance().getBooleanValue("islockinduration",islockinduration);
	}
	public static void setIslockinduration(boolean islockinduration) {
		getInstance().putBooleanValue("islockinduration", islockinduration);
	}
	/**
	 * Declared below getInstance, which uses it. As a compile-time constant it is inlined, so its
	 * position has no effect on static initialisation.
	 */
	private static final String APP_PREFS_NAME = "melvenix_app";
	/**
	 * Same string as the literal used by setAppSingleLayoutHeight and getAppSingleLayoutHeight,
	 * although those methods do not reference this constant.
	 */
	public static final String APP_SINGLE_LAYOUT_HEIGHT = "app_single_layout_height";
	// 是否有任务未读
	public static final String IS_APP_TASK_NEW = "is_app_task_new";
	
	/**我的文件是否有新内容*/
	public static final String IS_APP_FILE_NEW = "is_app_file_new";

	/**发现页面，体育频道有更新*/
	public static final String IS_DISCOVER_SPORT_CHANNEL_NEW = "is_discover_sport_channel_new";
	
	/**发现页面，智能雷达有更新*/
	public static final String IS_DISCOVER_SMART_RADAR_NEW = "is_discover_smart_radar_new";

	public static long getLockDuration() {
		// One-argument read, so the value for a never-stored duration comes from the helper.
		return getInstance().getLongValue("lockduration");
	}
	public static void setLockDuration(long value) {
		getInstance().putLongValue("lockduration",value);
	}
	public static void setMsgUnreadCount(long count){
		getInstance().putLongValue("msg_unreadcount",count);
	}
	public static long getMsgUnreadCount(){
	// Reads 0 until an unread count has been stored.
	return getInstance().getLongValue("msg_unreadcount",0);
	}
	public static int getServerType(){
		// Reads 0, ServerType_Normal, when no type has been stored.
		return getInstance().getIntValue("ServerType", 0);
	}
	public static void setServerType(int type){
		getInstance().putIntValue("ServerType",type);
	}
	public static int getIs_sign_setcheckpoint_dialog(String network){
		// The key is the prefix with the network appended directly, for example
		// Is_sign_setcheckpoint_dialogn1, and it reads 0 until set.
		return getInstance().getIntValue("Is_sign_setcheckpoint_dialog"+network,Is_sign_setcheckpoint_dialog);
	}
	public static void setIs_sign_setcheckpoint_dialog(String network,int Is_sign_setcheckpoint_dialog){
		getInstance().putIntValue("Is_sign_setcheckpoint_dialog"+network,Is_sign_setcheckpoint_dialog);
	}

	public static void setUserToken(String user_token) {
		getInstance().putStringValue("user_token", user_token);
	}

	public static String getUserToken() {
		// One-argument read, so the value for a missing token is decided by the helper.
		return getInstance().getStringValue("user_token");
	}
	
	public static void setIsDrawerSettingNew(boolean isNew){
		getInstance().putBooleanValue(IS_DRAWER_SETTING_NEW, isNew);
	}
	
	public static boolean getIsDrawerSettingNew(){
		return getInstance().getBooleanValue(IS_DRAWER_SETTING_NEW, true);
	}

	public static void setIsFeatureFragmentSettingNew(boolean isNew){
		getInstance().putBooleanValue(IS_FeatureFragmentSETTING_UNLOCK_NEW, isNew);
	}
	
	public static boolean getIsFeatureFragmentSettingNew(){
		return getInstance().getBooleanValue(IS_FeatureFragmentSETTING_UNLOCK_NEW, true);
	}
	
	public static boolean getIsNeedShowPublicShareTips(){
		return getInstance().getBooleanValue("IsNeedShowPublicShareTips", true);
	}

	public static void setIsNeedShowPublicShareTips(boolean isNeed) {
		getInstance().putBooleanValue("IsNeedShowPublicShareTips", isNeed);
	}
	
	public static boolean getIsNeedShowMyFileTips(){
		return getInstance().getBooleanValue("IsNeedShowMyFileTips", true);
	}

	public static void setIsNeedShowMyFileTips(boolean isNeed) {
		getInstance().putBooleanValue("IsNeedShowMyFileTips", isNeed);
	}
	
	public static boolean getIsNeedShowFilePreviewTips(){
		return getInstance().getBooleanValue("IsNeedShowFilePreviewTips", true);
	}

	public static void setIsNeedShowFilePreviewTips(boolean isNeed) {
		getInstance().putBooleanValue("IsNeedShowFilePreviewTips", isNeed);
	}
	
	public static boolean getIsNeedShowPersonShareTips(){
		return getInstance().getBooleanValue("IsNeedShowPersonShareTips", true);
	}

	public static void setIsNeedShowPersonShareTips(boolean isNeed) {
		getInstance().putBooleanValue("IsNeedShowPersonShareTips", isNeed);
	}
	
	public static boolean isNeedShowCollectUserTips(){
		return getInstance().getBooleanValue("IsNeedShowCollectUserTips", true);
	}

	public static void setisNeedShowCollectUserTips(boolean isNeed) {
		getInstance().putBooleanValue("IsNeedShowCollectUserTips", isNeed);
	}
	
	public static boolean getIsShowMyFielCollectionSuccessDiaolog(){
		return getInstance().getBooleanValue("IsShowMyFielCollectionSuccessTips", true);
	}

	public static void setIsShowMyFielCollectionSuccessDialog(boolean isNeed) {
		getInstance().putBooleanValue("IsShowMyFielCollectionSuccessTips", isNeed);
	}
	
	public static boolean getIsMyFileSaved(){
		return getInstance().getBooleanValue("IsMyFileSaved", false);
	}

	public static void setIsMyFileSaved(boolean isSaved) {
		getInstance().putBooleanValue("IsMyFileSaved", isSaved);
	}
	
	public static boolean getIsColleagesWX() {
		return getInstance().getBooleanValue("IsColleagesWX", false);
	}
	public static void setIsColleagesWX(boolean IsColleagesWX) {
		getInstance().putBooleanValue("IsColleagesWX", IsColleagesWX);
	}
	
	public static boolean getIsLinkInvitesWX() {
		return getInstance().getBooleanValue("IsLinkInvitesWX", false);
	}
	public static void setIsLinkInvitesWX(boolean IsLinkInvitesWX) {
		getInstance().putBooleanValue("IsLinkInvitesWX", IsLinkInvitesWX);
	}
	
	public static boolean getIsFaceInvitesWX() {
		return getInstance().getBooleanValue("IsFaceInvitesWX", false);
	}
	
	public static boolean getIsSignRightBtnNew() {
		return getInstance().getBooleanValue("IsSignRightBtnNew", true);
	}
	
	public static void setIsFaceInvitesWX(boolean IsFaceInvitesWX) {
		getInstance().putBooleanValue("IsFaceInvitesWX", IsFaceInvitesWX);
	}
	
	public static int getEmojiVersion() {
		return getInstance().getIntValue("Emoji_Version", 0);
	}
	
	public static void setEmojiVersion(int emojiVersion) {
		getInstance().putIntValue("Emoji_Version", emojiVersion);
	}
	/**
	 * Writes the six values under six separate PrivateServerInfos_ keys. The getters below read
	 * them back one at a time, returning an empty string, false or -1 as the unset value.
	 */
	public static void setPrivateServerInfos(String melvenixIP,
			String melvenixXmppHost, boolean isHttps, int melvenixPort,
			String MCloudEndPoint, String OpenEndPoint
			) {
		getInstance().putStringValue("PrivateServerInfos_melvenixIP", melvenixIP);
		getInstance().putStringValue("PrivateServerInfos_melvenixXmppHost", melvenixXmppHost);
		getInstance().putBooleanValue("PrivateServerInfos_melvenixIsHttps", isHttps);
		getInstance().putIntValue("PrivateServerInfos_melvenixPort", melvenixPort);
		getInstance().putStringValue("PrivateServerInfos_MCloudEndPoint", MCloudEndPoint);
		getInstance().putStringValue("PrivateServerInfos_OpenEndPoint", OpenEndPoint);
	}
	public static String getPrivateServerInfosMelvenixIP(){
		return getInstance().getStringValue("PrivateServerInfos_melvenixIP", "");
	}
	public static String getPrivateServerInfosMelvenixXmppHost(){
		return getInstance().getStringValue("PrivateServerInfos_melvenixXmppHost", "");
	}
	public static boolean getPrivateServerInfosMelvenixIsHttps(){
		return getInstance().getBooleanValue("PrivateServerInfos_melvenixIsHttps", false);
	}
	public static int getPrivateServerInfosMelvenixPort(){
		// Returns -1 when no port has been stored. Callers can tell that apart from a stored port
		// as long as -1 itself is never stored.
		return getInstance().getIntValue("PrivateServerInfos_melvenixPort", -1);
	}
	public static String getPrivateServerInfosMCloudEndPoint(){
		return getInstance().getStringValue("PrivateServerInfos_MCloudEndPoint", "");
	}
	public static String getPrivateServerInfosOpenEndPoint(){
		return getInstance().getStringValue("PrivateServerInfos_OpenEndPoint", "");
	}
	
	public static boolean getIsShowMsgTodoTips(){
		return getInstance().getBooleanValue("IsShowMsgTodoTips", true);
	}

	public static void setIsShowMsgTodoTips(boolean isNeed) {
		getInstance().putBooleanValue("IsShowMsgTodoTips", isNeed);
	}
	
	public static boolean getIsUploadContactsed() {
		// Separate from the local_contact_uploaded long written by setUploadedContacts; the two
		// keys are stored independently.
		return getInstance().getBooleanValue("IsUploadContactsed", false);
	}
	public static void setIsUploadContactsed(boolean IsUploadContactsed) {
		getInstance().putBooleanValue("IsUploadContactsed", IsUploadContactsed);
	}
	
	public static boolean getHasClearUpdateUserInfos(){
		return getInstance().getBooleanValue("HasClearUpdateUserInfos", false);
	}
	
	/**
	 * Only ever stores true; nothing in this class clears HasClearUpdateUserInfos.
	 */
	public static void setHasClearUpdateUserInfos(){
		getInstance().putBooleanValue("HasClearUpdateUserInfos", true);
	}
	/**
	 * Keys for the feature-fragment and drawer flags. The stored strings differ from the constant
	 * names, so look for these strings, not the names, when inspecting stored data.
	 */
	public static final String IS_FeatureFragmentSETTING_UNLOCK_NEW = "is_setting_unlock_new";
	public static final String IS_DRAWER_SETTING_NEW = "is_drawercontent_unlock_new";	
	public static void setBosstalkshow(boolean bosstalkshow){
		getInstance().putBooleanValue("bosstalkshow", bosstalkshow);
	}
	
	public static boolean getBosstalkshow(){
		return getInstance().getBooleanValue("bosstalkshow", false);
	}
	public static void setBosstalkname(String boostalkName){
		getInstance().putStringValue("bosstalkName", boostalkName);
	}
	public static String getBosstalkname(){
		// Returns a fixed Chinese label when no name has been stored.
		return getInstance().getStringValue("bosstalkName", "老板开讲");
		
	}
	
	public static void setInputMethodTextOrVoice(int textOrVoice){
		getInstance().putIntValue("inputMethodTextOrVoice", textOrVoice);
	}
	
	public static int getInputMethodTextOrVoice(){
		// One-argument read, so the unset value is the helper's default rather than a literal.
		return getInstance().getIntValue("inputMethodTextOrVoice");
		
	}
	
	public static int getIs_sign_pic_share(String network){
		// Per-network key with no separator, so network n1 reads Is_sign_pic_sharen1. It falls
		// back to the Is_sign_pic_share field, 0.
		return getInstance().getIntValue("Is_sign_pic_share"+network,Is_sign_pic_share);
	}
	
	public static void setIs_sign_pic_share(String network,int Is_sign_pic_share){
		getInstance().putIntValue("Is_sign_pic_share"+network,Is_sign_pic_share);
	}
	
	public static int getIs_sign_wifi_share(String network){
		// Same pattern as the picture-share key: the prefix is followed directly by the network,
		// and the default is 0.
		return getInstance().getIntValue("Is_sign_wifi_share"+network,Is_sign_wifi_share);
	}
	
	public static void setIs_sign_wifi_share(String network,int Is_sign_wifi_share){
		getInstance().putIntValue("Is_sign_wifi_share"+network,Is_sign_wifi_share);
	}	
	public static String getYzjDownloadUrl(){
		// Returns the stored URL, or the yzjDownLoadUrl field until a URL has been saved.
		return getInstance().getStringValue("YzjDownloadUrl", yzjDownLoadUrl);
	}
	
	public static void setYzjDownloadUrl(String YzjDownloadUrl){
		getInstance().putStringValue("YzjDownloadUrl", YzjDownloadUrl);
	}
	
	public static boolean getIsFirstWorkRemind() {
		// Reads true on a fresh store, until setIsFirstWorkRemind stores false.
		return getInstance().getBooleanValue("IsFirstWorkRemind", true);
	}
	public static void setIsFirstWorkRemind(boolean IsFirstWorkRemind) {
		getInstance().putBooleanValue("IsFirstWorkRemind", IsFirstWorkRemind);
	}

	public static void setIsPointManagmentNew(boolean IsNew) {
		getInstance().putBooleanValue("IsPointManagmentNew", IsNew);
	}
	public static boolean getIsPointManagmentNew() {
		return getInstance().getBooleanValue("IsPointManagmentNew", true);
	}

	public static void setIsPointWifiAutoNew(boolean IsNew) {
		getInstance().putBooleanValue("IsPointWifiAutoNew", IsNew);
	}
	public static boolean getIsPointWifiAutoNew() {
		return getInstance().getBooleanValue("IsPointWifiAutoNew", true);
	}
	
	public static boolean isAdded_sign_shortCut(){
		// A separate key from isCheck_shortCut and hasShortCut; each of the three shortcut flags
		// is stored independently.
		return getInstance().getBooleanValue("is_added_sign_shortCut", false);
	}
	public static void setAdded_sign_shortCut(boolean check_shortCut){
		getInstance().putBooleanValue("is_added_sign_shortCut", check_shortCut);
	}
	
	public static void setIsNetworkOrgTreeInfo(boolean isGet) {
		getInstance().putBooleanValue("isNetworkOrgTreeInfo", isGet);
	}
	
	/**
	 * 返回true 要获取最新数据
	 * 返回false 获取local数据
	 * 
	 * **/
	public static boolean getIsNetworkOrgTreeInfo() {
		// Returns true without reading any key, so callers are always told to fetch the latest
		// data, whatever setIsNetworkOrgTreeInfo stored.
		return true;
	}
	public static void setIsopenGesturePassword(boolean isopenGesturePassword) {
		getInstance().putBooleanValue("isopenGesturePassword", isopenGesturePassword);
	}
	public static boolean getIsopenGesturePassword() {
		return getInstance().getBooleanValue("isopenGesturePassword", false);
	}
	
	/** 是否使用临时方案返回数据. */
	public static void setTempWayToReturnData(boolean useTempWayToReturnData) {
		getInstance().putBooleanValue("useTempWayToReturnData", useTempWayToReturnData);
	}
	public static boolean getTempWayToReturnData() {
		// Reads true until a setter stores false.
		return getInstance().getBooleanValue("useTempWayToReturnData", true);
	}
	
	/**
	 * With a null name, only the stored server type decides. Otherwise the name must also lack the
	 * dev/, test/ and kdtest/ prefixes. With type 0, dev/bob gives false and bob gives true; with
	 * type 1, both give false.
	 */
	public static final boolean isNormalServer(String userName){
		boolean result = true;
		if(userName==null){
			result = getServerType()==ServerType_Normal;
		}else{
			// startsWith checks only the start of the name, unlike the replace calls in
			// getNormalUserName. A name such as a/dev/b therefore still counts as normal here.
			result = (!userName.startsWith("dev/") && !userName.startsWith("test/") && !userName.startsWith("kdtest/")) && getServerType()==ServerType_Normal;
		}
		return result;
	}
	public static void setWaterMarkVisibal(boolean flag){
		// Read back by getWaterMarkVisibal below, which returns false when the key is unset.
		getInstance().putBooleanValue("waterMarkVisibal", flag);
	}
	
	//上传文件最大值
	public static void setFileUploadMaxSize(int max){
		getInstance().putIntValue("fileUploadMaxSize", max);
	}
	public static int getFileUploadMaxSize(){
		// Reads 20 when no maximum has been stored.
		return getInstance().getIntValue("fileUploadMaxSize",20);
	}
	public static boolean getWaterMarkVisibal(){
		return getInstance().getBooleanValue("waterMarkVisibal", false);
	}
	
	public static void setTodoFilter(String name){
		getInstance().putStringValue("todoFilter", name);
	}
	public static String getTodoFilterName(){
		// Returns an empty string when no filter name has been stored.
		return getInstance().getStringValue("todoFilter", "");
	}
}
