package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.XtMenu;
import com.dornemex.eas.eclite.ui.utils.DfineAction;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupCacheItem extends Store {

	private static final long serialVersionUID = 1L;
	public static final GroupCacheItem DUMY = new GroupCacheItem();

	private static List<Group> cursor2groups(Cursor c) {
		List<Group> groups = new LinkedList<Group>();
		try {
			int numRows = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < numRows; ++i) {
				Group g = new Group();
				
				g.mCallOrganizer = c.getString(c.getColumnIndex("mCallOrganizer"));
				g.publicId = c.getString(c.getColumnIndex("publicId"));
				g.channelId = c.getString(c.getColumnIndex("channelId"));
				g.mcallCreator = c.getString(c.getColumnIndex("mcallCreator"));
				g.micDisable = c.getInt(c.getColumnIndex("micDisable"));
				g.mCallStartTime = c.getLong(c.getColumnIndex("mCallStartTime"));
				g.mCallStatus = c.getInt(c.getColumnIndex("mCallStatus"));
				
				g.groupId = c.getString(c.getColumnIndex("groupId"));
				g.groupType = c.getInt(c.getColumnIndex("groupType"));
				g.groupName = c.getString(c.getColumnIndex("groupName"));
				g.headerUrl = c.getString(c.getColumnIndex("headerUrl"));
				g.status = c.getInt(c.getColumnIndex("status"));
				g.unreadVdCount = c.getInt(c.getColumnIndex("unreadVdCount"));
				g.unreadCount = c.getInt(c.getColumnIndex("unreadCount"));
				g.lastMsgSendTime = c.getString(c.getColumnIndex("lastMsgSendTime"));
				g.lastMsgId = c.getString(c.getColumnIndex("lastMsgId"));
				g.lastMsgContent = c.getString(c.getColumnIndex("lastMsgContent"));
				String[] columns = c.getColumnNames();
				for(int j = 0 ;j < columns.length ; j++){
					if(columns[j].equals("creator")){// creator/adminUsers 列不一定存在，存在时才读取
						g.creator = c.getString(c.getColumnIndex("creator"));
					} else if(columns[j].equals("adminUsers")){
						g.adminUsers = c.getString(c.getColumnIndex("adminUsers"));
					}
				}
				g.notifyDesc = c.getString(c.getColumnIndex("notifyDesc"));
				g.notifyType = c.getInt(c.getColumnIndex("notifyType"));
				g.mentionUnreadCount = c.getInt(c.getColumnIndex("mentionUnreadCount"));
				g.tag = c.getString(c.getColumnIndex("tag"));
				g.subTag = c.getString(c.getColumnIndex("subTag"));
				g.delFlag = c.getInt(c.getColumnIndex("delFlag"));
				g.fold = c.getInt(c.getColumnIndex("fold"));
				g.manager = c.getInt(c.getColumnIndex("manager"));
				g.menuStr = c.getString(c.getColumnIndex("menu"));
				g.managerIds = c.getString(c.getColumnIndex("managerIds"));
				g.partnerType = c.getInt(c.getColumnIndex("partnerType"));
				if (g.menuStr != null && !"".equals(g.menuStr)) {
					JSONArray jsonArr = new JSONArray(g.menuStr);
					for (int k = 0; k < jsonArr.length(); k++) {
						JSONObject obj = jsonArr.getJSONObject(k);
						g.menu.add(XtMenu.parse(obj));
					}
				}
				groups.add(g);
				c.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return groups;
	}

	public static void deleteGroup(String groupId) {
		StoreManager.db().execSQL("DELETE FROM GroupCacheItem WHERE groupId=?", new Object[] { groupId });
		StoreManager.db().execSQL("DELETE FROM ParticipantCacheItem WHERE groupId=?", new Object[] { groupId });
	}

	public static String getGroupLastUpdateTime(String groupId) {
		Cursor cursor = null;
		String s = null;
		try {
			cursor = StoreManager.db().rawQuery("SELECT lastUpdateTime FROM GroupCacheItem WHERE groupId=?",
					new String[] { groupId });
			if(cursor.moveToFirst()){
				s = cursor.getString(cursor.getColumnIndex("lastUpdateTime"));
			}
		} catch(Exception e){
			
		} finally {
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		
		return s;
	}

	public static String getSingleGroupId(String personid) {
		Cursor cursor_ = null;
		try {
			cursor_ = StoreManager
					.db()
					.rawQuery(
							"SELECT g.groupId FROM GroupCacheItem g, ParticipantCacheItem p WHERE g.groupId=p.groupId and (g.groupType=1 or g.groupType=3 or g.groupType=7) and p.personId=?",
							new String[] { personid });
			if (cursor_.moveToFirst()) {
				return cursor_.getString(cursor_.getColumnIndex("groupId"));
			}
		} catch (Exception e) {

		} finally {
			if (cursor_ != null && !cursor_.isClosed()) {
				cursor_.close();
			}
		}

		return null;
	}

	public static int getAllGroupTypeSize() {
		int rtn = 0;
		Cursor cursor = null;
		try {
			cursor = StoreManager.db().rawQuery("SELECT count(1) c FROM GroupCacheItem where groupType = 2 ", null);
			cursor.moveToFirst();
			int numRows = cursor.getCount();
			if (numRows > 0) {
				rtn = cursor.getInt(cursor.getColumnIndex("c"));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return rtn;
	}

	public static int getUnreadGroupCount(String groupId, String tag) {
		int rtn = 0;
		Cursor cursor = null;
		try {
			if (StringUtils.isBlank(tag)) {
				cursor = StoreManager.db().rawQuery(
						"SELECT count(1) c FROM GroupCacheItem WHERE unreadCount>0 and groupType<>5 and groupId<>?",
						new String[] { groupId });
			} else {
				cursor = StoreManager.db().rawQuery(
						"SELECT count(1) c FROM GroupCacheItem WHERE unreadCount>0 and groupId<>? and tag like ?",
						new String[] { groupId, "% " + tag + " %" });
			}
			cursor.moveToFirst();
			int numRows = cursor.getCount();
			if (numRows > 0) {
				rtn = cursor.getInt(cursor.getColumnIndex("c"));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			LogUtil.v("GroupCacheItem", "groupid:" + groupId, e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return rtn;
	}

	public static int getUnreadGroupMsgCount(String groupId, String tag) {
		int rtn = 0;
		Cursor cursor = null;
		try {
			if (StringUtils.isBlank(tag)) {
				cursor = StoreManager.db().rawQuery(
						"SELECT sum(unreadCount) c FROM GroupCacheItem WHERE unreadCount>0 and groupType<>5 and groupId<>?",
						new String[] { groupId });
			} else {
				cursor = StoreManager.db().rawQuery(
						"SELECT sum(unreadCount) c FROM GroupCacheItem WHERE unreadCount>0 and groupId<>? and tag like ?",
						new String[] { groupId, "% " + tag + " %" });
			}
			cursor.moveToFirst();
			int numRows = cursor.getCount();
			if (numRows > 0) {
				rtn = cursor.getInt(cursor.getColumnIndex("c"));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			LogUtil.v("GroupCacheItem", "groupid:" + groupId, e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return rtn;
	}
	

	public static String getUpdateLastUpdateTime(String groupId) {
		String rtn = "";
		Cursor cursor = null;
		try {
			cursor = StoreManager.getInstance().getDb().query("GroupCacheItem", new String[] { "lastUpdateTime" },
					"groupId=?", new String[] { groupId }, null, null, null);
			cursor.moveToFirst();
			int numRows = cursor.getCount();
			if (numRows == 1) {
				int cindex = cursor.getColumnIndex("lastUpdateTime");
				rtn = cursor.getString(cindex);
			}
		} catch (Exception e) {
			LogUtil.v("GroupCacheItem", e.getMessage(), e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return rtn;
	}

	public static void insertOrUpdate(Group group, boolean isCachePerson) {
		ContentValues values = new ContentValues();
		values.put("groupName", group.groupName);
		values.put("publicId", group.publicId);
		values.put("headerUrl", group.headerUrl);
		values.put("unreadCount", group.unreadCount);
		values.put("groupType", group.groupType);
		values.put("status", group.status);
		values.put("tag", StringUtils.emptyIfNull(group.tag));
		values.put("subTag", StringUtils.emptyIfNull(group.subTag));
		values.put("fold", group.fold);
		values.put("manager", group.manager);
		values.put("menu", group.menuStr);
		values.put("delFlag", group.delFlag);
		if (group.lastMsg != null) {
			values.put("lastMsgId", group.lastMsg.msgId);
		} else {
			if (group.lastMsgId != null) {
				values.put("lastMsgId", group.lastMsgId);
			} else {
				values.put("lastMsgId", "");
			}
		}
		values.put("groupType", group.groupType);
		values.put("managerIds", group.managerIds);

		if (group.lastMsg != null) {
			values.put("lastMsgSendTime", group.lastMsg.sendTime);
		} else {
			if (group.lastMsgSendTime != null) {
				values.put("lastMsgSendTime", group.lastMsgSendTime);
			} else {
				values.put("lastMsgSendTime", "");
			}
		}

		int updatedCount = StoreManager.getInstance().getDb()
				.update("GroupCacheItem", values, "groupId=?", new String[] { group.groupId });

		if (updatedCount == 0) {
			values.put("groupId", group.groupId);
			StoreManager.getInstance().getDb().insert("GroupCacheItem", "", values);
		}

		if (group.lastMsg != null) {
			MsgCacheItem.insertOrUpdate(group.groupId, group.lastMsg);
		}
		ParticipantCacheItem.updateGroupParticipant(group.groupId, group.paticipant);
		if (isCachePerson) {
			PersonCacheItem.insertOrUpdate(group.paticipant);
		}
	}

	public static Group loadGroup(String groupId, String personId) {
		List<Group> groups;
		Cursor c;
		Group group = null;
		if (!StringUtils.isBlank(personId)) {
			c = StoreManager.db().rawQuery(
					"SELECT * FROM GroupCacheItem WHERE groupId in (SELECT groupId FROM ParticipantCacheItem where personId =?)",
					new String[] { personId });
		} else if (!StringUtils.isBlank(groupId)) {
			c = StoreManager.db().rawQuery("SELECT * FROM GroupCacheItem WHERE groupId=?", new String[] { groupId });
		} else {
			return group;
		}
		groups = cursor2groups(c);

		if (!groups.isEmpty()) {
			group = groups.get(0);
			if (!StringUtils.isBlank(group.lastMsgId)) {
				group.lastMsg = MsgCacheItem.loadMsg(group.lastMsgId);
			}
			group.paticipant = loadPaticipant(group.groupId);
		}
		return group;
	}

	public static List<Group> loadPubGroups() {
		long begin = System.currentTimeMillis();
		List<Group> groups = new LinkedList<Group>();
		Cursor c = StoreManager.db().rawQuery(
				"SELECT * FROM GroupCacheItem where groupType between 3 and 7  ORDER BY lastMsgSendTime DESC", null);

		groups = cursor2groups(c);

		List<String> msgids = new LinkedList<String>();
		List<String> groupIds = new LinkedList<String>();
		Set<String> personIds = new HashSet<String>();
		for (Group g : groups) {
			if (!StringUtils.isBlank(g.lastMsgId)) {
				msgids.add(g.lastMsgId);
			}
			groupIds.add(g.groupId);
		}
		Map<String, List<String>> gp = loadPaticipantIds(groupIds);
		for (List<String> id : gp.values()) {
			personIds.addAll(id);
		}
		Map<String, RecMessageItem> rmi = MsgCacheItem.loadMsg(msgids);
		Map<String, PersonDetail> persons = loadPaticipant(personIds);
		for (Group g : groups) {
			if (!StringUtils.isBlank(g.lastMsgId)) {
				g.lastMsg = rmi.get(g.lastMsgId);
			}
			g.paticipant = new LinkedList<PersonDetail>();
			List<String> ids = gp.get(g.groupId);
			for (String id : ids) {
				try {
					PersonDetail person = persons.get(id);
					if (person == null) {
						LogUtil.d("Group loadPersonDetail", id + " not exists!");
						continue;
					}
					if (person == null) {
						continue;
					}
					g.paticipant.add(person);
				} catch (Exception e) {
					continue;
				}
			}
		}
		LogUtil.d("Group loadGroups", "size:" + groups.size() + "   cost:" + (System.currentTimeMillis() - begin));
		return groups;
	}

	public static List<Group> loadGroups() {
		return loadGroups("", "");
	}

	public static List<Group> loadGroups(String tag, String groupType, String groupType2) {
		long begin = System.currentTimeMillis();
		List<Group> groups = new LinkedList<Group>();
		Cursor c = null;
		if (!StringUtils.isBlank(groupType)) {
			c = StoreManager
					.db()
					.rawQuery(
							"SELECT * FROM GroupCacheItem where groupType = 2 or groupType = 1 and delFlag!='1' ORDER BY lastMsgSendTime DESC",
							null);
		}

		groups = cursor2groups(c);
		
		List<String> msgids = new LinkedList<String>();
		List<String> groupIds = new LinkedList<String>();
		Set<String> personIds = new HashSet<String>();
		for (Group g : groups) {
			if (!StringUtils.isBlank(g.lastMsgId)) {
				msgids.add(g.lastMsgId);
			}
			groupIds.add(g.groupId);
		}
		Map<String, List<String>> gp = loadPaticipantIds(groupIds);
		for (List<String> id : gp.values()) {
			personIds.addAll(id);
		}
		Map<String, RecMessageItem> rmi = MsgCacheItem.loadMsg(msgids);

		Map<String, PersonDetail> persons = loadPaticipant(personIds);
		for (Group g : groups) {
			if (!StringUtils.isBlank(g.lastMsgId)) {
				g.lastMsg = rmi.get(g.lastMsgId);
			}
			g.paticipant = new LinkedList<PersonDetail>();
			List<String> ids = gp.get(g.groupId);
			try {
				for (String id : ids) {
					PersonDetail person = null;
					try {
						person = persons.get(id);
						if (person == null) {
							LogUtil.d("Group loadPaticipantIds", id + " not exists!");
							continue;
						}
						if (person == null) {
							continue;
						}
						g.paticipant.add(person);
					} catch (Exception e) {

					}
				}

			} catch (Exception e) {

				LogUtil.d("Group loadPersonDetail [groupId", g.groupId + "] not exists!");
			}
		}
		
		LogUtil.d("Group loadGroups", "size:" + groups.size() + "   cost:" + (System.currentTimeMillis() - begin));
		return groups;
	}

	public static List<Group> loadGroups(String tag, String groupType) {
		long begin = System.currentTimeMillis();
		List<Group> groups = new LinkedList<Group>();
		Cursor c = null;
		if (!StringUtils.isBlank(groupType)) {
			c = StoreManager
					.db()
					.rawQuery(
							"SELECT * FROM GroupCacheItem where groupType = 2 and delFlag!='1' ORDER BY lastMsgSendTime DESC",
							null);
		} else if (StringUtils.isBlank(tag)) {
			c = StoreManager.db().rawQuery("SELECT * FROM GroupCacheItem where (tag = '' or tag is null) and delFlag!='1'  ORDER BY lastMsgSendTime DESC",  
					null);
		} else {
			c = StoreManager.db().rawQuery(
					"SELECT * FROM GroupCacheItem where tag like ? and delFlag!='1'  ORDER BY lastMsgSendTime DESC",
					new String[] { tag });
		}
		
		groups = cursor2groups(c);
		List<String> msgids = new LinkedList<String>();
		List<String> groupIds = new LinkedList<String>();
		Set<String> personIds = new HashSet<String>();
		for (Group g : groups) {
			if (!StringUtils.isBlank(g.lastMsgId)) {
				msgids.add(g.lastMsgId);
			}
			groupIds.add(g.groupId);
		}
		Map<String, List<String>> gp = loadPaticipantIds(groupIds);
		for (List<String> id : gp.values()) {
			personIds.addAll(id);
		}
		Map<String, RecMessageItem> rmi = MsgCacheItem.loadMsg(msgids);

		Map<String, PersonDetail> persons = loadPaticipant(personIds);
		for (Group g : groups) {
			if (!StringUtils.isBlank(g.lastMsgId)) {
				g.lastMsg = rmi.get(g.lastMsgId);
			}
			g.paticipant = new LinkedList<PersonDetail>();
			List<String> ids = gp.get(g.groupId);
			try {
				for (String id : ids) {
					PersonDetail person = null;
					try {
						person = persons.get(id);
						if (person == null) {
							LogUtil.d("Group loadPaticipantIds", id + " not exists!");
							continue;
						}
						if (person == null) {
							continue;
						}
						g.paticipant.add(person);
					} catch (Exception e) {

					}
				}

			} catch (Exception e) {

				LogUtil.d("Group loadPersonDetail [groupId", g.groupId + "] not exists!");
			}
		}
		LogUtil.d("Group loadGroups", "size:" + groups.size() + "   cost:" + (System.currentTimeMillis() - begin));
		return groups;
	}

	public static int getPubGroupCount() {
		int count = 0;
		Cursor c = StoreManager.db().rawQuery(
				"SELECT count(groupId) as count FROM GroupCacheItem where groupType between 3 and 7 ", null);
		int result = c.getCount();
		if (result != 0) {
			c.moveToFirst();
			count = c.getInt(0);
			c.close();
		}
		return count;
	}

	public static Map<String, PersonDetail> loadPaticipant(Set<String> personId) {
		Map<String, PersonDetail> paticipants = new HashMap<String, PersonDetail>();
		List<String> list = new ArrayList<String>(personId);
		Cursor c = null;
		int len = list.size();
		if (len == 0) {
			return paticipants;
		}
		int count_sql = 0;
		List<String> argsPersonId = new ArrayList<String>();
		StringBuffer sqlWhere = new StringBuffer("(");
		for (int j = 0; j < len; j++) {
			if (count_sql < DfineAction.SELECTMAX_COUNT) {
				if (count_sql > 0) {
					sqlWhere.append(",");
				}
				sqlWhere.append("?");
				argsPersonId.add(list.get(j));
				if (j != len - 1) {
					count_sql++;
					continue;
				}
			}
			argsPersonId.add(list.get(j));
			sqlWhere.append(",?)");

			try {
				c = StoreManager
						.db()
						.rawQuery(
								"SELECT * FROM PersonCacheItem Where personId in " + sqlWhere,
								argsPersonId.toArray(new String[argsPersonId.size()]));
				int count = c.getCount();
				c.moveToFirst();
				for (int i = 0; i < count; ++i) {
					PersonDetail p = new PersonDetail();
					p.id = c.getString(c.getColumnIndex("personId"));
					p.name = c.getString(c.getColumnIndex("name"));
					p.defaultPhone = c.getString(c.getColumnIndex("defaultPhone"));
					p.department = c.getString(c.getColumnIndex("department"));
					p.jobTitle = c.getString(c.getColumnIndex("jobTitle"));
					p.hasOpened = c.getInt(c.getColumnIndex("hasOpened"));
					p.photoId = c.getString(c.getColumnIndex("photoId"));
					p.photoUrl = c.getString(c.getColumnIndex("photoUrl"));
					p.subscribe = c.getInt(c.getColumnIndex("subscribe"));
					p.fold = c.getInt(c.getColumnIndex("fold"));
					p.reply = c.getInt(c.getColumnIndex("reply"));
					p.canUnsubscribe = c.getInt(c.getColumnIndex("canUnsubscribe"));
					p.menuStr = c.getString(c.getColumnIndex("menu"));
					p.note = c.getString(c.getColumnIndex("note"));
					p.partnerType = c.getInt(c.getColumnIndex("partnerType"));
					paticipants.put(p.id, p);
					c.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null && !c.isClosed()) {
					c.close();
				}
			}
			count_sql = 0;
			sqlWhere = new StringBuffer("(");
			argsPersonId.clear();
		}
		return paticipants;
	}

	public static List<PersonDetail> loadPaticipant(String groupId) {
		List<PersonDetail> paticipants = new LinkedList<PersonDetail>();
		Cursor c = null;
		try {
			c = StoreManager
					.db()
					.rawQuery(
							"SELECT pe.* FROM ParticipantCacheItem pa LEFT JOIN PersonCacheItem pe ON pa.personId=pe.personId  Where pa.groupId=?",
							new String[] { groupId });
			int numRows = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < numRows; ++i) {
				PersonDetail p = new PersonDetail();
				p.id = c.getString(c.getColumnIndex("personId"));
				p.name = c.getString(c.getColumnIndex("name"));
				p.defaultPhone = c.getString(c.getColumnIndex("defaultPhone"));
				p.department = c.getString(c.getColumnIndex("department"));
				p.jobTitle = c.getString(c.getColumnIndex("jobTitle"));
				p.hasOpened = c.getInt(c.getColumnIndex("hasOpened"));
				p.photoId = c.getString(c.getColumnIndex("photoId"));
				p.photoUrl = c.getString(c.getColumnIndex("photoUrl"));
				p.subscribe = c.getInt(c.getColumnIndex("subscribe"));
				p.fold = c.getInt(c.getColumnIndex("fold"));
				p.reply = c.getInt(c.getColumnIndex("reply"));
				p.canUnsubscribe = c.getInt(c.getColumnIndex("canUnsubscribe"));
				p.menuStr = c.getString(c.getColumnIndex("menu"));
				p.note = c.getString(c.getColumnIndex("note"));
				p.share = c.getInt(c.getColumnIndex("share"));
				p.partnerType = c.getInt(c.getColumnIndex("partnerType"));
				paticipants.add(p);
				c.moveToNext();
			}
		} catch (Exception e) {

			return null;
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}

		return paticipants;
	}

	public static Map<String, List<String>> loadPaticipantIds(List<String> groupId) {
		Map<String, List<String>> rtn = new HashMap<String, List<String>>();
		Cursor c = null;
		int len = groupId.size();
		if (len == 0) {
			return rtn;
		}
		int count_sql = 0;
		List<String> argsGroupId = new ArrayList<String>();
		StringBuffer sqlWhere = new StringBuffer("(");
		for (int j = 0; j < len; j++) {
			if (count_sql < DfineAction.SELECTMAX_COUNT) {
				if (count_sql > 0) {
					sqlWhere.append(",");
				}
				sqlWhere.append("?");
				argsGroupId.add(groupId.get(j));
				if (j != len - 1) {
					count_sql++;
					continue;
				}
			}
			argsGroupId.add(groupId.get(j));
			sqlWhere.append(",?)");
			try {
				c = StoreManager.db().rawQuery("SELECT groupId, personId FROM ParticipantCacheItem pa Where groupId in "
						+ sqlWhere.toString(), argsGroupId.toArray(new String[argsGroupId.size()]));

				int count = c.getCount();
				c.moveToFirst();
				for (int i = 0; i < count; ++i) {
					try {
						String id = c.getString(c.getColumnIndex("personId"));
						String gId = c.getString(c.getColumnIndex("groupId"));
						List<String> list = rtn.get(gId);
						if (list == null) {
							list = new LinkedList<String>();
							rtn.put(gId, list);
						}
						list.add(id);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						c.moveToNext();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null && !c.isClosed()) {
					c.close();
				}
			}
			count_sql = 0;
			sqlWhere = new StringBuffer("(");
			argsGroupId.clear();
		}
		return rtn;
	}

	public static void updateGroupUnreadCount(String groupId, int unreadCount, String lastMessageId,
			String lastMessageSendTime) {
		String s1 = "unreadCount=?";
		List<Object> param = new ArrayList<Object>();
		param.add(unreadCount);
		if (!StringUtils.isBlank(lastMessageId)) {
			s1 += ",lastMsgId=?";
			param.add(lastMessageId);
		}
		if (!StringUtils.isBlank(lastMessageSendTime)) {
			s1 += ",lastMsgSendTime=?";
			param.add(lastMessageSendTime);
		}
		param.add(groupId);
		StoreManager.db().execSQL("UPDATE GroupCacheItem SET " + s1 + " WHERE groupId=?",
				param.toArray(new Object[param.size()]));
	}

	public static void updateLastUpdateTime(String groupId, String lastUpdateTime) {
		ContentValues values = new ContentValues();
		values.put("lastUpdateTime", lastUpdateTime);
		StoreManager.getInstance().getDb().update("GroupCacheItem", values, "groupId=?", new String[] { groupId });
	}

	public static void updateVdCount(String groupId, int count) {
		ContentValues values = new ContentValues();
		values.put("unreadVdCount", count);
		StoreManager.getInstance().getDb().update("GroupCacheItem", values, "groupId=?", new String[] { groupId });
	}

	@Override
	public String getCreateSQL() {
		return "CREATE TABLE GroupCacheItem (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "groupId VARCHAR NOT NULL ," + "publicId VARCHAR,"
				+ "groupType INTEGER NOT NULL  DEFAULT 1, " + "groupName VARCHAR," + " headerUrl VARCHAR,"
				+ " unreadCount INTEGER NOT NULL  DEFAULT 0, " + "unreadVdCount INTEGER NOT NULL  DEFAULT 0, "
				+ "status INTEGER NOT NULL  DEFAULT 0, " + "lastMsgId VARCHAR," + "lastMsgContent VARCHAR,"
				+ "lastMsgSendTime VARCHAR," + "lastUpdateTime VARCHAR,"
				+ "tag VARCHAR,"
				+ "manager INTEGER NOT NULL  DEFAULT 0,"
				+ "subTag VARCHAR,"
				+ "fold INTEGER NOT NULL  DEFAULT 0, menu VARCHAR,"
				+ "delFlag VARCHAR DEFAULT 0, paticipantCache VARCHAR,"
				+ "lastChangedTime VARCHAR, draftContent VARCHAR, notifyDesc VARCHAR, "
				+ "mCallOrganizer VARCHAR, channelId INTEGER, mcallCreator VARCHAR, "
				+ "micDisable INTEGER NOT NULL DEFAULT 0, mCallStartTime INTEGER DEFAULT 0, "
				+ "mCallStatus INTEGER DEFAULT 0, notifyType INTEGER, mentionUnreadCount INTEGER, "
				+ "stickFlag INTEGER DEFAULT 0, managerIds VARCHAR, "
				+ "partnerType INTEGER DEFAULT 0)";
	}

	@Override
	public String getPostCreatSQL() {
		return "CREATE INDEX GroupCacheItemST ON GroupCacheItem(lastMsgSendTime desc);";
	}

	public static void updateStatus(String groupId, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		StoreManager.getInstance().getDb().update("GroupCacheItem", values, "groupId=?", new String[] { groupId });
	}
}
