/*
 * Stores each message's attachments as ordered rows keyed by msgId. updateMsgAttach replaces a
 * message's rows in one transaction, numbering them with seq. loadMsgAttach reads many messages in
 * batches of bound parameters and groups the rows back into per-message lists through
 * cursor2Attach. The two delete methods drop rows for one message or for a list of messages.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.MessageAttach;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 消息附件：一条消息的附件按顺序(seq)存多行
 */
public class MsgAttachCacheItem extends Store {
	private static final long serialVersionUID = 1L;
	public static final MsgAttachCacheItem DUMY = new MsgAttachCacheItem();

	/** 一次in查询的最大参数个数（SQLite上限999） */
	private static final int MAX_ARGS = 500;

	@Override
	public String getCreateSQL() {
		return "CREATE TABLE MsgAttachCacheItem (id INTEGER PRIMARY KEY AUTOINCREMENT , msgId VARCHAR NOT NULL , seq INTEGER NOT NULL DEFAULT 0 , type VARCHAR , name VARCHAR , value VARCHAR , title VARCHAR , appid VARCHAR , dateTime VARCHAR , fileId VARCHAR , picUrl VARCHAR , imageUrl VARCHAR , imageID VARCHAR , emojiType VARCHAR , webpageUrl VARCHAR , todoNotify INTEGER NOT NULL DEFAULT 0 , isEncrypted INTEGER NOT NULL DEFAULT 0)";
	}

	@Override
	public String getPostCreatSQL() {
		return "CREATE INDEX MsgAttachCacheItemMID on MsgAttachCacheItem (msgId)";
	}

	public static void delete(String msgId) {
		if (msgId == null) {
			return;
		}
		// A single delete runs outside any explicit transaction, and a failure is not caught here.
		StoreManager.getInstance().getDb().delete("MsgAttachCacheItem", "msgId=?", new String[] { msgId });
	}

	public static void delete(List<String> msgIds) {
		if (msgIds == null || msgIds.isEmpty()) {
			return;
		}
		SQLiteDatabase db = StoreManager.getInstance().getDb();
		// All deletes commit together. There is no catch, so an exception propagates after
		// endTransaction rolls back the deletes already done.
		db.beginTransaction();
		try {
			for (String msgId : msgIds) {
				// Null ids in the list are skipped rather than passed as a bind argument.
				if (msgId != null) {
					db.delete("MsgAttachCacheItem", "msgId=?", new String[] { msgId });
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 用新的附件替换消息已缓存的附件
	 */
	public static void updateMsgAttach(String msgId, List<MessageAttach> attachs) {
		if (msgId == null) {
			return;
		}
		SQLiteDatabase db = StoreManager.getInstance().getDb();
		db.beginTransaction();
		try {
			// The old rows are always deleted first, so a null attachs list leaves the message
			// with no attachments at all.
			db.delete("MsgAttachCacheItem", "msgId=?", new String[] { msgId });
			if (attachs != null) {
				// seq counts only the attachments actually inserted. For [a, null, b], a gets seq
				// 0 and b gets seq 1, with no gap.
				int seq = 0;
				for (MessageAttach a : attachs) {
					if (a == null) {
						continue;
					}
					ContentValues values = new ContentValues();
					values.put("msgId", msgId);
					values.put("seq", seq++);
					values.put("type", a.type);
					values.put("name", a.name);
					values.put("value", a.value);
					values.put("title", a.title);
					values.put("appid", a.appid);
					values.put("dateTime", a.dateTime);
					values.put("fileId", a.fileId);
					values.put("picUrl", a.picUrl);
					values.put("imageUrl", a.imageUrl);
					values.put("imageID", a.imageID);
					values.put("emojiType", a.emojiType);
					values.put("webpageUrl", a.webpageUrl);
					// Booleans are stored as 1 or 0, and cursor2Attach maps them back by comparing
					// with 1.
					values.put("todoNotify", a.todoNotify ? 1 : 0);
					values.put("isEncrypted", a.isEncrypted ? 1 : 0);
					db.insert("MsgAttachCacheItem", "", values);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// An insert failure is logged, and the transaction rolls back, restoring the previous
			// attachments.
			LogUtil.e("MsgAttachCacheItem-->updateMsgAttach", e.getMessage() + "");
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * @return msgId -> 按顺序排列的附件；没有附件的消息不在结果中
	 */
	public static Map<String, List<MessageAttach>> loadMsgAttach(List<String> msgIds) {
		Map<String, List<MessageAttach>> rtn = new HashMap<String, List<MessageAttach>>();
		if (msgIds == null || msgIds.isEmpty()) {
			return rtn;
		}
		// Pages of at most MAX_ARGS ids. For 1200 ids the pages are 0–499, 500–999 and 1000–1199,
		// each run as its own query.
		for (int from = 0; from < msgIds.size(); from += MAX_ARGS) {
			// An id repeated within one page matches its rows once; repeated across two pages, its
			// rows are appended once per page.
			List<String> page = msgIds.subList(from, Math.min(from + MAX_ARGS, msgIds.size()));
			List<String> args = new ArrayList<String>(page.size());
			StringBuilder in = new StringBuilder();
			for (String id : page) {
				// Null ids get no placeholder, which keeps the number of ? marks equal to
				// args.size().
				if (id == null) {
					continue;
				}
				// The comma goes before every placeholder except the first, building "?,?,?" for
				// three ids.
				if (in.length() > 0) {
					in.append(',');
				}
				in.append('?');
				args.add(id);
			}
			// A page made only of nulls is skipped, so no query is built with an empty IN list.
			if (args.isEmpty()) {
				continue;
			}
			Cursor c = null;
			try {
				c = StoreManager.getInstance().getReadOnlyDb().rawQuery(
						"SELECT * FROM MsgAttachCacheItem WHERE msgId in (" + in + ") ORDER BY msgId, seq",
						args.toArray(new String[args.size()]));
				// A fresh cursor sits before the first row, so moveToNext alone walks every row.
				while (c.moveToNext()) {
					String msgId = c.getString(c.getColumnIndex("msgId"));
					// Each message's list is created when its first row arrives, so messages
					// without rows never get a map entry.
					List<MessageAttach> list = rtn.get(msgId);
					if (list == null) {
						list = new LinkedList<MessageAttach>();
						rtn.put(msgId, list);
					}
					list.add(cursor2Attach(c));
				}
			} catch (Exception e) {
				// A failed page is logged and skipped; rows already added from it stay in the
				// result, and the next pages are still queried.
				LogUtil.v("MsgAttachCacheItem", e.getMessage(), e);
			} finally {
				if (c != null && !c.isClosed()) {
					c.close();
				}
			}
		}
		return rtn;
	}

	/**
	 * Reads columns by name, so the cursor must include all of them, as the SELECT * in
	 * loadMsgAttach does.
	 */
	private static MessageAttach cursor2Attach(Cursor c) {
		MessageAttach a = new MessageAttach();
		a.type = c.getString(c.getColumnIndex("type"));
		a.name = c.getString(c.getColumnIndex("name"));
		a.value = c.getString(c.getColumnIndex("value"));
		a.title = c.getString(c.getColumnIndex("title"));
		a.appid = c.getString(c.getColumnIndex("appid"));
		a.dateTime = c.getString(c.getColumnIndex("dateTime"));
		a.fileId = c.getString(c.getColumnIndex("fileId"));
		a.picUrl = c.getString(c.getColumnIndex("picUrl"));
		a.imageUrl = c.getString(c.getColumnIndex("imageUrl"));
		a.imageID = c.getString(c.getColumnIndex("imageID"));
		a.emojiType = c.getString(c.getColumnIndex("emojiType"));
		a.webpageUrl = c.getString(c.getColumnIndex("webpageUrl"));
		a.todoNotify = c.getInt(c.getColumnIndex("todoNotify")) == 1;
		a.isEncrypted = c.getInt(c.getColumnIndex("isEncrypted")) == 1;
		return a;
	}
}
