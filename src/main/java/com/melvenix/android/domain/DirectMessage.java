/*
 * A direct chat message with three sources: server JSON through constructJson, Gson JSON stored in
 * a cache cursor, or a CommonSession through fromCommonSession. convertToSession maps it back to
 * the session form. Like Comment it keeps a type bitmask, and it adds 0x20 for a location made of
 * both coordinates plus an address. sendDataProcessType carries the session's send state through
 * the round trip.
 */
package com.melvenix.android.domain;

import android.database.Cursor;

import com.google.gson.Gson;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.BaseType;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.util.AMRUtil;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.util.JSONUtil;
import com.melvenix.android.util.Utils;
import com.nostra13.universalimageloader.utils.Picture;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectMessage extends BaseType implements Serializable,CommonSession.SessionTransform {

	private static final long serialVersionUID = -3253021825891789737L;

	public String id;

	public String text; // 聊天文本

	public Boolean unread = false; // 是否未读

	public String sender_id;

	public String recipient_id;

	public long created_at;

	public String sender_screen_name;

	public String recipient_screen_name;

	public User sender;

	public User recipient;

	public String thread_id;

	public String temp_local_thread_id;

	public int attachmentCount = 0;// 附件数量

	public ArrayList<Attachment> attachments; // 附件列表

	// 1 文本 2 语音 4 附件 8 视频 16 图片 32 地图
	public int type = 1;

	public int picCount = 0;

	public ArrayList<Picture> pictures;// 图片

	public String thumbnail_pic = "";

	public String bmiddle_pic = "";

	public String original_pic = "";

	public List<User> userMemberList;

	public String temp_local_id;

	private boolean sendMail;

	private int participantCount = 0; // 群聊成员数量

	/**
	 * When true, convertToSession reports the message as SYSTEM ahead of any sender check.
	 */
	public boolean system = false;
	
	public String featureName;
	
	public double latitude = -1;
	
	public double longitude = -1;
	
	public boolean temp_local = false;
	
	/**
	 * Defaults to 4. Server-parsed messages get 2, and fromCommonSession copies the session's
	 * mMsgState.
	 */
	public int sendDataProcessType = 4;

	/**
	 * The constructors are package-private, so code outside the package obtains instances through
	 * the static factories.
	 */
	DirectMessage() {

	}

	DirectMessage(String jsonString) throws WeiboException {
		JSONObject json = null;
		try {
			json = new JSONObject(jsonString);
		} catch (JSONException jsone) {
			throw new WeiboException(jsone.getMessage() + ":" + jsonString,
					jsone);
		}
		constructJson(json);
	}

	DirectMessage(JSONObject json) throws WeiboException {
		constructJson(json);
	}

	private void constructJson(JSONObject json) throws WeiboException {

		sendDataProcessType = 2;

		id = json.optString("id");
		text = json.optString("text");

		sender_id = json.optString("sender_id");
		recipient_id = json.optString("recipient_id");
		created_at = JSONUtil.parseDate(json.optString("created_at"),
				"EEE MMM dd HH:mm:ss z yyyy").getTime();
		sender_screen_name = json.optString("sender_screen_name");
		recipient_screen_name = json.optString("recipient_screen_name");
		thread_id = json.optString("thread_id");
		unread = json.optBoolean("unread");
		system = json.optBoolean("system");
		
		// The -1 defaults match the "no location" sentinel tested below and in the conversions.
		latitude = json.optDouble("latitude", -1);
		longitude = json.optDouble("longitude", -1);
		
		featureName = json.optString("address", "");
		
		participantCount = json.optInt("participantCount");
		sender = new User(json.optJSONObject("sender"));
		recipient = new User(json.optJSONObject("recipient"));

		type = 1;
		
		// Location counts only with both coordinates and a non-empty address. For example, valid
		// coordinates plus an address give type 1|32 = 33.
		if (latitude != -1 && longitude != -1 && !Utils.isEmptyString(featureName))
			type |=0x20;
		
		if (!json.isNull("pictures")) {
			this.pictures = new ArrayList<Picture>();
			JSONArray json_pictures = json.optJSONArray("pictures");
			if (json_pictures != null && json_pictures.length() > 0) {
				for (int i = 0; i < json_pictures.length(); i++) {
					this.pictures.add(new Picture(json_pictures
							.optJSONObject(i)));
				}

				this.thumbnail_pic = this.pictures.get(0).thumbnail_pic;
				this.original_pic = this.pictures.get(0).original_pic;
				this.bmiddle_pic = this.pictures.get(0).bmiddle_pic;

				type |= 0x10;

			}
			picCount = pictures.size();

		}

		if (!json.isNull("attachment")) {
			attachments = new ArrayList<Attachment>();
			JSONArray json_attachment = json.optJSONArray("attachment");
			if (json_attachment != null && json_attachment.length() > 0) {
				for (int i = 0; i < json_attachment.length(); i++) {
					attachments.add(new Attachment(json_attachment
							.optJSONObject(i)));
				}

				Attachment attachment = attachments.get(0);
				// Only the first attachment's extension decides. Unlike Comment, an mp4 here keeps
				// the picture flag, so pictures plus a video give 1|16|8 = 25.
				if (attachment.getFileName().endsWith(".amr"))
					type |= 0x02;
				else if (attachment.getFileName().endsWith(".mp4"))
					type |= 0x08;
				else
					type |= 0x04;
				attachmentCount = attachments.size();
			}
		}
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String getSenderId() {
		return sender_id;
	}

	public String getRecipientId() {
		return recipient_id;
	}

	public int getParticipantCount() {
		return participantCount;
	}

	public void setParticipantCount(int participantCount) {
		this.participantCount = participantCount;
	}

	public long getCreatedAt() {
		return created_at;
	}

	public String getSenderScreenName() {
		return sender_screen_name;
	}

	public String getRecipientScreenName() {
		return recipient_screen_name;
	}

	public String getThreadId() {
		return thread_id;
	}

	public User getSender() {
		return sender;
	}

	public List<User> getUserMember() {
		return userMemberList;
	}

	public User getRecipient() {
		return recipient;
	}

	/**
	 * Returns null when "thread" is absent or JSON null. Otherwise the thread value is passed as a
	 * string, and a JSONException from that step is wrapped in WeiboException.
	 */
	public static DirectMessageLion constructDirectMessageLion(JSONObject jsonObject) throws WeiboException {
		DirectMessageLion dMessage = null;
		if (!jsonObject.isNull("thread")) {
			try {
				dMessage = DirectMessageLion.constructDirectMessages1(jsonObject.getString("thread"));
			} catch (JSONException e) {
				throw new WeiboException(e);
			}
		}
		return dMessage;
	}

	public static DirectMessage constructDirectMessages(JSONObject jsonObject) throws WeiboException {
		return new DirectMessage(jsonObject);
	}

	public static List<DirectMessage> constructDirectMessages(JSONArray list) throws WeiboException {
		int size = list.length();
		List<DirectMessage> messages = new ArrayList<DirectMessage>(size);
		for (int i = 0; i < size; i++) {
			messages.add(new DirectMessage(list.optJSONObject(i)));
		}
		return messages;
	}

	public static List<DirectMessage> constructDirectMessages(String jsonString)  throws WeiboException {
		JSONArray list;
		try {
			list = new JSONArray(jsonString);
			// Parse failures of the array text are rethrown with the text appended. Element
			// failures surface as WeiboException from the per-item constructor.
			return constructDirectMessages(list);
		} catch (JSONException jsone) {
			throw new WeiboException(jsone.getMessage() + ":" + jsonString,jsone);
		}
	}

	@Override
	public int hashCode() {
		// Identity rests only on the server id, as in Comment.
		return id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return (obj == null) ? false : ((this == obj) || (obj instanceof DirectMessage && (this.id == null ? ((DirectMessage) obj).id == null : this.id.equals(((DirectMessage) obj).id))));
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("DirectMessage{").append("id=").append(id).append(", text='").append(text).append('\'').append(", sender_id=").append(sender_id)
				.append(", recipient_id=").append(recipient_id).append(", created_at=").append(created_at).append(", sender_screen_name='")
				.append(sender_screen_name).append('\'').append(", recipient_screen_name='").append(recipient_screen_name).append('\'').append(", sender=")
				.append(sender).append(", recipient=").append(recipient).append('}');
		return buf.toString();
	}

	public boolean isSendMail() {
		return sendMail;
	}

	public void setSendMail(boolean sendMail) {
		this.sendMail = sendMail;
	}

	/**
	 * 将Json字符串翻译为实体对象
	 */
	public static DirectMessage fromJson(String json) {
		// Gson fills fields by their Java names, such as sender_id, and does not run
		// constructJson. The type flags are therefore taken exactly as stored rather than derived
		// again.
		Gson gson = new Gson();
		DirectMessage directMessage = gson.fromJson(json, DirectMessage.class);

		return directMessage;
	}

	/**
	 * 将缓存数据库数据转换成业务层数据接口
	 */
	public static DirectMessage fromCursor(Cursor cursor) {

		// Expects the cached row to hold the message's Gson JSON in the "json" column.
		DirectMessage directMessage = fromJson(cursor.getString(cursor.getColumnIndex("json")));

		return directMessage;
	}

	public static DirectMessage fromCommonSession(CommonSession message){

		// The inverse of convertToSession. A SYSTEM session sets system and leaves the sender
		// unset.
		DirectMessage directMessage = new DirectMessage();
		
		directMessage.temp_local_id = message.mId;
		directMessage.id = message.mServiceID;
		directMessage.created_at = message.mCreate;
		directMessage.unread = false;
		directMessage.thread_id = message.mThreadID;
		// Copying the state lets an unsent message (3) stay distinguishable from a confirmed one
		// (4).
		directMessage.sendDataProcessType = message.mMsgState;

		if (message.mType == CommonSession.MessageType.SYSTEM) {
			directMessage.system = true;
		} else if(message.mType == CommonSession.MessageType.ME){
			// For ME the current runtime user becomes the sender, and it is also written back into
			// the passed session's mUser.
			directMessage.sender_id = RuntimeConfig.getUser().getId();
			directMessage.sender = RuntimeConfig.getUser();
			message.mUser = RuntimeConfig.getUser();
		}else {
			directMessage.sender = message.mUser;
		}
		directMessage.text = message.mText;

		directMessage.type = 1;

		if(message.mPhotos != null && message.mPhotos.size() > 0){
			directMessage.type |= 0x10;
			directMessage.pictures = message.mPhotos;
			directMessage.picCount = message.mPhotos.size();
		}
		

		if(message.mAttachments != null && message.mAttachments.size() > 0){
			// The session's whole attachment type is ORed in, so any bits it already carries are
			// added to the base 1.
			directMessage.type |= message.mAttachmentType;
			directMessage.attachments = message.mAttachments;
			directMessage.attachmentCount = message.mAttachments.size();
		}
		
		// Location is copied and flagged only when complete, using the same rule as constructJson.
		if (message.mLat != -1 && message.mLon != -1 && !Utils.isEmptyString(message.mFeatureName)) {
			directMessage.latitude = message.mLat;
			directMessage.longitude = message.mLon;
			directMessage.featureName = message.mFeatureName;
			directMessage.type |= 0x20;
		}
		
		return directMessage;
	}

	@Override
	public CommonSession convertToSession(CommonSession convertMessage) {
		CommonSession message = null;
		if (convertMessage == null) {
			message = new CommonSession();
		} else {
			message = convertMessage;
		}

		// Applies the same id-based state rule as Comment: with no server id the state is 3 and
		// mId is the creation time.
		if (Utils.isEmptyString(id)) {
			message.mMsgState = 3;
			message.mId = String.valueOf(created_at);
		} else {
			message.mMsgState = 4;
			message.mId = temp_local_id;
			message.mServiceID = id;
		}

		message.mUnread = unread;
		message.mThreadID = thread_id;
		message.mCreate = created_at;

		if (system) {
			message.mType = CommonSession.MessageType.SYSTEM;
		} else if(sender_id != null && sender_id.equals(RuntimeConfig.getUser().getId())){
			message.mType = CommonSession.MessageType.ME;
		} else {
			message.mType = CommonSession.MessageType.OTHER;
		}
		
		message.mUser = sender;
		message.mText = text;
		message.mAttachmentType = type;

		if(picCount > 0){
			message.mPhotos = pictures;
		}
		
		if(attachmentCount > 0){
			// For voice, reads the local AMR file's duration into the first attachment when the
			// file exists. A read failure is only printed.
			if ((type & 0x02) > 0) {
				Attachment attachment = attachments.get(0);
				File file = new File(String.format("%s%s",FileUtils.SDCARD_VOICE_STORE_DIR,  attachment.getFileName()));
				if (file.exists())
					try {
						attachment.setFileTime(AMRUtil.getAmrDuration(file));
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
			message.mAttachments = attachments;
		}
		
		// Location fields are copied only when complete, so a reused session keeps its earlier
		// values otherwise.
		if (latitude != -1 && longitude != -1 && !Utils.isEmptyString(featureName)) {
			message.mLat = latitude;
			message.mLon = longitude;
			message.mFeatureName = featureName;
		}
		
		
		return message;
	}
}
