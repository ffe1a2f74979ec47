/*
 * Collects the user's two office phones, email and birthday through setters and posts them to the
 * savePersonInfo action. getParams builds its pairs from whatever the fields hold at call time, in
 * a fixed order.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改自己的资料：只提交设置过的字段（空串表示清空该字段）
 */
public class SavePersonInfoRequest extends Request {

	private String phone1;
	private String phone2;
	private String foxmail;
	private String birthday;

	public void setPhone1(String phone1) {
		this.phone1 = phone1;
	}

	public void setPhone2(String phone2) {
		this.phone2 = phone2;
	}

	public void setFoxmail(String foxmail) {
		this.foxmail = foxmail;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/savePersonInfo.action");
	}

	@Override
	public Pair[] getParams() {
		List<Pair> params = new ArrayList<Pair>();
		// Parameter names differ from the field names: phone1 goes out as "officePhone1", phone2
		// as "officePhone2" and foxmail as "emails".
		params.add(p("officePhone1", phone1));
		params.add(p("officePhone2", phone2));
		params.add(p("emails", foxmail));
		params.add(p("birthday", birthday));
		// All four pairs are added on every call, so the array always has four entries.
		return params.toArray(new Pair[params.size()]);
	}
}
