/*
 * Models an outgoing chat message and converts it to and from received-message records. Static
 * factories build a share message whose param is a JSON string: from a news item, a received
 * message, a document record or a status. buildSendMessageItemParam then adds mention data to that
 * JSON before sending. After a send, changeToRec turns the item into a RecMessageItem that carries
 * the server's id and time, and moves cached voice or image files to names derived from that id.
 * changeFromRecMessageItem goes the other way and points the bundle at those same derived paths,
 * so the bundle keys "Voice", "SmallImg", "BigImg" and "isOriginImage" link the two directions.
 */
package com.dornemex.eas.eclite.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.domain.Status;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.controller.ImageController;
import com.dornemex.eas.eclite.message.MessageUtils;
import com.dornemex.eas.eclite.message.SendResponse;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable mutable holder with public fields that callers fill directly or through the static
 * factories below.
 */
public class SendMessageItem implements Serializable {

    private static final long serialVersionUID = 2843821277598571968L;

    /**
     * Message type codes stored in msgType; the value 12 is not defined in this list.
     */
    public static final int TYPE_SYSTEM = 0;
    public static final int TYPE_CALL = 1;
    public static final int TYPE_TEXT = 2;
    public static final int TYPE_VOICE = 3;
    public static final int TYPE_IMAGE = 4;
    public static final int TYPE_TEXT_LINK = 5;
    public static final int TYPE_NEWS = 6;
    public static final int TYPE_SHARE = 7;
    public static final int TYPE_SHARE_FILE = 8;
    public static final int TYPE_PASSWORD = 9;
    public static final int TYPE_SHARE_IMAGE = 10;
    public static final int TYPE_ADDRESS_IMAGE = 11;
    public static final int TYPE_CANCEL_MSG = 13;
    /**
     * Defaults to 0, which is TYPE_SYSTEM, the same value that reset restores.
     */
    public int msgType;
    /**
     * Local image path; changeToRec replaces it with the renamed cached file's path when it moves
     * one.
     */
    public String oriPath = "";
    // 表示GIF图片
    public int isGif;

    public String publicId;
    public String content;
    public String groupId;
    public String toUserId;
    public String msgId;
    public int msgLen;
    /**
     * Message parameters kept as a JSON object string; the factories write it, and
     * buildSendMessageItemParam parses and rewrites it.
     */
    public String param;

    /**
     * Status codes: changeToRec gives the received copy STATUS_SENDING when there is no server
     * response and STATUS_READ when there is one.
     */
    public static final int STATUS_UNREAD = 0;
    public static final int STATUS_READ = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_SENDING = 3;
    public static final int STATUS_PLAYING = 4;
    public static final int STATUS_FAIL = 5;

    /**
     * Holds local file paths under the keys "Voice", "SmallImg" and "BigImg", plus the
     * "isOriginImage" flag; it stays null until getBundle is called.
     */
    public Bundle bundle;

    /**
     * Ids of mentioned participants, filled by buildSendMessageItemParam; it stays null until the
     * first name matches.
     */
    public List<String> notifyTo;
    public int notifyType;

    public boolean msgType_disk_file_share = false;

    /**
     * Creates the bundle on first use, so callers that write paths never see null; changeToRec
     * reads the field directly and treats null as no files to move.
     */
    public Bundle getBundle() {
        if (bundle == null) {
            bundle = new Bundle();
        }
        return bundle;
    }

    /**
     * Clears only the content, target, type and length fields; msgId, param, publicId, bundle and
     * notifyTo keep their values.
     */
    public void reset() {
        content = null;
        groupId = null;
        toUserId = null;
        msgType = TYPE_SYSTEM;
        msgLen = 0;
    }

    /**
     * Builds the outgoing-direction (direction 1) received record shown in the chat list, with the
     * current user as the sender.
     */
    public RecMessageItem changeToRec(SendResponse sendResponse) {
        RecMessageItem recMsg = new RecMessageItem();

        recMsg.content = content;
        recMsg.fromUserId = Me.get().id;

        // With no response the copy keeps the local id and is marked as sending, so it can be
        // shown as pending; with a response it takes the server's id and send time.
        recMsg.msgId = sendResponse == null ? this.msgId : sendResponse.getMsgId();
        recMsg.msgType = msgType;
        recMsg.msgLen = msgLen;
        recMsg.sendTime = sendResponse == null ? "" : sendResponse.getSendTime();
        recMsg.status = sendResponse == null ? STATUS_SENDING : STATUS_READ;
        recMsg.direction = 1;
        recMsg.isGif = isGif;
        recMsg.paramJson = param;
        recMsg.oriPath = oriPath;
        recMsg.msgType_disk_file_share = msgType_disk_file_share;
        // Share image and share file params are parsed into the record's attachment list; a parse
        // failure is printed and leaves recMsg.param untouched.
        if (msgType == TYPE_SHARE_IMAGE || msgType == TYPE_SHARE_FILE) {
            try {
                recMsg.param = com.dornemex.eas.eclite.model.MessageAttach.parseShareFile(new JSONObject(this.param),
                    recMsg);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Bundle bundle = this.bundle;
        // Files are moved only after a successful send, because the target names are built from
        // the server msgId.
        if (sendResponse != null && bundle != null) {
            if (msgType == SendMessageItem.TYPE_VOICE) {
                String voiceFile = bundle.getString("Voice");
                if (!StringUtils.isBlank(voiceFile)) {
                    File voice = new File(voiceFile);
                    if (voice.exists()) {
                        // Moves the recorded voice file to the path that genMsgFileName gives for
                        // the new id, where later lookups by message id find it.
                        voice.renameTo(new File(MessageUtils.genMsgFileName(recMsg.msgId)));
                    }
                }
            } else if (msgType == SendMessageItem.TYPE_IMAGE) {
                String smallImageFile = bundle.getString("SmallImg");
                if (!StringUtils.isBlank(smallImageFile)) {
                    File smallImg = new File(smallImageFile);
                    if (smallImg.exists()) {
                        String path = MessageUtils.genImageMsgFileName(recMsg.msgId, ImageController.SmallSize.x,
                                ImageController.SmallSize.y);
                        // oriPath first takes the small image path, and the big image step below
                        // overwrites it if a big file exists.
                        recMsg.oriPath = path;
                        smallImg.renameTo(new File(path));
                    }
                }
                String bigImageFile = bundle.getString("BigImg");
                if (!StringUtils.isBlank(bigImageFile)) {
                    File bigImg = new File(bigImageFile);
                    if (bigImg.exists()) {
                        String path;
                        // An original-size image is stored under the 0 by 0 size name instead of
                        // the big-size name.
                        if (bundle.getBoolean("isOriginImage", false)) {
                            path = MessageUtils.genImageMsgFileName(recMsg.msgId, 0, 0);
                        } else {
                            path = MessageUtils.genImageMsgFileName(recMsg.msgId, ImageController.BigSize.x,
                                    ImageController.BigSize.y);
                        }
                        recMsg.oriPath = path;
                        bigImg.renameTo(new File(path));
                    }
                }
            }
        }
        RecMessageItem.parseBg(recMsg);
        return recMsg;
    }

    /**
     * Builds a TYPE_SHARE message from the news entry chosen by item.selectItem. If the news item
     * has no entries, only content is copied, and msgType stays TYPE_SYSTEM with no msgId or
     * param.
     */
    public static SendMessageItem fromNewsForShare(String shareName, RecMessageItem nowSelectedMessageItem, Group currentGroup) {
        SendMessageItem msgItem = new SendMessageItem();
        JSONObject js = new JSONObject();

        RecMessageItem item = RecMessageItem.resetNewsImage(nowSelectedMessageItem, currentGroup);

        msgItem.content = item.content;
        int selectIndex;
        if (item.param != null && !item.param.isEmpty()) {
            try {
                selectIndex = item.selectItem;
                js.put(ShareConstants.title, item.param.get(selectIndex).title);
                js.put(ShareConstants.thumbData, item.param.get(selectIndex).imageUrl);
                js.put(ShareConstants.thumbUrl, item.param.get(selectIndex).imageUrl);
                js.put(ShareConstants.appName, shareName);
                js.put(ShareConstants.webpageUrl, item.param.get(selectIndex).value);
                js.put(ShareConstants.content, item.param.get(selectIndex).name);

                msgItem.msgType = TYPE_SHARE;
                // Gives the message a local id from System.nanoTime as a decimal string, for
                // example "81234567890123".
                msgItem.msgId = System.nanoTime() + "";
                msgItem.param = js.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return msgItem;
    }

    /**
     * Same as the overload above, but the caller passes the entry index, and that index also goes
     * to resetNewsImage.
     */
    public static SendMessageItem fromNewsForShare(String shareName, RecMessageItem nowSelectedMessageItem, Group currentGroup, int selectedIndex) {
        SendMessageItem msgItem = new SendMessageItem();
        JSONObject js = new JSONObject();

        RecMessageItem item = RecMessageItem.resetNewsImage(nowSelectedMessageItem, currentGroup, selectedIndex);

        msgItem.content = item.content;
        if (item.param != null && !item.param.isEmpty()) {
            try {
                js.put(ShareConstants.title, item.param.get(selectedIndex).title);
                js.put(ShareConstants.thumbData, item.param.get(selectedIndex).imageUrl);
                js.put(ShareConstants.thumbUrl, item.param.get(selectedIndex).imageUrl);
                js.put(ShareConstants.appName, shareName);
                js.put(ShareConstants.webpageUrl, item.param.get(selectedIndex).value);
                js.put(ShareConstants.content, item.param.get(selectedIndex).name);

                msgItem.msgType = TYPE_SHARE;
                msgItem.msgId = System.nanoTime() + "";
                msgItem.param = js.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return msgItem;
    }

    /**
     * Returns null for a null message. When bgType is "1", width and height are left as the Image
     * object sets them; any other bgType requests the big size.
     */
    public static String getMsgImageUrl(RecMessageItem message) {
        if (message == null) {
            return null;
        }
        ImageController.Image imageInfo = new ImageController.Image();
        imageInfo.msgId = message.msgId;
        imageInfo.isGif = message.isGif;

        if (!"1".equalsIgnoreCase(message.bgType)) {
            imageInfo.width = ImageController.BigSize.x;
            imageInfo.height = ImageController.BigSize.y;
        }
        return ImageUtils.makeImageUrl(imageInfo);
    }

    /**
     * Copies a received message for forwarding, turning share image into share file. If paramJson
     * exists it is reused along with groupId; otherwise a file JSON is built from the first param
     * entry with a new local id and an empty groupId.
     */
    public static SendMessageItem fromRecMsgForShare(RecMessageItem recMessageItem) {
        if (recMessageItem == null) {
            return null;
        }
        SendMessageItem sendMessageItem = new SendMessageItem();
        sendMessageItem.msgType = recMessageItem.msgType;
        if (sendMessageItem.msgType == TYPE_SHARE_IMAGE) {
            sendMessageItem.msgType = TYPE_SHARE_FILE;
        }
        sendMessageItem.content = recMessageItem.content;
        sendMessageItem.isGif = recMessageItem.isGif;
        sendMessageItem.msgLen = recMessageItem.msgLen;
        sendMessageItem.oriPath = recMessageItem.oriPath;
        sendMessageItem.msgId = recMessageItem.msgId;

        if (recMessageItem.paramJson != null) {
            sendMessageItem.groupId = recMessageItem.groupId;
            sendMessageItem.param = recMessageItem.paramJson;
        } else {
            JSONObject js = new JSONObject();
            if (recMessageItem.param != null && !recMessageItem.param.isEmpty()) {
                try {
                    String fileName = recMessageItem.param.get(0).name;
                    js.put("name", fileName);
                    js.put("ext", recMessageItem.param.get(0).type);
                    js.put("size", recMessageItem.param.get(0).value);
                    js.put("file_id", recMessageItem.param.get(0).picUrl);
                    js.put("mtime", recMessageItem.param.get(0).dateTime);
                    js.put("emojiType", recMessageItem.param.get(0).emojiType);

                    sendMessageItem.msgId = System.nanoTime() + "";
                    sendMessageItem.groupId = "";
                    if (fileName != null) {
                        // The length is just the file name's character count, so "report.pdf"
                        // gives 10.
                        sendMessageItem.msgLen = Integer.parseInt(fileName.length() + "");
                    }
                    // Content is a bracketed fixed label, a colon, then the file name; a null name
                    // is written as the text "null".
                    sendMessageItem.content = "[" + "分享文件" + "]:" + fileName;
                    sendMessageItem.param = js.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return sendMessageItem;
    }

    /**
     * Returns null for null input; otherwise builds a TYPE_SHARE_FILE message whose JSON uses the
     * same keys as fromRecMsgForShare.
     */
    public static SendMessageItem fromFileForShare(KdDocInfos selectedKdDocInfo) {
        if (selectedKdDocInfo == null) {
            return null;
        }
        SendMessageItem sendMessageItem = new SendMessageItem();
        JSONObject js = new JSONObject();

        try {
            String fileName = selectedKdDocInfo.fileName;
            js.put("name", fileName);
            js.put("ext", selectedKdDocInfo.fileExt);
            // Size is written as a string, for example "2048"; fromShareForFile reads it back with
            // optLong.
            js.put("size", String.valueOf(selectedKdDocInfo.length));
            js.put("file_id", selectedKdDocInfo.fileID);
            js.put("mtime", selectedKdDocInfo.uploadDate);

            sendMessageItem.msgType = TYPE_SHARE_FILE;
            sendMessageItem.msgId = System.nanoTime() + "";
            sendMessageItem.groupId = "";
            if (fileName != null) {
                sendMessageItem.msgLen = Integer.parseInt(fileName.length() + "");
            }
            sendMessageItem.content = "[" + "分享文件" + "]:" + fileName;
            sendMessageItem.param = js.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendMessageItem;
    }

    /**
     * Builds a TYPE_SHARE card for a status. The title comes from a string resource, the body is
     * the author's screen name plus a resource string, and the link carries the status id.
     */
    public static SendMessageItem fromStatusForShare(Status status) {
        SendMessageItem msgItem = new SendMessageItem();
        JSONObject js = new JSONObject();

        String shareTilte = AndroidUtils.s(R.string.invite_link_share_wb);
        String shareContent = status.user.screenName + AndroidUtils.s(R.string.weibo_clicl_to_view);

        try {
            js.put(ShareConstants.title, shareTilte);
            js.put(ShareConstants.thumbData, status.user.profileImageUrl);
            js.put(ShareConstants.thumbUrl, status.user.profileImageUrl);
            js.put(ShareConstants.appName, AndroidUtils.s(R.string.publictimeline));
            js.put(ShareConstants.webpageUrl, "cloudhub://" + "status?id=" + status.id);
            js.put(ShareConstants.content, shareContent);

            msgItem.msgType = TYPE_SHARE;
            msgItem.msgId = System.nanoTime() + "";
            msgItem.content = shareTilte;
            msgItem.param = js.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msgItem;
    }

    /**
     * Mutates and returns the same instance. It parses the existing param, or starts from an empty
     * object when param is null, and adds mention data found in content.
     */
    public static SendMessageItem buildSendMessageItemParam(SendMessageItem message) {
        try {
            JSONObject param = message.param != null ? new JSONObject(message.param) : new JSONObject();
            // 使用@
            if (!StringUtils.isBlank(message.content)) {
                List<String> userNames = VerifyTools.getMentionNames(message.content);
                if (userNames != null && !userNames.isEmpty()) {
                    message.notifyType = 1;
                    // Mentioning "ALL" sets notifyToAll with an empty notifyTo array and skips the
                    // participant lookup.
                    if (userNames.contains("ALL")) {
                        param.put("notifyType", message.notifyType);
                        param.put("notifyToAll", true);
                        param.put("notifyTo", new JSONArray());
                    } else {
                        // Each mentioned name is compared with every participant of groupId, and
                        // each match adds that person's id. A name shared by two participants adds
                        // both ids, and ids are appended to any notifyTo list already present.
                        List<PersonDetail> list = XTMessageDataHelper.loadPaticipant(message.groupId);
                        if (list != null && !list.isEmpty()) {
                            for (String userName : userNames) {
                                if (userName == null) {
                                    continue;
                                }
                                for (PersonDetail personDetail : list) {
                                    if (personDetail == null) {
                                        continue;
                                    }
                                    if (userName.equals(personDetail.name)) {
                                        if (message.notifyTo == null) {
                                            message.notifyTo = new ArrayList<String>();
                                        }
                                        message.notifyTo.add(personDetail.id);
                                    }
                                }
                            }
                        }
                        // notifyType is written even when no name matched, but notifyTo only when
                        // at least one id was collected.
                        param.put("notifyType", message.notifyType);
                        if (message.notifyTo != null) {
                            JSONArray jsonArray = new JSONArray(message.notifyTo);
                            param.put("notifyTo", jsonArray);
                        }
                    }
                }
            }
            // The param is rewritten even when there are no mentions, so a null param becomes
            // "{}".
            message.param = param.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Rebuilds a sendable item from a received one for resending. Unlike fromRecMsgForShare it
     * keeps the disk-share flag, fills bundle file paths, and does not copy groupId.
     */
    public static SendMessageItem changeFromRecMessageItem(RecMessageItem rec) {

        if (rec == null) {
            return null;
        }

        SendMessageItem si = new SendMessageItem();

        si.msgId = rec.msgId;
        si.msgType = rec.msgType;
        if (si.msgType == TYPE_SHARE_IMAGE) {
            si.msgType = TYPE_SHARE_FILE;
        }
        si.content = rec.content;
        si.msgLen = rec.msgLen;
        si.isGif = rec.isGif;
        si.oriPath = rec.oriPath;

        si.msgType_disk_file_share = rec.msgType_disk_file_share;

        // The paths match the names changeToRec moves files to. Images always point at the
        // big-size name, never the original-size 0 by 0 name.
        if (si.msgType == TYPE_VOICE) {
            File voiceFile = new File(MessageUtils.genMsgFileName(rec.msgId));
            si.getBundle().putString("Voice", voiceFile.getAbsolutePath());
        } else if (si.msgType == TYPE_IMAGE || si.msgType == TYPE_ADDRESS_IMAGE) {
            File smallImgFile = new File(MessageUtils.genImageMsgFileName(rec.msgId, ImageController.SmallSize.x,
                    ImageController.SmallSize.y));
            si.getBundle().putString("SmallImg", smallImgFile.getAbsolutePath());
            File bigImgFile = new File(MessageUtils.genImageMsgFileName(rec.msgId, ImageController.BigSize.x,
                    ImageController.BigSize.y));
            si.getBundle().putString("BigImg", bigImgFile.getAbsolutePath());
        }

        if (rec.paramJson != null) {
            si.param = rec.paramJson;
        } else {
            JSONObject js = new JSONObject();
            if (rec.param != null && !rec.param.isEmpty()) {
                try {
                    String fileName = rec.param.get(0).name;
                    js.put("name", fileName);
                    js.put("ext", rec.param.get(0).type);
                    js.put("size", rec.param.get(0).value);
                    js.put("file_id", rec.param.get(0).picUrl);
                    js.put("mtime", rec.param.get(0).dateTime);
                    js.put("emojiType", rec.param.get(0).emojiType);
                    si.msgId = System.nanoTime() + "";
                    if (fileName != null) {
                        si.msgLen = Integer.parseInt(fileName.length() + "");
                    }
                    si.content = "[" + "分享文件" + "]:" + fileName;
                    si.param = js.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return si;
    }

    /***
     * 将分享文件消息的参数转换成KdDocInfos实体
     * @param msgItem
     * @param response
     * @return
     */
    public static KdDocInfos fromShareForFile(SendMessageItem msgItem, SendResponse response) {
        if (msgItem == null || response == null) {
            return null;
        }
        KdDocInfos docInfo = new KdDocInfos();
        JSONObject json;
        try {
            // Accepts the file id under either "file_id" or "fileId"; optString returns an empty
            // string when a key is absent.
            json = new JSONObject(msgItem.param);
            docInfo.fileID = json.optString("file_id");
            if (TextUtils.isEmpty(docInfo.fileID)) {
                docInfo.fileID = json.optString("fileId");
            }
            docInfo.fileExt = json.optString("ext");
            docInfo.fileName = json.optString("name");
            // optLong also reads a numeric string such as "2048", and gives 0 when the size is
            // missing or not numeric.
            docInfo.length = json.optLong("size");
            docInfo.uploadDate = json.optString("mtime");
            // The group and message ids come from the send response, not from the item.
            docInfo.groupId = response.getGroupId();
            docInfo.messageId = response.getMsgId();
            docInfo.encrypted = json.optBoolean("isEncrypted");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return docInfo;
    }
}
