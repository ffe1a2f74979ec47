/*
 * Stores the user's networks in the networks table through BaseDao and reads them back.
 * NetworkDBInfo names the columns and builds the SQLiteTable schema. ROW_READER turns a cursor row
 * back into a Network, and bulkInsert does the reverse with one ContentValues per item. Unlike the
 * other helpers here, rows carry no network column, so query and deleteAll act on the whole table.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.melvenix.android.domain.Network;

import java.util.List;

/**
 * 用户所在的网络(公司/社区)列表，表networks(MelvenixProvider的network地址即指向它)。
 */
public class NetworkDaoHelper extends BaseDao<Network> {

    public static final class NetworkDBInfo implements BaseColumns {
        public static final String TABLE_NAME = "networks";
        public static final String NETWORK_ID = "network_id";
        public static final String NAME = "name";
        public static final String LOGO_URL = "logo_url";
        public static final String ALLOW_INTO = "allow_into";
        public static final String MESSAGE_COUNT = "message_count";

        /**
         * Column order here becomes the CREATE TABLE order; SQLiteTable adds the _id primary key
         * itself.
         */
        public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(NETWORK_ID, SQLiteTable.TEXT)
                .addColumn(NAME, SQLiteTable.TEXT)
                .addColumn(LOGO_URL, SQLiteTable.TEXT)
                .addColumn(ALLOW_INTO, SQLiteTable.TEXT)
                .addColumn(MESSAGE_COUNT, SQLiteTable.INTEGER);

        private NetworkDBInfo() {
        }
    }

    public NetworkDaoHelper() {
        super(NetworkDBInfo.TABLE_NAME);
    }

    /**
     * Shared by all instances. It looks up the five columns by name, so it does not depend on
     * column order, and it leaves the row's _id unread.
     */
    private static final CursorRowReader<Network> ROW_READER = new CursorRowReader<Network>() {
        @Override
        protected Network readRow(Cursor cursor) {
            Network network = new Network();
            network.id = cursor.getString(cursor.getColumnIndex(NetworkDBInfo.NETWORK_ID));
            network.name = cursor.getString(cursor.getColumnIndex(NetworkDBInfo.NAME));
            network.logo_url = cursor.getString(cursor.getColumnIndex(NetworkDBInfo.LOGO_URL));
            network.isALLowInto = cursor.getString(cursor.getColumnIndex(NetworkDBInfo.ALLOW_INTO));
            network.message_count = cursor.getLong(cursor.getColumnIndex(NetworkDBInfo.MESSAGE_COUNT));
            return network;
        }
    };

    @Override
    public Network query(String orderBy) {
        // No selection is passed, so the result is the first row of the whole table in orderBy
        // order.
        return ROW_READER.readFirstRow(query(NetworkDBInfo.TABLE_NAME, null, null, null, orderBy));
    }

    @Override
    public void bulkInsert(List<Network> list) {
        // The array is filled index by index, so list order becomes insert order; an empty list
        // yields an empty array.
        ContentValues[] valuesArray = new ContentValues[list.size()];
        for (int i = 0; i < list.size(); i++) {
            Network network = list.get(i);
            ContentValues values = new ContentValues();
            values.put(NetworkDBInfo.NETWORK_ID, network.id);
            values.put(NetworkDBInfo.NAME, network.name);
            values.put(NetworkDBInfo.LOGO_URL, network.logo_url);
            values.put(NetworkDBInfo.ALLOW_INTO, network.isALLowInto);
            values.put(NetworkDBInfo.MESSAGE_COUNT, network.message_count);
            valuesArray[i] = values;
        }
        bulkInsert(NetworkDBInfo.TABLE_NAME, valuesArray);
    }

    @Override
    public int deleteAll() {
        // A null where clause selects every row, and the return value is the number of rows
        // deleted.
        return delete(NetworkDBInfo.TABLE_NAME, null, null);
    }
}
