/*
 * Builds the JSON body for the setdepartment action. It uses the public eid, longName and nonce
 * fields plus the openId set through setOpenId; signing comes from the superclass.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.RequsetWithAppkeyAndSignature;

import org.json.JSONObject;

/**
 * 修改自己所在的部门（开放接口，带应用签名）
 */
public class SettingDepartmentRequest extends RequsetWithAppkeyAndSignature {

	public String eid;
	/** 部门全名（含上级部门） */
	public String longName;
	/** 随机串，防重放 */
	public String nonce;
	private String openId;

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(3, "openaccess/user/setdepartment");
	}

	/**
	 * Returns a new object on each call. A null field is left out entirely, because org.json's put
	 * removes the key when the value is null.
	 */
	@Override
	public JSONObject getPureJSON() throws Exception {
		JSONObject json = new JSONObject();
		json.put("eid", eid);
		json.put("openId", openId);
		json.put("longName", longName);
		json.put("nonce", nonce);
		return json;
	}
}
