/*
 * Mutable holder for one search result row, filled field by field by its callers. searchType says
 * which kind of row it is, and the person, group, message, personIds and T9 fields start out null
 * until set.
 */
package com.melvenix.android.domain;

import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.t9.T9SearchResult;

import java.util.List;

/**
 * 本地/网络搜索结果的一行
 * searchType：0 人员，1 群组，2 公众号，3 文件，其他为消息结果
 */
public class SearchInfo {
	public int searchType;
	public PersonDetail person;
	public Group group;
	public RecMessageItem message;
	/** 名字匹配上的人员ID（按成员搜索群组） */
	public List<String> personIds;
	public T9SearchResult t9SearchResult;
	/** 结果多于上限时，在显示的最后一行为true */
	public boolean ifNextUpToLimit;
}
