/*
 * Stores direct messages per network and thread in dm_directmessage, each row holding lookup
 * columns plus the whole message as Gson JSON. Every write goes through getContentValues, and
 * every read goes through ROW_READER, which builds messages with DirectMessage.fromCursor and
 * closes the cursor. Each selection starts with network and thread_id filled from mNetwork, so an
 * instance only sees the network value it holds. Sent messages are matched by dm_id and unsent
 * ones by temp_id; unsent messages are written with an empty dm_id, which deleteServiceMessage
 * relies on.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.Gson;
import com.melvenix.android.domain.DirectMessage;

import java.util.List;

/**
 * 私信会话中的消息（按当前公司、会话id保存）。已发送的消息以服务端id（dm_id）区分，
 * 未发送成功的本地消息以临时id（temp_id，即DirectMessage.temp_local_id）区分。
 */
public class DirectMessageHelper extends BaseDao<DirectMessage> {

	public static final class DirectMessageDBInfo implements BaseColumns {
		public static final String TABLE_NAME = "dm_directmessage";
		public static final String NETWORK = "network";
		public static final String THREAD_ID = "thread_id";
		public static final String DM_ID = "dm_id";
		public static final String TEMP_ID = "temp_id";
		public static final String CREATED_AT = "created_at";
		public static final String JSON = "json";

		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
				.addColumn(NETWORK, SQLiteTable.TEXT)
				.addColumn(THREAD_ID, SQLiteTable.TEXT)
				.addColumn(DM_ID, SQLiteTable.TEXT)
				.addColumn(TEMP_ID, SQLiteTable.TEXT)
				.addColumn(CREATED_AT, SQLiteTable.INTEGER)
				.addColumn(JSON, SQLiteTable.TEXT);

		private DirectMessageDBInfo() {
		}
	}

	/**
	 * Base filter; ID_SELECTION and TEMP_SELECTION each append one more placeholder, so their
	 * argument arrays are always {network, threadId, id}.
	 */
	private static final String THREAD_SELECTION = DirectMessageDBInfo.NETWORK + "=? AND "
			+ DirectMessageDBInfo.THREAD_ID + "=?";
	private static final String ID_SELECTION = THREAD_SELECTION + " AND " + DirectMessageDBInfo.DM_ID + "=?";
	private static final String TEMP_SELECTION = THREAD_SELECTION + " AND " + DirectMessageDBInfo.TEMP_ID + "=?";

	public DirectMessageHelper() {
		super(DirectMessageDBInfo.TABLE_NAME);
		// mNetwork comes from BaseDao; replacing null with an empty string keeps every argument
		// array free of null, and rows written under '' are still matched by network=? with ''.
		if (mNetwork == null) {
			mNetwork = "";
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	private ContentValues getContentValues(DirectMessage dm) {
		ContentValues values = new ContentValues();
		values.put(DirectMessageDBInfo.NETWORK, mNetwork);
		values.put(DirectMessageDBInfo.THREAD_ID, dm.thread_id);
		// A missing server id is stored as '' rather than null: an unsent message whose id is null
		// gets dm_id '', so deleteServiceMessage's dm_id<>'' test leaves it in place while sent
		// ones are removed.
		values.put(DirectMessageDBInfo.DM_ID, isEmpty(dm.id) ? "" : dm.id);
		values.put(DirectMessageDBInfo.TEMP_ID, dm.temp_local_id);
		values.put(DirectMessageDBInfo.CREATED_AT, dm.created_at);
		// The full message is serialized again on every write, so a thread_id changed by
		// updateTempThread ends up in the JSON as well as in the column.
		values.put(DirectMessageDBInfo.JSON, new Gson().toJson(dm));
		return values;
	}

	private static final CursorRowReader<DirectMessage> ROW_READER = new CursorRowReader<DirectMessage>() {
		@Override
		protected DirectMessage readRow(Cursor cursor) {
			return DirectMessage.fromCursor(cursor);
		}
	};

	private List<DirectMessage> queryList(String selection, String[] args, String orderBy, String limit) {
		return ROW_READER.readAllRows(query(DirectMessageDBInfo.TABLE_NAME, null, selection, args, orderBy, limit));
	}

	private DirectMessage queryFirst(String selection, String[] args) {
		// Limit "1" makes the database return at most one row; the list path is still used so that
		// ROW_READER closes the cursor.
		List<DirectMessage> list = queryList(selection, args, null, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Ignores threads and returns the first message of the whole network under the caller's
	 * orderBy, or null; for example, orderBy "created_at DESC" gives the newest message of any
	 * thread.
	 */
	@Override
	public DirectMessage query(String orderBy) {
		List<DirectMessage> list = queryList(DirectMessageDBInfo.NETWORK + "=?", new String[]{mNetwork}, orderBy,
				"1");
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * @return 会话中服务端id为id的消息，没有时为null
	 */
	public DirectMessage query(String id, String threadId) {
		return queryFirst(ID_SELECTION, new String[]{mNetwork, threadId, id});
	}

	/**
	 * @return 会话中临时id为tempId的本地消息，没有时为null
	 */
	public DirectMessage queryTemp(String tempId, String threadId) {
		return queryFirst(TEMP_SELECTION, new String[]{mNetwork, threadId, tempId});
	}

	/**
	 * @return 会话的全部消息，按时间先后
	 */
	public List<DirectMessage> queryAll(String threadId) {
		return queryList(THREAD_SELECTION, new String[]{mNetwork, threadId},
				DirectMessageDBInfo.CREATED_AT + " ASC", null);
	}

	/**
	 * @return 晚于time的最多count条消息（最早的在前）
	 */
	public List<DirectMessage> queryNewDataByTime(long time, int count, String threadId) {
		// For example, time 1000 and count 20 return up to 20 rows with created_at above 1000,
		// oldest first, which are the 20 messages right after time.
		return queryList(THREAD_SELECTION + " AND " + DirectMessageDBInfo.CREATED_AT + ">?",
				new String[]{mNetwork, threadId, String.valueOf(time)}, DirectMessageDBInfo.CREATED_AT + " ASC",
				String.valueOf(count));
	}

	/**
	 * @return 早于time的最多count条消息（最近的在前）
	 */
	public List<DirectMessage> queryOldDataByTime(long time, int count, String threadId) {
		// Sorting DESC before the limit keeps the count rows nearest to time: time 1000 with count
		// 20 gives the 20 rows just below 1000, newest first, so callers that want time order must
		// reverse them.
		return queryList(THREAD_SELECTION + " AND " + DirectMessageDBInfo.CREATED_AT + "<?",
				new String[]{mNetwork, threadId, String.valueOf(time)}, DirectMessageDBInfo.CREATED_AT + " DESC",
				String.valueOf(count));
	}

	public void bulkInsert(DirectMessage dm) {
		// Plain insert: a stored row with the same dm_id or temp_id is not removed, so a second
		// call stores a second row; use update or updateTemp for messages already saved.
		insert(DirectMessageDBInfo.TABLE_NAME, getContentValues(dm));
	}

	@Override
	public void bulkInsert(List<DirectMessage> list) {
		// A null or empty list writes nothing.
		if (list == null || list.isEmpty()) {
			return;
		}
		ContentValues[] values = new ContentValues[list.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = getContentValues(list.get(i));
		}
		bulkInsert(DirectMessageDBInfo.TABLE_NAME, values);
	}

	/**
	 * 更新已发送的消息（按服务端id）
	 */
	public int update(DirectMessage dm) {
		// Matches on dm.id, so it only reaches rows already stored with that server id. To turn an
		// unsent row into a sent one, use updateTemp with dm.id set, which rewrites dm_id through
		// getContentValues.
		return update(DirectMessageDBInfo.TABLE_NAME, getContentValues(dm), ID_SELECTION,
				new String[]{mNetwork, dm.thread_id, dm.id});
	}

	/**
	 * 更新本地未发送的消息（按临时id）
	 */
	public int updateTemp(DirectMessage dm) {
		return update(DirectMessageDBInfo.TABLE_NAME, getContentValues(dm), TEMP_SELECTION,
				new String[]{mNetwork, dm.thread_id, dm.temp_local_id});
	}

	/**
	 * 临时会话建立后，把其中的消息移到服务端分配的会话id下
	 */
	public void updateTempThread(String oldThreadId, String newThreadId) {
		// The rows must be loaded before the delete, because nothing is left to move afterwards;
		// an old thread with no rows gives an empty list, and bulkInsert then writes nothing.
		List<DirectMessage> list = queryAll(oldThreadId);
		delete(DirectMessageDBInfo.TABLE_NAME, THREAD_SELECTION, new String[]{mNetwork, oldThreadId});
		for (DirectMessage dm : list) {
			dm.thread_id = newThreadId;
		}
		// Rows are written back in created_at order and take newThreadId in both the thread_id
		// column and the JSON, through getContentValues.
		bulkInsert(list);
	}

	/**
	 * 删除会话中服务端id在ids中的消息
	 */
	public int delete(String[] ids, String threadId) {
		int count = 0;
		for (String id : ids) {
			// Empty ids are skipped because '' is the dm_id of every unsent message, so an empty
			// id would delete all unsent messages of the thread.
			if (!isEmpty(id)) {
				count += delete(DirectMessageDBInfo.TABLE_NAME, ID_SELECTION, new String[]{mNetwork, threadId, id});
			}
		}
		return count;
	}

	/**
	 * 删除会话中临时id为tempId的本地消息
	 */
	public int delete(String tempId, String threadId) {
		return delete(DirectMessageDBInfo.TABLE_NAME, TEMP_SELECTION, new String[]{mNetwork, threadId, tempId});
	}

	/**
	 * 删除会话中所有已发送的消息（保留未发送成功的本地消息）
	 */
	public int deleteServiceMessage(String threadId) {
		// Only rows holding a server id match; unsent messages stay, since they carry '' in dm_id.
		return delete(DirectMessageDBInfo.TABLE_NAME, THREAD_SELECTION + " AND " + DirectMessageDBInfo.DM_ID + "<>''",
				new String[]{mNetwork, threadId});
	}

	@Override
	public int deleteAll() {
		// Clears every thread of the current network and leaves other networks' rows alone.
		return delete(DirectMessageDBInfo.TABLE_NAME, DirectMessageDBInfo.NETWORK + "=?", new String[]{mNetwork});
	}
}
