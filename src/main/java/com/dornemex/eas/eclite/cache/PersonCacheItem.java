/*
 * Keeps a local SQLite table of people and converts between its rows and PersonDetail objects.
 * Every reader queries the table and turns each row into a PersonDetail through
 * getPersonDetail(Cursor), which also pulls in contacts and departments from two companion caches.
 * The writers build ContentValues from a PersonDetail and update the row keyed by personId,
 * inserting it if no row matched. The batch writers check DfineAction.insertEnable before each
 * item and stop when it is off. getCreateSQL and getPostCreatSQL define the schema, and the unique
 * index on personId is what makes personId a usable key for the update-then-insert and replace
 * paths.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.XtMenu;
import com.dornemex.eas.eclite.t9.T9;
import com.dornemex.eas.eclite.ui.utils.DfineAction;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

public class PersonCacheItem extends Store {

	private static final long serialVersionUID = 1L;
	/**
	 * Shared, otherwise empty instance of this store; the rest of the class is static.
	 */
	public static final PersonCacheItem DUMY = new PersonCacheItem();
	/**
	 * Column list for every query that feeds getPersonDetail(Cursor). That method reads each of
	 * these columns by name, so dropping one here makes getColumnIndex return -1 for it.
	 */
	private static String[] selectors = new String[] { "id", "personId", "wbUserId", "name",
			"pinyin", "defaultPhone", "department", "jobTitle", "photoId", "photoUrl",
			"hasOpened", "lastUseTime", "subscribe", "fold", "reply", "canUnsubscribe", "menu", "note", 
			"manager", "share", "oid", "partnerType" };

	
	
	/** 通过姓名查询id
	 * @param word
	 * @return
	 */
    public static List<Integer> getIdByName(String word) {
        List<Integer> rtn = new LinkedList<Integer>();
        Cursor cursor = null;
        try {
            // Skips rows whose personId starts with "XT-" or "EXT_". It also skips rows whose
            // hasOpened is negative or NULL, because a NULL comparison is never true. The word is
            // wrapped as a substring pattern, so "li" becomes "%li%", and results are sorted by
            // name.
            cursor = StoreManager.getInstance().getDb().query("PersonCacheItem",
                    new String[] { "id" },
                    "hasOpened>=0 and personId not like 'XT-%' and personId not like 'EXT_%' and name like ?",
                    new String[] { "%" + word + "%" }, null, null, "name asc");
            cursor.moveToFirst();
            int numRows = cursor.getCount();
            // getCount is read once and the cursor is advanced by hand, so the list keeps the
            // query's name order.
            for (int i = 0; i < numRows; i++) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                rtn.add(id);
                cursor.moveToNext();
            }
        } catch (Exception amsException) {
            // Any query failure is only logged, and the caller gets whatever ids were collected
            // before it, possibly an empty list.
            LogUtil.v("PersonCacheItem", amsException.getMessage(), amsException);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }
        return rtn;
    }
    
    /** 通过号码查询id
     * @param word
     * @return
     */
    public static List<Integer> getIdByPhonenumber(String word) {
        List<Integer> rtn = new LinkedList<Integer>();
        Cursor cursor = null;
        try {
            // Matches the number anywhere inside defaultPhone. Unlike getIdByName, no rows are
            // excluded by prefix or hasOpened, and no order is requested.
            cursor = StoreManager
                    .getInstance()
                    .getDb()
                    .query("PersonCacheItem", new String[] { "id" }, "defaultPhone like ?",
                            new String[] { "%" + word + "%" }, null, null, null);
            cursor.moveToFirst();
            int numRows = cursor.getCount();
            for (int i = 0; i < numRows; i++) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                rtn.add(id);
                cursor.moveToNext();
            }
        } catch (Exception amsException) {
            LogUtil.v("PersonCacheItem", amsException.getMessage(), amsException);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return rtn;
    }
    
    /**  通过int值的pid，获取到string类型的pid
     * @param ids
     * @return
     */
    public static List<String> getPersonIdByPids(List<Integer> ids) {
        // Returns null, not an empty list, when ids is null or empty.
        List<String> rtn = null;
        if (ids == null || ids.isEmpty()) {
            return rtn;
        }
        rtn = new ArrayList<String>();
        for (int id : ids) {
            PersonDetail person = Cache.getPerson(id);
            // Ids that Cache.getPerson cannot resolve are dropped, so the result can be shorter
            // than the input and no longer lines up with it by index.
            if (person != null) {
                rtn.add(person.id);
            }
        }

        return rtn;
    }

	/** 通过word条件语句查询相应数据的条数
	 * @param word
	 * @param wordValue
	 * @return
	 */
	public static int getByNameSize(String word, String wordValue) {
		int numRows = 0;
		Cursor cursor = null;
		try {
			// word is a raw WHERE clause that must hold exactly one "?" placeholder, which is
			// bound to wordValue. For example, word "name=?" with wordValue "Li" counts the rows
			// named Li.
			cursor = StoreManager.getInstance().getDb()
					.query("PersonCacheItem", new String[] { "personId" }, word,
							new String[] { wordValue }, null, null, null);
			cursor.moveToFirst();
			numRows = cursor.getCount();
			
		} catch (Exception amsException) {
			LogUtil.v("PersonCacheItem", amsException.getMessage(), amsException);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		}

		return numRows;
	}
	
	   /** 通过word条件语句查询相应的数据
     * @param word
     * @param wordValue
     * @return
     */
    public static List<PersonDetail> getByPerson(String word, String wordValue) {
        List<PersonDetail> rtn = new LinkedList<PersonDetail>();
        Cursor cursor = null;
        try {
            // Same placeholder contract as getByNameSize. Every matching row becomes a full
            // PersonDetail, so each row also triggers the contact and department lookups.
            cursor = StoreManager
                    .getInstance()
                    .getDb()
                    .query("PersonCacheItem", selectors, word, new String[] { wordValue }, null,
                            null, null);
            cursor.moveToFirst();
            int numRows = cursor.getCount();
            for (int i = 0; i < numRows; i++) {
                PersonDetail pd = getPersonDetail(cursor);
                rtn.add(pd);
                cursor.moveToNext();
            }
        } catch (Exception amsException) {
            LogUtil.v("PersonCacheItem", "getByPerson:" + amsException.getMessage(),
                    amsException);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }

        return rtn;
    }



	/** 通过条件语句得到查询的一条个人属性信息
	 * @param word
	 * @param wordValue
	 * @return
	 */
	public static PersonDetail getPersonDetail(String word, String wordValue) {
		PersonDetail rtn = null;
		Cursor cursor = null;
		try {
			cursor = StoreManager
					.getInstance()
					.getDb()
					.query("PersonCacheItem", selectors, word, new String[] { wordValue }, null,
							null, null);
			cursor.moveToFirst();
			int numRows = cursor.getCount();
			// Only the first matching row is used; any further matches are ignored. The method
			// returns null when nothing matches or the query throws.
			if (numRows > 0) {
				rtn = getPersonDetail(cursor);
				cursor.moveToNext();
			}
		} catch (Exception amsException) {
			LogUtil.v("PersonCacheItem", amsException.getMessage(), amsException);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		}

		return rtn;
	}
	
	/** 获取一条个人信息
	 * @param cursor
	 * @return
	 */
	public static PersonDetail getPersonDetail(Cursor cursor) {
		// Reads only the cursor's current row and never moves the cursor, so callers must position
		// it first and advance it themselves.
		PersonDetail rtn = new PersonDetail();
		rtn.id = cursor.getString(cursor.getColumnIndex("personId"));
		// getColumnIndex returns -1 for a column that is absent. The "pid" fallback is therefore
		// only tried when such a column exists in the result set, which the selectors list never
		// includes.
		if(rtn.id == null && cursor.getColumnIndex("pid") >= 0){
			rtn.id = cursor.getString(cursor.getColumnIndex("pid"));
		}
		rtn.wbUserId = cursor.getString(cursor.getColumnIndex("wbUserId"));
		// A NULL name becomes "" and surrounding spaces are trimmed, so name is never null on the
		// returned object.
		rtn.name = StringUtils.emptyIfNull(cursor.getString(cursor.getColumnIndex("name"))).trim();
		rtn.pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
		rtn.defaultPhone = cursor.getString(cursor.getColumnIndex("defaultPhone"));
		rtn.department = cursor.getString(cursor.getColumnIndex("department"));
		rtn.jobTitle = cursor.getString(cursor.getColumnIndex("jobTitle"));
		rtn.photoUrl = cursor.getString(cursor.getColumnIndex("photoUrl"));
		rtn.photoId = cursor.getString(cursor.getColumnIndex("photoId"));
		rtn.hasOpened = cursor.getInt(cursor.getColumnIndex("hasOpened"));
		rtn.subscribe = cursor.getInt(cursor.getColumnIndex("subscribe"));
		rtn.share = cursor.getInt(cursor.getColumnIndex("share"));
		rtn.fold = cursor.getInt(cursor.getColumnIndex("fold"));
		rtn.manager = cursor.getInt(cursor.getColumnIndex("manager"));
		rtn.reply = cursor.getInt(cursor.getColumnIndex("reply"));
		rtn.canUnsubscribe = cursor.getInt(cursor.getColumnIndex("canUnsubscribe"));
		rtn.note = cursor.getString(cursor.getColumnIndex("note"));
		rtn.menuStr = cursor.getString(cursor.getColumnIndex("menu"));
		// Contacts and departments come from their own caches keyed by the personId just read, so
		// these lookups must run after rtn.id is set.
		rtn.contacts = ContactTypeCacheItem.loadContactsByPersonId(rtn.id);
		rtn.depts = DepartmentTypeCacheItem.loadDepartmentsByPersonId(rtn.id);
		rtn.oid = cursor.getString(cursor.getColumnIndex("oid"));
		rtn.partnerType = cursor.getInt(cursor.getColumnIndex("partnerType"));
		try{
	    	// menu holds a JSON array, and each element is parsed by XtMenu.parse. If parsing
	    	// fails partway, the error is swallowed and items added before the failure stay in
	    	// rtn.menu.
	    	if(rtn.menuStr != null && !"".equals(rtn.menuStr)){
				JSONArray jsonArr = new JSONArray(rtn.menuStr);
				for(int k = 0; k < jsonArr.length(); k++){
					rtn.menu.add(XtMenu.parse(jsonArr.getJSONObject(k)));
				}
	    	}
		}catch(Exception e){
			// 菜单解析失败时忽略
		}
		
		return rtn;
	}
	
	/** 得到选择的person实体类
	 * @param id
	 * @return
	 */
	public static PersonDetail getPersonDetail(int id) {
		PersonDetail rtn = null;
		Cursor cursor = null;
		try {
			// Looks the row up by its integer primary key "id", the value returned by getIdByName
			// and getIdByPhonenumber.
			cursor = StoreManager.getInstance().getDb()
					.query("PersonCacheItem", selectors, "id=?", new String[] { id + "" }, null,
							null, null);
			cursor.moveToFirst();
			int numRows = cursor.getCount();
			if (numRows > 0) {
				rtn = getPersonDetail(cursor);
				cursor.moveToNext();
			}
		} catch (Exception amsException) {
			LogUtil.v("PersonCacheItem", amsException.getMessage(), amsException);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		}

		return rtn;
	}
	
	/** 得到选择的person实体类
	 * @param wbUserId
	 * @return
	 */
	public static PersonDetail getPersonByWbUserId(String wbUserId) {
		PersonDetail rtn = null;
		Cursor cursor = null;
		try {
			// If several rows share the wbUserId, which the schema does not prevent, the first row
			// returned wins.
			cursor = StoreManager.getInstance().getDb()
					.query("PersonCacheItem", selectors, "wbUserId=?", new String[] { wbUserId }, null,
							null, null);
			cursor.moveToFirst();
			int numRows = cursor.getCount();
			if (numRows > 0) {
				rtn = getPersonDetail(cursor);
				cursor.moveToNext();
			}
		} catch (Exception amsException) {
			LogUtil.v("PersonCacheItem", amsException.getMessage(), amsException);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		}

		return rtn;
	}

	/** 通过person的主键查询，得到person的详细
	 * @param personid
	 * @return
	 */
	public static PersonDetail getPersonDetail(String personid) {
		PersonDetail rtn = null;
		Cursor cursor = null;
		try {
			cursor = StoreManager.getInstance().getDb()
					.query("PersonCacheItem", selectors, "personId=?", new String[] { personid }, null,
							null, null);
			cursor.moveToFirst();
			int numRows = cursor.getCount();
			// Contacts and departments are loaded again here using the personid argument,
			// replacing the lists that getPersonDetail(Cursor) loaded from the row's own personId.
			if (numRows > 0) {
				rtn = getPersonDetail(cursor);
				rtn.contacts = ContactTypeCacheItem.loadContactsByPersonId(personid);
				rtn.depts = DepartmentTypeCacheItem.loadDepartmentsByPersonId(personid);
				cursor.moveToNext();
			}
		} catch (Exception amsException) {
			LogUtil.v("PersonCacheItem", amsException.getMessage(), amsException);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		}

		return rtn;
	}


	public static void init(List<ContentValues> all) {
		// A null or empty batch returns before any transaction is opened.
		if (all == null || all.size() == 0) {
			return;
		}

		// All rows are written inside one transaction. The finally block ends it, and the work is
		// kept only if setTransactionSuccessful has been reached.
		StoreManager.getInstance().getDb().beginTransaction();
		try {
		for (ContentValues v : all) {
			if(DfineAction.insertEnable){
				String personid = v.getAsString("personId");
				// Rows with these personId prefixes use replace. Because of the unique index on
				// personId, replace deletes any existing row with the same personId and inserts a
				// new one, so that person gets a new autoincrement id.
				if (personid.startsWith("XT-") || personid.startsWith("EXT_")) {
					StoreManager.getInstance().getDb().replace("PersonCacheItem", null, v);
				} else {

					// Other rows are updated in place, which keeps their integer id. They are
					// inserted only when no row with that personId exists yet.
					int updatedCount = StoreManager.getInstance().getDb().update("PersonCacheItem", v, "personId=?", new String[] { v.getAsString("personId") });
					if (updatedCount == 0) {
						StoreManager.getInstance().getDb().insert("PersonCacheItem", "", v);
					}
				}
			}else{
				// Returning here skips setTransactionSuccessful, so endTransaction rolls back
				// every row this call has written so far.
				return;
			}
		}
		StoreManager.getInstance().getDb().setTransactionSuccessful();
		} finally {
			StoreManager.getInstance().getDb().endTransaction();
		}
	}
	
	public static void insertOrUpdate(List<PersonDetail> all) {
	    // Unlike init, this path has no shared transaction. When insertEnable turns off midway,
	    // the people already written stay written.
	    if (all == null) {
            return;
        }
	    long begin = System.currentTimeMillis();
	    int len=all.size();
		for (PersonDetail p : all) {
			if(DfineAction.insertEnable){
				insertOrUpdate(p);
			}else{
				return;
			}
		}
		// Elapsed milliseconds are logged only for non-empty lists.
		if(len>0)
			LogUtil.i("CACHE", "cache person("+len+") use:"+(System.currentTimeMillis()-begin));
	}

	   /**
	    * Casts each element to PersonDetail and writes it with no insertEnable check.
	    */
	   public static void insertOrUpdate_(List<Object> all) {
	        for (Object obj : all) {
	            PersonDetail p =  (PersonDetail)obj;
	            insertOrUpdate(p);
	        }
	    }
	
	public static void insertOrUpdate1(List<Object> all) {
		if (all == null || all.size() == 0) {
			return;
		}
		long begin = System.currentTimeMillis();
	    int len=all.size();
		for (Object o : all) {
			if(DfineAction.insertEnable){
				PersonDetail p =  (PersonDetail)o;
	            // Each item's failure is caught separately, so one bad record does not stop the
	            // rest of the batch.
	            try {
                    insertOrUpdate(p);
                } catch (Exception e) {
                    e.printStackTrace();
                }
			}else{
				return;
			}
		}
		if(len>0)
			LogUtil.i("CACHE", "cache person("+len+") use:"+(System.currentTimeMillis()-begin));
	}

    public static void insertOrUpdate(final PersonDetail p) {
        try {
            ContentValues values = new ContentValues();
            values.put("personId", StringUtils.emptyIfNull(p.id));
            values.put("wbUserId", StringUtils.emptyIfNull(p.wbUserId));
            values.put("name", StringUtils.emptyIfNull(p.name));
            // pinyin and jobTitle are put only when non-blank. An update therefore keeps the
            // stored value instead of blanking it, and a fresh insert leaves the column NULL.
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

            // lastUseTime follows the same rule: a blank value never clears the stored time.
            if (!StringUtils.isBlank(p.lastUseTime)) {
                values.put("lastUseTime", p.lastUseTime);
            }
            // While the T9 cache is not yet initialized, the values are passed to T9 before the
            // database write. T9 therefore sees this record even when the write later fails.
            if (!T9.get().isInitT9Cache()) {
                T9.get().initDelay(values);
            }
            // Update first, insert only when no row matched. For a new personId, update returns 0
            // and the insert adds the row. For an existing one, the row keeps its integer id.
            int updatedCount = StoreManager.getInstance().getDb()
                    .update("PersonCacheItem", values, "personId=?", new String[] { p.id });
            if (updatedCount == 0) {
                values.put("personId", p.id);
                StoreManager.getInstance().getDb().insert("PersonCacheItem", "", values);
            }

        } catch (Exception e) {
            LogUtil.e("insertOrUpdate-->PersonDetail", "" + e.getMessage());
        } finally {
            // Runs even when the person row failed to save, so contacts and departments are always
            // written under p.id.
            ContactTypeCacheItem.insertOrUpdate(p.id, p.contacts);
            DepartmentTypeCacheItem.insertOrUpdate(p.id, p.depts);
        }

    }
    
    
	
	/**
	 * Same field mapping as insertOrUpdate(PersonDetail) with these differences. It skips the T9
	 * step and does not save contacts or departments. It also always writes lastUseTime, so a null
	 * value clears the stored time.
	 */
	public static void insertOrUpdate2(final PersonDetail p) {
		try{

		ContentValues values = new ContentValues();
		values.put("personId", StringUtils.emptyIfNull(p.id));
		values.put("wbUserId", StringUtils.emptyIfNull(p.wbUserId));
		values.put("name", StringUtils.emptyIfNull(p.name));
		if(!StringUtils.isBlank(p.pinyin)){
				values.put("pinyin", StringUtils.emptyIfNull(p.pinyin));
		}
		values.put("defaultPhone", StringUtils.emptyIfNull(p.defaultPhone));
		values.put("department", StringUtils.emptyIfNull(p.department));
		if(!StringUtils.isBlank(p.jobTitle)){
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
		
		values.put("lastUseTime", p.lastUseTime);
		int updatedCount = StoreManager.getInstance().getDb().update("PersonCacheItem", values, "personId=?", new String[] { p.id });
		if(updatedCount == 0){
			
			values.put("personId", p.id);
			StoreManager.getInstance().getDb().insert("PersonCacheItem", "", values);
		}
		
		}catch (Exception e) {
			LogUtil.e("insertOrUpdate-->PersonDetail",""+e.getMessage());
		}
	}
	
	/**
	 * 更新Person
	 * @param p
	 */
	public static void update(PersonDetail p) {
		// Update-only: if no row has p.id, nothing is written. Database exceptions are not caught
		// here and reach the caller.
		ContentValues values = new ContentValues();
		values.put("personId", StringUtils.emptyIfNull(p.id));
		values.put("wbUserId", StringUtils.emptyIfNull(p.wbUserId));
		values.put("name", StringUtils.emptyIfNull(p.name));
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

		if (!StringUtils.isBlank(p.lastUseTime)) {
			values.put("lastUseTime", p.lastUseTime);
		}
		StoreManager.getInstance().getDb().update("PersonCacheItem", values, "personId=?", new String[] { p.id });
	}
	
	
	public static List<PersonDetail> getPersonsByIds2(List<String> Ids) {

		List<PersonDetail> rtn = new ArrayList<PersonDetail> ();
		
		// Ids are queried in pages of 50 placeholders each. For example, 120 ids give pageCount
		// 120/50+1 = 3 pages, covering 0–49, 50–99 and 100–119, with the last page cut off at the
		// list size.
		int all = Ids.size();
		int pageSize = 50;
		
		int pageCount = (Ids.size()/pageSize) + 1;
		
		for(int pageCurrent =0; pageCurrent < pageCount ; pageCurrent++){
			
			List<String> pageList = new ArrayList<String>();
			if( (pageCurrent+1)*pageSize >= all){
				pageList.addAll(Ids.subList(pageCurrent*pageSize, all));
			}else{
				pageList.addAll(Ids.subList(pageCurrent*pageSize, (pageCurrent+1)*pageSize));
			}
		
		
			StringBuilder strIds = new StringBuilder();
			List<String> args = new ArrayList<String>();
			boolean isFirst = true;
			if (pageList != null) {
				for (String id : pageList) {
					// The current user's own id, from Me.get(), is left out of the query, so that
					// person never appears in the result.
					if (!id.equals(Me.get().id)) {
						if (isFirst) {
							isFirst = false;
						} else {
							strIds.append(",");
						}
						
						strIds.append("?");
						args.add(id);
					}
				}
			}			
	
			Cursor cursor = null;
			try {
				// The IN clause holds only "?" placeholders, and the ids themselves are bound
				// through args. Results come back in database order, not input order, and ids
				// without a row are simply absent.
				String sql = String.format("select * from PersonCacheItem where personId in (%s)", strIds.toString());
				cursor = StoreManager.getInstance().getDb().rawQuery(sql, args.toArray(new String[0]));
				cursor.moveToFirst();
				int numRows = cursor.getCount();
				for (int i = 0; i < numRows; i++) {
					PersonDetail pd = getPersonDetail(cursor);


					rtn.add(pd);
					
					cursor.moveToNext();
				}
			} catch (Exception amsException) {
				LogUtil.v("PersonCacheItem", "getByPerson:" + amsException.getMessage(),
						amsException);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}

			}
		}		
		return rtn;
	}

	


    /**
     * Clears lastUseTime by setting it to NULL for the given personId.
     */
    public static void updateLastUseTimeById(String personId) {
        StoreManager.getInstance().getDb().execSQL("update PersonCacheItem set lastUseTime=? where personId=?" ,
        		new Object[]{null,personId});
    }
    
    /**
     * Writes only hasOpened. A negative value hides the person from getIdByName, which filters on
     * hasOpened>=0.
     */
    public static void changeFavorite(PersonDetail p) {
        StoreManager.getInstance().getDb().execSQL("update PersonCacheItem set hasOpened=? where personId=?" ,
        		new Object[]{p.hasOpened,p.id});
    }
    
    public static void changeSubscribe(PersonDetail p) {
        StoreManager.getInstance().getDb().execSQL("update PersonCacheItem set subscribe=? where personId=?" ,
        		new Object[]{p.subscribe,p.id});
    }

	@Override
	public String getCreateSQL() {
		// share and subscribe default to 1, and fold, reply, canUnsubscribe, manager and
		// partnerType default to 0. These defaults apply only to columns missing from an insert,
		// and every writer here supplies all of those columns.
		return "CREATE TABLE PersonCacheItem (id INTEGER PRIMARY KEY AUTOINCREMENT , personId VARCHAR NOT NULL , wbUserId VARCHAR , name VARCHAR ,pinyin VARCHAR ,share INTEGER NOT NULL DEFAULT 1 ,defaultPhone VARCHAR ,department VARCHAR ,jobTitle VARCHAR ,photoId VARCHAR ,photoUrl VARCHAR ,lastUseTime VARCHAR, hasOpened INTEGER ,subscribe INTEGER NOT NULL DEFAULT 1 ,fold INTEGER NOT NULL DEFAULT 0 ,reply INTEGER NOT NULL DEFAULT 0 ,canUnsubscribe INTEGER NOT NULL DEFAULT 0 ,menu VARCHAR ,manager INTEGER NOT NULL DEFAULT 0 ,note VARCHAR,oid VARCHAR, partnerType INTEGER DEFAULT 0)";
	}

	@Override
	public String getPostCreatSQL() {
		// SQLite column names are case-insensitive, so this index is on personId. It enforces one
		// row per personId, which the update-then-insert and replace paths in this class rely on.
		return "CREATE UNIQUE INDEX PersonCacheItemPID on PersonCacheItem (personid)";
	}


    /**
     * Calls getPersonDetail(String) once per id, in input order. Unknown ids add null entries, so
     * the result always has the same size as Ids.
     */
    public static LinkedList<PersonDetail> getPersonsByIds(List<String> Ids) {

        LinkedList<PersonDetail> rtn = new LinkedList<PersonDetail>();
        
        for (String id : Ids) {
            rtn.add(getPersonDetail(id));
        }
        return rtn;
    }
    
    /**
     * Deletes every row of this table only. The contact and department caches are not touched
     * here.
     */
    public static void clearAllPersonCach(){
    	StoreManager.getInstance().getDb().execSQL("DELETE FROM PersonCacheItem");
    }
}
