/*
 * Builds a comment from server JSON. Parsing derives a type bitmask from the pictures and
 * attachments and copies the group id and name from the embedded status. convertToSession then
 * maps the comment into the shared CommonSession form used for chat-style display. Equality and
 * hashing rest on id alone.
 */
package com.melvenix.android.domain;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.util.AMRUtil;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.util.JSONUtil;
import com.melvenix.android.util.StringUtils;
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

// 评论类
public class Comment implements Serializable, CommonSession.SessionTransform {

	private static final long serialVersionUID = 1608000492860584608L;
	
	public long createdAt;
	public String id;
	public String text;
	public String source; // 评论来源
	public boolean isTruncated;
	public String inReplyToStatusId;
	public String inReplyToUserId;
	public boolean isFavorited;
	public String inReplyToScreenName;
	public double latitude = -1; // 纬度
	public double longitude = -1; // 经度
	public RetweetDetails retweetDetails;
	public User user = null;
	public String in_reply_to_comment_text;
	public String in_reply_to_status_text;
	public String createdAtLocal = "";
	public String retweetId = "";
	public String userId = "";
	public String groupId = "";
	public String groupName = "";
	public int attachmentCount = 0;
	public ArrayList<Attachment> attachments;
	public int picCount = 0;
	public ArrayList<Picture> pictures;
	public String thumbnail_pic = "";
	public String bmiddle_pic = "";
	public String original_pic = "";
	// 1 文本 2 语音 4 附件 8 视频 16 图片
	public int type = 1;
	public String temp_local_id;

	public Comment() {
	}

	/**
	 * Fills only id, text, source, createdAt and user, unlike the JSONObject constructor. A parse
	 * error is rethrown as WeiboException with the offending text appended.
	 */
	public Comment(String jsonString) throws WeiboException {
		JSONObject json = null;
		try {
			json = new JSONObject(jsonString);
		} catch (JSONException jsone) {
			throw new WeiboException(jsone.getMessage() + ":" + jsonString,
					jsone);
		}
		this.id = json.optString("id");
		this.text = json.optString("text");
		this.source = json.optString("source");
		// Converts created_at, written as day name, month, day, time, zone and year, to epoch
		// milliseconds.
		this.createdAt = JSONUtil.parseDate(json.optString("created_at"),
				"EEE MMM dd HH:mm:ss z yyyy").getTime();
		this.user = new User(json.optJSONObject("user"));
	}

	public Comment(JSONObject json) throws WeiboException {
		constructJson(json);
	}

	private void constructJson(JSONObject json) throws WeiboException {
		this.id = json.optString("id");
		this.text = json.optString("text");
		this.source = json.optString("source");
		this.createdAt = JSONUtil.parseDate(json.optString("created_at"),
				"EEE MMM dd HH:mm:ss z yyyy").getTime();
		// Keeps the unparsed created_at text alongside the millisecond value.
		this.createdAtLocal = json.optString("created_at");
		this.inReplyToStatusId = json.optString("in_reply_to_status_id");
		this.inReplyToUserId = json.optString("in_reply_to_user_id");
		this.inReplyToScreenName = json.optString("in_reply_to_screen_name");
		this.in_reply_to_comment_text = json
				.optString("in_reply_to_comment_text");
		this.in_reply_to_status_text = json.optString("in_reply_to_status_text");
		this.type = 1;

		// isNull is true for an absent key or JSON null. A present but empty array still creates
		// an empty list and sets picCount to 0 without the picture flag.
		if (!json.isNull("pictures")) {
			this.pictures = new ArrayList<Picture>();
			JSONArray json_pictures = json.optJSONArray("pictures");
			if (json_pictures != null && json_pictures.length() > 0) {
				for (int i = 0; i < json_pictures.length(); i++) {
					this.pictures.add(new Picture(json_pictures
							.optJSONObject(i)));
				}

				// The first picture's URLs serve as the comment's summary image URLs.
				this.thumbnail_pic = this.pictures.get(0).thumbnail_pic;
				this.original_pic = this.pictures.get(0).original_pic;
				this.bmiddle_pic = this.pictures.get(0).bmiddle_pic;

				this.type |= 0x10;
			}

			this.picCount = this.pictures.size();
		}
		if (!json.isNull("attachment")) {
			this.attachments = new ArrayList<Attachment>();
			JSONArray json_attachment = json.optJSONArray("attachment");
			if (json_attachment != null && json_attachment.length() > 0) {
				for (int i = 0; i < json_attachment.length(); i++) {
					this.attachments.add(new Attachment(json_attachment
							.optJSONObject(i)));
				}

				// Only the first attachment's extension picks the kind: ".amr" is voice (0x02),
				// ".mp4" is video (0x08) and anything else is a file (0x04).
				Attachment attachment = this.attachments.get(0);
				if (attachment.getFileName().endsWith(".amr")) {
					this.type |= 0x02;
				} else if (attachment.getFileName().endsWith(".mp4")) {
					this.type |= 0x08;
					// Video replaces the picture flag. For example, one picture plus an mp4 gives
					// 1|16 = 17, then |8 = 25, then &~16 = 9.
					this.type &= ~0x10;
					if (this.pictures != null && !this.pictures.isEmpty()) {
						// For a video, the first picture's original URL becomes the attachment
						// thumbnail.
						attachment.setThumbUrl(this.pictures.get(0).original_pic);
					}
				} else {
					this.type |= 0x04;
				}

				// attachmentCount is set only for a non-empty array, while picCount above is set
				// even for an empty one.
				this.attachmentCount = this.attachments.size();
			}
		}
		this.user = new User(json.optJSONObject("user"));
		Status status = null;
		// Group id and name come from the embedded status; blank values become "" rather than
		// null.
		if (!json.isNull("status")) {
			{
				status = new Status(json.optJSONObject("status"));
			}
		}

		// 保存group的ID和Name
		if (status != null) {
			this.groupId = StringUtils.hasText(status.groupId) ? status.groupId
					: "";
			this.groupName = StringUtils.hasText(status.groupName) ? status.groupName
					: "";
		}
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String getSource() {
		return source;
	}

	public boolean isTruncated() {
		return isTruncated;
	}

	public String getInReplyToStatusId() {
		return inReplyToStatusId;
	}

	public String getInReplyToUserId() {
		return inReplyToUserId;
	}

	public String getInReplyToScreenName() {
		return inReplyToScreenName;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public boolean isFavorited() {
		return isFavorited;
	}

	public User getUser() {
		return user;
	}

	public boolean isRetweet() {
		return (retweetDetails != null);
	}

	public RetweetDetails getRetweetDetails() {
		return retweetDetails;
	}

	public static List<Comment> constructComments(JSONArray list)
			throws WeiboException {
		int size = list.length();
		List<Comment> comments = new ArrayList<Comment>(size);
		for (int i = 0; i < size; i++) {
			comments.add(new Comment(list.optJSONObject(i)));
		}
		return comments;
	}

	public static List<Comment> constructComments(String jsonString)
			throws WeiboException {
		JSONArray list;
		try {
			list = new JSONArray(jsonString);
		} catch (JSONException jsone) {
			throw new WeiboException(jsone.getMessage() + ":" + jsonString,
					jsone);
		}
		return constructComments(list);
	}

	@Override
	public int hashCode() {
		// Two comments with the same id are equal and hash alike, whatever their other fields.
		return id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj == null ? false
				: this == obj
						|| (obj instanceof Comment && (id == null ? ((Comment) obj).id == null
								: id.equals(((Comment) obj).id)));
	}

	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("Comment{").append("createdAt=").append(createdAt)
				.append(", id=").append(id).append(", text='").append(text)
				.append('\'').append(", source='").append(source)
				.append('\'').append(", isTruncated=").append(isTruncated)
				.append(", inReplyToStatusId=").append(this.inReplyToStatusId)
				.append(", inReplyToUserId=").append(this.inReplyToUserId)
				.append(", isFavorited=").append(isFavorited)
				.append(", inReplyToScreenName='").append(inReplyToScreenName)
				.append('\'').append(", latitude=").append(latitude)
				.append(", longitude=").append(longitude)
				.append(", retweetDetails=").append(retweetDetails)
				.append(", user=").append(user).append('}');
		return buf.toString();
	}

	@Override
	public CommonSession convertToSession(CommonSession convertMessage) {
		// Reuses the caller's session when given, so fields set only conditionally below keep
		// their earlier values.
		CommonSession message = null;
		if (convertMessage == null) {
			message = new CommonSession();
		} else {
			message = convertMessage;
		}

		// An empty id marks a comment not yet confirmed by the server: state 3 and an mId taken
		// from createdAt. With a server id the state is 4, mId is the local temp id and mServiceID
		// is the server id.
		if (Utils.isEmptyString(id)) {
			message.mMsgState = 3;
			message.mId = String.valueOf(createdAt);
		} else {
			message.mMsgState = 4;
			message.mId = temp_local_id;
			message.mServiceID = id;
		}

		// Comments always map to read messages, and the replied-to status id serves as the thread
		// id.
		message.mUnread = false;
		message.mThreadID = inReplyToStatusId;
		message.mCreate = createdAt;

		// Needs user and user.id to be non-null; the default and JSON constructors differ here,
		// since only the parsing constructors build a User.
		if (user.id.equals(RuntimeConfig.getUser().getId())) {
			message.mType = CommonSession.MessageType.ME;
		} else {
			message.mType = CommonSession.MessageType.OTHER;
		}

		message.mUser = user;
		message.mText = text;
		message.mAttachmentType = type;

		if (picCount > 0) {
			message.mPhotos = pictures;
		}

		if (attachmentCount > 0) {
			// For voice, if the file named by the first attachment exists in the local voice
			// directory, its AMR duration is stored on that attachment. An IOException is only
			// printed and the duration is left unchanged.
			if ((type & 0x02) > 0) {
				Attachment attachment = attachments.get(0);
				File file = new File(String.format("%s%s",
						FileUtils.SDCARD_VOICE_STORE_DIR,
						attachment.getFileName()));
				if (file.exists())
					try {
						attachment.setFileTime(AMRUtil
								.getAmrDuration(file));
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
			message.mAttachments = attachments;
		}

		return message;
	}

}
