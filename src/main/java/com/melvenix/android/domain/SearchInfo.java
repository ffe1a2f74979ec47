package com.melvenix.android.domain;

import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.t9.T9SearchResult;

import java.util.List;

/**
 * One row of the local/web search results.
 * searchType: 0 person, 1 group, 2 public account, 3 file, others message results.
 */
public class SearchInfo {
	public int searchType;
	public PersonDetail person;
	public Group group;
	public RecMessageItem message;
	/** ids of the persons whose names matched (group search by member) */
	public List<String> personIds;
	public T9SearchResult t9SearchResult;
	/** true on the last row shown when more results exist than the limit */
	public boolean ifNextUpToLimit;
}
