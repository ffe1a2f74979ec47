/*
 * Stores viewed votes per network as JSON without their options, while the options go to a
 * VoteItemDaoHelper built with the same category. Saving deletes any old vote row and writes the
 * new one, then stamps each option with the vote id and hands the options to the item helper.
 * Reading loads the vote row and reattaches its options from the item table. deleteAll clears both
 * tables for the current network.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melvenix.android.domain.Vote;
import com.melvenix.android.domain.VoteItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机看过的投票（重新请求服务器时先行显示）。投票存为
 * json，选项存于vote_item表（VoteItemDaoHelper）。
 */
public class VoteDaoHelper extends BaseDao<Vote> {

    public static final class VoteDBInfo implements BaseColumns {
        public static final String TABLE_NAME = "vote";
        public static final String NETWORK = "network";
        public static final String ID = "id";
        public static final String JSON = "json";

        public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(NETWORK, SQLiteTable.TEXT)
                .addColumn(ID, SQLiteTable.TEXT)
                .addColumn(JSON, SQLiteTable.TEXT);

        private VoteDBInfo() {
        }
    }

    private static final String ID_SELECTION = VoteDBInfo.NETWORK + "=? AND " + VoteDBInfo.ID + "=?";

    /**
     * Owns the option table; each save, read and clear of votes also goes through this helper.
     */
    private final VoteItemDaoHelper mItemHelper;

    public VoteDaoHelper(String category) {
        super(category);
        mItemHelper = new VoteItemDaoHelper(category);
    }

    private String network() {
        return mNetwork == null ? "" : mNetwork;
    }

    @Override
    public Vote query(String voteId) {
        return getVoteByVoteId(voteId);
    }

    /** 已存的投票及其选项，未存时为null */
    public Vote getVoteByVoteId(String voteId) {
        Cursor cursor = query(VoteDBInfo.TABLE_NAME, null, ID_SELECTION, new String[]{network(), voteId}, null);
        Vote vote;
        try {
            // With no row for this network and id, null is returned before any option lookup runs.
            if (!cursor.moveToFirst()) {
                return null;
            }
            vote = new Gson().fromJson(cursor.getString(cursor.getColumnIndex(VoteDBInfo.JSON)), Vote.class);
        } finally {
            cursor.close();
        }
        // The stored JSON has no options, so the list is rebuilt from the item table in the order
        // the options were saved.
        vote.voteItemList = new ArrayList<VoteItem>(mItemHelper.queryByVoteId(voteId));
        return vote;
    }

    /** 保存（或替换）投票及其选项 */
    public void saveVoteDetail(Vote vote) {
        if (vote == null || vote.id == null) {
            return;
        }
        Gson gson = new Gson();
        JsonObject json = gson.toJsonTree(vote).getAsJsonObject();
        // Options are kept in vote_item, so they are removed from the JSON to avoid storing them
        // twice.
        json.remove("voteItemList");
        delete(VoteDBInfo.TABLE_NAME, ID_SELECTION, new String[]{network(), vote.id});
        ContentValues values = new ContentValues();
        values.put(VoteDBInfo.NETWORK, network());
        values.put(VoteDBInfo.ID, vote.id);
        values.put(VoteDBInfo.JSON, json.toString());
        insert(VoteDBInfo.TABLE_NAME, values);
        // Each option gets the vote's id so the item helper can delete and query options by vote.
        for (VoteItem item : vote.voteItemList) {
            item.voteId = vote.id;
        }
        mItemHelper.bulkInsert(vote.voteItemList);
    }

    @Override
    public void bulkInsert(List<Vote> list) {
        for (Vote vote : list) {
            saveVoteDetail(vote);
        }
    }

    @Override
    public int deleteAll() {
        // Options are cleared first; the returned count covers vote rows only.
        mItemHelper.deleteAll();
        return delete(VoteDBInfo.TABLE_NAME, VoteDBInfo.NETWORK + "=?", new String[]{network()});
    }
}
