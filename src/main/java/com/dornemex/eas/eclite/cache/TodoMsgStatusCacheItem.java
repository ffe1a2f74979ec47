package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.melvenix.android.data.TaskCategory;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.TodoMsgStatusUtil;
import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.MessageAttach;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.RecMessageTodoItem;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class TodoMsgStatusCacheItem extends Store {
	/**
	 * Set to each non-null groupId handed to insertOrUpdate(String, RecMessageItem, boolean).
	 */
	private static String mGroupId = null;

	private static final long serialVersionUID = 1L;

	/**
	 * Shared instance of this Store. getCreateSQL is an instance method, so an object is needed to
	 * get the table schema.
	 */
	public static final TodoMsgStatusCacheItem DUMY = new TodoMsgStatusCacheItem();

	/**
	 * Maps the current cursor row to a RecMessageItem, reading columns by name so their order in
	 * the table does not matter. The cursor must already be on a row. The attachment list is not
	 * built here; each caller parses paramJson itself.
	 */
	private static RecMessageItem cursor2Msg(Cursor cursor) {
		RecMessageItem msg = new RecMessageItem();
		msg.msgId = cursor.getString(cursor.getColumnIndex("msgId"));
		msg.groupId = cursor.getString(cursor.getColumnIndex("groupId"));
		msg.fromUserId = cursor.getString(cursor.getColumnIndex("fromUserId"));
		msg.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
		msg.sendTime = cursor.getString(cursor.getColumnIndex("sendTime"));
		// A NULL sendTime column is turned into an empty string, so sendTime is never null on a
		// loaded message.
		if (msg.sendTime == null) {
			msg.sendTime = "";
		}
		msg.content = cursor.getString(cursor.getColumnIndex("content"));
		msg.msgLen = cursor.getInt(cursor.getColumnIndex("msgLen"));
		msg.msgType = cursor.getInt(cursor.getColumnIndex("msgType"));
		msg.status = cursor.getInt(cursor.getColumnIndex("status"));
		msg.direction = cursor.getInt(cursor.getColumnIndex("direction"));
		msg.isGif = cursor.getInt(cursor.getColumnIndex("isGif"));
		msg.paramJson = cursor.getString(cursor.getColumnIndex("paramJson"));
		msg.bgType = cursor.getString(cursor.getColumnIndex("bgType"));
		msg.notifyDesc = cursor.getString(cursor.getColumnIndex("notifyDesc"));
		msg.notifyType = cursor.getInt(cursor.getColumnIndex("notifyType"));
		msg.notifyStatus = cursor.getInt(cursor.getColumnIndex("notifyStatus"));
		// insertOrUpdate stores this as 0 or 1; any value other than 1 reads back as false.
		msg.important = cursor.getInt(cursor.getColumnIndex("important")) == 1 ? true : false;
		msg.unReadUserCount = cursor.getInt(cursor.getColumnIndex("unReadUserCount"));
		msg.sourceMsgId = cursor.getString(cursor.getColumnIndex("sourceMsgId"));

		RecMessageTodoItem msgItem = new RecMessageTodoItem();
		if (!StringUtils.isStickBlank(msg.sourceMsgId)) {
			msgItem.msgId = msg.sourceMsgId;
			msgItem.msgFrom = "pubacc";
		} else {
			msgItem.msgId = msg.msgId;
			msgItem.msgFrom = "other";
		}

		msgItem.readStatus = cursor.getInt(cursor.getColumnIndex("readStatus"));
		msgItem.todoStatus = cursor.getString(cursor.getColumnIndex("todoStatus"));
		msg.mTodoStatusItem = msgItem;

		return msg;
	}

	private static RecMessageTodoItem cursor2MsgTodo(Cursor cursor, RecMessageItem msg) {
		RecMessageTodoItem msgItem = new RecMessageTodoItem();

		msgItem.msgId = cursor.getString(cursor.getColumnIndex("sourceMsgId"));
		if (StringUtils.isStickBlank(msgItem.msgId)) {
			String id = TodoMsgStatusUtil.getMsgIdToJumpInTodo(msg);
			if (id == null) {
				id = cursor.getString(cursor.getColumnIndex("msgId"));
			}
			msgItem.msgId = id;
		} else {
			msgItem.msgFrom = "pubacc";
		}
		msgItem.readStatus = cursor.getInt(cursor.getColumnIndex("readStatus"));
		msgItem.todoStatus = cursor.getString(cursor.getColumnIndex("todoStatus"));

		return msgItem;
	}

	/**
	 * Removes the row whose primary key equals msg.msgId; if no row matches, the table is
	 * unchanged. No broadcast is sent, unlike insertOrUpdate(RecMessageTodoItem).
	 */
	public static void delete(RecMessageItem msg) {
		StoreManager.getInstance().getDb().delete("TodoMsgStatusCacheItem", "msgId=?", new String[] { msg.msgId });
	}

	public static void insertOrUpdate(String groupId, RecMessageItem msg, boolean needOldTodo) {
		ContentValues values = new ContentValues();
		values.put("msgId", msg.msgId);
		// A null groupId leaves the column out, which on REPLACE sets the groupId of an existing
		// row to NULL. That is why the update path in insertOrUpdate(RecMessageTodoItem) passes
		// back the stored groupId.
		if (groupId != null) {
			mGroupId = groupId;
			values.put("groupId", groupId);
		}
		values.put("fromUserId", msg.fromUserId);
		values.put("nickname", StringUtils.emptyIfNull(msg.nickname));
		values.put("sendTime", msg.sendTime);
		values.put("msgLen", msg.msgLen);
		values.put("msgType", msg.msgType);
		values.put("status", msg.status);
		values.put("content", msg.content);
		values.put("direction", msg.direction);
		values.put("paramJson", msg.paramJson);
		values.put("bgType", msg.bgType);
		values.put("notifyDesc", msg.notifyDesc);
		values.put("notifyType", msg.notifyType);
		values.put("notifyStatus", msg.notifyStatus);
		values.put("important", msg.important ? 1 : 0);
		values.put("unReadUserCount", msg.unReadUserCount);
		values.put("sourceMsgId", msg.sourceMsgId);
		values.put("readStatus", msg.mTodoStatusItem.readStatus);
		values.put("todoStatus", msg.mTodoStatusItem.todoStatus);

		if (msg.param != null && !msg.param.isEmpty()) {
			MessageAttach p = msg.param.get(0);
			values.put("type", p.type);
			values.put("name", p.name);
			values.put("value", p.value);
			values.put("dateTime", p.dateTime);
			values.put("title", p.title);
			values.put("picUrl", p.picUrl);
			values.put("webpageUrl", p.webpageUrl);
			values.put("appid", p.appid);
			values.put("param", p.toJson());
			values.put("todoNotify", p.todoNotify);
		}

		StoreManager.getInstance().getDb().replace("TodoMsgStatusCacheItem", null, values);
	}

	public static void insertOrUpdate(RecMessageTodoItem item) {
		RecMessageItem data = loadMsgByMsgId(item);
		if (data == null) {
			data = new RecMessageItem();
			if ("pubacc".equals(item.msgFrom)) {
				data.sourceMsgId = item.msgId;
			} else {
				String id = TodoMsgStatusUtil.getMsgIdToJumpInTodo(data);
				if (id == null) {
					id = item.msgId;
				}
				data.msgId = id;
			}
			data.mTodoStatusItem = item;
			insertOrUpdate(null, data, false);
		} else {// 原有消息特殊处理
			// The stored groupId is passed back so REPLACE keeps it instead of clearing the
			// column.
			data.mTodoStatusItem = item;
			insertOrUpdate(data.groupId, data, false);
		}
		AndroidUtils.appCtx().sendBroadcast(new Intent("todomsg_unread_status_note"));
	}

	/**
	 * Picks the lookup by origin. "pubacc" items are matched on sourceMsgId; all others are
	 * matched on msgId or the attachment value.
	 */
	public static RecMessageItem loadMsgByMsgId(RecMessageTodoItem item) {
		RecMessageItem rmi;
		if ("pubacc".equals(item.msgFrom)) {
			rmi = loadMsgBySourceId(item.msgId);
		} else {
			rmi = loadMsgByMsgId(item.msgId);
		}
		return rmi;
	}

	/**
	 * Returns the first row whose msgId equals the argument or whose value column contains it as a
	 * substring. For example, "ab" also matches a value of "xaby", and % or _ inside msgId act as
	 * LIKE wildcards. No order is given, so when several rows match, SQLite decides which comes
	 * first. A blank id returns null without querying, and any exception is logged and also yields
	 * null.
	 */
	public static RecMessageItem loadMsgByMsgId(String msgId) {
		RecMessageItem item = null;
		if (!StringUtils.isBlank(msgId)) {
			Cursor cursor = null;
			try {
				cursor = StoreManager.getInstance().getDb().query("TodoMsgStatusCacheItem", null, "msgId=? or value like ?",
						new String[] { msgId, "%" + msgId + "%" }, null, null, null);
				if (cursor.moveToFirst()) {
					item = cursor2Msg(cursor);
					if (!TextUtils.isEmpty(item.paramJson)) {
						item.param = MessageAttach.parseMessageAttach(item.paramJson, item);
					}
				}
			} catch (Exception e) {
				LogUtil.v("TodoMsgStatusCacheItem", e.getMessage(), e);
			} finally {
				if (null != cursor && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return item;
	}

	/**
	 * Same as loadMsgByMsgId(String), but matched only on an exact sourceMsgId. A blank id, no
	 * match or a failing query returns null.
	 */
	public static RecMessageItem loadMsgBySourceId(String sourceMsgId) {
		RecMessageItem item = null;
		if (!StringUtils.isBlank(sourceMsgId)) {
			Cursor cursor = null;
			try {
				cursor = StoreManager.getInstance().getDb().query("TodoMsgStatusCacheItem", null, "sourceMsgId=?", new String[] { sourceMsgId },
						null, null, null);
				if (cursor.moveToFirst()) {
					item = cursor2Msg(cursor);
					if (!TextUtils.isEmpty(item.paramJson)) {
						item.param = MessageAttach.parseMessageAttach(item.paramJson, item);
					}
				}
			} catch (Exception e) {
				LogUtil.v("TodoMsgStatusCacheItem", e.getMessage(), e);
			} finally {
				if (null != cursor && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return item;
	}

	public static RecMessageTodoItem loadMsgTodoItem(String msgId, RecMessageItem msg) {
		com.dornemex.eas.eclite.model.RecMessageTodoItem item = null;
		if (!StringUtils.isBlank(msgId)) {
			Cursor cursor = null;
			try {
				cursor = StoreManager.getInstance().getDb().query("TodoMsgStatusCacheItem", null, "msgId=?", new String[] { msgId }, null,
						null, null);
				if (cursor.moveToFirst()) {
					item = cursor2MsgTodo(cursor, msg);
				}
			} catch (Exception e) {
				LogUtil.v("TodoMsgStatusCacheItem", e.getMessage(), e);
			} finally {
				if (null != cursor && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return item;
	}

	/**
	 * Loads every row without an appid, treating NULL, empty and the literal text 'null' alike.
	 * Rows come in no defined order, and expired messages are dropped.
	 */
	public static List<RecMessageItem> loadTodoAtMsgs() {
		List<RecMessageItem> rtn = new LinkedList<RecMessageItem>();

		Cursor cursor = null;
		try {
			cursor = StoreManager.getInstance()
					.getDb()
					.rawQuery(
							"select * from TodoMsgStatusCacheItem WHERE appid is NULL or appid='' or appid='null'",
							null);
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// never runs and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				RecMessageItem msg = cursor2Msg(cursor);
				if (!TextUtils.isEmpty(msg.paramJson)) {
					msg.param = MessageAttach.parseMessageAttach(msg.paramJson, msg);
				}
				// Expiry check, repeated in each loader. It applies only when there is exactly one
				// attachment with a non-blank value and dateTime. value is taken as a lifetime in
				// seconds, and dateTime is parsed in the device's default time zone. passedTime is
				// whole seconds since then, truncated, and the message is dropped when value <=
				// passedTime - 1. For example, value "60" with dateTime 61 s ago gives 60 <= 60
				// and drops it, while 60.9 s gives passedTime 60 and keeps it. A non-numeric value
				// or an unparsable date is logged, and the message is kept.
				boolean validate = true;
				try {
					if (msg.param != null && msg.param.size() == 1) {
						MessageAttach messageAttach = msg.param.get(0);
						if (!StringUtils.isBlank(messageAttach.value) && !StringUtils.isBlank(messageAttach.dateTime)) {
							SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							long effectiveDuration = Integer.parseInt(messageAttach.value);
							long passedTime = (new Date().getTime() - fmt.parse(messageAttach.dateTime).getTime()) / 1000;
							if (effectiveDuration <= passedTime - 1) {
								validate = false;
							}
						}
					}
				} catch (Exception e) {
					LogUtil.v("TodoMsgStatusCacheItem", e.getMessage(), e);
				}
				if (validate) {
					rtn.add(msg);
				}
				cursor.moveToNext();
			}
		} catch (Exception e) {
			// Any failure in the query or iteration is logged, and whatever was collected so far
			// is returned.
			LogUtil.v("TodoMsgStatusCacheItem", e.getMessage(), e);
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return rtn;
	}

	public static List<RecMessageItem> loadTodoAtMsgs(TaskCategory taskCategory, String limit) {
		List<RecMessageItem> rtn = new LinkedList<RecMessageItem>();

		Cursor cursor = null;
		try {
			if (taskCategory == TaskCategory.TASKALL) {
				cursor = StoreManager
						.getInstance()
						.getDb()
						.rawQuery(
								"select * from TodoMsgStatusCacheItem WHERE appid is NULL or appid='' or appid='null'  order by sendTime desc limit "
										+ limit, null);
			} else if (taskCategory == TaskCategory.TASKDAIBAN) {
				cursor = StoreManager
						.getInstance()
						.getDb()
						.rawQuery(
								"select * from TodoMsgStatusCacheItem WHERE (appid is NULL or appid='' or appid='null') and ((readStatus=? and (todoStatus is null or todoStatus='')) or todoStatus =?)  order by sendTime desc limit "
										+ limit, new String[] { "0", "undo" });
			} else if (taskCategory == TaskCategory.TASKYIBAN) {
				cursor = StoreManager
						.getInstance()
						.getDb()
						.rawQuery(
								"select * from TodoMsgStatusCacheItem WHERE (appid is NULL or appid='' or appid='null') and ((readStatus=? and (todoStatus is null or todoStatus='')) or todoStatus =?)  order by sendTime desc limit "
										+ limit, new String[] { "1", "done" });
			}

			// Any other category leaves cursor null. The NullPointerException raised here is
			// caught below, and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				RecMessageItem msg = cursor2Msg(cursor);
				if (!TextUtils.isEmpty(msg.paramJson)) {
					msg.param = MessageAttach.parseMessageAttach(msg.paramJson, msg);
				}
				boolean validate = true;
				try {
					if (msg.param != null && msg.param.size() == 1) {
						MessageAttach messageAttach = msg.param.get(0);
						if (!StringUtils.isBlank(messageAttach.value) && !StringUtils.isBlank(messageAttach.dateTime)) {
							SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							long effectiveDuration = Integer.parseInt(messageAttach.value);
							long passedTime = (new Date().getTime() - fmt.parse(messageAttach.dateTime).getTime()) / 1000;
							if (effectiveDuration <= passedTime - 1) {
								validate = false;
							}
						}
					}
				} catch (Exception e) {
					LogUtil.v("TodoMsgStatusCacheItem", e.getMessage(), e);
				}
				if (validate) {
					rtn.add(msg);
				}
				cursor.moveToNext();
			}
		} catch (Exception e) {
			LogUtil.v("TodoMsgStatusCacheItem", e.getMessage(), e);
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return rtn;
	}

	public static List<RecMessageItem> loadPubaccMsgs(TaskCategory taskCategory) {
		List<RecMessageItem> rtn = new LinkedList<RecMessageItem>();
		Cursor cursor = null;
		try {
			if (TaskCategory.TASKDAIBAN == taskCategory) {
				cursor = StoreManager.getInstance().getDb()
						.rawQuery("select * from TodoMsgStatusCacheItem WHERE  todoStatus = 'undo'  group by title", null);
			} else if (TaskCategory.TASKYIBAN == taskCategory) {
				cursor = StoreManager.getInstance().getDb()
						.rawQuery("select * from TodoMsgStatusCacheItem WHERE todoStatus = 'done' group by title", null);
			} else if (TaskCategory.TASKALL == taskCategory) {
				cursor = StoreManager
						.getInstance()
						.getDb()
						.rawQuery(
								"select * from TodoMsgStatusCacheItem WHERE (todoStatus is  null or todoStatus = '') and appid is not null and appid <> '' group by title",
								null);
			}
			// An unmatched category leaves cursor null; the exception is caught below and the list
			// stays empty.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				RecMessageItem msg = cursor2Msg(cursor);
				if (!TextUtils.isEmpty(msg.paramJson)) {
					msg.param = MessageAttach.parseMessageAttach(msg.paramJson, msg);
				}
				boolean validate = true;
				try {
					if (msg.param != null && msg.param.size() == 1) {
						MessageAttach messageAttach = msg.param.get(0);
						if (!StringUtils.isBlank(messageAttach.value) && !StringUtils.isBlank(messageAttach.dateTime)) {
							SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							long effectiveDuration = Integer.parseInt(messageAttach.value);
							long passedTime = (new Date().getTime() - fmt.parse(messageAttach.dateTime).getTime()) / 1000;
							if (effectiveDuration <= passedTime - 1) {
								validate = false;
							}
						}
					}
				} catch (Exception e) {
					LogUtil.v("TodoMsgStatusCacheItem", e.getMessage(), e);
				}
				if (validate) {
					rtn.add(msg);
				}
				cursor.moveToNext();
			}
		} catch (Exception e) {
			LogUtil.v("TodoMsgStatusCacheItem", e.getMessage(), e);
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return rtn;
	}

	/**
	 * 未读，或者被打了未读的标记，就返回，否则就不返回
	 */
	public static List<RecMessageItem> loadMsgFromCache(String groupId, String limit, String timeOrder) {
		// timeOrder is concatenated into ORDER BY, so it must be "asc" or "desc". An empty value
		// defaults to newest first, and a blank limit caps the result at 100 rows.
		if (TextUtils.isEmpty(timeOrder)) {
			timeOrder = "desc";
		}
		if (StringUtils.isBlank(limit)) {
			limit = "100";
		}
		List<RecMessageItem> rtn = new LinkedList<RecMessageItem>();
		// A blank groupId returns an empty list without querying. Rows of msgType 9 are excluded.
		// Sorting by readStatus ascending puts readStatus 0 rows before 1 rows, then orders by
		// sendTime compared as text, then by direction.
		if (!StringUtils.isBlank(groupId)) {
			Cursor cursor = null;
			try {
				cursor = StoreManager
						.getInstance()
						.getDb()
						.query("TodoMsgStatusCacheItem", null, "groupId=? and msgType <> ? and (readStatus=? or todoStatus=?)",
								new String[] { groupId, String.valueOf(9), "0", "undo" }, null, null,
								"readStatus asc,sendTime " + timeOrder + ",direction asc", limit);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					RecMessageItem msg = cursor2Msg(cursor);
					if (!TextUtils.isEmpty(msg.paramJson)) {
						msg.param = MessageAttach.parseMessageAttach(msg.paramJson, msg);
					}
					boolean validate = true;
					try {
						if (msg.param != null && msg.param.size() == 1) {
							MessageAttach messageAttach = msg.param.get(0);
							if (!StringUtils.isBlank(messageAttach.value) && !StringUtils.isBlank(messageAttach.dateTime)) {
								SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								long effectiveDuration = Integer.parseInt(messageAttach.value);
								long passedTime = (new Date().getTime() - fmt.parse(messageAttach.dateTime).getTime()) / 1000;
								if (effectiveDuration <= passedTime - 1) {
									validate = false;
								}
							}
						}
					} catch (Exception e) {
						LogUtil.v("TodoMsgStatusCacheItem", e.getMessage(), e);
					}
					if (validate) {
						rtn.add(msg);
					}
					cursor.moveToNext();
				}
			} catch (Exception e) {
				LogUtil.v("TodoMsgStatusCacheItem", e.getMessage(), e);
			} finally {
				if (null != cursor && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return rtn;
	}

	public static boolean isHasUndo() {
		List<RecMessageItem> rtn = new LinkedList<RecMessageItem>();
		Cursor cursor = StoreManager.getInstance().getDb()
				.rawQuery("select * from TodoMsgStatusCacheItem where todoStatus = ?", new String[] { "undo" });
		int count = cursor.getCount();
		cursor.close();
		if (count > 0) {
			return true;
		}
		return false;
	}

	public static List<RecMessageItem> loadMsgFromCache(String groupId, TaskCategory taskCategory, String limit, String timeOrder) {
		if (TextUtils.isEmpty(timeOrder)) {
			timeOrder = "desc";
		}
		if (StringUtils.isBlank(limit)) {
			limit = "100";
		}
		List<RecMessageItem> rtn = new LinkedList<RecMessageItem>();
		if (!StringUtils.isBlank(groupId)) {
			Cursor cursor = null;
			try {
				if (TaskCategory.TASKALL == taskCategory) {
					cursor = StoreManager
							.getInstance()
							.getDb()
							.query("TodoMsgStatusCacheItem", null,
									"groupId=? and msgType <> ? and (todoStatus = '' or todoStatus IS NULL)",
									new String[] { groupId, String.valueOf(9) }, null, null, "sendTime " + timeOrder, limit);
				} else if (TaskCategory.TASKDAIBAN == taskCategory) {
					cursor = StoreManager
							.getInstance()
							.getDb()
							.query("TodoMsgStatusCacheItem",
									null,
									"groupId=? and msgType <> ? and ((readStatus=? and (todoStatus is null or todoStatus='')) or todoStatus=?) and (todoStatus <> '' and todoStatus IS NOT NULL)",
									new String[] { groupId, String.valueOf(9), "0", "undo" }, null, null, "sendTime " + timeOrder, limit);
				} else if (TaskCategory.TASKYIBAN == taskCategory) {
					cursor = StoreManager
							.getInstance()
							.getDb()
							.query("TodoMsgStatusCacheItem",
									null,
									"groupId=? and msgType <> ? and ((readStatus=? and (todoStatus is null or todoStatus='')) or (todoStatus=?)) and (todoStatus <> '' and todoStatus IS NOT NULL)",
									new String[] { groupId, String.valueOf(9), "1", "done" }, null, null, "sendTime " + timeOrder, limit);
				}
				// An unmatched category leaves cursor null; the resulting exception is caught and
				// logged, giving an empty list.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					RecMessageItem msg = cursor2Msg(cursor);
					if (!TextUtils.isEmpty(msg.paramJson)) {
						msg.param = MessageAttach.parseMessageAttach(msg.paramJson, msg);
					}
					boolean validate = true;
					try {
						if (msg.param != null && msg.param.size() == 1) {
							MessageAttach messageAttach = msg.param.get(0);
							if (!StringUtils.isBlank(messageAttach.value) && !StringUtils.isBlank(messageAttach.dateTime)) {
								SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								long effectiveDuration = Integer.parseInt(messageAttach.value);
								long passedTime = (new Date().getTime() - fmt.parse(messageAttach.dateTime).getTime()) / 1000;
								if (effectiveDuration <= passedTime - 1) {
									validate = false;
								}
							}
						}
					} catch (Exception e) {
						LogUtil.v("TodoMsgStatusCacheItem", e.getMessage(), e);
					}
					if (validate) {
						rtn.add(msg);
					}
					cursor.moveToNext();
				}
			} catch (Exception e) {
				LogUtil.v("TodoMsgStatusCacheItem", e.getMessage(), e);
			} finally {
				if (null != cursor && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return rtn;
	}

	public static List<RecMessageItem> loadMsgByTodoStatus(String groupId, Set<String> titles) {
		List<RecMessageItem> rtn = new LinkedList<RecMessageItem>();
		if (!StringUtils.isBlank(groupId)) {
			Cursor cursor = null;
			try {
				StringBuffer sb = new StringBuffer();
				List<String> args = new LinkedList<String>();
				boolean first = true;
				// The placeholder string and args are built in the same loop, so their counts and
				// order line up.
				for (String s : titles) {
					if (!first) {
						sb.append(",");
					}
					sb.append("?");
					args.add(String.valueOf(s));
					first = false;
				}
				cursor = StoreManager
						.getInstance()
						.getDb()
						.query("TodoMsgStatusCacheItem", null, "todoStatus in (" + sb.toString() + ")",
								args.toArray(new String[0]), null, null,
								"readStatus asc,sendTime desc,direction asc", null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					RecMessageItem msg = cursor2Msg(cursor);
					if (!TextUtils.isEmpty(msg.paramJson)) {
						msg.param = MessageAttach.parseMessageAttach(msg.paramJson, msg);
					}
					boolean validate = true;
					try {
						if (msg.param != null && msg.param.size() == 1) {
							MessageAttach messageAttach = msg.param.get(0);
							if (!StringUtils.isBlank(messageAttach.value) && !StringUtils.isBlank(messageAttach.dateTime)) {
								SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								long effectiveDuration = Integer.parseInt(messageAttach.value);
								long passedTime = (new Date().getTime() - fmt.parse(messageAttach.dateTime).getTime()) / 1000;
								if (effectiveDuration <= passedTime - 1) {
									validate = false;
								}
							}
						}
					} catch (Exception e) {
						LogUtil.v("TodoMsgStatusCacheItem", e.getMessage(), e);
					}
					if (validate) {
						rtn.add(msg);
					}
					cursor.moveToNext();
				}
			} catch (Exception e) {
				LogUtil.v("TodoMsgStatusCacheItem", e.getMessage(), e);
			} finally {
				if (null != cursor && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return rtn;
	}

	/**
	 * Returns rows of one group whose title is in titles, sorted by readStatus ascending, then
	 * newest first. args starts with groupId because its placeholder comes first in the clause,
	 * and the title placeholders follow in set iteration order. A null titles set throws inside
	 * the try and yields an empty list.
	 */
	public static List<RecMessageItem> loadMsgByTitle(String groupId, Set<String> titles) {
		List<RecMessageItem> rtn = new LinkedList<RecMessageItem>();
		if (!StringUtils.isBlank(groupId)) {
			Cursor cursor = null;
			try {
				StringBuffer sb = new StringBuffer();
				List<String> args = new LinkedList<String>();
				args.add(groupId);
				boolean first = true;
				for (String s : titles) {
					if (!first) {
						sb.append(",");
					}
					sb.append("?");
					args.add(String.valueOf(s));
					first = false;
				}
				cursor = StoreManager
						.getInstance()
						.getDb()
						.query("TodoMsgStatusCacheItem", null, "groupId=? and title in (" + sb.toString() + ")",
								args.toArray(new String[0]), null, null, "readStatus asc,sendTime desc,direction asc", null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					RecMessageItem msg = cursor2Msg(cursor);
					if (!TextUtils.isEmpty(msg.paramJson)) {
						msg.param = MessageAttach.parseMessageAttach(msg.paramJson, msg);
					}
					boolean validate = true;
					try {
						if (msg.param != null && msg.param.size() == 1) {
							MessageAttach messageAttach = msg.param.get(0);
							if (!StringUtils.isBlank(messageAttach.value) && !StringUtils.isBlank(messageAttach.dateTime)) {
								SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								long effectiveDuration = Integer.parseInt(messageAttach.value);
								long passedTime = (new Date().getTime() - fmt.parse(messageAttach.dateTime).getTime()) / 1000;
								if (effectiveDuration <= passedTime - 1) {
									validate = false;
								}
							}
						}
					} catch (Exception e) {
						LogUtil.v("TodoMsgStatusCacheItem", e.getMessage(), e);
					}
					if (validate) {
						rtn.add(msg);
					}
					cursor.moveToNext();
				}
			} catch (Exception e) {
				LogUtil.v("TodoMsgStatusCacheItem", e.getMessage(), e);
			} finally {
				if (null != cursor && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return rtn;
	}

	public static List<RecMessageItem> loadMsgByTitle(String groupId, TaskCategory taskCategory, Set<String> titles, String limit) {
		List<RecMessageItem> rtn = new LinkedList<RecMessageItem>();
		if (!StringUtils.isBlank(groupId)) {
			Cursor cursor = null;
			try {
				StringBuffer sb = new StringBuffer();
				List<String> args = new LinkedList<String>();
				args.add(groupId);
				boolean first = true;
				for (String s : titles) {
					if (!first) {
						sb.append(",");
					}
					sb.append("?");
					args.add(String.valueOf(s));
					first = false;
				}
				if (taskCategory == TaskCategory.TASKALL) {
					cursor = StoreManager
							.getInstance()
							.getDb()
							.query("TodoMsgStatusCacheItem", null,
									"groupId=? and title in (" + sb.toString() + ") and (todoStatus is  null or todoStatus = '')",
									args.toArray(new String[0]), null, null, "sendTime desc", limit);
				} else if (taskCategory == TaskCategory.TASKDAIBAN) {
					args.add("0");
					args.add("undo");
					cursor = StoreManager
							.getInstance()
							.getDb()
							.query("TodoMsgStatusCacheItem",
									null,
									"groupId=? and title in (" + sb.toString()
											+ ") and ((readStatus=? and (todoStatus is null or todoStatus='')) or todoStatus=?) and (todoStatus is not null and todoStatus <> '')",
									args.toArray(new String[0]), null, null, "sendTime desc", limit);
				} else if (taskCategory == TaskCategory.TASKYIBAN) {
					args.add("1");
					args.add("done");
					cursor = StoreManager
							.getInstance()
							.getDb()
							.query("TodoMsgStatusCacheItem",
									null,
									"groupId=? and title in (" + sb.toString()
											+ ") and ((todoStatus=? and (todoStatus is null or todoStatus='')) or todoStatus =?) and (todoStatus is not null and todoStatus <> '')",
									args.toArray(new String[0]), null, null, "sendTime desc", limit);
				}
				// With no matching category, cursor is null here; the exception is caught below
				// and an empty list is returned.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					RecMessageItem msg = cursor2Msg(cursor);
					if (!TextUtils.isEmpty(msg.paramJson)) {
						msg.param = MessageAttach.parseMessageAttach(msg.paramJson, msg);
					}
					boolean validate = true;
					try {
						if (msg.param != null && msg.param.size() == 1) {
							MessageAttach messageAttach = msg.param.get(0);
							if (!StringUtils.isBlank(messageAttach.value) && !StringUtils.isBlank(messageAttach.dateTime)) {
								SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								long effectiveDuration = Integer.parseInt(messageAttach.value);
								long passedTime = (new Date().getTime() - fmt.parse(messageAttach.dateTime).getTime()) / 1000;
								if (effectiveDuration <= passedTime - 1) {
									validate = false;
								}
							}
						}
					} catch (Exception e) {
						LogUtil.v("TodoMsgStatusCacheItem", e.getMessage(), e);
					}
					if (validate) {
						rtn.add(msg);
					}
					cursor.moveToNext();
				}
			} catch (Exception e) {
				LogUtil.v("TodoMsgStatusCacheItem", e.getMessage(), e);
			} finally {
				if (null != cursor && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return rtn;
	}

	public static void updateTodoState(String msgId, RecMessageTodoItem item) {
		StoreManager
				.db()
				.execSQL("UPDATE TodoMsgStatusCacheItem SET todoStatus=?, readStatus=? WHERE msgId=?",
						new Object[] { item.todoStatus, item.readStatus, msgId });
	}

	@Override
	public String getCreateSQL() {
		return "CREATE TABLE TodoMsgStatusCacheItem (" + "msgId VARCHAR PRIMARY KEY NOT NULL," + "groupId VARCHAR ,"
				+ "fromUserId VARCHAR ," + "nickname VARCHAR ," + "sendTime VARCHAR, " + "content VARCHAR, "
				+ "msgLen INTEGER NOT NULL DEFAULT 0, " + "msgType INTEGER NOT NULL DEFAULT 0,"
				+ "status INTEGER NOT NULL DEFAULT 0,"
				+ "direction INTEGER NOT NULL DEFAULT 0," + "isGif INTEGER NOT NULL DEFAULT 0,"
				+ "paramJson VARCHAR," + "bgType VARCHAR, " + "notifyDesc VARCHAR, "
				+ "notifyType INTEGER, " + "notifyStatus INTEGER NOT NULL DEFAULT 1,"
				+ "important INTEGER NOT NULL DEFAULT 0,"
				+ "unReadUserCount INTEGER NOT NULL DEFAULT 0," + "sourceMsgId VARCHAR,"
				+ "readStatus INTEGER NOT NULL DEFAULT 1, todoStatus VARCHAR," + "type VARCHAR, " + "name VARCHAR, "
				+ "value VARCHAR, " + "dateTime VARCHAR, " + "title VARCHAR, " + "picUrl VARCHAR, " + "webpageUrl VARCHAR, "
				+ "appid VARCHAR, " + "param VARCHAR, " + "todoNotify INTEGER DEFAULT 0" + ")";
	}
}
