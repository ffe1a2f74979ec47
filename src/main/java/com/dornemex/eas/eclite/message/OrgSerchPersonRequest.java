/*
 * Type-1 form request that sends the search text and an int start offset. begin is 0 when it was
 * never set.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 在服务端按姓名/拼音/电话搜索组织内人员，从第begin条开始
 */
public class OrgSerchPersonRequest extends Request {
	private String word;
	private int begin;

	public void setWord(String word) {
		this.word = word;
	}

	public void setBegin(int begin) {
		this.begin = begin;
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("word", word).p("begin", begin).get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/orgSearchPerson.action");
	}
}
