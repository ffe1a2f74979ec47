/*
 * Turns a push payload string into a message object. Four shapes are handled: a "content" string
 * that holds nested APNs-style JSON, a "content" string that is plain text with flat sibling
 * fields, a top-level "aps" object, or anything else, which is stored whole as content.
 */
package com.melvenix.android.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduPushMessage extends PushMessage implements Serializable {

	private static final long serialVersionUID = -1910538696085376894L;
	
	public String id;
	public String content;
	public String networkId;
	public String date;
	public String type;
	public String bizId;
	public String groupName;
	public int unread;
	public String eid;
	public int mode;
	
	/**
	 * 多方通话类型
	 */
	public static final int MULTITALKMODE = 3;
	
	private String sound;
	
	public boolean isMultiTalkMode() {
		return this.mode == MULTITALKMODE;
	}

	public boolean isXTMessage(){
		// Plain-content payloads get type "-1" in parseMessage, so this is true for them unless
		// the group marker changed the type to "3".
		String __xtType = "-1";
		return __xtType.equals(this.type);
	}
	
	public static BaiduPushMessage parseMessage(String message) throws JSONException {
		BaiduPushMessage bpm = new BaiduPushMessage();
		JSONObject json = new JSONObject(message);
		
		if (json.has("content")) {
			String jsonArray = json.optString("content");
			// Content that mentions both "aps" and "alert" is treated as a nested JSON string.
			// Each level is re-parsed from its string form, so a missing "userinfo" object or a
			// missing t/i/n key throws JSONException.
			if (jsonArray.contains("\"aps\"") && jsonArray.contains("\"alert\"")) {
				JSONObject jsonObj2 = new JSONObject(jsonArray);
				String aps = jsonObj2.optString("aps");
				JSONObject jsonObj3 = new JSONObject(aps);
				bpm.content = jsonObj3.optString("alert");
				
				String userInfo = jsonObj2.optString("userinfo");
				JSONObject jsonObj4 = new JSONObject(userInfo);
				bpm.type = jsonObj4.getString("t");
				bpm.bizId = jsonObj4.getString("i");
				bpm.networkId = jsonObj4.getString("n");
			} else {
				bpm.content = json.getString("content");
				bpm.type = "-1";
				bpm.groupId = json.optString("groupId");
				// A groupId containing "XT-10001" overrides the type to "3", so isXTMessage then
				// returns false.
				if(bpm.groupId!=null&&bpm.groupId.contains("XT-10001")){//多方通话的消息
					bpm.type="3";
				}
				bpm.bizId = json.optString("msgId");
				bpm.networkId = json.optString("networkId");
				
				// optInt yields 0 when "mode" is absent, so isMultiTalkMode is true only when the
				// payload carries mode 3.
				bpm.mode = json.optInt("mode");
				
				// 提取铃声信息
				bpm.sound = json.optString("sound");
			}
		} else if (json.has("aps")) {
			JSONObject jsonObj = json.getJSONObject("aps");
			bpm.content = jsonObj.getString("alert");
			JSONObject userinfo = json.getJSONObject("userinfo");
			bpm.type = userinfo.getString("t");
			bpm.bizId = userinfo.getString("i");
			bpm.networkId = userinfo.getString("n");
		} else {
			// Valid JSON with neither key keeps the raw text as content and leaves the other
			// fields unset. Non-JSON input has already thrown at the JSONObject constructor.
			bpm.content = message;
		}
		return bpm;
	}
	
}
