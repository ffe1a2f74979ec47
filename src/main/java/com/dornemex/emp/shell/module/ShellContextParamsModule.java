/*
 * Holds the launch and session parameters of the app in one lazily created, process-wide instance,
 * which is reached through getInstance. Values arrive from three places: manifest meta-data read
 * by load and loadAppMetaData, a server JSON object handed to cacheMCloudParams, and plain setters
 * called by other code. Many getters fall back to ShellSPConfigModule when the field here is blank
 * or at its default, and usually keep what they read in the field. A free-form HashMap holds extra
 * local values by key. The expected start order is initContext, then load, because load reads the
 * manifest and builds paths through the stored context.
 */
package com.dornemex.emp.shell.module;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.Shell;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存储应用启动所需的上下文参数,单例模式
 */
public class ShellContextParamsModule {

  /**
   * Public and non-final. getInstance fills it on first use, and any code can reassign it, which
   * changes what later getInstance calls return.
   */
  public static ShellContextParamsModule instance = null;

  /**
   * Private, so instances come only from getInstance. The field initializers run here, including
   * the context lookup through EContactApplication.getInstance().
   */
  private ShellContextParamsModule() {}

  /**
   * Kept only in memory with no store fallback. Only setHomeActivity assigns it.
   */
  private String homeActivity;


  public String getHomeActivity() {
    return homeActivity;
  }

  public void setHomeActivity(String homeActivity) {
    this.homeActivity = homeActivity;
  }

  /**
   * 存储应用内部实际执行逻辑必须要的一些客户端唯一标识
   */
  private String deviceID;

  /**
   * 消息推送的设备标识
   */
  private String deviceToken;

  /**
   * 企业多用户类型
   */
  private int partnerType;

  /**
   * Device id
   */
  public String getDeviceID() {
    return deviceID;
  }


  /**
   * Device token
   */
  public String getDeviceToken() {
    return deviceToken;
  }

  public void setDeviceToken(String deviceToken) {
    this.deviceToken = deviceToken;
  }

  public int getPartnerType() {
    return partnerType;
  }

  public void setPartnerType(int partnerType) {
    this.partnerType = partnerType;
  }

  /**
   * 是否需要传输加密
   */
  private boolean should_transfer_encrypted;

  public boolean isShould_transfer_encrypted() {
    return should_transfer_encrypted;
  }

  public boolean isShould_autoLogin() {
    return should_autoLogin;
  }

  public void setShould_autoLogin(boolean should_autoLogin) {
    this.should_autoLogin = should_autoLogin;
  }

  public void setShould_transfer_encrypted(boolean should_transfer_encrypted) {
    this.should_transfer_encrypted = should_transfer_encrypted;
  }

  /**
   * 是否自动登录
   */
  private boolean should_autoLogin = true;

  /**
   * 应用启动请求类型
   */
  private int loadRequestType;

  /**
   * 应用标识
   */
  private String appID;

  /**
   * openId, oId and orgId are plain in-memory holders. Their getters never consult
   * ShellSPConfigModule.
   */
  private String openId;
  private String oId;
  private String orgId;



  /**
   * 企信开放平台的 openeid
   */
  private String openEid;

  /**
   * 服务地址
   */
  private String serverUrl;

  /**
   * 当前登录ID
   */
  private String curUserId;

  /**
   * 应用上下文
   */
  private String appActionContext;

  /**
   * 传输加密方式,默认无加密传输
   */
  private int security;

  /**
   * 请求索引页
   */
  private String startPage;

  /**
   * 应用数据存储的主目录
   */
  private String appDataDir;

  /**
   * 应用客户端标识
   */
  private String appClientID;

  /**
   * mcloud 端点
   */
  private String mCloudEndPoint;

  /**
   * 开放平台端点
   */
  private String openEndPoint;

  /**
   * 主页
   */
  private String homePage;

  /**
   * 客户编号
   */
  private String curCust3gNo;

  /**
   * 客户名称
   */
  private String curCustName;

  /**
   * 应用用户姓名
   */
  private String curUserName;

  /**
   * 应用用户登陆密码
   */
  private String curPassword;


  /**
   * 解析后的用户名
   */
  private String curResolvedUserName;

  /**
   * Public, so it can be read directly and skip the store fallback that getBosstalkshow applies.
   */
  public String bosstalkshow;

  /**
   * 企业标识
   */
  private String curInstanceName;
  /**
   * 通讯录显示类型
   */
  public String contactStyle;

  /**
   * 百度推送 appid
   */
  private String baidupush_appid;

  /**
   * 百度推送 channelid
   */
  private String baidupush_channelid;

  /**
   * 允许切换语言 true,false;
   */
  public boolean enableSwitchLanguage;
  /**
   * 是否允许邀请成员
   */
  public String invitation;

  /**
   * 成员邀请审批是否开启
   */
  public String isInviteApprove;
  /**
   * 是否是企信版
   */
  public boolean isBossMember;

  /**
   * 企业的功能开关
   */
  public String funcSwitch;

  /**
   * Read through getAppAllowedDownloadFileExt, which fills it from the store when blank.
   */
  public String appAllowedDownloadFileExt; // 应用支持预览的附件类型

  /**
   * getCanCancelMsgMin overwrites this from the store on every call, so a direct read shows the
   * value from the last get or set.
   */
  public int canCancelMsgMin; // 消息可撤销时间（分钟）

  /**
   * This is the fallback pattern most string getters here share. If the field is blank according
   * to StringUtils.isStickBlank, the value is read from ShellSPConfigModule and kept in the field.
   * A blank stored value is kept too, so the next call asks the store again.
   */
  public String getCurResolvedUserName() {
    String curResolvedUserName;
    if (!StringUtils.isStickBlank(this.curResolvedUserName)) {
      curResolvedUserName = this.curResolvedUserName;
    } else {
      this.curResolvedUserName = ShellSPConfigModule.getInstance().getCurResolvedUserName();
      curResolvedUserName = this.curResolvedUserName;
    }
    return curResolvedUserName;
  }

  public void setCurResolvedUserName(String curResolvedUserName) {
    this.curResolvedUserName = curResolvedUserName;
  }

  /**
   * Same blank-then-store fallback as getCurResolvedUserName, here with the enterprise instance
   * name.
   */
  public String getCurInstanceName() {
    String curInstanceName;
    if (!StringUtils.isStickBlank(this.curInstanceName)) {
      curInstanceName = this.curInstanceName;
    } else {
      this.curInstanceName = ShellSPConfigModule.getInstance().getCurInstanceName();
      curInstanceName = this.curInstanceName;
    }
    return curInstanceName;
  }

  public void setCurInstanceName(String curInstanceName) {
    this.curInstanceName = curInstanceName;
  }

  /**
   * Same fallback; the public field holds whatever was last set or loaded.
   */
  public String getContactStyle() {
    String contactStyle;
    if (!StringUtils.isStickBlank(this.contactStyle)) {
      contactStyle = this.contactStyle;
    } else {
      this.contactStyle = ShellSPConfigModule.getInstance().getContactStyle();
      contactStyle = this.contactStyle;
    }
    return contactStyle;
  }

  public void setContactStyle(String contactStyle) {
    this.contactStyle = contactStyle;
  }

  /**
   * The push identifiers are in-memory only, with no store fallback. A getter returns null until
   * its setter runs.
   */
  public String getBaiduPushAppId() {
    return baidupush_appid;
  }

  public void setBaiduPushAppId(String baidupush_appid) {
    this.baidupush_appid = baidupush_appid;
  }

  public String getBaiduPushChannelId() {
    return baidupush_channelid;
  }

  public void setBaiduPushChannelId(String channelId) {
    this.baidupush_channelid = channelId;
  }

  /**
   * 缓存云端下发参数,并读取其中的 security 与 autoLogin
   * 
   * @param obj
   */
  public void cacheMCloudParams(JSONObject obj) {
    // The whole object is kept before the null check, so passing null clears what the
    // fetchMcloudParam methods read. It leaves the two flags below unchanged.
    mcloudParamJSON = obj;
    if (obj != null) {
      if (obj.has("security")) {
        try {
          // Only the integer 1 turns encryption on, so {"security":2} or {"security":0} sets
          // false. If the value cannot be read as an int, the exception is swallowed and the
          // earlier flag stays. The security int returned by getSecurity is not touched.
          should_transfer_encrypted = obj.getInt("security") == 1;
        } catch (JSONException e) {
        }
      }
      if (obj.has("autoLogin")) {
        try {
          // Unlike security, an autoLogin value that cannot be read resets the flag to true, its
          // field default. An absent key leaves the flag as it was.
          should_autoLogin = obj.getInt("autoLogin") == 1;
        } catch (JSONException e) {
          should_autoLogin = true;
        }
      }
    }
  }

  /**
   * Returns null instead of throwing when no JSON is cached, the key is absent, or the value
   * cannot be read as an int. Callers have to null-check before unboxing.
   */
  public Integer fetchMcloudParamInt(String key) {
    Integer integer = null;
    if (mcloudParamJSON != null && mcloudParamJSON.has(key)) {
      try {
        integer = mcloudParamJSON.getInt(key);
      } catch (JSONException e) {
      }
    }
    return integer;
  }

  /**
   * Same null-on-miss contract as fetchMcloudParamInt, using JSONObject.getString.
   */
  public String fetchMcloudParamString(String key) {
    String s = null;
    if (mcloudParamJSON != null && mcloudParamJSON.has(key)) {
      try {
        s = mcloudParamJSON.getString(key);
      } catch (JSONException e) {
      }
    }
    return s;
  }

  /**
   * Same null-on-miss contract, returning a Double.
   */
  public Double fetchMcloudParamDouble(String key) {
    Double d = null;
    if (mcloudParamJSON != null && mcloudParamJSON.has(key)) {
      try {
        d = mcloudParamJSON.getDouble(key);
      } catch (JSONException e) {
      }
    }
    return d;
  }

  /**
   * Same null-on-miss contract, returning a Boolean.
   */
  public Boolean fetchMcloudParamBoolean(String key) {
    Boolean b = null;
    if (mcloudParamJSON != null && mcloudParamJSON.has(key)) {
      try {
        b = mcloudParamJSON.getBoolean(key);
      } catch (JSONException e) {
      }
    }
    return b;
  }

  /**
   * Returns the nested object held by the cached JSON, or null on a miss or a non-object value.
   */
  public JSONObject fetchMcloudParamJSON(String key) {
    JSONObject object = null;
    if (mcloudParamJSON != null && mcloudParamJSON.has(key)) {
      try {
        object = mcloudParamJSON.getJSONObject(key);
      } catch (JSONException e) {
      }
    }
    return object;
  }

  /**
   * Writes only to the in-memory map and persists nothing. Putting the same key again replaces the
   * earlier value.
   */
  public void putLocalParam(String key, Object value) {
    dynamicParamsMapper.put(key, value);
  }

  public String fetchLocalString(String key) {
    // An absent key returns null. A stored value that is not a String throws ClassCastException at
    // the cast.
    return (String) dynamicParamsMapper.get(key);
  }

  public int fecthLocalInt(String key) {
    Object value = dynamicParamsMapper.get(key);
    // An absent key gives 0, so a stored 0 and a missing key look the same. A non-Integer value
    // throws ClassCastException.
    return value == null ? 0 : ((Integer) value).intValue();
  }

  public boolean fecthLocalBoolean(String key) {
    Object value = dynamicParamsMapper.get(key);
    // An absent key gives false. A non-Boolean value throws ClassCastException.
    return value == null ? false : ((Boolean) value).booleanValue();
  }

  public Object fetchLocalObject(String key) {
    return dynamicParamsMapper.get(key);
  }

  /**
   * 获取应用可预览得文件类型
   */
  public String getAppAllowedDownloadFileExt() {
    // Same blank-then-store fallback as the other string getters.
    String appAllowedDownloadFileExt;
    if (!StringUtils.isStickBlank(this.appAllowedDownloadFileExt)) {
      appAllowedDownloadFileExt = this.appAllowedDownloadFileExt;
    } else {
      this.appAllowedDownloadFileExt =
          ShellSPConfigModule.getInstance().getAppAllowedDownloadFileExt();
      appAllowedDownloadFileExt = this.appAllowedDownloadFileExt;
    }
    return appAllowedDownloadFileExt;
  }

  public void setAppAllowedDownloadFileExt(String appAllowedDownloadFileExt) {
    this.appAllowedDownloadFileExt = appAllowedDownloadFileExt;
  }

  
  public void setCanCancelMsgMin(int canCancelMsgMin) {
    this.canCancelMsgMin = canCancelMsgMin;
  }

  public int getCanCancelMsgMin() {
    // Always returns the store's value and copies it into the field. setCanCancelMsgMin only
    // changes the field until the next call here.
    canCancelMsgMin = ShellSPConfigModule.getInstance().getCanCancelMsgMin();
    return canCancelMsgMin;
  }

  /**
   * 附件打开方式,"1" 为 WPS
   */
  public String wpsOpenMode;



  /**
   * Stores the raw string that getWpsOpenMode later turns into a boolean.
   */
  public void setWpsOpenMode(String wpsOpenMode) {
    this.wpsOpenMode = wpsOpenMode;
  }

  public void setAttachViewUrl(String attachViewUrl) {
    this.attachViewUrl = attachViewUrl;
  }

  public String attachViewUrl;

  /**
   * Same blank-then-store fallback, with the result kept in the public field.
   */
  public String getAttachViewUrl() {
    String attachViewUrl;
    if (!StringUtils.isStickBlank(this.attachViewUrl)) {
      attachViewUrl = this.attachViewUrl;
    } else {
      this.attachViewUrl = ShellSPConfigModule.getInstance().getAttachViewUrl();
      attachViewUrl = this.attachViewUrl;
    }
    return attachViewUrl;
  }

  
  public void setWpsApkUrl(String wpsApkUrl) {
    this.wpsApkUrl = wpsApkUrl;
  }

  public String wpsApkUrl;

  /**
   * Same blank-then-store fallback.
   */
  public String getWpsApkUrl() {
    String wpsApkUrl;
    if (!StringUtils.isStickBlank(this.wpsApkUrl)) {
      wpsApkUrl = this.wpsApkUrl;
    } else {
      this.wpsApkUrl = ShellSPConfigModule.getInstance().getWpsApkUrl();
      wpsApkUrl = this.wpsApkUrl;
    }
    return wpsApkUrl;
  }

  /**
   * 云端下发参数
   */
  private JSONObject mcloudParamJSON;

  /**
   * 动态参数操作键容器
   */
  private Map<String, Object> dynamicParamsMapper = new HashMap<String, Object>();

  /**
   * 系统上下文
   */
  private Context context = EContactApplication.getInstance().getApplicationContext();


  /**
   * 获取当前传输的加密方式
   * 
   * @return 0:非安全传输 1:安全传输
   */
  public int getSecurity() {
    int security;
    // Zero also means "not set". While the field is 0, each call reads ShellSPConfigModule. Once a
    // nonzero value is read or set, it stays until setSecurity changes it.
    if (this.security != 0) {
      security = this.security;
    } else {
      this.security = ShellSPConfigModule.getInstance().getSecurity();
      security = this.security;
    }
    return security;

  }

  public String getStartPage() {
    return startPage;
  }

  public void setStartPage(String startPage) {
    this.startPage = startPage;
  }

  public int getLoadRequestType() {
    return loadRequestType;
  }

  public void setLoadRequestType(int loadRequestType) {
    this.loadRequestType = loadRequestType;
  }

  /**
   * Filled by load as savePath() plus the separator plus appClientID. It is null before load
   * succeeds unless set directly.
   */
  public String getAppDataDir() {
    return appDataDir;
  }

  public String getAppActionContext() {
    return appActionContext;
  }

  public void setAppActionContext(String appActionContext) {
    this.appActionContext = appActionContext;
  }

  public void setSecurity(int security) {
    this.security = security;
  }

  /**
   * Normally set by loadAppMetaData from the AppClientID meta-data key. It also names the data
   * directory that load builds.
   */
  public String getAppClientID() {
    return appClientID;
  }

  public void setAppClientID(String appClientID) {
    this.appClientID = appClientID;
  }

  public String getAppID() {
    String appID;
    // Same blank-then-store fallback.
    if (!StringUtils.isStickBlank(this.appID)) {
      appID = this.appID;
    } else {
      this.appID = ShellSPConfigModule.getInstance().getAppID();
      appID = this.appID;
    }
    return appID;

  }

  public void setAppID(String appID) {
    this.appID = appID;
  }

  public void setCurUserName(String curUserName) {
    this.curUserName = curUserName;
  }

  public String getCurCust3gNo() {
    String curCust3gNo;
    // Same fallback. Both setCurCustNo and setCurCust3gNo write this one field.
    if (!StringUtils.isStickBlank(this.curCust3gNo)) {
      curCust3gNo = this.curCust3gNo;
    } else {
      this.curCust3gNo = ShellSPConfigModule.getInstance().getCust3gNo();
      curCust3gNo = this.curCust3gNo;
    }
    return curCust3gNo;

  }

  /**
   * Writes the same field as setCurCust3gNo.
   */
  public void setCurCustNo(String curCustNo) {
    this.curCust3gNo = curCustNo;
  }

  /**
   * 客户名称
   */
  @Deprecated
  public String getCurCustName() {
    String curCustName;
    // Same blank-then-store fallback, reading the customer name from the store.
    if (!StringUtils.isStickBlank(this.curCustName)) {
      curCustName = this.curCustName;
    } else {
      this.curCustName = ShellSPConfigModule.getInstance().getCustomerName();
      curCustName = this.curCustName;
    }
    return curCustName;

  }

  public void setCurCustName(String curCustName) {
    this.curCustName = curCustName;
  }

  public String getCurUserName() {
    String curUserName;
    // Same blank-then-store fallback.
    if (!StringUtils.isStickBlank(this.curUserName)) {
      curUserName = this.curUserName;
    } else {
      this.curUserName = ShellSPConfigModule.getInstance().getUserName();
      curUserName = this.curUserName;
    }
    return curUserName;


  }

  public void setCurCust3gNo(String curCust3gNo) {
    this.curCust3gNo = curCust3gNo;
  }

  public String getCurPassword() {
    String curPassword;
    // Same blank-then-store fallback. The password read from the store is then kept in this field
    // in memory.
    if (!StringUtils.isStickBlank(this.curPassword)) {
      curPassword = this.curPassword;
    } else {
      this.curPassword = ShellSPConfigModule.getInstance().getPassword();
      curPassword = this.curPassword;
    }
    return curPassword;

  }

  public void setCurPassword(String curPassword) {
    this.curPassword = curPassword;
  }


  public String getServerUrl() {
    String serverUrl;
    // Same blank-then-store fallback.
    if (!StringUtils.isStickBlank(this.serverUrl)) {
      serverUrl = this.serverUrl;
    } else {
      this.serverUrl = ShellSPConfigModule.getInstance().getServerUrl();
      serverUrl = this.serverUrl;
    }
    return serverUrl;

  }

  public void setServerUrl(String serverUrl) {
    this.serverUrl = serverUrl;
  }

  /**
   * Captured from the application at construction and replaced by initContext or setContext.
   * savePath and loadAppMetaData use it.
   */
  public Context getContext() {
    return context;
  }

  public void setContext(Context context) {
    this.context = context;
  }

  /**
   * In-memory only; there is no store fallback for the user ID.
   */
  public String getCurUserId() {
    return curUserId;
  }

  public void setCurUserId(String curUserId) {
    this.curUserId = curUserId;
  }

  public JSONObject getMcloudParamJSON() {
    return mcloudParamJSON;
  }

  public void setMcloudParamJSON(JSONObject mcloudParamJSON) {
    this.mcloudParamJSON = mcloudParamJSON;
  }

  /**
   * Returns the live map, not a copy. Changes made through it show up in the fetchLocal methods.
   */
  public Map<String, Object> getDynamicParamsMapper() {
    return dynamicParamsMapper;
  }

  /**
   * Replacing the map drops every earlier local param. Passing null makes putLocalParam and the
   * fetchLocal methods throw NullPointerException.
   */
  public void setDynamicParamsMapper(Map<String, Object> dynamicParamsMapper) {
    this.dynamicParamsMapper = dynamicParamsMapper;
  }

  public void setAppDataDir(String appDataDir) {
    this.appDataDir = appDataDir;
  }

  /**
   * initContext also assigns deviceID from AndroidUtils.System.genDeviceID, so a value set here is
   * replaced if initContext runs afterwards.
   */
  public void setDeviceID(String deviceID) {
    this.deviceID = deviceID;
  }


  public String getOpenEid() {
    return openEid;
  }

  public void setOpenEid(String openEid) {
    this.openEid = openEid;
  }

  /**
   * Plain in-memory flag, false until set.
   */
  public boolean isEnableSwitchLanguage() {
    return enableSwitchLanguage;
  }

  public void setEnableSwitchLanguage(boolean enableSwitchLanguage) {
    this.enableSwitchLanguage = enableSwitchLanguage;
  }

  public String getInvitation() {
    String invitation;
    // Same blank-then-store fallback.
    if (!StringUtils.isStickBlank(this.invitation)) {
      invitation = this.invitation;
    } else {
      this.invitation = ShellSPConfigModule.getInstance().getInvitation();
      invitation = this.invitation;
    }
    return invitation;

  }

  public void setInvitation(String invitation) {
    this.invitation = invitation;
  }

  public String getBosstalkshow() {
    String bosstalkshow;
    // Same blank-then-store fallback.
    if (!StringUtils.isStickBlank(this.bosstalkshow)) {
      bosstalkshow = this.bosstalkshow;
    } else {
      this.bosstalkshow = ShellSPConfigModule.getInstance().getBossTalkShow();
      bosstalkshow = this.bosstalkshow;
    }
    return bosstalkshow;

  }

  public void setBosstalkshow(String bosstalkshow) {
    this.bosstalkshow = bosstalkshow;
  }

  public boolean getIsBossMember() {
    // Like getCanCancelMsgMin, this reads the store on every call and overwrites the field. A
    // value passed to setIsBossMember is returned only while the store agrees.
    isBossMember = ShellSPConfigModule.getInstance().getIsBossMember();
    return isBossMember;
  }

  public void setIsBossMember(boolean isBossMember) {
    this.isBossMember = isBossMember;
  }

  public String getFuncSwitch() {
    String funcSwitch;
    // Same blank-then-store fallback.
    if (!StringUtils.isStickBlank(this.funcSwitch)) {
      funcSwitch = this.funcSwitch;
    } else {
      this.funcSwitch = ShellSPConfigModule.getInstance().getFuncSwitch();
      funcSwitch = this.funcSwitch;
    }
    return funcSwitch;
  }

  public void setFuncSwitch(String funcSwitch) {
    this.funcSwitch = funcSwitch;
  }

  public String getIsInviteApprove() {
    String isInviteApprove;
    // Same blank-then-store fallback.
    if (!StringUtils.isStickBlank(this.isInviteApprove)) {
      isInviteApprove = this.isInviteApprove;
    } else {
      this.isInviteApprove = ShellSPConfigModule.getInstance().getIsInviteApprove();
      isInviteApprove = this.isInviteApprove;
    }
    return isInviteApprove;

  }

  public void setIsInviteApprove(String isInviteApprove) {
    this.isInviteApprove = isInviteApprove;
  }

  /**
   * The open_ fields are in-memory holders with no store fallback.
   */
  private String open_bizId;// 授权企业ID
  private String open_gender;// 授权用户性别

  public boolean getWpsOpenMode() {
    boolean wpsOpenMode;
    // A non-blank field is true only for the exact string "1", so "0" or "true" give false. A
    // blank field defers to the stored boolean, which is returned without being kept.
    if (!StringUtils.isStickBlank(this.wpsOpenMode)) {
      wpsOpenMode = this.wpsOpenMode.equals("1") ?  true:false;
    } else {
      wpsOpenMode = ShellSPConfigModule.getInstance().getWpsOpenMode();
    }
    return wpsOpenMode;
  }

  private String open_name;// 授权用户名
  private String open_photoUrl;// 授权用户头像
  private String open_companyName;// 授权企业名称
  /**
   * Public with a setter but no getter here, so readers use the field directly.
   */
  public String open_wbUserId;
  public String open_department;// 部门


  public void setOpen_wbUserId(String open_wbUserId) {
    this.open_wbUserId = open_wbUserId;
  }

  /**
   * 单例获取方法
   */
  public static ShellContextParamsModule getInstance() {
    // Builds the instance on the first call only. Later calls return the same object unless the
    // public field has been reassigned.
    if (instance == null) {
      instance = new ShellContextParamsModule();
    }
    return instance;
  }

  /**
   * 初始化
   * 
   * @param context
   */
  public ShellContextParamsModule initContext(Context context) {
    // Replaces the context captured at construction and generates a fresh deviceID. It returns
    // this so calls can chain, for example getInstance().initContext(ctx).load().
    this.context = context;
    this.deviceID = AndroidUtils.System.genDeviceID();
    return this;
  }

  /**
   * 获取主页
   */
  public String getHomePage() {
    // In-memory only, null until setHomePage is called.
    return homePage;
  }

  public void setHomePage(String homePage) {
    this.homePage = homePage;
  }

  /**
   * Both endpoints are set from manifest meta-data by loadAppMetaData and can be overridden by
   * their setters.
   */
  public String getmCloudEndPoint() {
    return mCloudEndPoint;
  }

  public void setmCloudEndPoint(String mCloudEndPoint) {
    this.mCloudEndPoint = mCloudEndPoint;
  }

  public String getOpenEndPoint() {
    return openEndPoint;
  }

  public void setOpenEndPoint(String openEndPoint) {
    this.openEndPoint = openEndPoint;
  }

  /**
   * 加载应用元数据并创建应用数据目录
   */
  public boolean load() {
    boolean result = true;
    // Meta-data has to load first, because appClientID is read there and names the data directory.
    // On failure load returns false before any path is built.
    if (!loadAppMetaData()) {
      return false;
    }

    // A base dir B and client id "c1" give B/c1. If the manifest lacks AppClientID, String.valueOf
    // turns null into the text "null", and that becomes the directory name.
    appDataDir = savePath() + File.separator + appClientID;
    File file = new File(appDataDir);
    if (!file.exists()) {
      // The result of mkdirs is not checked, so load's return value reflects only the meta-data
      // step.
      file.mkdirs();
    }

    return result;
  }

  /**
   * 应用数据根目录
   */
  public String savePath() {
    StringBuilder stringBuilder = new StringBuilder("");
    // With external storage ready, the base is Shell.SHELL_APP_DATA_BASE_DIR alone. Otherwise the
    // package name is appended straight after Shell.SHELL_APP_DATA_BASE_DIR_NOT_SD, with no
    // separator inserted between them.
    if (AndroidUtils.System.isSDReady()) {
      stringBuilder.append(Shell.SHELL_APP_DATA_BASE_DIR);
    } else {
      // Needs a non-null context to get the package name.
      stringBuilder.append(Shell.SHELL_APP_DATA_BASE_DIR_NOT_SD + context.getPackageName());
    }
    return stringBuilder.toString();
  }

  /**
   * 是否使用sso登陆 true sso登录
   */
  private boolean ssoMode;

  /**
   * 获取是否使用sso登陆 true sso登录
   */
  public boolean isSsoMode() {
    boolean ssoMode;
    // Only true is kept. While the field is false, each call reads ShellSPConfigModule, so
    // setSsoMode(false) does not stop a stored true from being returned.
    if (this.ssoMode) {
      ssoMode = this.ssoMode;
    } else {
      this.ssoMode = ShellSPConfigModule.getInstance().getSSOMode();
      ssoMode = this.ssoMode;
    }
    return ssoMode;
  }

  public void setSsoMode(boolean ssoMode) {
    this.ssoMode = ssoMode;
  }

  /**
   * sso令牌类型
   */
  private String ssoTokenType;

  /**
   * In-memory only, null until setSsoTokenType is called.
   */
  public String getSsoTokenType() {
    return ssoTokenType;
  }

  public void setSsoTokenType(String ssoTokenType) {
    this.ssoTokenType = ssoTokenType;
  }

  /**
   * sso登录令牌
   */
  private String ssoToken;

  /**
   * In-memory only; no store fallback for the token.
   */
  public String getSsoToken() {
    return ssoToken;
  }

  public void setSsoToken(String ssoToken) {
    this.ssoToken = ssoToken;
  }

  /**
   * Public field read through getLimitMobileShare, which fills it from the store when blank.
   */
  public String limitMobileShare;// 是否限制手机分享 0,1

  public void setLimitMobileShare(String limitMobileShare) {
    this.limitMobileShare = limitMobileShare;
  }

  public String getLimitMobileShare() {
    String limitMobileShare;
    // Same blank-then-store fallback.
    if (!StringUtils.isStickBlank(this.limitMobileShare)) {
      limitMobileShare = this.limitMobileShare;
    } else {
      this.limitMobileShare = ShellSPConfigModule.getInstance().getLimitMobileShare();
      limitMobileShare = this.limitMobileShare;
    }
    return limitMobileShare;
  }

  public String supportNotMobile; // 是否手机端不支持 0，1

  public String getSupportNotMobile() {
    String supportNotMobile;
    // Same blank-then-store fallback.
    if (!StringUtils.isStickBlank(this.supportNotMobile)) {
      supportNotMobile = this.supportNotMobile;
    } else {
      this.supportNotMobile = ShellSPConfigModule.getInstance().getSupportNotMobile();
      supportNotMobile = this.supportNotMobile;
    }
    return supportNotMobile;
  }

  public void setSupportNotMobile(String supportNotMobile) {
    this.supportNotMobile = supportNotMobile;
  }

  public String isDefaultHidePhone; // 是否默认隐藏手机号码 0,1

  public String getIsDefaultHidePhone() {
    String isDefaultHidePhone;
    // Same blank-then-store fallback.
    if (!StringUtils.isStickBlank(this.isDefaultHidePhone)) {
      isDefaultHidePhone = this.isDefaultHidePhone;
    } else {
      this.isDefaultHidePhone = ShellSPConfigModule.getInstance().getIsDefaultHidePhone();
      isDefaultHidePhone = this.isDefaultHidePhone;
    }
    return isDefaultHidePhone;
  }

  public void setIsDefaultHidePhone(String isDefaultHidePhone) {
    this.isDefaultHidePhone = isDefaultHidePhone;
  }

  public String isIntergrationMode; // 是否集成模式 0,1

  public String getIsIntergrationMode() {
    String isIntergrationMode;
    // Same blank-then-store fallback.
    if (!StringUtils.isStickBlank(this.isIntergrationMode)) {
      isIntergrationMode = this.isIntergrationMode;
    } else {
      this.isIntergrationMode = ShellSPConfigModule.getInstance().getIsIntergrationMode();
      isIntergrationMode = this.isIntergrationMode;
    }
    return isIntergrationMode;
  }

  public void setIsIntergrationMode(String isIntergrationMode) {
    this.isIntergrationMode = isIntergrationMode;
  }

  public String wifiAutoEnable; // 是否允许wifi自动开启的网络下载图片

  public String getWifiAutoEnable() {
    String wifiAutoEnable;
    // Same blank-then-store fallback. The field keeps whatever the store returned.
    if (!StringUtils.isStickBlank(this.wifiAutoEnable)) {
      wifiAutoEnable = this.wifiAutoEnable;
    } else {
      this.wifiAutoEnable = ShellSPConfigModule.getInstance().getWifiAutoEnable();
      wifiAutoEnable = this.wifiAutoEnable;
    }
    return wifiAutoEnable;
  }

  /**
   * 重要应用ID
   */
  public String importantAppID;

  public void setImportantAppID(String importantAppID) {
    this.importantAppID = importantAppID;
  }

  public String getImportantAppID() {
    String importantAppID;
    // Uses StringUtils.isBlank, not isStickBlank. The stored value is returned without being kept
    // in the field, so each call made while the field is blank reads the store again.
    if (!StringUtils.isBlank(this.importantAppID)) {
      importantAppID = this.importantAppID;
    } else {
      importantAppID = ShellSPConfigModule.getInstance().getImportantAppID();
    }
    return importantAppID;
  }

  public String getOrgId() {
    return orgId;
  }

  public void setOrgId(String orgId) {
    this.orgId = orgId;
  }


  public String getOpenId() {
    return openId;
  }

  public void setOpenId(String openId) {
    this.openId = openId;
  }

  public String getoId() {
    return oId;
  }

  public void setoId(String oId) {
    this.oId = oId;
  }

  public String getOpen_bizId() {
    return open_bizId;
  }

  public void setOpen_bizId(String open_bizId) {
    this.open_bizId = open_bizId;
  }

  public String getOpen_name() {
    return open_name;
  }

  public void setOpen_name(String open_name) {
    this.open_name = open_name;
  }

  public String getOpen_photoUrl() {
    return open_photoUrl;
  }

  public void setOpen_photoUrl(String open_photoUrl) {
    this.open_photoUrl = open_photoUrl;
  }

  public String getOpen_gender() {
    return open_gender;
  }

  public void setOpen_gender(String open_gender) {
    this.open_gender = open_gender;
  }

  public String getOpen_companyName() {
    return open_companyName;
  }

  public void setOpen_companyName(String open_companyName) {
    this.open_companyName = open_companyName;
  }

  /**
   * app启动后,读取META_DATA参数
   */
  public boolean loadAppMetaData() {
    boolean result = true;
    try {
      // Reads meta-data from the application's own manifest. Only NameNotFoundException becomes
      // false; if the manifest has no meta-data block, metaData is null and the first access
      // throws to the caller.
      ApplicationInfo appInfo =
          context.getPackageManager().getApplicationInfo(context.getPackageName(),
              PackageManager.GET_META_DATA);
      // Read with get and String.valueOf rather than getString, so a numeric meta-data value,
      // which Android stores as an Integer, still becomes a string.
      setAppClientID(String.valueOf(appInfo.metaData.get("AppClientID")));
      // Bundle lookups for missing keys leave defaults: 0 for LoadRequestType and null for each
      // string key.
      setLoadRequestType(appInfo.metaData.getInt("LoadRequestType"));
      setStartPage(appInfo.metaData.getString("StartPage"));
      setAppActionContext(appInfo.metaData.getString("shell_action_context"));
      setmCloudEndPoint(appInfo.metaData.getString("mcloud_endpoint"));
      setOpenEndPoint(appInfo.metaData.getString("open_endpoint"));

    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      // The stack trace is printed and false goes back to load, which then skips building the data
      // directory.
      return false;
    }
    return result;
  }

}
