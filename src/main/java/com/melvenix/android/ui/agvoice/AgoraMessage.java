/*
 * Holds one signalling message and converts it to and from a JSON object string. The keys are id,
 * type, content, createby and createtime, plus accessCode and serverHost when set. Each new
 * message gets a random UUID id. parseJson keeps that id unless the JSON carries one, and reads
 * missing fields as defaults.
 */
package com.melvenix.android.ui.agvoice;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音会议频道里的一条信令消息（退出、禁麦、静音、文件共享等），以 JSON 文本收发。
 * type 0 为主持人/共享指令，1 为自身状态通知。
 */
public class AgoraMessage {

    private String id;
    private int type;
    private String content;
    private String createBy;
    private long createTime;
    private String accessCode;
    private String serverHost;

    public AgoraMessage() {
        // A random UUID gives each locally built message a distinct id.
        id = UUID.randomUUID().toString();
    }

    public static AgoraMessage parseJson(String json) {
        if (json == null) {
            // Null input, or text that is not a JSON object, gives null.
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            AgoraMessage am = new AgoraMessage();
            // Without an id key, the random id from the constructor stays.
            if (o.has("id")) {
                am.id = o.optString("id");
            }
            // The opt readers turn missing keys into 0 or an empty string instead of failing.
            am.type = o.optInt("type");
            am.content = o.optString("content");
            am.createBy = o.optString("createby");
            am.createTime = o.optLong("createtime");
            // These two default to null, and toJson writes them only when non-null, so an absent
            // value stays absent through a round trip.
            am.accessCode = o.optString("accessCode", null);
            am.serverHost = o.optString("serverHost", null);
            return am;
        } catch (JSONException e) {
            return null;
        }
    }

    public String toJson() {
        JSONObject o = new JSONObject();
        try {
            // A null content or createBy leaves its key out, since JSONObject removes the key when
            // given null.
            o.put("id", id);
            o.put("type", type);
            o.put("content", content);
            o.put("createby", createBy);
            o.put("createtime", createTime);
            if (accessCode != null) {
                o.put("accessCode", accessCode);
            }
            if (serverHost != null) {
                o.put("serverHost", serverHost);
            }
        } catch (JSONException e) {
            // The exception is only printed; the returned string holds the fields put before the
            // failure.
            e.printStackTrace();
        }
        return o.toString();
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public String getServerHost() {
        return serverHost;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }
}
