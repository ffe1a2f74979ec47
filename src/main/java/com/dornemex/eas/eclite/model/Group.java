/*
 * Models a conversation group and its cached state. Groups come from the database through
 * fromCursor or from server replies; fromCursor hands each row to getGroupFromCache, which fills
 * missing participants and the last message from a static LRU cache of up to 200 groups or from
 * the database, then stores the group back there. The status field is a bit set read and toggled
 * by the is... methods, and isManager parses managerIds on demand to answer ownership checks.
 */
package com.dornemex.eas.eclite.model;

import android.database.Cursor;
import androidx.collection.LruCache;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Group extends HeaderController.Header {

	private static final long serialVersionUID = 1L;

	public String adminUsers;
	private static final int MAX_CACHE_SIZE = 200;
	//key=groupId;value=group
	private static final LruCache<String, Group> LRUCACHE = new LruCache<String, Group>(MAX_CACHE_SIZE); //静态成员
	public static final int STICK_LEVEL_FIRST = 10;
	public static final int STICK_LEVEL_SECOND = 5;
	public static final int STICK_LEVEL_FINALLY = 1;
	/**
	 * 虚拟ID
	 */
	public static final String PERSON_ID_MSG_TODO = "XT-10001";
	/**
	 * 置顶类型
	 */
	public int stickFlag = 0;
	/**
	 * 虚拟公众号组的ID
	 */
	public static final String INVENTED_GROUP_ID = "Android_PublicAccount";
	/**
	 * 待办事项消息组类型
	 */
	public static final int TODO_MSG_GROUP_TYPE = 8;
	//管理员ID列表
	public String managerIds;
	public ArrayList<String> managerList;

	public String groupId;
	public String channelId;
	public String creator;
	public int groupType;
	public String headerUrl;
	public String groupName;
	public String notifyDesc;
	public int notifyType;
	/**
	 * Bit set: bit 0 enabled, bit 1 push, bit 2 top, bit 3 collected, bit 4 external. The default
	 * 3 (binary 011) means enabled and pushed, not top.
	 */
	public int status = 3;

	public int fold = 0;

	public int manager = 0;

	public int partnerType;
	public boolean isSubscribeGroup = false;
	/**显示未读的总数*/
	public int unreadCount;
	public int unreadCount_ = 0;
	public int unreadVdCount;

	public String[] paticipantUrls;

	public String tag;
	public String subTag;
	public String menuStr;
	public List<XtMenu> menu = new ArrayList<XtMenu>();

	//最后一条消息时间
	public String lastMsgSendTime;
	//草稿内容
	public String draftMsg;
	//最后改变的时间
	public String lastDraftTime;

	//会议组织者
	public String mCallOrganizer;

	public List<PersonDetail> paticipant = new LinkedList<PersonDetail>();

	public String publicId;
	//能否发会议
	public int micDisable = 0;
	//群组是否在呼
	public int mCallStatus = 0;
	//会议开始时间
	public long mCallStartTime;
	//判断该用户是否在这条讨论组里
	public int delFlag = 0;
  //会议创建人
	public String mcallCreator;
	// @标识未读人数
	public int mentionUnreadCount;
	public String lastMsgId;
	public String lastMsgContent;
	public int lastMsgType;
	public transient RecMessageItem lastMsg;

	/**
	 * 存人员ID,取不到paticipant时使用
	 */
	public List<String> paticipantIds = new LinkedList<String>();

	@Override
	public String toString() {
		return "groupId:"+groupId + " groupName:"+ groupName + " unreadCount:" + unreadCount;
	}

	/**
	 * 判断是否是外部群组
	 */
	public boolean isExtGroup() {
		// Bit 4 of status, e.g. status 19 (binary 10011) is external; a groupId ending with the
		// configured outer suffix also counts.
		return (this.status >> 4 & 1) == 1 || isExtGroupByGroupId(groupId);
	}

	/**
	 * 判断两个个人身份下,群主是否为本人
	 * @return
	 */
	public boolean isGroupManagerIsMe() {
		if (StringUtils.isStickBlank(this.managerIds)) {
			//群主是否为空
			return false;
		}
		// External groups compare managerIds with the user's extId, other groups with the user's
		// id.
		if (isExtGroup()) {
			//外部群
			return isManager(Me.get().getExtId());
		}
		return isManager(Me.get().id);
	}

	public static boolean isExtGroupByGroupId(String groupId) {
		return groupId != null && groupId.endsWith(MelvenixConfiguration.OUTER_ENDING);
	}

	public String getGroupName() {
		// The virtual public-account group shows a fixed resource title instead of its stored
		// name.
		return isStickSecond() ? AndroidUtils.getResourceString(AndroidUtils.appCtx(),
				R.string.title_public_account_kingdee) : groupName;
	}

	public boolean isStickFirst() {

		// Only the first participant is checked; the group sticks first when that person has the
		// to-do virtual id.
		boolean isTodoAccount = false;
		if (paticipant != null && !paticipant.isEmpty()) {
			PersonDetail person = paticipant.get(0);
			if (person != null) {
				isTodoAccount = PERSON_ID_MSG_TODO.equals(person.id);
			}
		}
		return isTodoAccount;
	}

	/**
	 * 虚拟公众号组排在第二级置顶
	 * @return 是否置顶
	 */
	public boolean isStickSecond() {
		return isInventGroup();
	};
	public boolean isStickFinally() {
		return false;
	}
	/**
	 * @return 是否为虚拟公众号组
	 */
	public boolean isInventGroup() {
		return INVENTED_GROUP_ID.equals(this.groupId);
	}

	/**
	 * 是否为公众号
	 * @return
	 */
	public boolean isPublicAccount() {
		// Types 3 through 8 inclusive, so the to-do group type 8 also counts as a public account.
		return groupType >= 3 && groupType <=8;
	}

	public boolean isUnableChatBottom() {
		// The bottom chat input is unavailable when the group is disabled or of type 7 or the
		// to-do type.
		return !isEnable() || groupType == 7 || groupType == TODO_MSG_GROUP_TYPE;
	}

	/**
	 * 判断群组是否接收，第一位是否为1
	 * @return
	 */
	public boolean isEnable() {
		return (status & 1) == 1;
	}

	/**
	 *判断是否消息接收，第二位是否为1
	 */
	public boolean isEnablePush() {
		return (status >> 1 & 1) == 1;
	}

	/**
	 * 第四位是否为1
	 * @return
	 */
	public boolean isCollected() {
		return (status >> 3 & 1) == 1;
	}


	/**
	 * 切换第三位(置顶)
	 */
	public void setTop() {
		// Toggles bit 2 by arithmetic: status 3 becomes 7 and 7 becomes 3; testing the bit first
		// keeps the subtraction from touching other bits.
		if ((status >> 2 & 1) == 1) {
			status -= 4;
		} else {
			status += 4;
		}
	}

	/**
	 * 是否置顶
	 * @return
	 */
	public boolean isTop() {
		return (status >> 2 & 1) == 1;
	}

	public boolean isTodoGroup() {
		return groupType == Group.TODO_MSG_GROUP_TYPE;
	}
	
	public static void clearGroupCache() {
		LRUCACHE.evictAll();
	}
	
	public static void addGroupToCache(Group group) {
		if(group != null)
			LRUCACHE.put(group.groupId, group);
	}
	
	/**
	 * Fills gaps in original from the cached group with the same groupId or from the database,
	 * then caches and returns that same object. Lists are taken by reference from the cached
	 * entry, not copied.
	 */
	public static Group getGroupFromCache(Group original) {
		if(original == null)
			return null;
		Group group = LRUCACHE.get(original.groupId);
		
		
		//参加群组的人
		if(original.paticipantIds == null || original.paticipantIds.size() == 0){
			//群组人员为空
			if(group != null && group.paticipantIds!=null && group.paticipantIds.size() > 0 ){
				original.paticipantIds = group.paticipantIds;
				
			}else {
				//从数据库加载
				original.paticipantIds = XTMessageDataHelper.loadPaticipantIds(original.groupId);
			}
		}
		
		// When paticipantUrls is set, as fromCursor does from the paticipantCache column,
		// participants are only borrowed from the cache and never loaded from the database here.
		if (original.paticipantUrls != null && original.paticipantUrls.length != 0) {
			if ((original.paticipant == null || original.paticipant.size() == 0) && group != null
					&& group.paticipant != null && group.paticipant.size() > 0) {
				original.paticipant = group.paticipant;
			}
		}else {
			if(original.paticipant == null || original.paticipant.size() == 0){
				if(group != null&&group.paticipant != null && group.paticipant.size() > 0 ){
					original.paticipant = group.paticipant;
					
				}else {
					//从数据库加载
					original.paticipant = XTMessageDataHelper.loadPaticipant(original.groupId);
				}
			}
		}
		
		
		 //获取最后一条消息，如果最后一条消息为空通过MsgId去查找
		if(group != null && group.lastMsg != null){
			original.lastMsg = group.lastMsg;
		}else {
			 if (original.lastMsgContent == null && original.lastMsgId != null) {
	        	   original.lastMsg = MsgCacheItem.loadMsg(original.lastMsgId);
	         }
		}
		
		// For type 2, participants are loaded from the database if still empty, so a blank
		// nickname on the last message can be filled from the participant whose id matches
		// fromUserId.
		if(original.groupType == 2){
			if(original.paticipant == null || original.paticipant.size() == 0)
				original.paticipant = XTMessageDataHelper.loadPaticipant(original.groupId);
			if(original.paticipant != null){
				if(original.lastMsg != null && StringUtils.isBlank(original.lastMsg.nickname)){//补全为空的nickname
					  for(PersonDetail per3 : original.paticipant){
						  if(per3 != null && per3.id != null &&  original.lastMsg != null && per3.id.equals(original.lastMsg.fromUserId)){
							  original.lastMsg.nickname = per3.name;
						  }
					  }
				}
			}
		}
		// Caching original replaces any earlier entry, so later lookups for this groupId see these
		// merged fields.
		addGroupToCache(original);
		return original;
	}
	
	
	/**
	 * getColumnIndex returns -1 for a missing column, so every column read here except creator and
	 * adminUsers is expected in the query.
	 */
	public static Group fromCursor(Cursor cursor) {
		Group data = new Group();
		data.groupId = cursor
				.getString(cursor.getColumnIndex("groupId"));
		data.groupType = cursor
				.getInt(cursor.getColumnIndex("groupType"));
		data.headerUrl = cursor.getString(cursor
				.getColumnIndex("headerUrl"));
		data.groupName = cursor.getString(cursor
				.getColumnIndex("groupName"));
		data.status = cursor.getInt(cursor
				.getColumnIndex("status"));
		data.unreadVdCount = cursor.getInt(cursor
				.getColumnIndex("unreadVdCount"));
		data.unreadCount = cursor.getInt(cursor
				.getColumnIndex("unreadCount"));
		data.lastMsgSendTime = cursor.getString(cursor
				.getColumnIndex("lastMsgSendTime"));
		
		data.draftMsg = cursor.getString(cursor
				.getColumnIndex("draftContent"));
		data.lastDraftTime = cursor.getString(cursor
				.getColumnIndex("lastChangedTime"));
		
		data.publicId = cursor.getString(cursor.getColumnIndex("publicId"));
		
		data.mCallOrganizer = cursor.getString(cursor.getColumnIndex("mCallOrganizer"));
		
		data.channelId = cursor.getString(cursor.getColumnIndex("channelId"));

		data.mcallCreator = cursor.getString(cursor.getColumnIndex("mcallCreator"));
		
		data.micDisable = cursor.getInt(cursor.getColumnIndex("micDisable"));
		
		data.mCallStartTime = cursor.getLong(cursor.getColumnIndex("mCallStartTime"));
		
		data.mCallStatus = cursor.getInt(cursor.getColumnIndex("mCallStatus"));
		data.notifyDesc = cursor.getString(cursor.getColumnIndex("notifyDesc"));
		data.notifyType = cursor.getInt(cursor.getColumnIndex("notifyType"));
		data.delFlag = cursor.getInt(cursor.getColumnIndex("delFlag"));
		data.mentionUnreadCount = cursor.getInt(cursor.getColumnIndex("mentionUnreadCount"));
		data.stickFlag = cursor.getInt(cursor.getColumnIndex("stickFlag"));
		//管理员ID
		data.managerIds = cursor.getString(cursor.getColumnIndex("managerIds"));
		
		
		// With no draft time, lastDraftTime takes lastMsgSendTime, so it is null only when both
		// are.
		if(TextUtils.isEmpty(data.lastDraftTime)){
			data.lastDraftTime = data.lastMsgSendTime;
		}
		data.lastMsgId = cursor.getString(cursor.getColumnIndex("lastMsgId"));
		data.lastMsgContent = cursor
				.getString(cursor.getColumnIndex("lastMsgContent"));
		String paticipantCache = cursor.getString(cursor
				.getColumnIndex("paticipantCache"));
		// The participant URLs are stored joined by three commas, e.g. a,,,b,,,c gives three
		// entries.
		if (paticipantCache != null) {
			data.paticipantUrls = paticipantCache.split(",,,");
		}
		data.tag = cursor.getString(cursor.getColumnIndex("tag"));
		data.subTag = cursor.getString(cursor.getColumnIndex("subTag"));

		data.fold = cursor.getInt(cursor.getColumnIndex("fold"));

		data.manager = cursor.getInt(cursor.getColumnIndex("manager"));

		data.partnerType = cursor.getInt(cursor.getColumnIndex("partnerType"));

		data.menuStr = cursor.getString(cursor.getColumnIndex("menu"));

		// creator and adminUsers are read only when the cursor has those columns, so queries
		// without them still work.
		String[] columnNames = cursor.getColumnNames();
		for (int i = 0; i < columnNames.length; i++) {
			if (columnNames[i].equals("creator")) {
				data.creator = cursor.getString(cursor.getColumnIndex("creator"));
			} else if (columnNames[i].equals("adminUsers")) {
				data.adminUsers = cursor.getString(cursor.getColumnIndex("adminUsers"));
			}
		}

		// A menu entry that fails to parse stops the loop and logs the error; entries parsed
		// before it stay in menu.
		if (data.menuStr != null && !"".equals(data.menuStr)) {
			try {
				JSONArray jsonArr = new JSONArray(data.menuStr);

				for (int i = 0; i < jsonArr.length(); i++) {
				data.menu.add(XtMenu.parse(jsonArr.getJSONObject(i)));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return Group.getGroupFromCache(data);
	}


	public boolean isManager(String userId) {
		if(StringUtils.isStickBlank(userId) || StringUtils.isStickBlank(managerIds)){
			return false;
		}
		// Without a bracket, managerIds is treated as plain text and matched by substring; with
		// one, it is parsed as a JSON array once, kept in managerList and reused on later calls.
		if(managerIds.indexOf("[")<0){
			return managerIds.contains(userId);
		}else {
			if(managerList == null){
				try {
					JSONArray jsonArray = new JSONArray(managerIds);
					managerList = new ArrayList<>();
					for (int i = 0; i < jsonArray.length(); i++) {
						managerList.add(jsonArray.get(i).toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return managerList!=null && managerList.contains(userId);
		}
	}

	/**
	 * 单聊时返回对方用户,否则返回null
	 */
	public PersonDetail getSinglePerson() {
		// Only for type 1; returns the first participant id that is not the current user, looked
		// up in the person cache, or null when every id is the current user.
		if (this.groupType == 1 && this.paticipantIds != null && !this.paticipantIds.isEmpty()) {
			for (String id : this.paticipantIds) {
				if (Me.get().isCurrentMe(id))
					continue;
				return PersonCacheItem.getPersonDetail(id);
			}
		}
		return null;
	}
}
