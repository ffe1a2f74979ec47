/*
 * Turns the server's reply for one organization node into a parent reference, a list of child
 * nodes and three person lists, then writes those persons to the local person cache. decodeBody
 * fills every field once, and the getters only hand back what it stored, so they are meaningful
 * only after the body has been decoded. When the reply has no usable data object, nothing is
 * parsed and only the isOrgNull flag is set.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.Response;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkOrgTreeInfoResponse extends Response {
	private String id;
	private String name;
	private List<OrgInfo> children = new LinkedList<OrgInfo>();
	private ArrayList<String> personIds = new ArrayList<String>();
	private ArrayList<PersonDetail> person = new ArrayList<PersonDetail>();
	private ArrayList<PersonDetail> headPerson = new ArrayList<PersonDetail>();
	private ArrayList<PersonDetail> unallotPersons = new ArrayList<PersonDetail>();
	private String parentId, parentName;
	/**
	 * Set only when the reply's data object is missing or serializes to "null"; every other field
	 * then keeps its initial value.
	 */
	private boolean isOrgNull = false;

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		JSONObject data = bodyJSON.optJSONObject("data");
		if (null != data && !"null".equals(data.toString())) {
			id = data.optString("id");
			name = data.optString("name");
			parentId = data.optString("parentId");
			parentName = data.optString("parentName");
			// parentId为'null'字符串时置为null
			if ("null".equals(parentId)) {
				parentId = null;
			}

			// Each child node gets the response's parentId rather than this node's id, and
			// personCount is kept as a string.
			if (data.has("children") && !data.isNull("children")) {
				JSONArray child = data.getJSONArray("children");
				for (int i = 0; i < child.length(); i++) {
					JSONObject o = child.getJSONObject(i);
					OrgInfo info = new OrgInfo();
					info.id = o.optString("id");
					info.name = o.optString("name");
					info.personCount = o.optString("personCount");
					info.parentId = parentId;
					info.partnerType = o.optInt("partnerType");
					children.add(info);
				}
			}
			// Unlike children, a JSON null personInfos value still reaches getJSONArray, which
			// throws and ends decodeBody before the cache is updated.
			if (data.has("personInfos")) {
				JSONArray personObj = data.getJSONArray("personInfos");
				for (int i = 0; i < personObj.length(); i++) {
					// A failing entry is skipped on its own, but its id may already be in
					// personIds even though no PersonDetail for it is stored.
					try {
						JSONObject obj = personObj.getJSONObject(i);
						personIds.add(obj.optString("id"));
						PersonDetail person_ = new PersonDetail();
						person_.id = obj.optString("id");
						person_.hasOpened = getBoolean(obj, "hasOpened")? 1 : 0;
						// A present status overrides the hasOpened flag: 0 gives -1, otherwise the
						// value shifted right one bit is used, so status 3 gives 1 and status 4
						// gives 2.
						if(obj.has("status")){
							int status = getInt(obj, "status");
							// status 为 0 时记为 -1，否则取 status 右移一位的值
							if(status == 0){
								person_.hasOpened = -1;
							}else{
								person_.hasOpened = status >> 1 ;
							}
						}
						person_.status = obj.optInt("status") ;
						person_.photoId = obj.optString("photoId");
						person_.orgUserType = obj.optInt("orgUserType");
						person_.name = obj.optString("name");
						person_.photoUrl = obj.optString("photoUrl");
						person_.oid = obj.optString("oid");
						person_.jobTitle = obj.optString("jobTitle");
						person_.partnerType = obj.optInt("partnerType");
						if (obj.optString("isPartJob").equals("1")) {
							person_.isPartTimeJob = true;
						}
						// orgUserType 1 puts the person in headPerson; any other value, including
						// a missing one read as 0, puts them in person.
						if (person_.orgUserType == 1) {
							headPerson.add(person_);
						} else {
							person.add(person_);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			//组织架构中有未分配的人的情况
			if(data.has("unallotPersons")&&(data.optJSONArray("unallotPersons") != null)){
				
				// These entries are not added to personIds and do not read orgUserType, oid or
				// partnerType.
				JSONArray personObj = data.optJSONArray("unallotPersons");
			
				for (int i = 0; i < personObj.length(); i++) {
					try {
						JSONObject obj = personObj.getJSONObject(i);
						PersonDetail person_ = new PersonDetail();
						person_.id = obj.optString("id");
						person_.hasOpened = getBoolean(obj, "hasOpened")? 1 : 0;
						if(obj.has("status")){
							int status = getInt(obj, "status");
							// status 为 0 时记为 -1，否则取 status 右移一位的值
							if(status == 0){
								person_.hasOpened = -1;
							}else{
								person_.hasOpened = status >> 1 ;
							}
						}
						person_.status = obj.optInt("status") ;
						
						person_.photoId = obj.optString("photoId");
						person_.name = obj.optString("name");
						person_.photoUrl = obj.optString("photoUrl");
						person_.jobTitle = obj.optString("jobTitle");
						if (obj.optString("isPartJob").equals("1")) {
							person_.isPartTimeJob = true;
						}
						this.unallotPersons.add(person_);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			// Runs only after all three lists are filled, so a single decode stores heads, members
			// and unassigned persons together.
			PersonCacheItem.insertOrUpdate(this.person);
			PersonCacheItem.insertOrUpdate(this.headPerson);
			PersonCacheItem.insertOrUpdate(this.unallotPersons);
			
		} else {
			isOrgNull = true;
		}
	}

	public String getParentId() {
		return parentId;
	}

	public String getParentName() {
		return parentName;
	}

	/**
	 * The getters return the stored lists themselves, so a caller's changes show up in this
	 * response.
	 */
	public ArrayList<PersonDetail> getPerson() {
		return person;
	}

	public ArrayList<PersonDetail> getheadPerson() {
		return headPerson;
	}

	public List<OrgInfo> getChildren() {
		return children;
	}

	public ArrayList<String> getPersonIds() {
		return personIds;
	}

	public String getName() {
		return name;
	}
	
	public ArrayList<PersonDetail> getUnallotPersons() {
		return this.unallotPersons;
	}
	
	public boolean isOrgNull(){
		return isOrgNull;
	}

	public String getId() {
		return id;
	}
}
