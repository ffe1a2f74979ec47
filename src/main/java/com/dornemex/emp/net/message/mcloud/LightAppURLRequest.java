/*
 * Light-app URL request that sends mid, appid, urlParam and openToken as stored by the setters,
 * with type 2 and action "lightapp/url".
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 取轻应用的访问地址（带当前用户的票据）：mid 企业号，appid 轻应用编号，urlParam 应用内要打开的地址（可空）。
 * openToken 只在扫码打开别的企业的应用时指定，否则用登录的 openToken。答复见 LightAppURLResponse
 */
public class LightAppURLRequest extends Request {
	private String mid;
	private String appid;
	private String urlParam;
	/**
	 * Null unless setOpenToken is called, which the class comment limits to apps of another
	 * enterprise opened by scanning a code.
	 */
	private String openToken;

	@Override
	public Pair[] getParams() {
		return Pair.p("mid", mid).p("appid", appid).p("urlParam", urlParam).p("openToken", openToken).get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(2, "lightapp/url");
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setUrlParam(String urlParam) {
		this.urlParam = urlParam;
	}

	public void setOpenToken(String openToken) {
		this.openToken = openToken;
	}
}
