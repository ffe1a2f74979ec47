/*
 * Sets up and hands out one SQLite helper for the local database file, and picks, per group id,
 * between that database and the one from StoreManager. The nested helper builds every table on
 * first open. When the stored schema version is lower than VERSION, it reruns createOrUpdate on
 * every table instead. SQLiteOpenHelper runs both only when getWritableDatabase() or
 * getReadableDatabase() is called on the helper that getDBHelper() returns. clearAllTable and
 * getCurrentDBByGroupId both go through getDBHelper, so they share that one helper instance.
 */
package com.melvenix.android.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melvenix.android.config.MelvenixApplication;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Group;

public class MelvenixDbBuilder {
    private static final String TAG = MelvenixDbBuilder.class.getSimpleName();

    /**
     * Stays null until the first getDBHelper call, then holds the same helper for the rest of the
     * process.
     */
    private static MelvenixDBHelper mDBHelper;

    final static Object DBLock = new Object();

    /**
     * Table setup lives here because SQLiteOpenHelper calls onCreate or onUpgrade while it opens
     * the file, before any caller gets a database handle.
     */
    public static class MelvenixDBHelper extends SQLiteOpenHelper {
        private static final String DB_NAME = "melvenix.db";
        /**
         * Raising this number makes existing installs run onUpgrade, and so updateTable, on their
         * next open. Fresh installs go straight to onCreate and never call onUpgrade for the
         * current version.
         */
        private static final int VERSION = 48;

        /**
         * Private, so getDBHelper is the only place a helper for melvenix.db is constructed.
         */
        private MelvenixDBHelper(Context context) {
            super(context, DB_NAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            updateTable(db);
        }

        @SuppressWarnings("unused")
        private void dropTable(SQLiteDatabase db) {
            StatusDataHelper.StatusDBInfo.TABLE.delete(db);
            GroupsDataHelper.GroupsDBInfo.TABLE.delete(db);
            GroupStatusDataHelper.GroupStatusDBInfo.TABLE.delete(db);
            UserDataHelper.UserDBInfo.TABLE.delete(db);
            TopicDaoHelper.TopicDBInfo.TABLE.delete(db);
            StatusDraftHelper.DraftDBInfo.TABLE.delete(db);
            NetworkDaoHelper.NetworkDBInfo.TABLE.delete(db);
            SignDaoHelper.SignDBInfo.TABLE.delete(db);
            SignOfflineDaoHelper.SignOfflineDBInfo.TABLE.delete(db);
            DirectMessageLionHelper.DirectMessageLionDBInfo.TABLE.delete(db);
            WorkDataHelper.WorkDBInfo.TABLE.delete(db);
            DirectMessageHelper.DirectMessageDBInfo.TABLE.delete(db);
            AttachmentDaoHelper.AttachmentDBInfo.TABLE.delete(db);
            VoteDaoHelper.VoteDBInfo.TABLE.delete(db);
            VoteItemDaoHelper.VoteItemDBInfo.TABLE.delete(db);
            ColleagueFavDaoHelper.ColleagueFavDBInfo.TABLE.delete(db);
            ColleagueRecentDaoHelper.ColleagueRecentDBInfo.TABLE.delete(db);
            UserInfoDaoHelper.UserInfoDB.TABLE.delete(db);
            InboxDataHelper.InboxDBInfo.TABLE.delete(db);
            AppContentDaoHelper.AppContentDBInfo.TABLE.delete(db);
            XTDepartmentDaoHelper.DepartmentModelDBInfo.TABLE.delete(db);
            MyFileRecentDaoHelper.MyFileRecentDBInfo.TABLE.delete(db);
        }

        /**
         * Runs on a database with no tables yet and calls create on 26 table descriptors. A table
         * added here must also be added to updateTable, or installs upgrading past a new VERSION
         * never get it.
         */
        private void createTable(SQLiteDatabase db) {
            GroupsDataHelper.GroupsDBInfo.TABLE.create(db);
            StatusDataHelper.StatusDBInfo.TABLE.create(db);
            GroupStatusDataHelper.GroupStatusDBInfo.TABLE.create(db);
            UserDataHelper.UserDBInfo.TABLE.create(db);
            TopicDaoHelper.TopicDBInfo.TABLE.create(db);
            StatusDraftHelper.DraftDBInfo.TABLE.create(db);
            NetworkDaoHelper.NetworkDBInfo.TABLE.create(db);
            SignDaoHelper.SignDBInfo.TABLE.create(db);
            SignOfflineDaoHelper.SignOfflineDBInfo.TABLE.create(db);
            LoginUserDaoHelper.LoginUserDBInfo.TABLE.create(db);
            DirectMessageLionHelper.DirectMessageLionDBInfo.TABLE.create(db);
            WorkDataHelper.WorkDBInfo.TABLE.create(db);
            DirectMessageHelper.DirectMessageDBInfo.TABLE.create(db);
            LocalDocumentsDaoHelper.DocumentDBInfo.TABLE.create(db);
            AttachmentDaoHelper.AttachmentDBInfo.TABLE.create(db);
            VoteDaoHelper.VoteDBInfo.TABLE.create(db);
            VoteItemDaoHelper.VoteItemDBInfo.TABLE.create(db);
            ColleagueFavDaoHelper.ColleagueFavDBInfo.TABLE.create(db);
            ColleagueRecentDaoHelper.ColleagueRecentDBInfo.TABLE.create(db);
            UserInfoDaoHelper.UserInfoDB.TABLE.create(db);
            InboxDataHelper.InboxDBInfo.TABLE.create(db);
            AppContentDaoHelper.AppContentDBInfo.TABLE.create(db);
            XTAppChooseDaoHelper.PortalModelDBInfo.TABLE.create(db);
            XTAppRecommendDaoHelper.RecommendPortalModelDBInfo.TABLE
                    .create(db);
            XTDepartmentDaoHelper.DepartmentModelDBInfo.TABLE.create(db);
            MyFileRecentDaoHelper.MyFileRecentDBInfo.TABLE.create(db);
        }

        /**
         * Same 26 tables in the same order as createTable, using createOrUpdate so tables that
         * already exist are handled as well as missing ones.
         */
        private void updateTable(SQLiteDatabase db) {
            GroupsDataHelper.GroupsDBInfo.TABLE.createOrUpdate(db);
            StatusDataHelper.StatusDBInfo.TABLE.createOrUpdate(db);
            GroupStatusDataHelper.GroupStatusDBInfo.TABLE.createOrUpdate(db);
            UserDataHelper.UserDBInfo.TABLE.createOrUpdate(db);
            TopicDaoHelper.TopicDBInfo.TABLE.createOrUpdate(db);
            StatusDraftHelper.DraftDBInfo.TABLE.createOrUpdate(db);
            NetworkDaoHelper.NetworkDBInfo.TABLE.createOrUpdate(db);
            SignDaoHelper.SignDBInfo.TABLE.createOrUpdate(db);
            SignOfflineDaoHelper.SignOfflineDBInfo.TABLE.createOrUpdate(db);
            LoginUserDaoHelper.LoginUserDBInfo.TABLE.createOrUpdate(db);
            DirectMessageLionHelper.DirectMessageLionDBInfo.TABLE
                    .createOrUpdate(db);
            WorkDataHelper.WorkDBInfo.TABLE.createOrUpdate(db);
            DirectMessageHelper.DirectMessageDBInfo.TABLE.createOrUpdate(db);
            LocalDocumentsDaoHelper.DocumentDBInfo.TABLE.createOrUpdate(db);
            AttachmentDaoHelper.AttachmentDBInfo.TABLE.createOrUpdate(db);
            VoteDaoHelper.VoteDBInfo.TABLE.createOrUpdate(db);
            VoteItemDaoHelper.VoteItemDBInfo.TABLE.createOrUpdate(db);
            ColleagueFavDaoHelper.ColleagueFavDBInfo.TABLE.createOrUpdate(db);
            ColleagueRecentDaoHelper.ColleagueRecentDBInfo.TABLE
                    .createOrUpdate(db);
            UserInfoDaoHelper.UserInfoDB.TABLE.createOrUpdate(db);
            InboxDataHelper.InboxDBInfo.TABLE.createOrUpdate(db);
            AppContentDaoHelper.AppContentDBInfo.TABLE.createOrUpdate(db);
            XTAppChooseDaoHelper.PortalModelDBInfo.TABLE.createOrUpdate(db);
            XTAppRecommendDaoHelper.RecommendPortalModelDBInfo.TABLE
                    .createOrUpdate(db);
            XTDepartmentDaoHelper.DepartmentModelDBInfo.TABLE
                    .createOrUpdate(db);
            MyFileRecentDaoHelper.MyFileRecentDBInfo.TABLE.createOrUpdate(db);
        }
    }

    private MelvenixDbBuilder() {
    }

    /**
     * Check-then-create with no locking. The first call builds the helper from
     * MelvenixApplication.getContext(), and later calls return that same object. Returning the
     * helper does not open the file; opening, and with it onCreate or onUpgrade, happens on the
     * first get*Database call.
     */
    public static MelvenixDBHelper getDBHelper() {
        if (mDBHelper == null) {
            mDBHelper = new MelvenixDBHelper(MelvenixApplication.getContext());
        }
        return mDBHelper;
    }

    public static void clearAllTable() {
        // Opening for writing here can itself trigger onCreate or onUpgrade if this is the first
        // open in the process.
        SQLiteDatabase db = getDBHelper().getWritableDatabase();
        // clear table
        GroupsDataHelper.GroupsDBInfo.TABLE.clear(db);
        // The clear calls run one after another with no enclosing transaction, so if one throws,
        // the earlier tables are already cleared and the later ones are not. The list covers 23
        // tables: the login-user, app-choose and app-recommend tables are left as they are.
        StatusDataHelper.StatusDBInfo.TABLE.clear(db);
        GroupStatusDataHelper.GroupStatusDBInfo.TABLE.clear(db);
        UserDataHelper.UserDBInfo.TABLE.clear(db);
        TopicDaoHelper.TopicDBInfo.TABLE.clear(db);
        StatusDraftHelper.DraftDBInfo.TABLE.clear(db);
        NetworkDaoHelper.NetworkDBInfo.TABLE.clear(db);
        SignDaoHelper.SignDBInfo.TABLE.clear(db);
        SignOfflineDaoHelper.SignOfflineDBInfo.TABLE.clear(db);
        DirectMessageLionHelper.DirectMessageLionDBInfo.TABLE.clear(db);
        WorkDataHelper.WorkDBInfo.TABLE.clear(db);
        DirectMessageHelper.DirectMessageDBInfo.TABLE.clear(db);
        LocalDocumentsDaoHelper.DocumentDBInfo.TABLE.clear(db);
        AttachmentDaoHelper.AttachmentDBInfo.TABLE.clear(db);
        VoteDaoHelper.VoteDBInfo.TABLE.clear(db);
        VoteItemDaoHelper.VoteItemDBInfo.TABLE.clear(db);
        ColleagueFavDaoHelper.ColleagueFavDBInfo.TABLE.clear(db);
        ColleagueRecentDaoHelper.ColleagueRecentDBInfo.TABLE.clear(db);
        UserInfoDaoHelper.UserInfoDB.TABLE.clear(db);
        InboxDataHelper.InboxDBInfo.TABLE.clear(db);
        AppContentDaoHelper.AppContentDBInfo.TABLE.clear(db);
        XTDepartmentDaoHelper.DepartmentModelDBInfo.TABLE.clear(db);
        MyFileRecentDaoHelper.MyFileRecentDBInfo.TABLE.clear(db);
    }

    /**
     * The group id alone decides which database the caller gets. When Group.isExtGroupByGroupId
     * returns true it is this helper's database, otherwise the one from StoreManager. ifWrite
     * chooses the writable or the read-side handle on either branch.
     */
    public static SQLiteDatabase getCurrentDBByGroupId(String groupId,
                                                       boolean ifWrite) {
        if (Group.isExtGroupByGroupId(groupId)) {
            // With SQLiteOpenHelper, getReadableDatabase normally returns the same writable
            // handle, and falls back to read-only only when the file cannot be opened for writing.
            return ifWrite ? getDBHelper().getWritableDatabase()
                    : getDBHelper().getReadableDatabase();
        } else {
            // For other groups, writes go to StoreManager.db() and reads go to the singleton's
            // getReadOnlyDb().
            return ifWrite ? StoreManager.db()
                    : StoreManager.getInstance().getReadOnlyDb();
        }
    }
}
