/*
 * Sends userName and langKey as set through the setters, with type 3 and action
 * "openaccess/user/switchlanguage".
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 切换账号的界面语言（服务端按该语言返回消息等内容）
 */
public class SwitchLanguageRequest extends Request {

	private String userName;
	/** 语言代码：zh、en */
	private String langKey;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setLangKey(String langKey) {
		this.langKey = langKey;
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(3, "openaccess/user/switchlanguage");
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("userName", userName).p("langKey", langKey).get();
	}
}
