/*
 * Asks the public history action for one page of a public account's messages. The setters fill the
 * customer number, account id, user id, page size and the lastUpdateTime cursor. getParams sends
 * these as cust3gNo, pubaccId, userId, pageSize and lastUpdateTime.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 公众号的历史消息，取 lastUpdateTime 之前的一页（为空时取最新的）
 */
public class PublicAccountHistoryRequest extends Request {

	private String current3gNo;
	private String pubaccId;
	private String currentUserId;
	/**
	 * Ten messages per page unless setPageSize changes it; the value is sent as given, with no
	 * range check.
	 */
	private int pageSize = 10;
	private String lastUpdateTime;

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/public/history.action");
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("cust3gNo", current3gNo).p("pubaccId", pubaccId).p("userId", currentUserId)
				.p("pageSize", pageSize).p("lastUpdateTime", lastUpdateTime).get();
	}

	public void setCurrent3gNo(String current3gNo) {
		this.current3gNo = current3gNo;
	}

	public void setPubaccId(String pubaccId) {
		this.pubaccId = pubaccId;
	}

	public void setCurrentUserId(String currentUserId) {
		this.currentUserId = currentUserId;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
}
