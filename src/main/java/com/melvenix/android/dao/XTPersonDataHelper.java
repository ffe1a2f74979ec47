/*
 * Turns PersonDetail objects into ContentValues rows and upserts them into the person store. The
 * bulk methods first try an update keyed on personId, collect the rows that matched nothing, and
 * hand them to one bulkInsert call. bulkUpdate first merges the participants of the given groups
 * into the instance-wide personMap, so a person who appears in several groups is written once.
 * bulkUpdateALL skips the content URI and writes prepared rows straight into the PersonCacheItem
 * table of the StoreManager database, inside one transaction. personMap is never cleared here, so
 * each bulkUpdate rewrites every person cached by earlier calls on the same instance as well.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import androidx.loader.content.CursorLoader;

import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XTPersonDataHelper extends AbstractDataHelper<PersonDetail> {
    /**
     * Keyed by PersonDetail.id. A later copy of the same id replaces the earlier one, so only the
     * last copy seen is written.
     */
    private HashMap<String, PersonDetail> personMap = new HashMap<String, PersonDetail>(); //新获得的group中所有人员的map

    public XTPersonDataHelper(Context cxt) {
        super(cxt);
    }

    @Override
    protected Uri getContentUri() {
        return XTMelvenixProvider.XT_PERSON_CONTENT_URI;
    }

    @Override
    public PersonDetail query(String currentGroupId) {
        return null;
    }

    @Override
    public void bulkInsert(List<PersonDetail> datas) {

    }

    @Override
    public int deleteAll() {
        return 0;
    }

    @Override
    public CursorLoader getCursorLoader() {
        return null;
    }

    @Override
    public int update(PersonDetail p) {
        ContentValues values = getContentValues(p);
        // The returned row count is what the bulk methods use to decide whether a person still
        // needs inserting.
        return update(values, "personId=?", new String[]{p.id});
    }

    @Override
    public int deleteMore(int count) {
        return 0;
    }

    @Override
    public int delelteItem(PersonDetail datas) {
        return 0;
    }

    private ContentValues getContentValues(PersonDetail p) {
        ContentValues values = new ContentValues();
        values.put("personId", StringUtils.emptyIfNull(p.id));
        values.put("wbUserId", StringUtils.emptyIfNull(p.wbUserId));
        values.put("name", StringUtils.emptyIfNull(p.name));

        // pinyin, jobTitle and lastUseTime are left out of the values when blank. An update then
        // keeps the stored column value, and an insert leaves the column to its table default.
        if (!StringUtils.isBlank(p.pinyin)) {
            values.put("pinyin", StringUtils.emptyIfNull(p.pinyin));
        }
        values.put("defaultPhone", StringUtils.emptyIfNull(p.defaultPhone));
        values.put("department", StringUtils.emptyIfNull(p.department));
        if (!StringUtils.isBlank(p.jobTitle)) {
            values.put("jobTitle", StringUtils.emptyIfNull(p.jobTitle));
        }
        values.put("photoId", StringUtils.emptyIfNull(p.photoId));
        values.put("photoUrl", StringUtils.emptyIfNull(p.photoUrl));
        values.put("hasOpened", p.hasOpened);
        values.put("menu", StringUtils.emptyIfNull(p.menuStr));
        values.put("note", StringUtils.emptyIfNull(p.note));
        values.put("subscribe", p.subscribe);
        values.put("share", p.share);
        values.put("fold", p.fold);
        values.put("manager", p.manager);
        values.put("reply", p.reply);
        values.put("canUnsubscribe", p.canUnsubscribe);
        values.put("oid", p.oid);
        values.put("partnerType", p.partnerType);
        if (!StringUtils.isBlank(p.lastUseTime))
            values.put("lastUseTime", p.lastUseTime);
        return values;
    }

    // 缓存人员；新的人员没有lastUseTime时保留已缓存的lastUseTime
    private void putToCache(PersonDetail person) {
        // A null participant is skipped. Any other participant is stored under its id, replacing a
        // previous entry.
        if (person != null) {
            if (personMap == null)
                personMap = new HashMap<String, PersonDetail>();
            PersonDetail old = personMap.get(person.id);
            if (old != null) {
                //判断老的PersonDetail是否存在lastUseTime，新的是否没有lastUseTime
                if (StringUtils.isBlank(person.lastUseTime)) {
                    if (!StringUtils.isBlank(old.lastUseTime)) {
                        // Example: the cached copy of id A has lastUseTime T and the new copy has
                        // none, so the new object gets T before it replaces the cached one. The
                        // caller's object is changed as well.
                        person.lastUseTime = old.lastUseTime;
                    }
                }
            }
            personMap.put(person.id, person);
        }
    }

    public void bulkUpdate(List<Group> groups) {
        ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
        ContentValues values;
        for (Group group : groups) {
            // Groups with a null or empty participant list add nothing to the cache.
            if (group.paticipant == null || group.paticipant.size() == 0)
                continue;
            boolean isP2P = group.groupType == 1;
            for (PersonDetail p : group.paticipant) {
                // Only when groupType is 1 does every participant take the group's lastMsgSendTime
                // as lastUseTime. In other groups the value arrives unchanged.
                if (isP2P) p.lastUseTime = group.lastMsgSendTime;
                putToCache(p);
            }
        }

        //循环操作personMap,存入数据库
        for (String key : personMap.keySet()) {
            PersonDetail pd = personMap.get(key);
            int updateRow = update(pd);
            // A count of zero or less means no row has this personId yet, so the row is queued for
            // insert.
            if (updateRow <= 0) {
                values = getContentValues(pd);
                contentValues.add(values);
            }
        }
        ContentValues[] valueArray = new ContentValues[contentValues.size()];
        // bulkInsert is called even when nothing was queued, with an empty array.
        bulkInsert(contentValues.toArray(valueArray));
    }

    public void bulkUpdatePersonList(List<PersonDetail> persons) {
        if (persons == null || persons.isEmpty()) {
            return;
        }
        ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
        ContentValues values;
        for (PersonDetail p : persons) {
            int updateRow = update(p);
            // Only a count of exactly zero queues the person for insert here.
            if (updateRow == 0) {
                values = getContentValues(p);
                contentValues.add(values);
            }
        }
        ContentValues[] valueArray = new ContentValues[contentValues.size()];
        bulkInsert(contentValues.toArray(valueArray));
    }

    public void bulkUpdateALL(List<ContentValues> all){
        if(all == null || all.size() == 0){
            return;
        }
        long t1 = System.currentTimeMillis();
        try{
            SQLiteDatabase db = StoreManager.getInstance().getDb();
            db.beginTransaction();
            try {
                // Every row needs a personId. A missing one makes startsWith throw, which skips
                // setTransactionSuccessful, so endTransaction rolls back the whole batch and the
                // outer catch logs it.
                for(ContentValues v:all){
                    String personid = v.getAsString("personId");
                    // Ids starting with "EXT_" or "XT-" go through replace, which inserts or
                    // overwrites the whole row. Any other id is updated first and inserted only if
                    // no row matched.
                    if(personid.startsWith("EXT_") || personid.startsWith("XT-")) {
                        db.replace("PersonCacheItem",null,v);
                    }else{
                        int updatedCount = db.update("PersonCacheItem",v,"personId=?",new String[]{v.getAsString("personId")});
                        if(updatedCount == 0){
                            db.insert("PersonCacheItem","",v);
                        }
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            // The elapsed time is logged only after the transaction finishes without an exception.
            long t2 = System.currentTimeMillis();
            LogUtil.v("XTPersonDataHelper","bulkUpdateALL == "+(t2 - t1)+" ms");
        }catch(Exception e){
            LogUtil.e("bulkUpdateALL-->PersonDetail", e.getMessage() + "");
        }
    }
}
