/*
 * Records downloaded attachments in the attachment table, one row per file id.
 * saveDownloadAttachment deletes any earlier row for that file id, then inserts a new one with the
 * names, source, download time and the whole Attachment as JSON. query rebuilds the Attachment
 * from that JSON, and updateAttachment rewrites only the saved-file name column.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.Gson;
import com.melvenix.android.domain.Attachment;

import java.util.List;

/**
 * 下载到本机的附件：记录来自哪条动态（或哪个页面），
 * 以及文件保存时所用的文件名。
 */
public class AttachmentDaoHelper extends BaseDao<Attachment> {

    public static final class AttachmentDBInfo implements BaseColumns {
        public static final String TABLE_NAME = "attachment";
        public static final String FILE_ID = "file_id";
        public static final String FILE_NAME = "file_name";
        public static final String REAL_NAME = "real_name";
        public static final String TIMELINE_ID = "timeline_id";
        public static final String COME_FROM = "come_from";
        public static final String DOWNLOAD_TIME = "download_time";
        public static final String JSON = "json";

        public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(FILE_ID, SQLiteTable.TEXT)
                .addColumn(FILE_NAME, SQLiteTable.TEXT)
                .addColumn(REAL_NAME, SQLiteTable.TEXT)
                .addColumn(TIMELINE_ID, SQLiteTable.TEXT)
                .addColumn(COME_FROM, SQLiteTable.TEXT)
                .addColumn(DOWNLOAD_TIME, SQLiteTable.INTEGER)
                .addColumn(JSON, SQLiteTable.TEXT);

        private AttachmentDBInfo() {
        }
    }

    private static final String ID_SELECTION = AttachmentDBInfo.FILE_ID + "=?";

    public AttachmentDaoHelper(String category) {
        super(category);
    }

    /**
     * Only the JSON column is read; the separate columns, including the name written by
     * updateAttachment, do not feed into the returned object.
     */
    private static final CursorRowReader<Attachment> ROW_READER = new CursorRowReader<Attachment>() {
        @Override
        protected Attachment readRow(Cursor cursor) {
            // A new Gson instance is created for every row read.
            return new Gson().fromJson(cursor.getString(cursor.getColumnIndex(AttachmentDBInfo.JSON)),
                    Attachment.class);
        }
    };

    /** 该fileId已下载的附件，没有时为null */
    @Override
    public Attachment query(String fileId) {
        return ROW_READER.readFirstRow(
                query(AttachmentDBInfo.TABLE_NAME, null, ID_SELECTION, new String[]{fileId}, null));
    }

    /**
     * 记录已下载的附件（替换同一文件的旧记录）
     *
     * @param realName 保存后的文件名
     * @param comeFrom 下载来源的页面/消息类型
     */
    public void saveDownloadAttachment(Attachment attachment, String timelineId, String realName, String comeFrom) {
        // Deleting first keeps a single row per file id, so saving the same file twice leaves only
        // the latest record.
        delete(AttachmentDBInfo.TABLE_NAME, ID_SELECTION, new String[]{attachment.getFileId()});
        ContentValues values = new ContentValues();
        values.put(AttachmentDBInfo.FILE_ID, attachment.getFileId());
        values.put(AttachmentDBInfo.FILE_NAME, attachment.getFileName());
        values.put(AttachmentDBInfo.REAL_NAME, realName);
        values.put(AttachmentDBInfo.TIMELINE_ID, timelineId);
        values.put(AttachmentDBInfo.COME_FROM, comeFrom);
        // Download time is stored in epoch milliseconds.
        values.put(AttachmentDBInfo.DOWNLOAD_TIME, System.currentTimeMillis());
        values.put(AttachmentDBInfo.JSON, new Gson().toJson(attachment));
        insert(AttachmentDBInfo.TABLE_NAME, values);
    }

    /** 文件已另存（重命名）为realName */
    public int updateAttachment(String fileId, String realName) {
        ContentValues values = new ContentValues();
        values.put(AttachmentDBInfo.REAL_NAME, realName);
        return update(AttachmentDBInfo.TABLE_NAME, values, ID_SELECTION, new String[]{fileId});
    }

    @Override
    public void bulkInsert(List<Attachment> list) {
        // Each item goes through saveDownloadAttachment with its own file name as the saved name
        // and no timeline or source, so a file id repeated in the list ends with its last
        // occurrence.
        for (Attachment attachment : list) {
            saveDownloadAttachment(attachment, null, attachment.getFileName(), null);
        }
    }

    @Override
    public int deleteAll() {
        return delete(AttachmentDBInfo.TABLE_NAME, null, null);
    }
}
