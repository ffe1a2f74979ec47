/*
 * Describes the login call: setters fill eid, user name, password, client id, device id and device
 * type. The request hands these out both as name-value pairs and as a JSON object.
 * isPureJSONRequestMode returns true, and genMetaData fixes the type number 3 and the action path
 * openaccess/user/login.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;

import org.json.JSONObject;

public class LoginRequest extends Request {

    private String eid;
    private String userName;
    private String password;
    private String appClientId;
    private String deviceId;
    private String deviceType;
    private String langKey;

    /**
     * Builds the pairs in a fixed order with the chained Pair helper. ua and langKey are computed
     * on each call from HttpRemoter and the app context, not taken from fields, so the langKey
     * field plays no part here.
     */
    @Override
    public Pair[] getParams() {
        return Pair.p("eid", eid).p("userName", userName).p("password", password).p("appClientId", appClientId).p("deviceId", deviceId)
                .p("deviceType", deviceType).p("ua", HttpRemoter.genUserAgentHeader()).p("langKey", AndroidUtils.chooseLanguage(AndroidUtils.appCtx())).get();
    }

    @Override
    public void genMetaData() {
        setTypeAndAction(3, "openaccess/user/login");
    }

    /**
     * Carries the same eight keys as getParams, again computing langKey and ua on each call. Unset
     * fields reach put as null, which org.json treats as removing the key, so a null deviceId
     * leaves deviceId out of the object.
     */
    @Override
    public JSONObject getPureJSON() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("eid", eid);
        jsonObject.put("userName", userName);
        jsonObject.put("password", password);
        jsonObject.put("appClientId", appClientId);
        jsonObject.put("deviceId", deviceId);
        jsonObject.put("deviceType", deviceType);
        jsonObject.put("langKey", AndroidUtils.chooseLanguage(AndroidUtils.appCtx()));
        jsonObject.put("ua", HttpRemoter.genUserAgentHeader());
        return jsonObject;
    }

    @Override
    public boolean isPureJSONRequestMode() {
        return true;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAppClientId() {
        return appClientId;
    }

    public void setAppClientId(String appClientId) {
        this.appClientId = appClientId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
