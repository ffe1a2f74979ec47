/*
 * Sends one outgoing chat message for service message 6 and reports the result to listeners under
 * the same code. handleMessage raises the EcLite sending flag around sendMessage. sendMessage
 * picks a route from the item: file-share items and the image types upload a file through
 * MessageUtils and write the returned fileId back into the item's JSON param, voice uploads the
 * file named in the bundle, and plain sends go through HttpRemoter. When sendMessage returns
 * normally, the response carries its source item even if nothing was sent. destroyService also
 * calls MsgCacheItem.cancelAllSending after the base teardown.
 */
package com.dornemex.eas.eclite.service;

import android.text.TextUtils;

import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.message.MessageUtils;
import com.dornemex.eas.eclite.message.SendRequest;
import com.dornemex.eas.eclite.message.SendResponse;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.eas.eclite.ui.utils.T;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class EcLiteSendMsgService extends EcLiteBaseService {

    @Override
    public void destroyService() {
        super.destroyService();
        MsgCacheItem.cancelAllSending();
    }

    @Override
    void handleMessage(EcLiteServiceMessage msg) {
        switch (msg.what) {
            case 6: {
                EcLite.setSending(true);
                // The finally clears the flag even when sendMessage throws, so the flag cannot
                // stay set.
                try {
                    sendMessage(msg);
                } finally {
                    EcLite.setSending(false);
                }
            }
            break;
            default:
                break;
        }
    }

    public void sendMessage(EcLiteServiceMessage msg) {
        SendMessageItem msgItem = (SendMessageItem) msg.get("SendMsg");

        // Starts empty. The paths that send nothing, such as blank recipients or an unmatched
        // msgType, report this empty response.
        SendResponse resp = new SendResponse();
        if (msgItem.msgType_disk_file_share) {
            String path = msgItem.getBundle().getString(
                    "BigImg");
            // The large-image path from the bundle is used first; a null or empty one falls back
            // to oriPath.
            if (TextUtils.isEmpty(path)) {
                path = msgItem.oriPath;
            }
            resp = MessageUtils.sendFileToServer(msgItem, new File(path));
            // The fileId is merged only when it is non-blank. If param does not parse as JSON, the
            // exception is printed and param is left unchanged. Example: param {"a":1} with fileId
            // f becomes {"a":1,"fileId":"f"}.
            if (!StringUtils.isBlank(resp.getFileId())) {
                JSONObject object = null;
                try {
                    object = new JSONObject(msgItem.param);
                    object.put("fileId", resp.getFileId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (object != null) {
                    msgItem.param = object.toString();
                }
            }

        } else {
            // types 2, 8 and 9 go out as a plain send request; 3 uploads the voice file, 4 and 11 the image
            if (msgItem.msgType == SendMessageItem.TYPE_TEXT
                    || msgItem.msgType == SendMessageItem.TYPE_SHARE_FILE
                    || msgItem.msgType == SendMessageItem.TYPE_PASSWORD) {
                // At least one of groupId, toUserId or publicId must be non-blank by isStickBlank.
                // When all three are blank, only a toast is shown and resp stays empty.
                if (StringUtils.isStickBlank(msgItem.groupId)
                        && StringUtils.isStickBlank(msgItem.toUserId)
                        && StringUtils.isStickBlank(msgItem.publicId)) {
                    T.showShort(EContactApplication.getInstance().getApplicationContext(), "发送对象为空");
                } else {
                    SendRequest req = new SendRequest();
                    req.setMessage(msgItem);
                    // resp is not reassigned here; doRemote is handed the existing object to fill.
                    HttpRemoter.doRemote(req, resp);
                }
            } else if (msgItem.msgType == SendMessageItem.TYPE_VOICE) {
                // The bundle's Voice entry has no fallback path, and no fileId is written back to
                // param for voice.
                resp = MessageUtils.sendFileToServer(msgItem, new File(msgItem
                        .getBundle().getString("Voice")));
            } else if (msgItem.msgType == SendMessageItem.TYPE_IMAGE
                    || msgItem.msgType == SendMessageItem.TYPE_ADDRESS_IMAGE) {
                String path = msgItem.getBundle().getString(
                        "BigImg");
                if (TextUtils.isEmpty(path)) {
                    path = msgItem.oriPath;
                }
                resp = MessageUtils.sendFileToServer(msgItem, new File(path));
                // Same fileId merge as the file-share branch; a param that is not valid JSON is
                // left as it was.
                if (!StringUtils.isBlank(resp.getFileId())) {
                    JSONObject object = null;
                    try {
                        object = new JSONObject(msgItem.param);
                        object.put("fileId", resp.getFileId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (object != null) {
                        msgItem.param = object.toString();
                    }
                }
            }
        }

        // Listeners get the item back with any updated param next to the server response.
        resp.setSourceMsg(msgItem);
        invokeListener(6, resp);
    }
}
