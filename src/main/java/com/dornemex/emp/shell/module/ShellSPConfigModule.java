/*
 * Keeps per-person and per-tenant shell settings in Android SharedPreferences through one lazily
 * created instance that holds the application context. Each read and write reopens the preferences
 * file named EMP_SHELL_SP_KEY_ plus DfineAction.currentPersonId, so the file in use follows
 * whatever person id is current at the moment of the call. Named accessors build each entry key
 * from a fixed base name followed by the tenant number that AppSPConfigModule's getLastCust3gNo
 * returns. The generic put and fetch methods build the same key shape from a suffix the caller
 * supplies, so both styles reach the same entries. Writes use commit, which writes to storage
 * before returning.
 */
package com.dornemex.emp.shell.module;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.utils.DfineAction;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

public class ShellSPConfigModule {

    /**
     * getSP_Key appends the current person id to this prefix, so each person id gets a separate
     * preferences file.
     */
    public static final String EMP_SHELL_SP_KEY = "EMP_SHELL_SP_KEY_";

    /**
     * Base names of the stored entries, each followed by a tenant number to form the real key.
     * This lets one file hold the same setting for several tenants. The text values are what is
     * persisted, so changing one leaves entries written under the old text unreachable.
     */
    private static final String security = "security";
    private static final String cust3gNo = "cust3gNo";
    private static final String customerName = "customerName";
    private static final String serverUrl = "serverUrl";
    private static final String userName = "userName";
    private static final String password = "password";
    private static final String appID = "appID";
    private static final String curInstanceName = "curInstanceName";
    private static final String curResolvedUserName = "curResolvedUserName";
    private static final String autoLogin = "autoLogin";
    private static final String ssoMode = "ssoMode";
    private static final String invitation = "invitation";
    private static final String bosstalkshow = "bosstalkshow";
    private static final String isBossMember = "isBossMember";
    private static final String fileShareEnable = "fileShareEnable";
    private static final String funcSwitch = "funcSwitch";
    private static final String isDefaultHidePhone = "isDefaultHidePhone";
    private static final String isInviteApprove = "isInviteApprove";

    private static final String canCancelMsgMin = "canCancelMsgMin";
    private static final String switchLanguageKey = "switchLanguageKey";
    private static final String partnerType = "partnerType";
    private static final String appAllowedDownloadFileEx = "appAllowedDownloadFileEx";
    private static final String limitMobileShare = "limitMobileShare";
    private static final String mCloudParamLastUpdateTime = "mCloudParamLastUpdateTime";
    private static final String supportNotMobile = "supportNotMobile";
    private static final String isIntergrationMode = "isIntergrationMode";

    private static final String isShowPersonCount = "isShowPersonCount";

    private static final String wpsOpenMode = "wpsOpenMode";
    private static final String attachViewUrl = "attachViewUrl";
    private static final String wpsApkUrl = "wpsApkUrl";
    private static final String contactStyle = "contactStyle";
    private static final String appStoreUrl = "appStoreUrl";

    private static final String groupTalk = "groupTalk";

    private static final String todoMsgLastUpdateTime = "todoMsgLastUpdateTime";

    /**
     * The stored text is all lower case, unlike the field name, so the real key is wifiautoenable
     * followed by the tenant number.
     */
    private static final String wifiAutoEnable = "wifiautoenable";

    private static final String agoraVendoridKey = "agoraVendoridKey";

    private static final String agoraSignKey = "agoraSignKey";


    /**
     * Taken from the application rather than an activity, so the static instance can hold it for
     * the life of the process.
     */
    private Context context;

    /**
     * Public and assignable from outside; getInstance builds a new instance whenever this field is
     * null.
     */
    public static ShellSPConfigModule instance = null;

    /**
     * Unlike the private names above, this base name is public; getImportantAppIDKey appends the
     * tenant number to it.
     */
    public static final String importantAppID = "ImportantAppID";

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     * EContactApplication must already be set up, because the constructor reads its application
     * context.
     */
    public static ShellSPConfigModule getInstance() {
        if (instance == null) {
            instance = new ShellSPConfigModule();
        }
        return instance;
    }

    private ShellSPConfigModule() {
        context = EContactApplication.getInstance().getApplicationContext();
    }

    /**
     * The file name is looked up again on every call, so a change of DfineAction.currentPersonId
     * between calls switches files without rebuilding the singleton.
     */
    private SharedPreferences shapre() {
        SharedPreferences shared = context.getSharedPreferences(getSP_Key(), Context.MODE_PRIVATE);
        return shared;
    }

    /**
     * Generic writers build the key as key followed by cust3gNo. For example, putInt("100",
     * "canCancelMsgMin", 5) stores 5 under canCancelMsgMin100, the same entry setCanCancelMsgMin
     * uses while the last tenant is 100. Each returns commit's result, which is true when the
     * write reached storage.
     */
    public boolean putInt(String cust3gNo, String key, int value) {
        return prepare().putInt(key + cust3gNo, value).commit();
    }

    public boolean putBoolean(String cust3gNo, String key, boolean value) {
        return prepare().putBoolean(key + cust3gNo, value).commit();
    }

    public boolean putString(String cust3gNo, String key, String value) {
        return prepare().putString(key + cust3gNo, value).commit();
    }

    public boolean putLong(String cust3gNo, String key, long value) {
        return prepare().putLong(key + cust3gNo, value).commit();
    }

    /**
     * Generic readers use the same key-plus-suffix shape and return 0, "", 0 or false when the
     * entry is absent. If a value of another type is stored under the key, the typed
     * SharedPreferences getter throws ClassCastException.
     */
    public long fectchLong(String cust3gNo, String key) {
        SharedPreferences shared = context.getSharedPreferences(getSP_Key(), Context.MODE_PRIVATE);
        return shared.getLong(key + cust3gNo, 0);
    }

    public String fetchString(String cust3gNo, String key) {
        SharedPreferences shared = context.getSharedPreferences(getSP_Key(), Context.MODE_PRIVATE);
        return shared.getString(key + cust3gNo, "");
    }

    public int fectchInt(String cust3gNo, String key) {
        SharedPreferences shared = context.getSharedPreferences(getSP_Key(), Context.MODE_PRIVATE);
        return shared.getInt(key + cust3gNo, 0);
    }

    public boolean fetchBoolean(String cust3gNo, String key) {
        return fetchBoolean(cust3gNo, key, false);
    }

    /**
     * Returns defaultValue only when no entry exists under key plus cust3gNo.
     */
    public boolean fetchBoolean(String cust3gNo, String key, boolean defaultValue) {
        SharedPreferences shared = context.getSharedPreferences(getSP_Key(), Context.MODE_PRIVATE);
        return shared.getBoolean(key + cust3gNo, defaultValue);
    }

    /**
     * Reads a string under wifiautoenable plus the last tenant number, and returns "" when nothing
     * is stored.
     */
    public String getWifiAutoEnable() {
        return shapre().getString(getWifiAutoEnableKey(), "");
    }


    /**
     * 清理某个租户的数据
     */
    public void cleanSP(String cust3gNo) {
        // Removes only the seventeen base names listed below for the given tenant. Entries such as
        // canCancelMsgMin, wpsOpenMode, importantAppID and the update times survive. The
        // fileShareEnable entry removed here is the one getWpsShareEnable reads.
        SharedPreferences shared = context.getSharedPreferences(getSP_Key(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        // ShellSPConfigModule.cust3gNo names the field, because the parameter of the same name
        // hides it. The field supplies the base name and the parameter supplies the suffix.
        String[] keys = {security, ShellSPConfigModule.cust3gNo, customerName, serverUrl, userName, password, appID,
                curInstanceName, curResolvedUserName, autoLogin, ssoMode, invitation,
                bosstalkshow, isBossMember, fileShareEnable, funcSwitch, contactStyle};
        for (String key : keys) {
            editor.remove(key + cust3gNo);
        }
        // Every removal is applied in a single commit, so the entries disappear together.
        editor.commit();
    }

    /**
     * Opens a fresh editor on each call; callers chain one change onto it and commit straight
     * away.
     */
    private SharedPreferences.Editor prepare() {
        return shapre().edit();
    }

    /**
     * The named setters ignore commit's result, unlike the generic put methods.
     */
    public void setSSOMode(boolean SSOMode) {
        prepare().putBoolean(getSsoModeKey(), SSOMode).commit();
    }

    public boolean getSSOMode() {
        return shapre().getBoolean(getSsoModeKey(), false);
    }

    private String getWifiAutoEnableKey() {
        return wifiAutoEnable + getCut3gNo();
    }

    /**
     * While the last tenant is 100, this reads serverUrl100 from the current person's file and
     * returns "" if nothing was stored.
     */
    public String getServerUrl() {
        return shapre().getString(getServerUrlKey(), "");
    }

    public void setServerUrl(String serverUrl) {
        prepare().putString(getServerUrlKey(), serverUrl).commit();
    }

    public void setAutoLogin(boolean isAutoLogin) {
        prepare().putBoolean(getAutoLoginKey(), isAutoLogin).commit();
    }

    /**
     * Defaults to true, so auto login counts as on until something stores false for this tenant.
     */
    public boolean isAutoLogin() {
        return shapre().getBoolean(getAutoLoginKey(), true);
    }

    public int getSecurity() {
        return shapre().getInt(getSecurityKey(), 0);
    }

    public void setSecurity(int security) {
        prepare().putInt(getSecurityKey(), security).commit();
    }

    /**
     * Defaults to the text "0" rather than "" when no value is stored for this tenant.
     */
    public String getImportantAppID() {
        return shapre().getString(getImportantAppIDKey(), "0");
    }

    public void setImportantAppID(String security) {
        prepare().putString(getImportantAppIDKey(), security).commit();
    }

    public String getCustomerName() {
        return shapre().getString(getCustomerNameKey(), "");
    }

    public void setCustomerName(String customerName) {
        prepare().putString(getCustomerNameKey(), customerName).commit();
    }

    public String getPassword() {
        return shapre().getString(getPasswordKey(), "");
    }

    public void setPassword(String password) {
        prepare().putString(getPasswordKey(), password).commit();
    }

    public String getUserName() {
        return shapre().getString(getUserNameKey(), "");
    }

    public void setUserName(String userName) {
        prepare().putString(getUserNameKey(), userName).commit();
    }

    /**
     * The key itself already carries the last tenant number from AppSPConfigModule, so the value
     * can only be found under that same tenant.
     */
    public String getCust3gNo() {
        return shapre().getString(getCust3gNoKey(), "");
    }

    public void setCust3gNo(String cust3gNo) {
        prepare().putString(getCust3gNoKey(), cust3gNo).commit();
    }

    public String getAppID() {
        return shapre().getString(getAppIDKey(), "");
    }

    public void setAppID(String appID) {
        prepare().putString(getAppIDKey(), appID).commit();
    }

    public String getInvitation() {
        return shapre().getString(getInvitationKey(), "");
    }

    public void setInvitation(String invitation) {
        prepare().putString(getInvitationKey(), invitation).commit();
    }

    public String getBossTalkShow() {
        return shapre().getString(getBosstalkshowKey(), "");
    }

    public void setBossTalkShow(String bossTalkShow) {
        prepare().putString(getBosstalkshowKey(), bossTalkShow).commit();
    }

    public void setCanCancelMsgMin(int minutes) {
        prepare().putInt(getCanCancelMsgMinKey(), minutes).commit();
    }

    /**
     * Returns -1 when nothing is stored, which callers can tell apart from a stored 0.
     */
    public int getCanCancelMsgMin() {
        return shapre().getInt(getCanCancelMsgMinKey(), -1);
    }

    /**
     * 是否支持多语言
     */
    public void setEnabledSwitchLanguage(boolean enable) {
        prepare().putBoolean(getSwitchLanguageKey(), enable).commit();
    }

    /**
     * 是否支持多语言
     */
    public boolean getEnabledSwitchLanguage() {
        return shapre().getBoolean(getSwitchLanguageKey(), false);
    }

    public void setPartnerType(int type) {
        prepare().putInt(getPartnerTypeKey(), type).commit();
    }

    public int getPartnerType() {
        return shapre().getInt(getPartnerTypeKey(), 0);
    }

    public boolean getIsBossMember() {
        return shapre().getBoolean(getIsBossMemberKey(), false);
    }

    public void setIsBossMember(boolean isBossMember) {
        prepare().putBoolean(getIsBossMemberKey(), isBossMember).commit();
    }

    public String getFuncSwitch() {
        return shapre().getString(getFuncSwitchKey(), "");
    }

    public void setFuncSwitch(String funcSwitch) {
        prepare().putString(getFuncSwitchKey(), funcSwitch).commit();
    }

    public String getIsDefaultHidePhone() {
        return shapre().getString(getIsDefaultHidePhoneKey(), "");
    }

    public void setIsDefaultHidePhone(String funcSwitch) {
        prepare().putString(getIsDefaultHidePhoneKey(), funcSwitch).commit();
    }

    public String getIsInviteApprove() {
        return shapre().getString(getIsInviteApproveKey(), "");
    }

    public void setIsInviteApprove(String funcSwitch) {
        prepare().putString(getIsInviteApproveKey(), funcSwitch).commit();
    }

    public String getAppAllowedDownloadFileExt() {
        return shapre().getString(getAppAllowedDownloadFileExKey(), "");
    }

    public void setAppAllowedDownloadFileExt(String appAllowedDownloadFileExt) {
        prepare().putString(getAppAllowedDownloadFileExKey(), appAllowedDownloadFileExt).commit();
    }

    public String getLimitMobileShare() {
        return shapre().getString(getLimitMobileShareKey(), "");
    }

    public void setLimitMobileShare(String limitMobileShare) {
        prepare().putString(getLimitMobileShareKey(), limitMobileShare).commit();
    }

    /**
     * Returns false until setWpsOpenMode has stored a value for this tenant.
     */
    public boolean getWpsOpenMode() {
        return shapre().getBoolean(getWpsOpenModeKey(), false);
    }

    /**
     * Turns the text form into a boolean. "1" stores true, any other text that StringUtils.isBlank
     * rejects (such as "0") stores false, and blank input writes nothing, so the earlier value is
     * kept.
     */
    public void setWpsOpenMode(String wpsOpenModeValue) {
        if (!StringUtils.isBlank(wpsOpenModeValue)) {
            if (wpsOpenModeValue.equals("1")) {
                prepare().putBoolean(getWpsOpenModeKey(), true).commit();
            } else {
                prepare().putBoolean(getWpsOpenModeKey(), false).commit();
            }
        }
    }

    //WPS服务器端预览接口
    public String getAttachViewUrl() {
        return shapre().getString(getAttchViewUrlKey(), "");
    }

    public void setAttachViewUrl(String attachViewUrlValue) {
        prepare().putString(getAttchViewUrlKey(), attachViewUrlValue).commit();
    }

    public String getWpsApkUrl() {
        return shapre().getString(getWpsApkUrlKey(), "");
    }

    public void setWpsApkUrl(String wpsApkUrl) {
        prepare().putString(getWpsApkUrlKey(), wpsApkUrl).commit();
    }

    /**
     * Defaults to the text "0" when nothing is stored for this tenant.
     */
    public String getGroupTalk() {
        return shapre().getString(getGroupTalkKey(), "0");
    }

    public void setGroupTalk(String groupTalk) {
        prepare().putString(getGroupTalkKey(), groupTalk).commit();
    }

    public String getAgoraVendorId() {
        return shapre().getString(getAgoraVendoridKey(), "");
    }

    public void setAgoraVendorId(String VendorId) {
        prepare().putString(getAgoraVendoridKey(), VendorId).commit();
    }

    public String getAgoraSignValue() {
        return shapre().getString(getAgoraSignKey(), "");
    }

    public void setAgoraSignValue(String signKey) {
        prepare().putString(getAgoraSignKey(), signKey).commit();
    }

    private String getWpsApkUrlKey() {
        return wpsApkUrl + getCut3gNo();
    }

    private String getWpsOpenModeKey() {
        return wpsOpenMode + getCut3gNo();
    }

    private String getAttchViewUrlKey() {
        return attachViewUrl + getCut3gNo();
    }

    private String getAppAllowedDownloadFileExKey() {
        return appAllowedDownloadFileEx + getCut3gNo();
    }

    private String getLimitMobileShareKey() {
        return limitMobileShare + getCut3gNo();
    }

    /**
     * Its key has no tenant suffix, so every tenant in the file reads the same value and any
     * tenant's write replaces it for all.
     */
    public String getSupportNotMobile() {
        return shapre().getString(getSupportNotMobileKey(), "");
    }

    public void setSupportNotMobile(String supportNotMobile) {
        prepare().putString(getSupportNotMobileKey(), supportNotMobile).commit();
    }

    public String getIsIntergrationMode() {
        return shapre().getString(getIsIntergrationModeKey(), "");
    }

    public void setIsIntergrationMode(String isIntergrationMode) {
        prepare().putString(getIsIntergrationModeKey(), isIntergrationMode).commit();
    }


    public String getCurInstanceName() {
        return shapre().getString(getCurInstanceNameKey(), "");
    }

    public void setCurInstanceName(String curInstanceName) {
        prepare().putString(getCurInstanceNameKey(), curInstanceName).commit();
    }

    /**
     * Defaults to "A" when no style is stored for this tenant.
     */
    public String getContactStyle() {
        return shapre().getString(getContactStyleKey(), "A");
    }

    public void setContactStyle(String contactStyle) {
        prepare().putString(getContactStyleKey(), contactStyle).commit();
    }

    public void setAppStoreUrl(String value) {
        prepare().putString(getAppStoreUrlKey(), value).commit();
    }

    public String getAppStoreUrl() {
        return shapre().getString(getAppStoreUrlKey(), "");
    }

    /**
     * 是否显示人数
     */
    public void setIsShowPersonCount(String isShow) {
        prepare().putString(getIsShowPersonCountKey(), isShow).commit();
    }

    /**
     * 是否显示人数
     */
    public String getIsShowPersonCount() {
        return shapre().getString(getIsShowPersonCountKey(), "");
    }

    public String getCurResolvedUserName() {
        return shapre().getString(getCurResolvedUserNameKey(), "");
    }

    public void setCurResolvedUserName(String value) {
        prepare().putString(getCurResolvedUserNameKey(), value).commit();
    }

    public String getmCloudParamLastUpdateTime() {
        return shapre().getString(getmCloudParamLastUpdateTimeKey(), "");
    }

    public void setmCloudParamLastUpdateTime(String value) {
        prepare().putString(getmCloudParamLastUpdateTimeKey(), value).commit();
    }

    /**
     * Reads versionName of the activity's own package through PackageManager. getPackageInfo
     * throws NameNotFoundException if the package is unknown, and the throws clause passes that
     * on. It does not touch the preferences.
     */
    public String getVersionName(Activity ctx) throws Exception {
        PackageManager manager = ctx.getPackageManager();
        PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
        return info.versionName;
    }

    /**
     * With currentPersonId "p1" the file is EMP_SHELL_SP_KEY_p1. String concatenation turns a null
     * id into EMP_SHELL_SP_KEY_null.
     */
    private String getSP_Key() {
        return EMP_SHELL_SP_KEY + DfineAction.currentPersonId;
    }


    /**
     * Supplies the tenant suffix for every named key and reads it from AppSPConfigModule on each
     * call. When that value changes, the named getters read a different set of entries.
     */
    private String getCut3gNo() {
        return AppSPConfigModule.getInstance().getLastCust3gNo();
    }

    /**
     * Removes the key exactly as given, with no tenant suffix added, so the caller must pass a
     * full key such as the one from getCust3gNoKey.
     */
    public void removeKey(String key) {
        prepare().remove(key).commit();
    }

    private String getAutoLoginKey() {
        return autoLogin + getCut3gNo();
    }

    private String getSsoModeKey() {
        return ssoMode + getCut3gNo();
    }

    private String getInvitationKey() {
        return invitation + getCut3gNo();
    }

    private String getBosstalkshowKey() {
        return bosstalkshow + getCut3gNo();
    }

    private String getCanCancelMsgMinKey() {
        return canCancelMsgMin + getCut3gNo();
    }

    private String getSwitchLanguageKey() {
        return switchLanguageKey + getCut3gNo();
    }

    private String getIsBossMemberKey() {
        return isBossMember + getCut3gNo();
    }

    private String getPartnerTypeKey() {
        return partnerType + getCut3gNo();
    }

    private String getFuncSwitchKey() {
        return funcSwitch + getCut3gNo();
    }

    private String getIsInviteApproveKey() {
        return isInviteApprove + getCut3gNo();
    }

    private String getSupportNotMobileKey() {
        return supportNotMobile;//不区分租户id
    }

    private String getIsIntergrationModeKey() {
        return isIntergrationMode + getCut3gNo();
    }

    private String getIsDefaultHidePhoneKey() {
        return isDefaultHidePhone + getCut3gNo();
    }

    private String getSecurityKey() {
        return security + getCut3gNo();
    }

    private String getImportantAppIDKey() {
        return importantAppID + getCut3gNo();
    }

    /**
     * Public, unlike the other key builders, so callers can obtain the full key, for instance to
     * pass to removeKey.
     */
    public String getCust3gNoKey() {
        return cust3gNo + getCut3gNo();
    }

    private String getCustomerNameKey() {
        return customerName + getCut3gNo();
    }

    private String getServerUrlKey() {
        return serverUrl + getCut3gNo();
    }

    private String getUserNameKey() {
        return userName + getCut3gNo();
    }

    private String getPasswordKey() {
        return password + getCut3gNo();
    }

    private String getAppIDKey() {
        return appID + getCut3gNo();
    }

    private String getCurInstanceNameKey() {
        return curInstanceName + getCut3gNo();
    }

    private String getCurResolvedUserNameKey() {
        return curResolvedUserName + getCut3gNo();
    }

    private String getContactStyleKey() {
        return contactStyle + getCut3gNo();
    }

    private String getAppStoreUrlKey() {
        return appStoreUrl + getCut3gNo();
    }

    /**
     * Returns 0 when no time has been stored for this tenant.
     */
    public long getTodoMsgLastUpdateTime() {
        return shapre().getLong(getTodoMsgLastUpdateTimeKey(), 0);
    }

    private String getGroupTalkKey() {
        return groupTalk + getCut3gNo();
    }

    private String getAgoraVendoridKey() {
        return agoraVendoridKey + getCut3gNo();
    }

    private String getAgoraSignKey() {
        return agoraSignKey + getCut3gNo();
    }


    public void setTodoMsgLastUpdateTime(long appLastUpdateTime) {
        prepare().putLong(getTodoMsgLastUpdateTimeKey(), appLastUpdateTime).commit();
    }


    private String getTodoMsgLastUpdateTimeKey() {
        return todoMsgLastUpdateTime + getCut3gNo();
    }


    /**
     * Reads the fileShareEnable entry and defaults to "0". Because it shares that key, cleanSP
     * clears this value as well.
     */
    public String getWpsShareEnable() {
        return shapre().getString(getWpsShareEnableKey(), "0");
    }

    public void setWpsShareEnable(String freeCallEnable) {
        prepare().putString(getWpsShareEnableKey(), freeCallEnable).commit();
    }


    private String getWpsShareEnableKey() {
        return fileShareEnable + getCut3gNo();
    }

    /**
     * Declared here rather than with the other names, but used the same way, with the tenant
     * suffix.
     */
    private static final String msgUnreadLastUpdateTime = "msgUnreadLastUpdateTime";

    public void setMsgUnreadLastUpdateTime(String msgUnreadLastUpdateTime) {
        prepare().putString(getMsgUnreadLastUpdateTimeKey(), msgUnreadLastUpdateTime).commit();
    }

    public String getMsgUnreadLastUpdateTime() {
        return shapre().getString(getMsgUnreadLastUpdateTimeKey(), "");
    }

    /**
     * Like the other builders, this is evaluated per call, so the value follows the tenant current
     * at the time of the read or write.
     */
    private String getMsgUnreadLastUpdateTimeKey() {
        return msgUnreadLastUpdateTime + getCut3gNo();
    }

    private String getmCloudParamLastUpdateTimeKey() {
        return mCloudParamLastUpdateTime + getCut3gNo();
    }

    private String getIsShowPersonCountKey() {
        return isShowPersonCount + getCut3gNo();
    }

}
