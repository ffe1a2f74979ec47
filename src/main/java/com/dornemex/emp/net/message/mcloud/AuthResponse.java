/*
 * Decodes an authentication reply whose data object is read according to the error code held by
 * the Response base. Code 0 fills CODE_SUCCESS and pushes four settings into AppPrefs, while codes
 * 2, 3, 5 and 7 each fill their own holder class. One decode sets at most one of the public result
 * fields and leaves the rest null, so callers read the field matching getErrorCode. The nested
 * classes are plain public-field holders; only ERROR_DEVICE_STATUS and Instruction are
 * Serializable.
 */
package com.dornemex.emp.net.message.mcloud;

import com.melvenix.android.data.prefs.AppPrefs;
import com.dornemex.eas.eclite.support.net.Response;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthResponse extends Response {

    /**
     * Error codes handled by the switch in decodeBody. Codes 4 and 6 have no case, so for them
     * decodeBody fills no holder.
     */
    public static final int ERROR_VERSION_LIMIT = 2;
    public static final int ERROR_DEVICE_STATUS = 3;
    public static final int ERROR_USER_WHITE_LIST = 4;
    public static final int ERROR_LICENCE = 5;
    public static final int ERROR_BIND = 6;
    public static final int ERROR_TOS = 7;

    public static final int LICENCE_OPEN = 1;
    public static final int LICENCE_APPLY = 2;

    public CODE_SUCCESS code_success;
    public ERROR_VERSION_LIMIT error_version_limit;
    public ERROR_DEVICE_STATUS error_device_status;
    public ERROR_LICENCE error_licence;
    public ERROR_TOS error_tos;

    @Override
    protected void decodeBody(JSONObject bodyJSON) throws Exception {
        // With data missing or JSON null, nothing is decoded whatever the code.
        if (!bodyJSON.isNull("data")) {
            JSONObject data = bodyJSON.getJSONObject("data");
            // The same data keys mean different things per branch. For example, url is the success
            // address under code 0 but the licence address under code 5.
            switch (getErrorCode()) {
                // Top-level success keys use the throwing getters, so a missing welcome, url,
                // authToken or similar key aborts decoding. Keys inside params use opt calls with
                // defaults instead.
                case 0: {
                    code_success = new CODE_SUCCESS();
                    code_success.welcome = data.getString("welcome");
                    code_success.url = data.getString("url");
                    code_success.security = data.getInt("security");
                    code_success.customerName = data.getString("customerName");
                    code_success.authToken = data.getString("authToken");
                    code_success.params = data.getJSONObject("params");
                    code_success.appId = data.getInt("appId");
                    code_success.loginUser = data.getString("loginUser");
                    code_success.instanceName = data.getString("instanceName");
                    JSONObject params = data.getJSONObject("params");
                    // invitation starts as "2" and is replaced only from params; it is copied into
                    // code_success after the AppPrefs writes.
                    String invitation = "2";
                    if (null != params) {
                        invitation = getString(params, "invitation");
                        code_success.bosstalkshow = getString(params, "bosstalkshow");
                        code_success.funcSwitch = getString(params, "funcswitch");
                        code_success.isDefaultHidePhone = params.optString("isDefaultHidePhone", "0");
                        code_success.isIntergrationMode = params.optString("isIntergrationMode", "0");
                        code_success.isInviteApprove = params.optString("isInviteApprove", "0");
                        code_success.supportNotMobile = params.optString("supportNotMobile", "0");
                        code_success.contactStyle = params.optString("contactStyle");
                        // A missing isNetworkOrgTreeInfo counts as 1, which below turns the
                        // AppPrefs org-tree flag on.
                        code_success.isNetworkOrgTreeInfo = params.optInt("isNetworkOrgTreeInfo", 1);
                        code_success.attachViewUrl = params.optString("attachViewUrl");
                        code_success.wpsOpenMode = params.optString("wpsOpenMode", "0");
                        //是否开启手势密码 默认是false;如果开启为true
                        code_success.openGesturePassword = params.optString("openGesturePassword", "0");
                        code_success.waterMarkVisibal = params.optString("openWaterMark", "0");
                        // A missing canCancelMsgMin is stored as -1, whereas a missing
                        // fileUploadMaxSize further down becomes 0 through optInt.
                        code_success.canCancelMsgMin = params.optInt("canCancelMsgMin", -1);
                        code_success.appAllowedDownloadFileExt = params.optString("appAllowedDownloadFileExt");
                        code_success.limitMobileShare = params.optString("limitMobileShare");
                        code_success.wpsApkUrl = params.optString("wpsApkUrl");
                        code_success.groupTalk = params.optString("groupTalk", "0");
                        code_success.agoraVendorid = params.optString("vendorid", "");
                        code_success.agoraSignKey = params.optString("signkey", "");
                        code_success.importantAppID = params.optString("importantAppID");
                        //是否开启文件共享 默认不开启
                        code_success.fileShareEnable = params.optString("fileShareEnable", "0");
                        //应用商店地址
                        code_success.appStoreUrl = params.optString("appstoreurl");
                        //上传文件最大限制
                        code_success.fileUploadMaxSize = params.optInt("fileUploadMaxSize");
                        //群在线人数
                        code_success.isShowPersonCount = params.optString("isShowPersonCount", "0");
                    }

                    // Any value other than "0" turns a switch on, so "1" and "true" both give
                    // true. The field defaults of "0" keep these equals calls from meeting null.
                    AppPrefs.setIsopenGesturePassword(!code_success.openGesturePassword.equals("0"));
                    AppPrefs.setIsNetworkOrgTreeInfo(code_success.isNetworkOrgTreeInfo == 1);
                    AppPrefs.setWaterMarkVisibal(!code_success.waterMarkVisibal.equals("0"));
                    AppPrefs.setFileUploadMaxSize(code_success.fileUploadMaxSize);
                    code_success.invitation = invitation;
                    break;
                }
                case 2: {
                    // Code 2 carries only the newer version string, and it is required.
                    error_version_limit = new ERROR_VERSION_LIMIT();
                    error_version_limit.newVersion = data.getString("newVersion");
                    break;
                }
                // Each instructions entry must carry an int code and a desc, and entries are
                // appended in array order. Instruction defines 1 as data erase and 2 as kick out.
                case 3: {
                    error_device_status = new ERROR_DEVICE_STATUS();
                    error_device_status.desc = data.getString("desc");
                    JSONArray arr = data.getJSONArray("instructions");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject ins = arr.getJSONObject(i);
                        error_device_status.instructions.add(new Instruction(ins.getInt("code"), ins.getString("desc")));
                    }
                    break;
                }
                // authTime and opToken are optional and stay null when absent, while url,
                // loginUser and licencePolicy are required.
                case 5: {
                    error_licence = new ERROR_LICENCE();
                    error_licence.url = data.getString("url");
                    error_licence.loginUser = data.getString("loginUser");
                    if (data.has("authTime")) {
                        error_licence.authTime = data.getString("authTime");
                    }
                    if (data.has("opToken")) {
                        error_licence.opToken = data.getString("opToken");
                    }
                    error_licence.licencePolicy = data.getInt("licencePolicy");
                    break;
                }
                // signed is read as a required int with no default.
                case 7: {
                    error_tos = new ERROR_TOS();
                    error_tos.signed = data.getInt("signed");
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Result of code 0. Most switch-like fields are strings in which "0" means off, as the
     * AppPrefs checks show, and params keeps the whole raw params object.
     */
    public static class CODE_SUCCESS {
        public String welcome;
        public String url;
        public int security;
        public String customerName;
        public String authToken;
        public String instanceName;
        public JSONObject params;
        public int appId;
        public String loginUser;

        public String invitation;
        public String bosstalkshow;
        public String funcSwitch;

        public String isDefaultHidePhone;
        public String isIntergrationMode;
        public String isInviteApprove;
        public String supportNotMobile;
        public String contactStyle;
        public int isNetworkOrgTreeInfo;   //1代表打开 0代表关闭
        public String attachViewUrl;
        public String wpsOpenMode;   //WPS 打开文件的方式
        // -- 用于控制手势密码
        public String openGesturePassword = "0";
        public int canCancelMsgMin;    // 消息撤回时限（分钟）
        public String appAllowedDownloadFileExt;
        public String limitMobileShare;
        public String wpsApkUrl;
        // 群语音
        public String groupTalk = "0";// groupTalk 1代表打开 0代表关闭
        public String agoraVendorid;
        public String agoraSignKey;

        public String importantAppID;
        //文件共享功能是否开启,1：开启,0：关闭
        public String fileShareEnable;
        //应用商店地址
        public String appStoreUrl;

        // 是否显示水印
        public String waterMarkVisibal = "0";//0表示关闭
        //文件上传最大限制
        public int fileUploadMaxSize;
        //群在线人数
        public String isShowPersonCount;
    }

    public static class ERROR_VERSION_LIMIT {
        public String newVersion;
    }

    /**
     * Serializable together with its Instruction entries. The list starts empty and decodeBody
     * fills it.
     */
    public static class ERROR_DEVICE_STATUS implements Serializable {
        public String desc;
        public List<Instruction> instructions = new LinkedList<Instruction>();
    }

    /**
     * Code and description of one device instruction from a code-3 reply.
     */
    public static class Instruction implements Serializable {
        /**
         * 数据擦除
         */
        public static final int DATA_ERASE = 1;
        /**
         * 踢下线
         */
        public static final int KICK_OUT = 2;

        public int code;
        public String desc;

        public Instruction(int _code, String _desc) {
            this.code = _code;
            this.desc = _desc;
        }
    }

    public static class ERROR_LICENCE {
        public String url;
        public String loginUser;
        public String authTime;
        public int licencePolicy;
        public String opToken;
    }

    public static class ERROR_TOS {
        public int signed;
    }
}
