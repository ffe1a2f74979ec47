package com.dornemex.eas.eclite.model;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.VerifyTools;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecMessageItem implements Serializable {
    public static final int NOTIFY_TYPE_MENTION = 1;
    public static final int NOTIFY_TYPE_TASK = 2;
    public static final int NOTIFY_TYPE_APP = 3;
    private static final long serialVersionUID = -8729135065071879174L;
    public int direction;
    public String msgId;
    public String fromUserId;
    public String groupId;
    public double latitude;
    public double longitude;
    public String addressName = "";
    public String nickname;
    public String content;
    public String isOriginalPic = "";
    public int msgType;
    public String sendTime = "";
    public int msgLen;
    public int isGif;
    public String oriPath = "";
    public List<MessageAttach> param;
    public String paramJson;
    public String notifyDesc;
    public int notifyType;
    /**
     * "0" is also the value parseBg falls back to when the param JSON carries no usable bgType.
     */
    public String bgType = "0";
    public int selectItem;
    public boolean isCanShareFlag = false;
    /**
     * Stays 1 unless a parse finds a non-blank notifyDesc, in which case it takes the message
     * status.
     */
    public int notifyStatus = 1;
    public boolean important = false;
    public int unReadUserCount = 0;
    public boolean isImg = false;
    public boolean msgType_disk_file_share;
    public int status;
    public String sourceMsgId;
    public RecMessageTodoItem mTodoStatusItem = new RecMessageTodoItem();

    @Override
    public String toString() {
        return "msgId:" + this.msgId + " status:" + this.status;
    }

    /**
     * Relay is refused for voice, share and address-image messages, and for a share-image whose
     * first attachment has emojiType "original"; every other type passes, including one with a
     * null or empty param.
     */
    public boolean ifCanRelay() {
        return !(this.msgType == SendMessageItem.TYPE_VOICE || this.msgType == SendMessageItem.TYPE_SHARE
                || this.msgType == SendMessageItem.TYPE_ADDRESS_IMAGE
                || (this.msgType == SendMessageItem.TYPE_SHARE_IMAGE && this.param != null
                && !this.param.isEmpty() && "original".equals(param.get(0).emojiType)));
    }

    /**
     * True only for share-file, share-image, text or news types, and then only when the first
     * attachment is not marked "original"; e.g. a text message with a null param returns true, but
     * one whose param.get(0).emojiType is "original" returns false.
     */
    public boolean ifCanShare() {
        return !(this.msgType != SendMessageItem.TYPE_SHARE_FILE && this.msgType != SendMessageItem.TYPE_SHARE_IMAGE && this.msgType != SendMessageItem.TYPE_TEXT && this.msgType != SendMessageItem.TYPE_NEWS) && (this.param == null
                || this.param.isEmpty() || !"original".equals(param.get(0).emojiType));
    }

    /**
     * Same "original" rule as ifCanShare, but limited to share-file and share-image, the two types
     * ifCanShare accepts besides text and news.
     */
    public boolean ifOnlyShareToStatus() {
        return !(this.msgType != SendMessageItem.TYPE_SHARE_FILE && this.msgType != SendMessageItem.TYPE_SHARE_IMAGE) && (this.param == null
                || this.param.isEmpty() || !"original".equals(param.get(0).emojiType));
    }

    /**
     * Accepts share-file and plain image messages, again unless the first attachment's emojiType
     * is "original".
     */
    public boolean ifFileCollection() {
        return !(this.msgType != SendMessageItem.TYPE_SHARE_FILE && this.msgType != SendMessageItem.TYPE_IMAGE) && (this.param == null
                || this.param.isEmpty() || !"original".equals(param.get(0).emojiType));
    }

    /**
     * Requires a password-type message whose param is non-empty and whose first attachment's type
     * is "favorite"; a null or empty param yields false before get(0) is reached.
     */
    public boolean ifFavoriteMsg() {
        return !(this.msgType != SendMessageItem.TYPE_PASSWORD) && (this.param != null && !this.param.isEmpty())
                && "favorite".equals(this.param.get(0).type);
    }

    public static RecMessageItem parse(JSONObject obj) throws Exception {
        RecMessageItem item = new RecMessageItem();
        item.msgId = Response.getString(obj, "msgId");
        item.fromUserId = Response.getString(obj, "fromUserId");
        item.nickname = Response.getString(obj, "nickname");
        item.sendTime = Response.getString(obj, "sendTime");
        item.content = Response.getString(obj, "content");
        item.msgLen = Response.getInt(obj, "msgLen");
        item.msgType = Response.getInt(obj, "msgType");
        item.mTodoStatusItem.readStatus = Response.getInt(obj, "status");
        item.mTodoStatusItem.todoStatus = Response.getString(obj, "todoStatus");
        item.status = Response.getInt(obj, "status");
        item.direction = Response.getInt(obj, "direction");
        // optString returns "" for a missing key, so the blank check below sends such messages to
        // the "other" branch.
        item.sourceMsgId = obj.optString("sourceMsgId");

        //-------生成 todoStatusItem---------------------
        if (!StringUtils.isStickBlank(item.sourceMsgId)) { //有来源消息，按公众号消息索引
            item.mTodoStatusItem.msgId = item.sourceMsgId;
            item.mTodoStatusItem.msgFrom = "pubacc";
        } else {                                           //普通信息
            item.mTodoStatusItem.msgId = item.msgId;
            item.mTodoStatusItem.msgFrom = "other";
        }
        //----------------------------------------------

        if (obj.has("param") && !obj.isNull("param")) {
            item.paramJson = obj.optJSONObject("param").toString();
            item.notifyDesc = obj.optJSONObject("param").optString("notifyDesc");
            item.notifyType = obj.optJSONObject("param").optInt("notifyType");
            // Example: status 0 with notifyDesc "x" gives notifyStatus 0; a blank notifyDesc keeps
            // 1 whatever the status is.
            item.notifyStatus = StringUtils.isBlank(item.notifyDesc) ? 1 : item.status;
            item.important = obj.optJSONObject("param").optBoolean("important", false);
            // optDouble returns NaN for an absent key, so a message without location data gets NaN
            // coordinates, not 0.
            item.latitude = obj.optJSONObject("param").optDouble("latitude");
            item.longitude = obj.optJSONObject("param").optDouble("longitude");
            item.addressName = obj.optJSONObject("param").optString("addressName");
            // Whatever this branch assigns is replaced when parseBg runs at the end of parse.
            if (obj.has("bgType") && obj.isNull("bgType")) {
                item.bgType = obj.getString("bgType");
            } else {
                item.bgType = "0";
            }
            // Text and image both go through parseText; share-image and share-file also hand the
            // item itself to parseShareFile; any other type falls to the generic
            // MessageAttach.parse.
            if (item.msgType == SendMessageItem.TYPE_NEWS) {
                item.param = MessageAttach.parseNews(obj.getJSONObject("param"));
            } else if (item.msgType == SendMessageItem.TYPE_SHARE) {
                item.param = MessageAttach.parseShare(obj.getJSONObject("param"));
            } else if (item.msgType == SendMessageItem.TYPE_TEXT) {
                item.param = MessageAttach.parseText(obj.getJSONObject("param"));
            } else if (item.msgType == SendMessageItem.TYPE_IMAGE) {
                item.param = MessageAttach.parseText(obj.getJSONObject("param"));
            }else if (item.msgType == SendMessageItem.TYPE_SHARE_IMAGE || item.msgType == SendMessageItem.TYPE_SHARE_FILE) {
                item.param = MessageAttach.parseShareFile(obj.getJSONObject("param"),item);
            } else {
                item.param = MessageAttach.parse(obj.getJSONObject("param"));
            }

        }
        // Must run after paramJson is set, since it reads bgType only from that string.
        parseBg(item);
        return item;
    }


    /**
     * Same steps as the single-argument parse, and it also records the given groupId and the
     * isOriginalPic flag.
     */
    public static RecMessageItem parse(JSONObject obj, String groupId) throws Exception {
        RecMessageItem item = new RecMessageItem();

        item.groupId = groupId;
        item.msgId = Response.getString(obj, "msgId");
        item.fromUserId = Response.getString(obj, "fromUserId");
        item.nickname = Response.getString(obj, "nickname");
        item.sendTime = Response.getString(obj, "sendTime");
        item.content = Response.getString(obj, "content");
        item.isOriginalPic = Response.getString(obj, "isOriginalPic");
        item.msgLen = Response.getInt(obj, "msgLen");
        item.msgType = Response.getInt(obj, "msgType");
        item.mTodoStatusItem.readStatus = Response.getInt(obj, "status");
        item.mTodoStatusItem.todoStatus = Response.getString(obj, "todoStatus");
        item.status = Response.getInt(obj, "status");
        item.direction = Response.getInt(obj, "direction");
        item.sourceMsgId = obj.optString("sourceMsgId");

        //-------生成 todoStatusItem---------------------
        if (!StringUtils.isStickBlank(item.sourceMsgId)) { //有来源消息，按公众号消息索引
            item.mTodoStatusItem.msgId = item.sourceMsgId;
            item.mTodoStatusItem.msgFrom = "pubacc";
        } else {                                           //普通信息
            item.mTodoStatusItem.msgId = item.msgId;
            item.mTodoStatusItem.msgFrom = "other";
        }
        //----------------------------------------------

        if (obj.has("param") && !obj.isNull("param")) {
            // Location fields are read through this local reference; the later lines fetch the
            // same param object again.
            JSONObject job = obj.optJSONObject("param");
            item.addressName = job.optString("addressName");
            item.latitude = job.optDouble("latitude");
            item.longitude = job.optDouble("longitude");
            item.paramJson = obj.optJSONObject("param").toString();
            item.notifyDesc = obj.optJSONObject("param").optString("notifyDesc");
            item.notifyType = obj.optJSONObject("param").optInt("notifyType");
            item.notifyStatus = StringUtils.isBlank(item.notifyDesc) ? 1 : item.status;
            item.important = obj.optJSONObject("param").optBoolean("important", false);
            // As in the other overload, parseBg overwrites this bgType from paramJson.
            if (obj.optJSONObject("param").has("bgType") && true != obj.optJSONObject("param").isNull("bgType")) {
                item.bgType = obj.optJSONObject("param").getString("bgType");
            } else {
                item.bgType = "0";
            }
            if (item.msgType == SendMessageItem.TYPE_NEWS) {
                item.param = MessageAttach.parseNews(obj.getJSONObject("param"));
            } else if (item.msgType == SendMessageItem.TYPE_SHARE) {
                item.param = MessageAttach.parseShare(obj.getJSONObject("param"));
            } else if (item.msgType == SendMessageItem.TYPE_TEXT) {
                item.param = MessageAttach.parseText(obj.getJSONObject("param"));
            } else if (item.msgType == SendMessageItem.TYPE_IMAGE) {
                item.param = MessageAttach.parseText(obj.getJSONObject("param"));
            }else if (item.msgType == SendMessageItem.TYPE_SHARE_IMAGE || item.msgType == SendMessageItem.TYPE_SHARE_FILE) {
                item.param = MessageAttach.parseShareFile(obj.getJSONObject("param"),item);
            } else {
                item.param = MessageAttach.parse(obj.getJSONObject("param"));
            }
        }
        parseBg(item);
        return item;
    }

    /**
     * Starts from "0" and takes the param's bgType only when the key exists with a non-null value;
     * a paramJson that fails to parse is logged and leaves "0". Example: {"bgType":"2"} gives "2",
     * {"bgType":null} gives "0".
     */
    public static void parseBg(RecMessageItem msg) {
        msg.bgType = "0";
        if (msg.paramJson == null || msg.paramJson == "") return;

        try {
            JSONObject obj = new JSONObject(msg.paramJson);
            if (obj.has("bgType") && true != obj.isNull("bgType")) {
                msg.bgType = obj.getString("bgType");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies only core fields; nickname, groupId, location, notification fields and
     * mTodoStatusItem keep their current values. param is assigned by reference, so both items
     * then share one attachment list.
     */
    public void copy(RecMessageItem rmi) {
        this.msgId = rmi.msgId;
        this.fromUserId = rmi.fromUserId;
        // A blank incoming sendTime keeps the time this item already has.
        if (!StringUtils.isBlank(rmi.sendTime)) {
            this.sendTime = rmi.sendTime;
        }
        this.msgLen = rmi.msgLen;
        this.msgType = rmi.msgType;
        this.content = rmi.content;
        this.status = rmi.status;
        this.direction = rmi.direction;
        this.important = rmi.important;
        this.paramJson = rmi.paramJson;
        this.param = rmi.param;
    }

    /**
     * position must be a valid index into param, because only emptiness is checked; e.g. a
     * one-element list with position 1 throws IndexOutOfBoundsException. Only an attachment with
     * an empty imageUrl gets the group avatar, the attachment is changed in place, and the
     * returned object is recMsg itself.
     */
    public static RecMessageItem resetNewsImage(RecMessageItem recMsg, Group group, int position) {
        if (recMsg != null && group != null) {
            List<MessageAttach> param = recMsg.param;
            if (param != null && !param.isEmpty()) {
                MessageAttach attach = param.get(position);
                if (attach != null && VerifyTools.isEmpty(attach.imageUrl)) {
                    String url = ImageLoaderUtils.getGroupAvatar(group);
                    attach.imageUrl = url;
                    recMsg.param.set(position, attach);
                }
            }
        }
        return recMsg;
    }

    /**
     * Equivalent to the positional overload with position 0, so a non-empty list is always safe to
     * index here.
     */
    public static RecMessageItem resetNewsImage(RecMessageItem recMsg, Group group) {
        if (recMsg != null && group != null) {
            List<MessageAttach> param = recMsg.param;
            if (param != null && !param.isEmpty()) {
                MessageAttach attach = param.get(0);
                if (attach != null && VerifyTools.isEmpty(attach.imageUrl)) {
                    String url = ImageLoaderUtils.getGroupAvatar(group);
                    attach.imageUrl = url;
                    recMsg.param.set(0, attach);
                }
            }
        }
        return recMsg;
    }

    public boolean isImg() {
        return isImg;
    }

    public void setIsImg(boolean img) {
        this.isImg = img;
    }

    /**
     * Identity rests on msgId only, so two parses of the same message compare equal even when
     * their status or param differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (null == o) return false;

        if (o instanceof RecMessageItem) {
            RecMessageItem that = (RecMessageItem) o;
            return this.msgId.equals(that.msgId);
        }

        return false;
    }
}
