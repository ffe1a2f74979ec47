/*
 * Caches the groups that belong to public accounts in a PublicGroupCacheItem table with one row
 * per groupId. loadGroups lists a public account's groups newest first, and loadGroup reads a
 * single group. Both read rows through cursor2groups and then attach each group's last message
 * from MsgCacheItem and its participants from GroupCacheItem. insertOrUpdate writes the group row
 * and then stores its last message, its participant list and, optionally, person records through
 * the other cache classes. The remaining methods change unread counts, last-message fields or
 * lastUpdateTime in place, or delete a group together with its ParticipantCacheItem rows.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PublicGroupCacheItem extends Store {
	private static final long serialVersionUID = 1L;
	public static final PublicGroupCacheItem DUMY = new PublicGroupCacheItem();

	@Override
	public String getCreateSQL() {
		return "CREATE TABLE PublicGroupCacheItem (_id INTEGER PRIMARY KEY AUTOINCREMENT, groupId VARCHAR NOT NULL ,publicId VARCHAR,groupType INTEGER NOT NULL  DEFAULT 1, groupName VARCHAR, headerUrl VARCHAR, unreadCount INTEGER NOT NULL  DEFAULT 0, unreadVdCount INTEGER NOT NULL  DEFAULT 0, status INTEGER NOT NULL  DEFAULT 0, lastMsgId VARCHAR,lastMsgContent VARCHAR,lastMsgSendTime VARCHAR,lastUpdateTime VARCHAR,tag VARCHAR,manager INTEGER NOT NULL  DEFAULT 0,subTag VARCHAR,fold INTEGER NOT NULL  DEFAULT 0, menu VARCHAR,delFlag VARCHAR DEFAULT 0, paticipantCache VARCHAR,lastChangedTime VARCHAR, draftContent VARCHAR, notifyDesc VARCHAR, mCallOrganizer VARCHAR, channelId INTEGER, mcallCreator VARCHAR, micDisable INTEGER NOT NULL DEFAULT 0, mCallStartTime INTEGER DEFAULT 0, mCallStatus INTEGER DEFAULT 0, notifyType INTEGER, mentionUnreadCount INTEGER, stickFlag INTEGER DEFAULT 0, managerIds VARCHAR, partnerType INTEGER DEFAULT 0 )";
	}

	@Override
	public String getPostCreatSQL() {
		// This composite index matches the filter and sort in loadGroups. It is not unique, so
		// insertOrUpdate's update-before-insert is what keeps groupId rows single.
		return "CREATE INDEX PublicGroupCacheItemPID ON PublicGroupCacheItem(publicId, lastMsgSendTime desc);";
	}

	/**
	 * Returns null when no row matches or the query throws. The early return inside the try still
	 * passes through finally, so the cursor is closed.
	 */
	public static String getGroupLastUpdateTime(String groupid) {
		Cursor cursor = null;
		try {
			cursor = StoreManager.db().rawQuery("SELECT lastUpdateTime FROM PublicGroupCacheItem WHERE groupId=?",
					new String[] { groupid });
			if (cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndex("lastUpdateTime"));
			}
		} catch (Exception e) {
			// 查询失败时返回null
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Reads every row into a Group, filling only the columns listed and leaving fields such as
	 * lastMsg and paticipant for the callers. The cursor is closed in every case, and on any read
	 * error the method returns null rather than an empty list.
	 */
	private static List<Group> cursor2groups(Cursor c) {
		List<Group> groups = new LinkedList<Group>();
		try {
			int numRows = c.getCount();
			c.moveToFirst();

			// The loop runs getCount times and moves forward one row per pass, so an empty cursor
			// yields an empty list.
			for (int i = 0; i < numRows; i++) {
				Group g = new Group();
				g.groupId = c.getString(c.getColumnIndex("groupId"));
				g.publicId = c.getString(c.getColumnIndex("publicId"));
				g.groupType = c.getInt(c.getColumnIndex("groupType"));
				g.groupName = c.getString(c.getColumnIndex("groupName"));
				g.status = c.getInt(c.getColumnIndex("status"));
				g.unreadCount = c.getInt(c.getColumnIndex("unreadCount"));
				g.lastMsgSendTime = c.getString(c
						.getColumnIndex("lastMsgSendTime"));
				String lastMsgId = c.getString(c.getColumnIndex("lastMsgId"));
				g.lastMsgId = lastMsgId;
				String managerId = c.getString(c.getColumnIndex("managerIds"));
				g.managerIds = managerId;
				g.partnerType = c.getInt(c.getColumnIndex("partnerType"));	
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

	/**
	 * 加载公共群列表的群
	 */
	public static List<Group> loadGroups(String publicId) {
		long begin = System.currentTimeMillis();
		List<Group> groups = new LinkedList<Group>();
		Cursor c = StoreManager
				.db()
				.rawQuery(
						"SELECT * FROM PublicGroupCacheItem where publicId=? ORDER BY lastMsgSendTime DESC",
						new String[] { publicId });

		groups = cursor2groups(c);
		List<String> msgids = new LinkedList<String>();
		List<String> groupIds = new LinkedList<String>();
		// A set, so a person who is in several groups is requested from the cache only once.
		Set<String> personIds = new HashSet<String>();
		for (Group g : groups) {
			if (!StringUtils.isBlank(g.lastMsgId)) {
				msgids.add(g.lastMsgId);
			}
			groupIds.add(g.groupId);
		}
		// Participant ids, last messages and person details are each fetched in a single batch
		// call for all groups rather than once per group.
		Map<String, List<String>> gp = GroupCacheItem
				.loadPaticipantIds(groupIds);

		for (List<String> id : gp.values()) {
			personIds.addAll(id);
		}
		Map<String, RecMessageItem> rmi = MsgCacheItem.loadMsg(msgids);

		Map<String, PersonDetail> persons = GroupCacheItem.loadPaticipant(personIds);

		for (Group g : groups) {
			if (!StringUtils.isBlank(g.lastMsgId)) {
				g.lastMsg = rmi.get(g.lastMsgId);
			}
			g.paticipant = new LinkedList<PersonDetail>();
			List<String> ids = gp.get(g.groupId);
			for (String id : ids) {
				PersonDetail person = persons.get(id);
				// Ids with no cached person are logged and skipped, so a group's paticipant list
				// can be shorter than its id list.
				if (person == null) {
					LogUtil.d("Group loadPersonDetail", id + " not exists!");
					continue;
				}
				g.paticipant.add(person);
			}

		}

		LogUtil.d("Group loadGroups", "size:" + groups.size() + "   cost:"
				+ (System.currentTimeMillis() - begin));
		return groups;
	}

	/**
	 * 更新群未读数，最后消息id和发送时间非空时一并更新
	 */
	public static void updateGroupUnreadCount(String groupId, int unreadCount,
			String messageId, String lastMessageSendTime) {
		// Builds the SET clause piece by piece, and param must follow the placeholder order:
		// unreadCount, then the optional lastMsgId and lastMsgSendTime, then groupId for the
		// WHERE. For example, unreadCount 5, messageId "m1" and a blank time give
		// "unreadCount=?,lastMsgId=?" with params [5, "m1", groupId].
		String s = "unreadCount=?";
		List<Object> param = new ArrayList<Object>();
		param.add(unreadCount);
		if (!StringUtils.isBlank(messageId)) {
			s += ",lastMsgId=?";
			param.add(messageId);
		}
		if (!StringUtils.isBlank(lastMessageSendTime)) {
			s += ",lastMsgSendTime=?";
			param.add(lastMessageSendTime);
		}
		param.add(groupId);
		StoreManager
				.db()
				.execSQL(
						"UPDATE PublicGroupCacheItem SET " + s + " WHERE groupId=?",
						param.toArray(new Object[param.size()]));
	}

	/**
	 * Update only. If the group has no row, nothing is written.
	 */
	public static void updateLastUpdateTime(String groupId,
			String lastUpdateTime) {
		ContentValues values = new ContentValues();
		values.put("lastUpdateTime", lastUpdateTime);
		StoreManager.getInstance().getDb()
				.update("PublicGroupCacheItem", values, "groupId=?", new String[] { groupId });
	}

	/**
	 * Unlike getGroupLastUpdateTime, this returns "" rather than null when nothing is found, and
	 * it reads the value only when exactly one row matches. Two rows for one groupId give "".
	 */
	public static String getUpdateLastUpdateTime(String groupid) {
		String lastUpdateTime = "";
		Cursor cursor = null;
		try {
			cursor = StoreManager
					.getInstance()
					.getDb()
					.query("PublicGroupCacheItem",
							new String[] { "lastUpdateTime" },
							"groupId=?",
							new String[] { groupid }, null, null, null);
			cursor.moveToFirst();
			int numRows = cursor.getCount();
			if (numRows == 1) {
				int cindex = cursor
						.getColumnIndex("lastUpdateTime");
				lastUpdateTime = cursor.getString(cindex);
			}
		} catch (Exception e) {
			LogUtil.v("PublicGroupCacheItem", e.getMessage(), e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return lastUpdateTime;
	}

	/**
	 * Returns null when no row matches. Otherwise it loads the last message and the participants
	 * for this single group.
	 */
	public static Group loadGroup(String groupid) {
		Cursor c = StoreManager.db().rawQuery("SELECT * FROM PublicGroupCacheItem WHERE groupId=?",
				new String[] { groupid });
		List<Group> groups = PublicGroupCacheItem.cursor2groups(c);
		Group g = groups.isEmpty() ? null : groups.get(0);
		if (g == null) {
			return null;
		}
		if (!StringUtils.isBlank(g.lastMsgId)) {
			g.lastMsg = MsgCacheItem.loadMsg(g.lastMsgId);
		}
		g.paticipant = GroupCacheItem.loadPaticipant(g.groupId);
		return g;
	}

	/**
	 * The two deletes run as separate statements, so the group row and its participant rows are
	 * removed independently.
	 */
	public static void deleteGroup(String groupId) {
		StoreManager.db().execSQL("DELETE FROM PublicGroupCacheItem WHERE groupId=?",
				new Object[] { groupId });
		StoreManager.db().execSQL("DELETE FROM ParticipantCacheItem WHERE groupId=?",
				new Object[] { groupId });
	}

	/**
	 * Counts the groups other than groupid that have unread messages. A count query returns one
	 * row, and any error leaves the result at 0.
	 */
	public static int getUnreadGroupCount(String groupid) {
		Cursor cursor = null;
		int rtn = 0;
		try {
			cursor = StoreManager
					.db()
					.rawQuery(
							"SELECT count(1) c FROM PublicGroupCacheItem WHERE unreadCount>0 and groupId<>?",
							new String[] { groupid });
			cursor.moveToFirst();
			int numRows = cursor.getCount();
			if (numRows > 0) {
				rtn = cursor.getInt(cursor.getColumnIndex("c"));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			LogUtil.v("PublicGroupCacheItem", "groupid:" + groupid, e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return rtn;
	}

	/**
	 * groupId is left out of the update values and is added only for the insert. The last message,
	 * the participants and, when isCachePerson is true, the person details are stored after the
	 * group row.
	 */
	public static void insertOrUpdate(String publicId, Group group,
			boolean isCachePerson) {
		ContentValues values = new ContentValues();
		values.put("publicId", publicId);
		values.put("groupName", group.groupName);
		values.put("unreadCount", group.unreadCount);
		values.put("groupType", group.groupType);
		values.put("status", group.status);
		if (group.lastMsg != null) {
			values.put("lastMsgId", group.lastMsg.msgId);
		} else {
			// Without a lastMsg, lastMsgId is cleared to "" while lastMsgSendTime is not set. An
			// existing row keeps its old send time, and a new row has none.
			values.put("lastMsgId", "");
		}
		values.put("groupType", group.groupType);
		if (group.lastMsg != null) {
			values.put("lastMsgSendTime",
					group.lastMsg.sendTime);
		}

		int updatedCount = StoreManager.getInstance().getDb()
				.update("PublicGroupCacheItem", values, "groupId=?", new String[] { group.groupId });
		if (updatedCount == 0) {
			values.put("groupId", group.groupId);
			StoreManager.getInstance().getDb()
					.insert("PublicGroupCacheItem", "", values);
		}

		// 消息入库
		if (group.lastMsg != null) {
			MsgCacheItem.insertOrUpdate(group.groupId, group.lastMsg);
		}
		// 群成员入库
		ParticipantCacheItem.updateGroupParticipant(group.groupId,
				group.paticipant);

		if (isCachePerson) {
			PersonCacheItem.insertOrUpdate(group.paticipant);
		}
	}
}
