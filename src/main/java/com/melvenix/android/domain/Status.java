/*
 * Models one feed status parsed from API JSON, including a nested retweeted status, pictures,
 * attachments, location, extra payload and counts. The constructor reads every field with opt
 * getters, parses dates with a fixed pattern, and fills derived values such as thumbnail_pic and
 * attachmentCount. listFromJson builds lists while skipping bad items, a static access-ordered
 * cache keeps at most 100 locally created statuses, and updateCounts refreshes counts from a
 * StatusCount.
 */
package com.melvenix.android.domain;

import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.util.JSONUtil;
import com.nostra13.universalimageloader.utils.Picture;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 时间线中的一条动态（微博）
 */
public class Status implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String DATE_FORMAT = "EEE MMM dd HH:mm:ss z yyyy";

	/** 本地创建、仍在发送中的动态的sendStatus */
	public static final int SEND_STATUS_SENDING = 3;

	private static final int CACHE_SIZE = 100;

	// 本地创建或修改的动态，按id
	private static final Map<String, Status> sCache = Collections.synchronizedMap(
			new LinkedHashMap<String, Status>(16, 0.75f, true) {
				private static final long serialVersionUID = 1L;

				// With access order on (third constructor argument), each get or put moves an
				// entry to the end. Once a put makes the size 101, the least recently used status
				// is evicted, so the map holds at most CACHE_SIZE entries.
				@Override
				protected boolean removeEldestEntry(Map.Entry<String, Status> eldest) {
					return size() > CACHE_SIZE;
				}
			});

	public String id = "";
	public String text = "";
	public String source = "";
	public Date createdAt;
	public Date updateAt;
	public boolean isFavorited;
	public String inReplyToScreenName = "";
	public User user;
	public Status retweeted_status;
	public ArrayList<Picture> pictures = new ArrayList<Picture>();
	public String thumbnail_pic = "";
	public ArrayList<Attachment> attachment = new ArrayList<Attachment>();
	public int attachmentCount;
	public String groupId = "";
	public String groupName = "";
	public double latitude = -1;
	public double longitude = -1;
	public String featureName = "";
	public MsgExtra msgExtra;
	public String postCount = "0";
	public String replyCount = "0";
	public String likeCount = "0";
	/** 0 = 来自服务器，1 = 从本机发出，3 = 发送中 */
	public int sendStatus;
	private boolean commentIsRead = true;

	public Status() {
	}

	public Status(JSONObject json) throws WeiboException {
		id = json.optString("id");
		text = json.optString("text");
		source = json.optString("source");
		createdAt = parseDate(json, "created_at");
		// Without update_at the update time equals the creation time, so getUpdateAt is non-null
		// whenever created_at parsed.
		updateAt = json.has("update_at") ? parseDate(json, "update_at") : createdAt;
		isFavorited = json.optBoolean("favorited");
		inReplyToScreenName = json.optString("in_reply_to_screen_name");
		// User(JSONObject) returns an empty user for null, so a status without a user still gets
		// an empty User, never null.
		user = new User(json.optJSONObject("user"));
		JSONObject retweeted = json.optJSONObject("retweeted_status");
		// A retweeted status is parsed by this same constructor, and its parse errors propagate
		// out of this one.
		if (retweeted != null)
			retweeted_status = new Status(retweeted);
		JSONArray pics = json.optJSONArray("pictures");
		if (pics != null) {
			for (int i = 0; i < pics.length(); i++)
				pictures.add(new Picture(pics.optJSONObject(i)));
			// thumbnail_pic takes the first picture's thumbnail; with no pictures it stays empty.
			if (!pictures.isEmpty())
				thumbnail_pic = pictures.get(0).thumbnail_pic;
		}
		JSONArray atts = json.optJSONArray("attachment");
		if (atts != null) {
			for (int i = 0; i < atts.length(); i++)
				attachment.add(new Attachment(atts.optJSONObject(i)));
		}
		// attachmentCount mirrors the parsed list size, so it is 0 when the array is missing.
		attachmentCount = attachment.size();
		groupId = json.optString("group_id");
		groupName = json.optString("group_name");
		latitude = json.optDouble("latitude", -1);
		longitude = json.optDouble("longitude", -1);
		featureName = json.optString("address");
		JSONObject extra = json.optJSONObject("msgExtra");
		if (extra != null)
			msgExtra = new MsgExtra(extra);
		// Counts are stored as strings; a missing count becomes "0".
		postCount = String.valueOf(json.optInt("reposts_count"));
		replyCount = String.valueOf(json.optInt("comments_count"));
		likeCount = String.valueOf(json.optInt("likes_count"));
	}

	/**
	 * Returns null for a missing or empty value instead of throwing; otherwise JSONUtil parses the
	 * text with DATE_FORMAT.
	 */
	private static Date parseDate(JSONObject json, String key) throws WeiboException {
		String s = json.optString(key);
		if (s.length() == 0)
			return null;
		return JSONUtil.parseDate(s, DATE_FORMAT);
	}

	/** JSON数组中的动态；无法读取的条目略过 */
	public static List<Status> listFromJson(JSONArray array) {
		List<Status> statuses = new ArrayList<Status>();
		if (array == null)
			return statuses;
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			if (json == null)
				continue;
			// A failing item only prints its stack trace, so one bad status does not drop the
			// rest; a null array yields an empty list.
			try {
				statuses.add(new Status(json));
			} catch (WeiboException e) {
				e.printStackTrace();
			}
		}
		return statuses;
	}

	/** 保存本地创建或修改的动态（如发送中） */
	public static void addToCache(Status status) {
		// A status without an id is ignored, and a second put with the same id replaces the
		// earlier entry and counts as an access.
		if (status != null && status.id != null)
			sCache.put(status.id, status);
	}

	/**
	 * Copies all three counts from a StatusCount; null leaves the counts unchanged.
	 */
	public void updateCounts(StatusCount count) {
		if (count == null)
			return;
		postCount = count.getRelayCount();
		replyCount = count.getCommentCount();
		likeCount = count.getLikeCount();
	}

	/** 动态的新评论是否已看过 */
	public void updateCommentIsRead(boolean isRead) {
		commentIsRead = isRead;
	}

	/** 仍在从本机发送中的动态，暂不能打开、评论或分享 */
	public boolean isCanOperator() {
		// Only sendStatus 3 blocks operations; 0 and 1 both return true.
		return sendStatus != SEND_STATUS_SENDING;
	}

	/** 任务动态的文本：方括号中的任务标题，后接正文 */
	public String getTaskText() {
		// The title is used only when non-empty: for example, title "Review" and text "done" give
		// "【Review】done".
		if (msgExtra != null && msgExtra.title != null && msgExtra.title.length() > 0)
			return "【" + msgExtra.title + "】" + text;
		return text;
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public Date getUpdateAt() {
		return updateAt;
	}

	public User getUser() {
		return user;
	}

	public Status getRetweeted_status() {
		return retweeted_status;
	}

	public String getGroupId() {
		return groupId;
	}
}
