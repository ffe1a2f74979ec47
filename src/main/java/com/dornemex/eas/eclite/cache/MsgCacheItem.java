package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.melvenix.android.dao.MelvenixDbBuilder;
import com.melvenix.android.domain.SearchInfo;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.MessageAttach;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.DfineAction;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MsgCacheItem extends Store {

	public static final MsgCacheItem DUMY = new MsgCacheItem();

	private static final long serialVersionUID = 1L;

	private static String[] selectors = null;

	// delete
	public static void delete(final String groupid, final RecMessageItem msg) {

		StoreManager.getInstance().getDb()
				.delete("MsgCacheItem", "msgId=?", new String[]{msg.msgId});

		MsgAttachCacheItem.delete(msg.msgId);
	}

	// delete 撤回消息
	public static void deleteCancelMsg(final RecMessageItem msg) {

		StoreManager.getInstance().getDb()
				.delete("MsgCacheItem", "msgId=?", new String[]{msg.sourceMsgId});

		MsgAttachCacheItem.delete(msg.sourceMsgId);
	}
	
	public static void delMessage(String groupid){
		List<String> msgId = MsgCacheItem.loadMsgId(groupid);
		StoreManager.db().execSQL("DELETE FROM MsgCacheItem WHERE groupId=?" , new Object[]{groupid});
		MsgAttachCacheItem.delete(msgId);
	}


	public static int getUnreadCount(String groupid) {
		Cursor cursor = null;
		int rtn = 0;
		try {
			cursor = StoreManager.getInstance().getReadOnlyDb().query("MsgCacheItem", new String[]{"count(1) c"},
					"groupId=? and fromUserId<>? and status=?",
					new String[]{groupid, Me.get().id, "0"}, null, null, null);
			cursor.moveToFirst();
			int numRows = cursor.getCount();
			if (numRows > 0) {
				rtn = cursor.getInt(cursor.getColumnIndex("c"));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			LogUtil.v("MsgCacheItem", "groupid:" + groupid, e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return rtn;
	}

	// 插入或者更新
	public static void insertOrUpdate(final String groupId, final RecMessageItem msg) {
		if (msg.msgType == SendMessageItem.TYPE_PASSWORD) return;
		final ContentValues values = new ContentValues();
		values.put("msgId", msg.msgId);
		values.put("groupId", groupId);
		values.put("fromUserId", msg.fromUserId);
		values.put("nickname", StringUtils.emptyIfNull(msg.nickname));
		values.put("sendTime", msg.sendTime);
		values.put("msgLen", msg.msgLen);
		values.put("msgType", msg.msgType);
		values.put("status", msg.status);
		values.put("content", msg.content);
		values.put("direction", msg.direction);
		values.put("isOriginalPic", msg.isOriginalPic);

		values.put("paramJson", msg.paramJson);
		values.put("bgType", msg.bgType);

		if (msg.msgType == SendMessageItem.TYPE_ADDRESS_IMAGE) {
			values.put("addressName", msg.addressName);
			values.put("latitude", msg.latitude + "");
			values.put("longitude", msg.longitude + "");
			values.put("oriPath", msg.oriPath);//储存地址路径
		}

		values.put("notifyDesc", msg.notifyDesc);
		values.put("notifyType", msg.notifyType);
		values.put("notifyStatus", msg.notifyStatus);

		values.put("important", msg.important ? 1 : 0);
		values.put("unReadUserCount", msg.unReadUserCount);
		values.put("sourceMsgId",msg.sourceMsgId);

		//单聊保存文件共享
		values.put("msgType_disk_file_share", msg.msgType_disk_file_share ? 1 : 0);

		StoreManager.getInstance().getDb().replace("MsgCacheItem", null, values);
		MsgAttachCacheItem.updateMsgAttach(msg.msgId, msg.param);
	}

	public static RecMessageItem loadMsg(String msgId) {
		RecMessageItem rtn = null;
		if (StringUtils.isBlank(msgId))
			return null;
		Cursor cursor = null;
		try {
			cursor = StoreManager.getInstance().getReadOnlyDb().query("MsgCacheItem", MsgCacheItem.selectors, "msgId=?",
					new String[]{msgId}, null, null, null);
			cursor.moveToFirst();
			int numRows = cursor.getCount();
			if (numRows > 0) {
				rtn = cursor2Msg(cursor);
				//cache中的paramJson直接用MessageAttach解析
				if (!TextUtils.isEmpty(rtn.paramJson)) {
					rtn.param = MessageAttach.parseMessageAttach(rtn.paramJson, rtn);
				}
				cursor.moveToNext();
			}
		} catch (Exception e) {
			LogUtil.v("MsgCacheItem", e.getMessage(), e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return rtn;
	}
	// select
	public static Map<String, RecMessageItem> loadMsg(final List<String> msgids) {
		Map<String, RecMessageItem> rtn = new HashMap<String, RecMessageItem>();
		int len = msgids.size();
		if (len == 0)
			return rtn;
		Cursor cursor = null;
		int count_sql = 0;
		List<String> argsMsgId = new ArrayList<String>();
		StringBuffer sqlWhere = new StringBuffer("(");
		Map<String, List<MessageAttach>> params = MsgAttachCacheItem.loadMsgAttach(msgids);
		for (int j = 0; j < len; j++) {
			if (count_sql < DfineAction.SELECTMAX_COUNT) {
				if (count_sql > 0) {
					sqlWhere.append(",");
				}
				sqlWhere.append("?");
				argsMsgId.add(msgids.get(j));
				if (j == len - 1) {
					argsMsgId.add(msgids.get(j));
					sqlWhere.append(",?)");
				} else {
					count_sql++;
					continue;
				}
			} else {
				sqlWhere.append(",?)");
				argsMsgId.add(msgids.get(j));
			}

			try {
				cursor = StoreManager.getInstance().getReadOnlyDb().query("MsgCacheItem", MsgCacheItem.selectors,
						"msgId in " + sqlWhere, argsMsgId.toArray(new String[argsMsgId.size()]), null, null, null);
				cursor.moveToFirst();
				int numRows = cursor.getCount();
				for (int i = 0; i < numRows; i++) {
					RecMessageItem rm = cursor2Msg(cursor);
					rm.param = params.get(rm.msgId);
					try {
						if (rm.param != null && rm.param.size() == 1 && SendMessageItem.TYPE_TEXT == rm.msgType) {
							MessageAttach messageAttach = rm.param.get(0);
							if (!StringUtils.isBlank(messageAttach.value) && !StringUtils.isBlank(messageAttach.dateTime)) {
								SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								int messageValue = Integer.parseInt(messageAttach.value);
								long dateDifference = (new Date().getTime() - fmt.parse(messageAttach.dateTime).getTime()) / 1000;
								if (messageValue <= dateDifference - 1) {
									cursor.moveToNext();
									continue;
								}
							}
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					if (rm.param == null) {
						rm.param = new LinkedList<MessageAttach>();
					}
					rtn.put(rm.msgId, rm);
					cursor.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.v("MsgCacheItem", e.getMessage(), e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			count_sql = 0;
			sqlWhere = new StringBuffer("(");
			argsMsgId.clear();
		}
		return rtn;
	}

	public static List<RecMessageItem> loadMsgFromCache(String groupId, String limit) {
		return loadMsgFromCache(groupId, limit, null);
	}

	public static List<RecMessageItem> loadMsgFromCache(final String groupId, String limit, String order) {
		if (TextUtils.isEmpty(order)) {
			order = "desc";
		}
		if (StringUtils.isBlank(limit))
			limit = "100";// 默认只查100条
		List<RecMessageItem> rtn = new LinkedList<RecMessageItem>();
		if (StringUtils.isBlank(groupId))
			return rtn;

		Cursor cursor = null;
		try {
			cursor = StoreManager.getInstance().getDb()
					.query("MsgCacheItem", MsgCacheItem.selectors, "groupId=? and msgType <> ?",
							new String[]{groupId, String.valueOf(SendMessageItem.TYPE_PASSWORD)}, null, null,
							"sendTime " + order + ",direction asc", limit);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				RecMessageItem msg = cursor2Msg(cursor);
				if (!TextUtils.isEmpty(msg.paramJson)) {
					msg.param = MessageAttach.parseMessageAttach(msg.paramJson, msg);
				}
				rtn.add(0, msg);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			LogUtil.v("MsgCacheItem", e.getMessage(), e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return rtn;
	}

	public static List<RecMessageItem> loadMsgFromCacheByMsgType(String[] msgType, final String groupid) {
		Cursor cursor = null;
		List<RecMessageItem> rtn = null;
		boolean isFileType = msgType != null && msgType.length == 1 && msgType[0].equals(String.valueOf(SendMessageItem.TYPE_SHARE_FILE));
		if (StringUtils.isBlank(groupid))
			return rtn;

		Exception he = null;
		try {
			StringBuffer sb = new StringBuffer();
			boolean first = true;
			for (String s : msgType) {
				if (!first)
					sb.append(",");
				sb.append(s);
				first = false;
			}
			cursor = StoreManager.getInstance().getReadOnlyDb().query("MsgCacheItem", MsgCacheItem.selectors, "groupId=? and msgType in ("
							+ sb.toString() + ")", new String[]{groupid}, null, null, "sendTime asc,direction asc", null);

			rtn = new LinkedList<RecMessageItem>();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				RecMessageItem msg = cursor2Msg(cursor);

				msg.param = MessageAttach.parseMessageAttach(msg.paramJson, msg);

				// 被过滤的emoji、不匹配的文件类型和已过期消息不加入结果
				boolean skip = false;
				try {
					if (msg.param != null && msg.param.size() == 1) {
						MessageAttach messageAttach = msg.param.get(0);
						if ("original".equalsIgnoreCase(messageAttach.emojiType) ||
								(isFileType && msg.msgType == SendMessageItem.TYPE_SHARE_FILE && ImageUitls.isImageByExt(messageAttach.type)) ||
								(!isFileType && msg.msgType == SendMessageItem.TYPE_SHARE_FILE && !ImageUitls.isImageByExt(messageAttach.type))) {
							skip = true;
						} else if (!StringUtils.isBlank(messageAttach.value) && !StringUtils.isBlank(messageAttach.dateTime)) {
							SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							int messageValue = Integer.parseInt(messageAttach.value);
							long dateDifference = (new Date().getTime() - fmt.parse(messageAttach.dateTime).getTime()) / 1000;
							skip = messageValue <= dateDifference - 1;
						}
					}
				} catch (Exception e) {
					LogUtil.v("MsgCacheItem", e.getMessage(), e);
				}
				if (!skip) {
					rtn.add(msg);
				}
				cursor.moveToNext();
			}
		} catch (Exception e) {
			he = e;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		if (he != null)
			LogUtil.v("MsgCacheItem", he.getMessage(), he);
		return rtn;
	}


	public static List<String> loadMsgId(String groupId) {
		List<String> rtn = new LinkedList<String>();
		if (StringUtils.isBlank(groupId))
			return rtn;

		Cursor cursor = null;

		try {
			cursor = StoreManager.getInstance().getReadOnlyDb()
					.query("MsgCacheItem", new String[]{"msgId"}, "groupId=?", new String[]{groupId}, null, null, null);
			cursor.moveToFirst();
			int numRows = cursor.getCount();
			for (int i = 0; i < numRows; i++) {
				String msgId = cursor.getString(cursor.getColumnIndex("msgId"));
				rtn.add(msgId);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			LogUtil.v("MsgCacheItem", e.getMessage(), e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return rtn;
	}

	// 查询语音未读消息总数
	public static int getUnreadVdCount(String groupid) {
		Cursor cursor = null;
		int rtn = 0;
		try {
			cursor = StoreManager.getInstance().getReadOnlyDb().rawQuery("SELECT count(1) c FROM "
					+ "MsgCacheItem" + " p where p.msgType=? and groupId=? " + "and status <> 1 and fromUserId <> ?",
					new String[]{String.valueOf(SendMessageItem.TYPE_VOICE), groupid, Me.get().id});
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

	public static List<RecMessageItem> queryMsgByContentKey(String key, String groupid) {
		return queryMsgByContentKey(key, null, groupid);
	}

	/**
	 * @param key
	 * @param nameKey 人名条件
	 * @param groupid
	 * @return
	 */
	public static List<RecMessageItem> queryMsgByContentKey(String key, String nameKey, String groupid) {
		List<RecMessageItem> msgList = null;
		List<String> args = new ArrayList<String>();
		args.add(groupid);
		String sql = "SELECT * FROM MsgCacheItem where groupId=?";
		if (null != key && !"".equals(key)) {
			sql = sql + " and ( content like ? ";
			args.add("%" + key + "%");
		}
		if (null != nameKey && !"".equals(nameKey)) {
			sql = sql + (args.size() > 1 ? " or" : " and (") + " nickname like ?";
			args.add("%" + nameKey + "%");
		}
		sql = sql + (args.size() > 1 ? " )" : "") + " order by sendTime desc,direction asc";
		Cursor cursor = StoreManager.getInstance().getReadOnlyDb().rawQuery(sql, args.toArray(new String[args.size()]));
		if (cursor != null) {
			msgList = new LinkedList<RecMessageItem>();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				RecMessageItem msg = MsgCacheItem.cursor2Msg(cursor);
				if (msg.msgType != SendMessageItem.TYPE_PASSWORD) {
					if (!TextUtils.isEmpty(msg.paramJson)) {
						msg.param = MessageAttach.parseMessageAttach(msg.paramJson, msg);
					}
					try {
						if (msg.param != null && msg.param.size() == 1) {
							MessageAttach messageAttach = msg.param.get(0);
							if (!StringUtils.isBlank(messageAttach.value) && !StringUtils.isBlank(messageAttach.dateTime)) {
								SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								int messageValue = Integer.parseInt(messageAttach.value);
								long dateDifference = (new Date().getTime() - fmt.parse(messageAttach.dateTime).getTime()) / 1000;
								if (messageValue <= dateDifference - 1) {
									cursor.moveToNext();
									continue;
								}
							}
						}
					} catch (Exception e) {
						LogUtil.v("MsgCacheItem", e.getMessage(), e);
					}
					msgList.add(msg);
				}
				cursor.moveToNext();
			}
		}
		return msgList;
	}

	/**
	 * 查询群组消息，不按状态过滤
	 *
	 * @param groupId
	 * @return
	 */
	public static List<RecMessageItem> queryAllMsg(String groupId) {
		List<RecMessageItem> msgList = null;
		Cursor cursor = StoreManager.getInstance().getReadOnlyDb().rawQuery(
				"SELECT * FROM MsgCacheItem where groupId=? order by sendTime asc,direction asc",
				new String[]{groupId});
		if (cursor != null) {
			msgList = new LinkedList<RecMessageItem>();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				RecMessageItem msg = MsgCacheItem.cursor2Msg(cursor);
				if (msg.msgType != SendMessageItem.TYPE_PASSWORD) {
					if (!TextUtils.isEmpty(msg.paramJson)) {
						msg.param = MessageAttach.parseMessageAttach(msg.paramJson, msg);
					}
					try {
						if (msg.param != null && msg.param.size() == 1) {
							MessageAttach messageAttach = msg.param.get(0);
							if (!StringUtils.isBlank(messageAttach.value) && !StringUtils.isBlank(messageAttach.dateTime)) {
								SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								int messageValue = Integer.parseInt(messageAttach.value);
								long dateDifference = (new Date().getTime() - fmt.parse(messageAttach.dateTime).getTime()) / 1000;
								if (messageValue <= dateDifference - 1) {
									cursor.moveToNext();
									continue;
								}
							}
						}
					} catch (Exception e) {
						LogUtil.v("MsgCacheItem", e.getMessage(), e);
					}
					msgList.add(msg);
				}
				cursor.moveToNext();
			}
		}
		return msgList;
	}

	public static void markAllAsRead(String groupid) {
		StoreManager.db().execSQL("UPDATE MsgCacheItem SET status=1 WHERE groupId=? and status = 0", new Object[]{groupid});
	}

	public static void updateState(String msgId, int status) {
		StoreManager.db().execSQL("UPDATE MsgCacheItem SET status=? WHERE msgId=?", new Object[]{status, msgId});
	}

	public static void updateGifAndGif(String msgId, int status, int isGif) {
		StoreManager.db().execSQL("UPDATE MsgCacheItem SET status=?,isGif=? WHERE msgId=?", new Object[]{status, isGif, msgId});
	}

	// cancelAllSending
	public static void cancelAllSending() {
		StoreManager.db().execSQL("UPDATE MsgCacheItem SET status=5 WHERE status = 3", new Object[0]);
	}

	private static RecMessageItem cursor2Msg(Cursor cursor) {

		RecMessageItem msg = new RecMessageItem();
		msg.groupId = cursor.getString(cursor.getColumnIndex("groupId"));
		msg.msgId = cursor.getString(cursor.getColumnIndex("msgId"));
		msg.fromUserId = cursor.getString(cursor.getColumnIndex("fromUserId"));
		msg.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
		msg.sendTime = cursor.getString(cursor.getColumnIndex("sendTime"));
		msg.msgType = cursor.getInt(cursor.getColumnIndex("msgType"));
		if (msg.msgType == SendMessageItem.TYPE_ADDRESS_IMAGE) {
			String latitude;
			String longitude;
			msg.addressName = cursor.getString(cursor.getColumnIndex("addressName"));
			latitude = cursor.getString(cursor.getColumnIndex("latitude"));
			longitude = cursor.getString(cursor.getColumnIndex("longitude"));
			msg.latitude = TextUtils.isEmpty(latitude) ? 0 : Double.parseDouble(latitude);
			msg.longitude = TextUtils.isEmpty(longitude) ? 0 : Double.parseDouble(longitude);
		}
		if (null == msg.sendTime)
			msg.sendTime = "";
		msg.isOriginalPic = cursor.getString(cursor.getColumnIndex("isOriginalPic"));
		msg.content = cursor.getString(cursor.getColumnIndex("content"));
		msg.msgLen = cursor.getInt(cursor.getColumnIndex("msgLen"));
		msg.status = cursor.getInt(cursor.getColumnIndex("status"));
		msg.direction = cursor.getInt(cursor.getColumnIndex("direction"));
		msg.isGif = cursor.getInt(cursor.getColumnIndex("isGif"));

		msg.paramJson = cursor.getString(cursor.getColumnIndex("paramJson"));
		msg.bgType = cursor.getString(cursor.getColumnIndex("bgType"));

		msg.notifyDesc = cursor.getString(cursor.getColumnIndex("notifyDesc"));
		msg.notifyType = cursor.getInt(cursor.getColumnIndex("notifyType"));
		msg.notifyStatus = cursor.getInt(cursor.getColumnIndex("notifyStatus"));

		msg.important = cursor.getInt(cursor.getColumnIndex("important")) == 1;
		msg.unReadUserCount = cursor.getInt(cursor.getColumnIndex("unReadUserCount"));

		msg.sourceMsgId = cursor.getString(cursor.getColumnIndex("sourceMsgId"));
		msg.oriPath = cursor.getString(cursor.getColumnIndex("oriPath"));

		//单聊保存文件共享
		msg.msgType_disk_file_share = cursor.getInt(cursor.getColumnIndex("msgType_disk_file_share")) == 1 ? true : false;
		return msg;
	}

	@Override
	public String getCreateSQL() {
		return "CREATE TABLE MsgCacheItem"
				+ " (msgId VARCHAR PRIMARY KEY  NOT NULL," + "groupId VARCHAR ," + "fromUserId VARCHAR ,"
				+ "nickname VARCHAR ," + "sendTime VARCHAR," + " content VARCHAR, " + "msgLen INTEGER NOT NULL "
				+ " DEFAULT 0, msgType INTEGER NOT NULL " + " DEFAULT 0,"
				+ "status INTEGER NOT NULL " + " DEFAULT 0,direction INTEGER NOT NULL "
				+ " DEFAULT 0,isGif INTEGER NOT NULL " + " DEFAULT 0,paramJson VARCHAR,bgType VARCHAR, "
				+ "addressName VARCHAR,latitude VARCHAR,longitude VARCHAR,oriPath VARCHAR,notifyDesc VARCHAR, notifyType INTEGER, notifyStatus INTEGER NOT NULL "
				+ " DEFAULT 1,isOriginalPic VARCHAR,msgType_disk_file_share INTEGER NOT NULL "
				+ " DEFAULT 0,important INTEGER NOT NULL "
				+ " DEFAULT 0,unReadUserCount INTEGER NOT NULL "
				+ " DEFAULT 0,sourceMsgId VARCHAR)";
	}

	public static RecMessageItem queryLastestMentionMsgItem(String groupId, int mentionType) {
		String sql = "SELECT * FROM MsgCacheItem where groupId=? and notifyStatus=0 and notifyType=? order by sendTime desc,direction asc";
		Cursor cursor = StoreManager.getInstance().getReadOnlyDb().rawQuery(sql, new String[]{groupId, String.valueOf(mentionType)});
		if (cursor != null && cursor.moveToFirst()) {
			return cursor2Msg(cursor);
		}
		return null;
	}

	public static int queryMentionUnreadCount(String groupId, int mentionType) {
		String sql = "SELECT COUNT(*) FROM MsgCacheItem WHERE groupId=? and notifyStatus=0 and notifyType=?";
		Cursor cursor = StoreManager.getInstance().getReadOnlyDb().rawQuery(sql, new String[]{groupId, String.valueOf(mentionType)});
		if (cursor != null && cursor.moveToFirst()) {
			return cursor.getInt(0);
		}
		return 0;
	}

	public static void updateNotifyStaus(String msgId, int notifyStatus) {
		StoreManager.db().execSQL("UPDATE MsgCacheItem SET notifyStatus=? WHERE msgId=?",
				new Object[]{notifyStatus, msgId});
	}

	public static void updateNotifyStatusInThread(final String msgId, final int notifyStatus) {
		TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
			@Override
			public void success(Object data) {
			}

			@Override
			public void run(Object data) throws AbsException {
				updateNotifyStaus(msgId, notifyStatus);
			}

			@Override
			public void fail(Object data, AbsException exception) {
			}
		});
	}

	/**
	 * 模糊查询我的文件
	 *
	 * @param keyWord
	 * @return
	 */
	public static List<SearchInfo> queryMyFileByKey(String keyWord) {
		List<SearchInfo> list = null;
		if (TextUtils.isEmpty(keyWord)) {
			return null;
		}
		String selection = " msgType= 8 and content like ? and a.fromUserId=b.personId order by sendTime desc";
		String[] selectionArgs = new String[]{"%" + keyWord + "%"};
		Cursor cursor = null;
		LogUtil.i("XTParticipantDataHelper", "queryMyFileByKey-> SELECT * FROM MsgCacheItem WHERE " + selection);
		try {
			cursor = StoreManager.getInstance().getReadOnlyDb().rawQuery("SELECT a.*, " + "b" + "." + "name FROM MsgCacheItem a LEFT JOIN PersonCacheItem b WHERE " + selection, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {
				list = new ArrayList<>();
				while (!cursor.isAfterLast()) {
					SearchInfo item = new SearchInfo();
					item.searchType = 3;
					item.message = cursor2Msg(cursor);
					if (item.message != null && !TextUtils.isEmpty(item.message.paramJson)) {
						item.message.param = MessageAttach.parseShareFile(new JSONObject(item.message.paramJson), item.message);
						if (item.message.param != null && item.message.param.size() == 1) {
							MessageAttach messageAttach = item.message.param.get(0);
							//过滤emoji和图片文件
							if ("original".equalsIgnoreCase(messageAttach.emojiType) || (item.message.msgType == SendMessageItem.TYPE_SHARE_FILE && ImageUitls.isImageByExt(messageAttach.type))) {
								cursor.moveToNext();
								continue;
							}
							messageAttach.title = cursor.getString(cursor.getColumnIndex("name"));
							item.message.param.set(0, messageAttach);
							list.add(item);
						}
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			LogUtil.v("MsgCacheItem", e.getMessage(), e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}

	public static List<RecMessageItem> queryAllMsgAndMsgIndex(String groupId, String msgId) {
		List<RecMessageItem> msgList = null;
		if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(msgId)) {
			return msgList;
		}

		String sql = "SELECT * FROM MsgCacheItem where groupId=? and sendTime>=(select sendTime from MsgCacheItem where msgid=?) order by sendTime asc,direction asc";
		Cursor cursor = StoreManager.getInstance().getReadOnlyDb().rawQuery(sql, new String[]{groupId, msgId});
		if (cursor != null) {
			msgList = new LinkedList<RecMessageItem>();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				RecMessageItem msg = MsgCacheItem.cursor2Msg(cursor);
				if (msg.msgType != SendMessageItem.TYPE_PASSWORD) {
					if (!TextUtils.isEmpty(msg.paramJson)) {
						msg.param = MessageAttach.parseMessageAttach(msg.paramJson, msg);
					}
					try {
						if (msg.param != null && msg.param.size() == 1) {
							MessageAttach messageAttach = msg.param.get(0);
							if (!StringUtils.isBlank(messageAttach.value) && !StringUtils.isBlank(messageAttach.dateTime)) {
								SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								int messageValue = Integer.parseInt(messageAttach.value);
								long dateDifference = (new Date().getTime() - fmt.parse(messageAttach.dateTime).getTime()) / 1000;
								if (messageValue <= dateDifference - 1) {
									cursor.moveToNext();
									continue;
								}
							}
						}
					} catch (Exception e) {
						LogUtil.v("MsgCacheItem", e.getMessage(), e);
					}
					msgList.add(msg);
				}
				cursor.moveToNext();
			}
		}
		return msgList;
	}

	public static RecMessageItem loadMsg(String groupId, String msgId) {
		RecMessageItem rtn = null;
		if (StringUtils.isBlank(msgId))
			return null;
		Cursor cursor = null;
		try {
			cursor = MelvenixDbBuilder.getCurrentDBByGroupId(groupId, false).query("MsgCacheItem", MsgCacheItem.selectors, "msgId=?",
					new String[]{msgId}, null, null, null);
			cursor.moveToFirst();
			int numRows = cursor.getCount();
			if (numRows > 0) {
				rtn = cursor2Msg(cursor);

				//cache中的paramJson直接用MessageAttach解析
				if (!TextUtils.isEmpty(rtn.paramJson)) {
					rtn.param = MessageAttach.parseMessageAttach(rtn.paramJson, rtn);
				}
				cursor.moveToNext();
			}
		} catch (Exception e) {
			LogUtil.v("MsgCacheItem", e.getMessage(), e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return rtn;
	}


	public static RecMessageItem queryLastestMsgItemByGroupId(String groupId) {
		RecMessageItem ret = null;
		String sql = "SELECT * FROM MsgCacheItem where groupId=? and msgType <> ? order by sendTime desc,direction asc";
		Cursor cursor = MelvenixDbBuilder.getCurrentDBByGroupId(groupId, true).rawQuery(sql, new String[]{groupId, String.valueOf(SendMessageItem.TYPE_PASSWORD)});
		if (cursor != null) {
			boolean isFirst = cursor.moveToFirst();
			if (isFirst) ret = MsgCacheItem.cursor2Msg(cursor);
			cursor.close();
		}
		return ret;
	}

	public static RecMessageItem queryLastestMsgItemByGroupIdWhichNotSendingOrFail(String groupId) {
		RecMessageItem ret = null;
		String sql = "SELECT * FROM MsgCacheItem where (groupId=? and status <> 2 and status<>5 and status<>3) order by sendTime desc,direction asc";
		Cursor cursor = MelvenixDbBuilder.getCurrentDBByGroupId(groupId, true).rawQuery(sql, new String[]{groupId});
		if (cursor != null) {
			boolean isFirst = cursor.moveToFirst();
			if (isFirst) ret = MsgCacheItem.cursor2Msg(cursor);
			cursor.close();
		}
		return ret;
	}

	public static RecMessageItem queryEarlyestMsgItemByGroupId(String groupId) {
		RecMessageItem ret = null;
		String sql = "SELECT * FROM MsgCacheItem where groupId=? and msgType <> ? order by sendTime asc,direction asc";
		Cursor cursor = MelvenixDbBuilder.getCurrentDBByGroupId(groupId, true).rawQuery(sql, new String[]{groupId, String.valueOf(SendMessageItem.TYPE_PASSWORD)});
		if (cursor != null) {
			boolean isFirst = cursor.moveToFirst();
			if (isFirst) ret = MsgCacheItem.cursor2Msg(cursor);
			cursor.close();
		}
		return ret;
	}
}
