/*
 * Records files downloaded to the device in local_document, one row per file id, with no network
 * column, so the list is shared by all networks. bulkInsert deletes any row of the same file id,
 * stamps the attachment with the current time and inserts a fresh row, and ROW_READER maps the
 * columns back into an Attachment. Queries sort by _ID descending, and the category given to the
 * constructor is only passed on to BaseDao.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.melvenix.android.domain.Attachment;

import java.util.List;

/**
 * 下载到本机的文档（"已下载的文件"），最新的在前。
 */
public class LocalDocumentsDaoHelper extends BaseDao<Attachment> {

    public static final class DocumentDBInfo implements BaseColumns {
        public static final String TABLE_NAME = "local_document";
        public static final String FILE_ID = "file_id";
        public static final String FILE_NAME = "file_name";
        public static final String FILE_SIZE = "file_size";
        public static final String FILE_TIME = "file_time";
        public static final String THUMB_URL = "thumb_url";
        public static final String URL = "url";
        /**
         * Declared TEXT: the download time is saved as the millisecond count written out as a
         * decimal string.
         */
        public static final String DOWNLOAD_TIME = "download_time";

        public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(FILE_ID, SQLiteTable.TEXT)
                .addColumn(FILE_NAME, SQLiteTable.TEXT)
                .addColumn(FILE_SIZE, SQLiteTable.INTEGER)
                .addColumn(FILE_TIME, SQLiteTable.INTEGER)
                .addColumn(THUMB_URL, SQLiteTable.TEXT)
                .addColumn(URL, SQLiteTable.TEXT)
                .addColumn(DOWNLOAD_TIME, SQLiteTable.TEXT);

        private DocumentDBInfo() {
        }
    }

    private static final String ID_SELECTION = DocumentDBInfo.FILE_ID + "=?";
    /**
     * Rows with a higher _ID come first; a re-download deletes the old row and inserts a new one,
     * so the file does not keep its old position.
     */
    private static final String ORDER = BaseColumns._ID + " DESC";

    public LocalDocumentsDaoHelper(String category) {
        super(category);
    }

    private static final CursorRowReader<Attachment> ROW_READER = new CursorRowReader<Attachment>() {
        @Override
        protected Attachment readRow(Cursor cursor) {
            Attachment attachment = new Attachment();
            // Column indexes are looked up per row; queryList passes a null projection, so every
            // column read here is present in the cursor.
            attachment.setFileId(cursor.getString(cursor.getColumnIndex(DocumentDBInfo.FILE_ID)));
            attachment.setFileName(cursor.getString(cursor.getColumnIndex(DocumentDBInfo.FILE_NAME)));
            attachment.setFileSize(cursor.getLong(cursor.getColumnIndex(DocumentDBInfo.FILE_SIZE)));
            attachment.setFileTime(cursor.getLong(cursor.getColumnIndex(DocumentDBInfo.FILE_TIME)));
            attachment.setThumbUrl(cursor.getString(cursor.getColumnIndex(DocumentDBInfo.THUMB_URL)));
            attachment.setUrl(cursor.getString(cursor.getColumnIndex(DocumentDBInfo.URL)));
            attachment.setDownloadTime(cursor.getString(cursor.getColumnIndex(DocumentDBInfo.DOWNLOAD_TIME)));
            return attachment;
        }
    };

    private List<Attachment> queryList(String selection, String[] args) {
        return ROW_READER.readAllRows(query(DocumentDBInfo.TABLE_NAME, null, selection, args, ORDER));
    }

    @Override
    public Attachment query(String fileId) {
        // Rows written by bulkInsert leave at most one row per file id, so the first row is the
        // only one for that id.
        List<Attachment> list = queryList(ID_SELECTION, new String[]{fileId});
        return list.isEmpty() ? null : list.get(0);
    }

    public List<Attachment> queryAll() {
        return queryList(null, null);
    }

    /** 记录刚下载的文档（替换同一文件的旧记录） */
    public void bulkInsert(Attachment attachment) {
        // Deleting first keeps a single row per file; the attachment passed in is changed, with
        // its download time set to now.
        delete(attachment.getFileId());
        attachment.setDownloadTime(String.valueOf(System.currentTimeMillis()));
        ContentValues values = new ContentValues();
        values.put(DocumentDBInfo.FILE_ID, attachment.getFileId());
        values.put(DocumentDBInfo.FILE_NAME, attachment.getFileName());
        values.put(DocumentDBInfo.FILE_SIZE, attachment.getFileSize());
        values.put(DocumentDBInfo.FILE_TIME, attachment.getFileTime());
        values.put(DocumentDBInfo.THUMB_URL, attachment.getThumbUrl());
        values.put(DocumentDBInfo.URL, attachment.getUrl());
        values.put(DocumentDBInfo.DOWNLOAD_TIME, attachment.getDownloadTime());
        insert(DocumentDBInfo.TABLE_NAME, values);
    }

    @Override
    public void bulkInsert(List<Attachment> list) {
        // Each item goes through the single-item path, so a later duplicate file id in the list
        // replaces an earlier one; a null list throws.
        for (Attachment attachment : list) {
            bulkInsert(attachment);
        }
    }

    public int delete(String fileId) {
        return delete(DocumentDBInfo.TABLE_NAME, ID_SELECTION, new String[]{fileId});
    }

    @Override
    public int deleteAll() {
        // A null selection removes every row of the table.
        return delete(DocumentDBInfo.TABLE_NAME, null, null);
    }
}
