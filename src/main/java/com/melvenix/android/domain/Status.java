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
 * A status (weibo post) of a timeline.
 */
public class Status implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String DATE_FORMAT = "EEE MMM dd HH:mm:ss z yyyy";

	/** sendStatus of a status created locally and still being sent */
	public static final int SEND_STATUS_SENDING = 3;

	private static final int CACHE_SIZE = 100;

	// statuses created or changed locally, by id
	private static final Map<String, Status> sCache = Collections.synchronizedMap(
			new LinkedHashMap<String, Status>(16, 0.75f, true) {
				private static final long serialVersionUID = 1L;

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
	/** 0 = from the server, 1 = sent from here, 3 = being sent */
	public int sendStatus;
	private boolean commentIsRead = true;

	public Status() {
	}

	public Status(JSONObject json) throws WeiboException {
		id = json.optString("id");
		text = json.optString("text");
		source = json.optString("source");
		createdAt = parseDate(json, "created_at");
		updateAt = json.has("update_at") ? parseDate(json, "update_at") : createdAt;
		isFavorited = json.optBoolean("favorited");
		inReplyToScreenName = json.optString("in_reply_to_screen_name");
		user = new User(json.optJSONObject("user"));
		JSONObject retweeted = json.optJSONObject("retweeted_status");
		if (retweeted != null)
			retweeted_status = new Status(retweeted);
		JSONArray pics = json.optJSONArray("pictures");
		if (pics != null) {
			for (int i = 0; i < pics.length(); i++)
				pictures.add(new Picture(pics.optJSONObject(i)));
			if (!pictures.isEmpty())
				thumbnail_pic = pictures.get(0).thumbnail_pic;
		}
		JSONArray atts = json.optJSONArray("attachment");
		if (atts != null) {
			for (int i = 0; i < atts.length(); i++)
				attachment.add(new Attachment(atts.optJSONObject(i)));
		}
		attachmentCount = attachment.size();
		groupId = json.optString("group_id");
		groupName = json.optString("group_name");
		latitude = json.optDouble("latitude", -1);
		longitude = json.optDouble("longitude", -1);
		featureName = json.optString("address");
		JSONObject extra = json.optJSONObject("msgExtra");
		if (extra != null)
			msgExtra = new MsgExtra(extra);
		postCount = String.valueOf(json.optInt("reposts_count"));
		replyCount = String.valueOf(json.optInt("comments_count"));
		likeCount = String.valueOf(json.optInt("likes_count"));
	}

	private static Date parseDate(JSONObject json, String key) throws WeiboException {
		String s = json.optString(key);
		if (s.length() == 0)
			return null;
		return JSONUtil.parseDate(s, DATE_FORMAT);
	}

	/** the statuses of a JSON array; entries that cannot be read are left out */
	public static List<Status> listFromJson(JSONArray array) {
		List<Status> statuses = new ArrayList<Status>();
		if (array == null)
			return statuses;
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			if (json == null)
				continue;
			try {
				statuses.add(new Status(json));
			} catch (WeiboException e) {
				e.printStackTrace();
			}
		}
		return statuses;
	}

	/** keep a status created or changed locally (e.g. while it is being sent) */
	public static void addToCache(Status status) {
		if (status != null && status.id != null)
			sCache.put(status.id, status);
	}

	public void updateCounts(StatusCount count) {
		if (count == null)
			return;
		postCount = count.getRelayCount();
		replyCount = count.getCommentCount();
		likeCount = count.getLikeCount();
	}

	/** whether the new comments of the status have been seen */
	public void updateCommentIsRead(boolean isRead) {
		commentIsRead = isRead;
	}

	/** a status still being sent from here cannot be opened, commented or shared yet */
	public boolean isCanOperator() {
		return sendStatus != SEND_STATUS_SENDING;
	}

	/** text of a task status: the task title in brackets, then the text */
	public String getTaskText() {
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
