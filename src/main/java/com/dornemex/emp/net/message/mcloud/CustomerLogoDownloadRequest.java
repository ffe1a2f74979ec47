/*
 * Logo request that sends cust3gNo and lastUpdateTime as stored by the setters, with type 2 and
 * action "3gol/customer/logo".
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 下载企业 logo；lastUpdateTime 为本地已有 logo 的更新时间，服务器没有更新时不返回 logo
 */
public class CustomerLogoDownloadRequest extends Request {

	private String cust3gNo;
	/**
	 * Kept as text and sent exactly as the caller stored it.
	 */
	private String lastUpdateTime;

	@Override
	public void genMetaData() {
		setTypeAndAction(2, "3gol/customer/logo");
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("cust3gNo", cust3gNo).p("lastUpdateTime", lastUpdateTime).get();
	}

	public void setCust3gNo(String cust3gNo) {
		this.cust3gNo = cust3gNo;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
}
