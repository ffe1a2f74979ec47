package com.melvenix.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import androidx.loader.content.CursorLoader;

import com.google.gson.Gson;
import com.melvenix.android.data.Category;
import com.melvenix.android.domain.TodoMessage;

import java.util.List;

/**
 * 当前工作圈某个列表（Category.Todo：未处理、已处理、已忽略、我发起的）的
 * 任务（待办）消息，经MelvenixProvider读写。TodoMessage以Gson json整体存于
 * "json"列，由TodoMessage.fromCursor读回。
 */
public class WorkDataHelper extends AbstractDataHelper<TodoMessage> {

    public static final class WorkDBInfo implements BaseColumns {
        public static final String TABLE_NAME = "todo";
        public static final String NETWORK = "network";
        public static final String CATEGORY = "category";
        public static final String TODO_ID = "todo_id";
        public static final String JSON = "json";

        public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(NETWORK, SQLiteTable.TEXT)
                .addColumn(CATEGORY, SQLiteTable.TEXT)
                .addColumn(TODO_ID, SQLiteTable.TEXT)
                .addColumn(JSON, SQLiteTable.TEXT);

        private WorkDBInfo() {
        }
    }

    private static final String SELECTION = WorkDBInfo.NETWORK + "=? AND " + WorkDBInfo.CATEGORY + "=?";
    private static final String ID_SELECTION = SELECTION + " AND " + WorkDBInfo.TODO_ID + "=?";

    /**
     * Taken once in the constructor, so a helper keeps the network that was current when it was
     * created.
     */
    private final String mNetwork;

    public WorkDataHelper(Context context, Category category) {
        super(context, category.name());
        mNetwork = getCurrentNetwork();
    }

    @Override
    protected Uri getContentUri() {
        return MelvenixProvider.TODO_CONTENT_URI;
    }

    private ContentValues getContentValues(TodoMessage message) {
        ContentValues values = new ContentValues();
        values.put(WorkDBInfo.NETWORK, mNetwork);
        values.put(WorkDBInfo.CATEGORY, mCategory);
        values.put(WorkDBInfo.TODO_ID, message.getTodoId());
        values.put(WorkDBInfo.JSON, new Gson().toJson(message));
        return values;
    }

    private static final CursorRowReader<TodoMessage> ROW_READER = new CursorRowReader<TodoMessage>() {
        @Override
        protected TodoMessage readRow(Cursor cursor) {
            return TodoMessage.fromCursor(cursor);
        }
    };

    /** 该todoId已存的任务消息，不在此列表时为null */
    @Override
    public TodoMessage query(String todoId) {
        return ROW_READER.readFirstRow(query(null, ID_SELECTION, new String[]{mNetwork, mCategory, todoId}, null));
    }

    /** 已存的消息会被替换；列表保持给定的顺序 */
    @Override
    public void bulkInsert(List<TodoMessage> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        ContentValues[] values = new ContentValues[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // Deleting each id before appending moves a re-sent message to the end: with A and B
            // stored, inserting B and C leaves A, B, C in _ID order, and B is the newer copy.
            deleteByTodoId(list.get(i).getTodoId());
            values[i] = getContentValues(list.get(i));
        }
        bulkInsert(values);
    }

    public int deleteByTodoId(String todoId) {
        return delete(ID_SELECTION, new String[]{mNetwork, mCategory, todoId});
    }

    @Override
    public int deleteAll() {
        return delete(SELECTION, new String[]{mNetwork, mCategory});
    }

    @Override
    public CursorLoader getCursorLoader() {
        // Loads the list by ascending _ID, the same order in which bulkInsert wrote it.
        return new CursorLoader(getContext(), getContentUri(), null, SELECTION, new String[]{mNetwork, mCategory},
                BaseColumns._ID + " ASC");
    }

    @Override
    public int update(TodoMessage message) {
        // Updating in place keeps the row's _ID, so the message keeps its position in the list.
        return update(getContentValues(message), ID_SELECTION, new String[]{mNetwork, mCategory, message.getTodoId()});
    }

    @Override
    public int deleteMore(int count) {
        // Trimming uses the same ascending _ID order as the loader and passes count straight to
        // deleteAllButFirst.
        return deleteAllButFirst(count, WorkDBInfo.TABLE_NAME, SELECTION, new String[]{mNetwork, mCategory},
                BaseColumns._ID + " ASC");
    }

    @Override
    public int delelteItem(TodoMessage message) {
        return deleteByTodoId(message.getTodoId());
    }
}
