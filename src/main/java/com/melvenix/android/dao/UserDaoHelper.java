/*
 * Caches recent-contact lists as rows keyed by network and category, with each user stored as Gson
 * JSON and its id in a separate column. The constructor makes sure the table exists while holding
 * the shared database lock. Every read and delete is filtered by the same network-and-category
 * pair from args(). queryAll orders by _ID, so rows come back in the order they were inserted.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.Gson;
import com.melvenix.android.domain.User;

import java.util.List;

/**
 * 最近联系人（选择提及/私信联系人时的列表），按分类（Category.User的名称）和当前公司保存，保持服务端返回的顺序
 */
public class UserDaoHelper extends BaseDao<User> {

	public static final class UserListDBInfo implements BaseColumns {
		public static final String TABLE_NAME = "recent_users";
		public static final String NETWORK = "network";
		public static final String CATEGORY = "category";
		public static final String USER_ID = "user_id";
		public static final String JSON = "json";

		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
				.addColumn(NETWORK, SQLiteTable.TEXT)
				.addColumn(CATEGORY, SQLiteTable.TEXT)
				.addColumn(USER_ID, SQLiteTable.TEXT)
				.addColumn(JSON, SQLiteTable.TEXT);

		private UserListDBInfo() {
		}
	}

	/**
	 * Both placeholders are filled by args(), so the argument order must stay network first, then
	 * category.
	 */
	private static final String SELECTION = UserListDBInfo.NETWORK + "=? AND " + UserListDBInfo.CATEGORY + "=?";

	/**
	 * @param category 分类名，如Category.User.DM.name()
	 */
	public UserDaoHelper(String category) {
		super(category);
		// Replaced with the empty string so that args() never carries null and rows are written
		// and matched under the same key.
		if (mNetwork == null) {
			mNetwork = "";
		}
		// Table creation runs under the shared DBLock so it does not overlap other code that holds
		// that lock on the same database.
		synchronized (MelvenixDbBuilder.DBLock) {
			UserListDBInfo.TABLE.create(MelvenixDbBuilder.getDBHelper().getWritableDatabase());
		}
	}

	private String[] args() {
		return new String[]{mNetwork, mCategory};
	}

	@Override
	public User query(String orderBy) {
		List<User> list = queryList(orderBy);
		// The parameter is a sort order, not an id; only the first row of the category under that
		// order is returned, and no rows gives null.
		return list.isEmpty() ? null : list.get(0);
	}

	private static final CursorRowReader<User> ROW_READER = new CursorRowReader<User>() {
		@Override
		protected User readRow(Cursor cursor) {
			return new Gson().fromJson(cursor.getString(cursor.getColumnIndex(UserListDBInfo.JSON)), User.class);
		}
	};

	private List<User> queryList(String orderBy) {
		return ROW_READER.readAllRows(query(UserListDBInfo.TABLE_NAME, null, SELECTION, args(), orderBy));
	}

	/**
	 * @return 本分类的联系人，按保存时的顺序
	 */
	public List<User> queryAll() {
		// Ascending _ID follows insertion order, which is the order the server list was saved in.
		return queryList(BaseColumns._ID + " ASC");
	}

	@Override
	public void bulkInsert(List<User> list) {
		// Existing rows of the category are not removed here, so inserting the same list twice
		// keeps both copies.
		if (list == null || list.isEmpty()) {
			return;
		}
		// One Gson instance serialises the whole batch.
		Gson gson = new Gson();
		ContentValues[] values = new ContentValues[list.size()];
		for (int i = 0; i < list.size(); i++) {
			User user = list.get(i);
			values[i] = new ContentValues();
			values[i].put(UserListDBInfo.NETWORK, mNetwork);
			values[i].put(UserListDBInfo.CATEGORY, mCategory);
			values[i].put(UserListDBInfo.USER_ID, user.id);
			values[i].put(UserListDBInfo.JSON, gson.toJson(user));
		}
		bulkInsert(UserListDBInfo.TABLE_NAME, values);
	}

	@Override
	public int deleteAll() {
		return delete(UserListDBInfo.TABLE_NAME, SELECTION, args());
	}
}
