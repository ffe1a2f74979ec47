/*
 * Decodes a login reply into fields exposed by getters, and as a side effect spreads the session
 * across global state. The OAuth token, secret and network id go to UserPrefs and RuntimeConfig,
 * the bound phone and email to UserPrefs, and the identity fields to the object from Me.get().
 * AppAcquireResponse keys its cache on the open_eid set here, so that cache depends on this decode
 * having run.
 */
package com.dornemex.emp.net.message.mcloud;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.KLog;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

public class LoginResponse extends Response {

    private String token;

    private String orgId;
    private String oid;
    private String openId;
    private String eid;
    private String bizId;
    private String name;
    private String photoUrl;

    private String wbNetworkId;
    private String wbUserId;
    private String oauth_token;
    private String oauth_token_secret;

    // 用户性别
    private String gender;
    // 用户关联类型
    private int partnerType;
    // 用户绑定的手机号
    private String bindPhone;
    // 用户绑定的邮箱
    private String bindEmail;
    // 用户的所属企业
    private String companyName;

    //是否开启国际化
    private boolean enabledLanguage;

    @Override
    protected void decodeBody(JSONObject bodyJSON) throws Exception {
        // Returns early when data is missing, JSON null or an empty string, leaving every field at
        // its default and global state untouched.
        if (bodyJSON.isNull("data") || bodyJSON.optString("data").length() == 0) {
            return;
        }
        JSONObject obj = bodyJSON.getJSONObject("data");
        // Every key is read with an opt call, so a missing string becomes "", a missing
        // partnerType 0 and a missing enabledLanguage false; nothing here throws for absent keys.
        // The reply key is oId, while the field is oid.
        token = obj.optString("token");
        orgId = obj.optString("orgId");
        oid = obj.optString("oId");
        openId = obj.optString("openId");
        eid = obj.optString("eid");
        bizId = obj.optString("bizId");
        name = obj.optString("name");
        photoUrl = obj.optString("photoUrl");
        gender = obj.optString("gender");

        wbUserId = obj.optString("wbUserId");
        wbNetworkId = obj.optString("wbNetworkId");
        oauth_token = obj.optString("oauth_token");
        oauth_token_secret = obj.optString("oauth_token_secret");

        enabledLanguage = obj.optBoolean("enabledLanguage");

        partnerType = obj.optInt("partnerType");
        KLog.d("login", "NetworkId:" + wbNetworkId);
        // Missing token keys are passed on to UserPrefs and RuntimeConfig as empty strings.
        UserPrefs.setTokenAndNetworkId(oauth_token, oauth_token_secret, wbNetworkId);
        RuntimeConfig.setTmpToken(oauth_token);
        RuntimeConfig.setTmpTokenSecret(oauth_token_secret);
        RuntimeConfig.setTmpNetwork(wbNetworkId);

        bindPhone = obj.optString("bindedPhone");
        bindEmail = obj.optString("bindedEmail");
        companyName = obj.optString("companyName");
        UserPrefs.setBindPhoneAndEmail(bindPhone, bindEmail);
        //写入当前用户信息
        Me me = Me.get();
        // The object from Me.get() is changed field by field, while orgId, token and companyName
        // stay only on this response.
        me.openId = openId;
        me.oId = oid;
        me.open_eid = eid;
        // gNo receives the same eid value as open_eid.
        me.gNo = eid;
        me.open_bizId = bizId;
        me.open_name = name;
        me.open_photoUrl = photoUrl;
        me.open_gender = gender;
    }

    public String getBizId() {
        return bizId;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getPartnerType() {
        return partnerType;
    }

    public String getEid() {
        return eid;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getOpenId() {
        return openId;
    }

    public String getOid() {
        return oid;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public boolean isEnabledLanguage() {
        return enabledLanguage;
    }

    public void setEnabledLanguage(boolean enabledLanguage) {
        this.enabledLanguage = enabledLanguage;
    }
}
