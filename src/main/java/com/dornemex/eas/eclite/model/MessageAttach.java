/*
 * Turns a message's parameter JSON into a list of attachment records, picking a layout from the
 * message type on the received item. parseMessageAttach is the entry point: it parses the string
 * once and hands the object to one of parseNews, parseShare, parseText, parseShareFile or the
 * generic parse. Each parser reuses the same public fields with different meanings, so what a
 * field holds depends on which parser filled it. When a record has a picture URL,
 * makeAsynImageSupport fills the inherited image fields so the picture can load asynchronously.
 * parseShareFile also writes flags back into the received item.
 */
package com.dornemex.eas.eclite.model;

import android.text.TextUtils;

import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.MD5;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息附件解析
 */
public class MessageAttach extends ImageUitls.AsynImageSupport {

	/**
	 * Layout codes compared against the "model" value of a news payload; in this class only
	 * MSGMODEL_FOR_APP changes parsing, by enabling button lists.
	 */
	public static final String MSGMODEL_ONLY_TEXT = "1";
	public static final String MSGMODEL_SINGLE_TEXT_IMG = "2";
    public static final String MSGMODELE_MULTI_TEXT_IMG = "3";
    public static final String MSGMODEL_FOR_APP = "4";

	private static final long serialVersionUID = 1L;
	/**
	 * Meaning depends on the parser: "billId" or "attach" in parse, the news model code, the
	 * sharer's appId, or a file extension in parseShareFile.
	 */
	public String type;
	public String name;
	public String value;
    public String title;
    public String appid;
    public String dateTime;
    public String fileId;
    public String picUrl;
    public List<ModelButton> buttons;
    public String emojiType;
    public boolean todoNotify = false;
    public String webpageUrl;
    public boolean isEncrypted = false;

    @Override
    public String toString() {
        // Only type, name and value are printed; the other fields are left out.
        return "type:" + type + " name:" + name + " value:" + value;
    }

    public boolean isOriginalEmoji() {
        // Called on the literal, so a null emojiType gives false instead of throwing; the match
        // ignores case.
        return "original".equalsIgnoreCase(emojiType);
    }

    /**
     * Generic layout, with records in a fixed order: an optional billId record, then one per
     * attach entry, then an optional type-only record. Example:
     * {"billId":"7","attach":[{"name":"a"},{"value":""}],"type":"x"} gives three records (billId
     * 7, attach a, type x); the second entry is dropped because both its name and value are blank.
     */
    public static List<MessageAttach> parse(final JSONObject o) throws Exception {
        List<MessageAttach> attachs = new ArrayList<MessageAttach>();
        final String billId = Response.getString(o, "billId");
        // A billId record is added only when the lookup yields a non-null value.
        if (billId != null) {
            MessageAttach attach = new MessageAttach();
            attach.type = "billId";
            attach.name = "billId";
            attach.value = billId;
            attachs.add(attach);
        }

        // The has/isNull guard keeps getJSONArray from throwing on a missing key or JSON null; a
        // non-array value still throws out of this method.
        if (o.has("attach") && !o.isNull("attach")) {
            JSONArray attachArray = o.getJSONArray("attach");
            int len = attachArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject attachObj = attachArray.getJSONObject(i);
                String name = Response.getString(attachObj, "name");
                String value = Response.getString(attachObj, "value");
                String appid = Response.getString(attachObj, "appid");
                // An entry is kept if either name or value is non-blank; entries with both blank
                // are skipped.
                if (!StringUtils.isBlank(name) || !StringUtils.isBlank(value)) {
                    MessageAttach attach = new MessageAttach();
                    attach.type = "attach";
                    attach.name = name;
                    attach.value = value;
                    attach.appid = appid;
                    attachs.add(attach);
                }
            }
        }

        // This record carries only type; name and value stay null.
        if (o.has("type") && !o.isNull("type")) {
            MessageAttach attach = new MessageAttach();
            attach.type = o.optString("type");
            attachs.add(attach);
        }
        return attachs;
    }

    public static List<MessageAttach> parseNews(final JSONObject o) throws Exception {
        List<MessageAttach> attachs = new ArrayList<MessageAttach>();

        if (o.has("list") && !o.isNull("list")) {
            String model = Response.getString(o, "model");//多文本/单文本
            JSONArray attachArray = o.getJSONArray("list");
            int len = attachArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject attachObj = attachArray.getJSONObject(i);
                String title = Response.getString(attachObj, "title");//大标题
                String date = Response.getString(attachObj, "date");
                String name = Response.getString(attachObj, "text");
                String value = Response.getString(attachObj, "url");
                // The key "name" holds the picture URL here, not a display name.
                String picUrl = Response.getString(attachObj, "name");//图片
                String appid = Response.getString(attachObj, "appid");
                // An entry with blank text and blank url is dropped even if it has a title or
                // picture.
                if (!StringUtils.isBlank(name) || !StringUtils.isBlank(value)) {
                    MessageAttach attach = new MessageAttach();
                    attach.type = model;
                    attach.name = name;
                    attach.value = value;
                    attach.picUrl = picUrl;
                    attach.title = title;
                    attach.dateTime = date;
                    attach.appid = appid;
                    attach.todoNotify = o.optBoolean("todoNotify", false);
                    // Must run after picUrl is assigned, because it reads picUrl to set the image
                    // fields.
                    MessageAttach.makeAsynImageSupport(attach);//加载大图
                    // Buttons are parsed only for model "4"; for other models buttons stays null.
                    // The null check comes first because model may be absent.
                    if(model != null && model.equals(MSGMODEL_FOR_APP)) {
                        JSONArray btnArray = Response.getJSONArray(attachObj, "button");
                        // A missing or empty button array leaves buttons null rather than an empty
                        // list.
                        if (btnArray != null && btnArray.length() > 0) {
                            List<ModelButton> btns = new ArrayList<ModelButton>(btnArray.length());
                            for(int j = 0; j < btnArray.length(); j++) {
                                JSONObject buttonObj = btnArray.getJSONObject(j);
                                ModelButton btn = ModelButton.parse(buttonObj);
                                btns.add(btn);
                            }
                            attach.buttons = btns;
                        }
                    }
                    attachs.add(attach);
                }
            }
        }
        return attachs;
    }

    /**
     * Share layout, always exactly one record: appId goes to type, appName to name, content to
     * value and thumbUrl to picUrl.
     */
    public static List<MessageAttach> parseShare(final JSONObject o) throws Exception {
        List<MessageAttach> attachs = new ArrayList<MessageAttach>();
        MessageAttach attach = new MessageAttach();
        String appId = Response.getString(o, "appId");
        String appName = Response.getString(o, "appName");
        String title = Response.getString(o, "title");
        String content = Response.getString(o, "content");
        String thumbUrl = Response.getString(o, "thumbUrl");
        String webpageUrl = Response.getString(o, "webpageUrl");
        String appid = Response.getString(o, "appid");
        String lightAppid = Response.getString(o,"lightAppId");

        attach.type = appId;
        attach.name = appName;
        attach.title = title;
        attach.value = content;
        attach.picUrl = thumbUrl;
        attach.webpageUrl = webpageUrl;
        attach.appid = appid;
        // A non-blank "lightAppId" overrides the "appid" value read above.
        if(!StringUtils.isBlank(lightAppid)){
            attach.appid = lightAppid;
        }
        MessageAttach.makeAsynImageSupport(attach);//加载大图
        attachs.add(attach);
        return attachs;
    }

    /**
     * Text and image layout, one record. The "effectiveDuration" value is stored in value and
     * "clientTime" in dateTime.
     */
    public static List<MessageAttach> parseText(final JSONObject o) throws Exception{
        List<MessageAttach> attachs = new ArrayList<MessageAttach>();
        MessageAttach attach = new MessageAttach();
        String appId = Response.getString(o, "appId");
        String appName = Response.getString(o, "appName");
        String webpageUrl = Response.getString(o, "webpageUrl");
        String EffectiveDuration = Response.getString(o, "effectiveDuration");
        String datetime = Response.getString(o, "clientTime");
        attach.type = appId;
        attach.name = appName;
        attach.webpageUrl = webpageUrl;
        attach.value = EffectiveDuration;
        attach.dateTime = datetime;
        MessageAttach.makeAsynImageSupport(attach);//加载大图
        attachs.add(attach);
        return attachs;
    }

    /**
     * Shared-file layout, one record, remapped as ext to type, size to value, skey to title,
     * file_id to picUrl and mtime to dateTime. It also changes the caller's item.
     */
    public static List<MessageAttach> parseShareFile(final JSONObject o, RecMessageItem item) throws Exception {
        List<MessageAttach> attachs = new ArrayList<MessageAttach>();
        MessageAttach attach = new MessageAttach();
        attach.name = Response.getString(o, "name");
        attach.type = Response.getString(o, "ext");
        attach.value = Response.getString(o, "size");
        attach.title = Response.getString(o, "skey");
        attach.picUrl = Response.getString(o, "file_id");
        // fileId is set only when the "fileId" key has text, otherwise it stays null.
        if(!TextUtils.isEmpty(Response.getString(o, "fileId"))) {
            attach.fileId = Response.getString(o, "fileId");
        }
        attach.dateTime = Response.getString(o, "mtime");
        attach.emojiType = Response.getString(o, "emojiType");
        attach.isEncrypted = Response.getBoolean(o, "isEncrypted");
        // The match is exact and case-sensitive, so "GIF" does not set isGif.
        if("gif".equals(attach.type)) {
            item.isGif = 1;
        }
        // Both image shares and file shares leave here as TYPE_SHARE_FILE. The dispatcher has
        // already read the old type, so this only affects later readers of the item.
        item.msgType = SendMessageItem.TYPE_SHARE_FILE;
        attach.webpageUrl = "1";
        attachs.add(attach);
        return attachs;
    }

    /**
     * 解析出上传时的类型
     * @param paramJson
     * @return
     */
    public static String parseEmojiType(String paramJson) {
        // Returns null for null input. For malformed JSON it prints the stack trace and returns
        // "", and it also returns "" when the key is missing, so callers must handle null and ""
        // separately.
        if (paramJson == null) {
            return null;
        }
        String emojiType = "";
        try {
            JSONObject paramObj = new JSONObject(paramJson);
            if (paramObj != null) {
                emojiType = paramObj.optString("emojiType", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return emojiType;
    }

    /**
     * The image ID is the MD5 of the URL, so records with the same picture share one image key. A
     * blank URL leaves the inherited image fields untouched.
     */
    private static void makeAsynImageSupport(MessageAttach attach) {
        if (!StringUtils.isBlank(attach.picUrl)) {
            attach.imageID = MD5.toMD5(attach.picUrl);
            attach.imageUrl = attach.picUrl;
        }
    }

    // 按消息类型解析附件
    public static List<MessageAttach> parseMessageAttach(String paramJson, RecMessageItem item) {
        // Empty or null input returns a new empty list without touching item.
        if (TextUtils.isEmpty(paramJson)) {
            return new ArrayList<MessageAttach>();
        }
        List<MessageAttach> attachs = new ArrayList<MessageAttach>();
        try {
            JSONObject paramObj = new JSONObject(paramJson);
            if(item.msgType == SendMessageItem.TYPE_NEWS) {//多文本单文本消息
                attachs = MessageAttach.parseNews(paramObj);
            }else if(item.msgType == SendMessageItem.TYPE_SHARE) {//分享
                attachs = MessageAttach.parseShare(paramObj);
            }else if(item.msgType == SendMessageItem.TYPE_TEXT) {//富文本/链接
                attachs = MessageAttach.parseText(paramObj);
            }else if(item.msgType == SendMessageItem.TYPE_IMAGE) {//富文本
                attachs = MessageAttach.parseText(paramObj);
            }else if(item.msgType == SendMessageItem.TYPE_SHARE_IMAGE || item.msgType == SendMessageItem.TYPE_SHARE_FILE) {//分享文件
                attachs = MessageAttach.parseShareFile(paramObj, item);
            }else{
                attachs = MessageAttach.parse(paramObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attachs;
    }
}
