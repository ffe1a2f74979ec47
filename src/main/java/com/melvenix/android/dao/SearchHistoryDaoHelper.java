/*
 * Keeps search keywords per network in search_history, newest search first. Each instance takes
 * mNetwork from BaseDao, with null turned into "", and creates the table on construction. Every
 * query, update and delete is then filtered by that network. insertOrUpdate keeps one row per
 * keyword and network by trying an update before inserting, and bulkInsert sends each item through
 * it.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.melvenix.android.domain.SearchHistory;

import java.util.List;

/**
 * 搜索历史（按当前公司区分），最近搜索的在前
 */
public class SearchHistoryDaoHelper extends BaseDao<SearchHistory> {

	public static final class SearchHistoryDBInfo implements BaseColumns {
		public static final String TABLE_NAME = "search_history";
		public static final String NETWORK = "network";
		public static final String KEY_WORD = "key_word";
		public static final String UPDATE_TIME = "update_time";

		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
				.addColumn(NETWORK, SQLiteTable.TEXT)
				.addColumn(KEY_WORD, SQLiteTable.TEXT)
				.addColumn(UPDATE_TIME, SQLiteTable.INTEGER);

		private SearchHistoryDBInfo() {
		}
	}

	/**
	 * Bound to mNetwork in every call, so the histories of different networks never mix.
	 */
	private static final String NETWORK_SELECTION = SearchHistoryDBInfo.NETWORK + "=?";
	private static final String ORDER_LATEST = SearchHistoryDBInfo.UPDATE_TIME + " DESC";

	public SearchHistoryDaoHelper() {
		super(SearchHistoryDBInfo.TABLE_NAME);
		if (mNetwork == null) {
			mNetwork = "";
		}
		// CREATE TABLE IF NOT EXISTS makes this a no-op after the first instance; the lock orders
		// it with other work guarded by DBLock.
		synchronized (MelvenixDbBuilder.DBLock) {
			SearchHistoryDBInfo.TABLE.create(MelvenixDbBuilder.getDBHelper().getWritableDatabase());
		}
	}

	private static final CursorRowReader<SearchHistory> ROW_READER = new CursorRowReader<SearchHistory>() {
		@Override
		protected SearchHistory readRow(Cursor cursor) {
			// Only the keyword and time are read back; the network column is used just for
			// filtering.
			SearchHistory history = new SearchHistory();
			history.keyWord = cursor.getString(cursor.getColumnIndex(SearchHistoryDBInfo.KEY_WORD));
			history.updateTime = cursor.getLong(cursor.getColumnIndex(SearchHistoryDBInfo.UPDATE_TIME));
			return history;
		}
	};

	private List<SearchHistory> queryList(String orderBy, String limit) {
		// The limit is passed as text; for example, "10" returns the ten rows first in orderBy
		// order.
		return ROW_READER.readAllRows(query(SearchHistoryDBInfo.TABLE_NAME, null, NETWORK_SELECTION,
				new String[]{mNetwork}, orderBy, limit));
	}

	@Override
	public SearchHistory query(String orderBy) {
		// Asks for at most one row, so null means the current network has no history.
		List<SearchHistory> list = queryList(orderBy, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * @return 最近的count条搜索历史
	 */
	public List<SearchHistory> queryListByLimit(int count) {
		return queryList(ORDER_LATEST, String.valueOf(count));
	}

	/**
	 * 记录一次搜索：已有的关键字更新时间，否则新增
	 */
	public void insertOrUpdate(String keyWord) {
		ContentValues values = new ContentValues();
		values.put(SearchHistoryDBInfo.NETWORK, mNetwork);
		values.put(SearchHistoryDBInfo.KEY_WORD, keyWord);
		values.put(SearchHistoryDBInfo.UPDATE_TIME, System.currentTimeMillis());
		// update returns the number of matched rows, so searching abc twice refreshes the first
		// row's time instead of adding a second row.
		int count = update(SearchHistoryDBInfo.TABLE_NAME, values,
				NETWORK_SELECTION + " AND " + SearchHistoryDBInfo.KEY_WORD + "=?", new String[]{mNetwork, keyWord});
		if (count == 0) {
			insert(SearchHistoryDBInfo.TABLE_NAME, values);
		}
	}

	@Override
	public void bulkInsert(List<SearchHistory> list) {
		for (SearchHistory history : list) {
			// Stored updateTime values are dropped; each keyword is stamped with the current time.
			insertOrUpdate(history.keyWord);
		}
	}

	@Override
	public int deleteAll() {
		// Removes only the current network's rows.
		return delete(SearchHistoryDBInfo.TABLE_NAME, NETWORK_SELECTION, new String[]{mNetwork});
	}
}
