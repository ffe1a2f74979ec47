/*
 * Request for the timeline of a public-account group: it sends groupId, publicId and
 * lastUpdateTime as parameters to the record-timeline action with type 1.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 公众号获取日历时间轴
 */
public class RecordTimelineRequest extends Request {
	
	private String groupId;
	/**
	 * Passed through as the string the caller gives; no format is checked here.
	 */
	private String lastUpdateTime;
	private String publicId;
	
	@Override
	public Pair[] getParams() {
		return Pair.p("groupId", groupId).p("publicId",publicId).p("lastUpdateTime", lastUpdateTime)
				.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/public/recordTimeline.action");
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * Returns the publicId value; the class has no separate user id field.
	 */
	public String getUserId() {
		return publicId;
	}

	public void setPublicId(String publicId) {
		this.publicId = publicId;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
}
