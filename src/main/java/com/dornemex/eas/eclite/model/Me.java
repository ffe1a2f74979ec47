/*
 * Keeps the signed-in user's profile in one process-wide instance that get() loads lazily from the
 * AppSPConfigModule key-value store and that put and putOpenInfo write back under matching keys.
 * parse fills that instance from a server response, looks up avatar bitmaps in the header cache
 * and downloads missing ones on a background thread. It then saves the public-account and contact
 * arrays as gzip-compressed UTF-8 JSON files in app-private storage. getPublicAccounts,
 * getMapPublicAccounts and getContacts read those files back, so they return empty results until
 * parse has written them once. The ID helpers compare an id with either the user's id or its
 * external form, which is the user id with OUTER_ENDING appended.
 */
package com.dornemex.eas.eclite.model;

import android.content.Context;
import android.content.Intent;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.data.prefs.UserPrefs;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.model.publicaccount.PublicAccount;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.utils.BaiduPushUtils;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.MD5;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.AppSPConfigModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends Header so that the user can be passed to HeaderController's cache lookup and download in
 * the same way as a public account; photoId, photoUrl and logoBitmap come from that base.
 */
public class Me extends HeaderController.Header {

    public String id;
    
    /**
     * Every static method reads or writes this one instance, and get() treats a non-blank id on it
     * as meaning the profile is already loaded.
     */
    private static Me ref =new Me();
    
    public String userId;
    public String cloudpassport;//云之家返回的用户信息
    public String name;
    public String petName;//微博域 昵称字段
    public String department;
    public String defaultPhone;
    public String jobTitle;
    public String email;
    public int gender;
    public String allEmail;
    public int isAdmin;                             //是否是管理员
    public String openId;                           //问吧广场 userId
    public String oId;                              //问吧 openId 
    /**
     * 当前组织ID，问吧没有该消息
     */
    public String orgId;
    /**
     * 当前企业ID
     */
    public String open_eid;
    public String open_bizId;
    public String open_gender;
    public String open_name;
    public String open_photoUrl;
    public String open_companyName;//当前组织ID所对应的组织名称
    
    /**
     * Stays null until getPublicAccounts or parse fills it; after that getPublicAccounts returns
     * it without reading the file again.
     */
    private List<PublicAccount> pubAccount;
    /**
     * Built on the first getMapPublicAccounts call with a context, and reused by every later call.
     */
    private HashMap<String,PublicAccount> pubAccountHashMap;
    private List<Contact> contacts;
    private static final long serialVersionUID = 1L;
    
	public List<Department> depts = new ArrayList<Department>();
	public String gNo;//云账号第三段手机号码
	public boolean hasOpened;//是否开通微博
	
    /**
     * Falls back first to the stored Weibo user id and then to openId, and keeps whatever it finds
     * in userId so later calls skip the prefs lookup. get() does not load userId, so after a
     * restart this fallback is what fills it.
     */
    public String getUserId() {
        if(StringUtils.isBlank(userId))
        {
        	userId = UserPrefs.getWbUserId();
            if(StringUtils.isBlank(userId))
                userId = openId;
        }
        return userId;
    }
    /**
     * Once id is non-blank the cached instance comes back untouched, so later changes in the store
     * are not seen. While the stored id is blank, each call reads every key again.
     */
    public static Me get() {
    		if(!StringUtils.isBlank(ref.id))
    		{
    			return ref;
    		}
       ref.id      = AppSPConfigModule.getInstance().fetchString("xt_me_id");
       ref.cloudpassport  = AppSPConfigModule.getInstance().fetchString("cloudpassport");
       ref.name    = AppSPConfigModule.getInstance().fetchString("xt_me_name");
       ref.petName = AppSPConfigModule.getInstance().fetchString("xt_me_petName");
       ref.photoId = AppSPConfigModule.getInstance().fetchString("xt_me_photoId");
       ref.photoUrl= AppSPConfigModule.getInstance().fetchString("xt_me_photoUrl");
       ref.department = AppSPConfigModule.getInstance().fetchString("xt_me_department");
       ref.defaultPhone = AppSPConfigModule.getInstance()
                .fetchString("xt_me_defaultPhone");
       ref.jobTitle    = AppSPConfigModule.getInstance().fetchString("xt_me_jobTitle");
       ref.email    = AppSPConfigModule.getInstance().fetchString("xt_me_email");
       ref.allEmail    = AppSPConfigModule.getInstance().fetchString("xt_me_allEmail");
       ref.isAdmin = AppSPConfigModule.getInstance().fetchInt("xt_me_isAdmin");
       ref.gender = AppSPConfigModule.getInstance().fetchInt("xt_me_gender");
       ref.openId = AppSPConfigModule.getInstance().fetchString("xt_openId");
       ref.orgId = AppSPConfigModule.getInstance().fetchString("open_orgId");
       ref.oId = AppSPConfigModule.getInstance().fetchString("open_oId");
       // Without a separately stored oId the openId is reused, so oId is blank only when both are
       // blank.
       if(StringUtils.isBlank(ref.oId))
           ref.oId = ref.openId;
       ref.open_eid = AppSPConfigModule.getInstance().fetchString("open_eid");
       ref.open_bizId = AppSPConfigModule.getInstance().fetchString("open_bizId");
       ref.open_name = AppSPConfigModule.getInstance().fetchString("open_name");
       ref.open_photoUrl = AppSPConfigModule.getInstance().fetchString("open_photoUrl");
       ref.open_gender = AppSPConfigModule.getInstance().fetchString("open_gender");
       ref.open_companyName = AppSPConfigModule.getInstance().fetchString("open_companyName");
       LogUtil.i("me.get", "ref.email:"+ref.email);
        return ref;
    }
    
    /**
     * Writes only to the store. The in-memory gender on an already loaded instance keeps its old
     * value until the process restarts.
     */
    public static void putGender(int gender){
    	 AppSPConfigModule.getInstance().putInt("xt_me_gender", gender);
    }

    
    /**
     * Reads from the singleton rather than from this, and fixes hasOpened at 1 and status at 3.
     */
    public PersonDetail getMe() {
    	Me me = Me.get();
        PersonDetail p = new PersonDetail();
        p.id = me.id;
        p.name = me.name;
        p.photoId = me.photoId;
        p.photoUrl = me.photoUrl;
        p.hasOpened = 1;
        p.logoBitmap = me.logoBitmap;
        p.status = 3;
        p.gender = me.gender;
        return p;
    }
    
    /**
     * Null or blank values are ignored. The new value goes to the singleton, whatever instance
     * this is called on, and is not persisted; putOpenInfo saves it.
     */
    public void setOrgId(String orgId) {
        if(com.melvenix.android.util.StringUtils.hasText(orgId))
            ref.orgId = orgId;
    }
    
	/**
	 * Updates both this instance and the store, so get() after a restart returns the new
	 * department.
	 */
	public void setDepartment(String department){
		this.department = department;
        AppSPConfigModule.getInstance().putString("xt_me_department", department);
	}
	
	@SuppressWarnings("unchecked")
    public static List<PublicAccount> getPublicAccounts(Context ctx) {
	    Me me = Me.get();
	    if(me.pubAccount != null)
	        return me.pubAccount;
	    
	    if(ctx==null)
	        return new LinkedList<PublicAccount>();
	    
	    GZIPInputStream gzipi = null;
	    try{
	    	me.pubAccount = new LinkedList<PublicAccount>();
	    	gzipi = new GZIPInputStream(ctx.openFileInput("PublicAccount.dat"));
	    	String s = IOUtils.toString(gzipi,"UTF-8");
	        JSONArray jsonPubAccountArray  = new JSONArray(s);
	        PublicAccount account = null;
            final List<HeaderController.Header> downloadHead = new LinkedList<HeaderController.Header>();
            
            for(int i = 0,len=jsonPubAccountArray.length();i<len;i++){
                account = PublicAccount.parse(jsonPubAccountArray.getJSONObject(i));
                me.pubAccount.add(account);
                // photoId is the cache key; an account with a URL but no bitmap in the cache is
                // queued for download.
                if(!StringUtils.isStickBlank(account.photoId))
                    account.logoBitmap = HeaderController.Cache.getFromCache(account);
                if(account.logoBitmap==null && !StringUtils.isStickBlank(account.photoUrl))
                    downloadHead.add(account);
            }
            
            // One background thread downloads the queued headers in list order, so the caller does
            // not wait on the network; the list is final so the anonymous thread can capture it.
            if(downloadHead.size()>0)
                new Thread(){
                    public void run() {
                        for(HeaderController.Header header:downloadHead)
                            HeaderController.doDownload(header);
                    };
                }.start();
	    }catch(Exception e){
	        e.printStackTrace();
	    }finally{
	        IOUtils.closeQuietly(gzipi);
	    }
	    return me.pubAccount; 
	}
	/**
	 * Reads the same file as getPublicAccounts but keys each account by getPublicId; when two
	 * accounts share an id, the later one in the array wins. Failures follow the same caching rule
	 * as getPublicAccounts.
	 */
	public static HashMap<String,PublicAccount> getMapPublicAccounts(Context ctx) {
		 Me me = Me.get();
		    if(me.pubAccountHashMap != null)
		        return me.pubAccountHashMap;
		    
		    if(ctx==null)
		        return new HashMap<String,PublicAccount>();
		    
		    GZIPInputStream gzipi = null;
		    try{
		    	me.pubAccountHashMap = new HashMap<String,PublicAccount>();
		    	gzipi = new GZIPInputStream(ctx.openFileInput("PublicAccount.dat"));
		    	String s = IOUtils.toString(gzipi,"UTF-8");
		        JSONArray jsonPubAccountArray  = new JSONArray(s);
		        PublicAccount account = null;
	            
		        for(int i = 0,len=jsonPubAccountArray.length();i<len;i++){
		            account = PublicAccount.parse(jsonPubAccountArray.getJSONObject(i));
		            me.pubAccountHashMap.put(account.getPublicId(), account);
	            }
		    }catch(Exception e){
		        e.printStackTrace();
		    }finally{
		        IOUtils.closeQuietly(gzipi);
		    }
		    return me.pubAccountHashMap; 
	} 
            
	
	@SuppressWarnings("unchecked")
    public static List<Contact> getContacts(Context ctx) {
	    Me me = Me.get();
	    
	    // 每次都从本地文件重新读取联系方式
	    if(ctx==null)
	        return new LinkedList<Contact>();
	    
	    GZIPInputStream gzipi = null;
	    try{
	    	me.contacts = new LinkedList<Contact>();
	    	gzipi = new GZIPInputStream(ctx.openFileInput("Contact.dat"));
	    	String s = IOUtils.toString(gzipi,"UTF-8");
	        JSONArray contactArray  = new JSONArray(s);
	        Contact contact = null;
	        for(int i = 0,len=contactArray.length();i<len;i++){
	            contact = Contact.parse(contactArray.getJSONObject(i));
	            me.contacts.add(contact);
	        }
	    }catch(Exception e){
	        e.printStackTrace();
	    }finally{
	        IOUtils.closeQuietly(gzipi);
	    }
	    return me.contacts; 
	}
	/**
	 * Writes only to the store, not to the in-memory instance.
	 */
	public static void putPhotoUrl(String photoUrl) {
		AppSPConfigModule.getInstance().putString("xt_me_photoUrl", photoUrl);
	}
	/**
	 * Saves the organisation fields together with openId and oId under the keys get() reads them
	 * from.
	 */
	public static void putOpenInfo(Me ref)
	{
		AppSPConfigModule.getInstance().putString("open_orgId", ref.orgId);
		AppSPConfigModule.getInstance().putString("open_eid", ref.open_eid);
		AppSPConfigModule.getInstance().putString("open_bizId", ref.open_bizId);
		AppSPConfigModule.getInstance().putString("open_name", ref.open_name);
		AppSPConfigModule.getInstance().putString("open_photoUrl", ref.open_photoUrl);
		AppSPConfigModule.getInstance().putString("open_gender", ref.open_gender);
		AppSPConfigModule.getInstance().putString("xt_openId", ref.openId);
		AppSPConfigModule.getInstance().putString("open_oId", ref.oId);
		AppSPConfigModule.getInstance().putString("open_companyName", ref.open_companyName);
	}
    /**
     * Saves the basic profile keys only; the open_ fields and openId need putOpenInfo. userId is
     * written here but get() never reads it back.
     */
    public static void put(Me ref){
        AppSPConfigModule.getInstance().putString("xt_me_id", ref.id);
        AppSPConfigModule.getInstance().putString("cloudpassport", ref.cloudpassport);
        AppSPConfigModule.getInstance().putString("xt_me_userId", ref.userId);
        AppSPConfigModule.getInstance().putString("xt_me_name", ref.name);
        AppSPConfigModule.getInstance().putString("xt_me_petName", ref.petName);
        AppSPConfigModule.getInstance().putString("xt_me_photoId", ref.photoId);
        AppSPConfigModule.getInstance().putString("xt_me_photoUrl",
                ref.photoUrl);
        AppSPConfigModule.getInstance().putString("xt_me_department", ref.department);
        AppSPConfigModule.getInstance().putString("xt_me_defaultPhone",ref.defaultPhone);
        AppSPConfigModule.getInstance().putString("xt_me_jobTitle",ref.jobTitle);
        AppSPConfigModule.getInstance().putString("xt_me_email",ref.email);
        AppSPConfigModule.getInstance().putString("xt_me_allEmail",ref.allEmail);
        AppSPConfigModule.getInstance().putInt("xt_me_isAdmin",ref.isAdmin);
        AppSPConfigModule.getInstance().putInt("xt_me_gender",ref.gender);
        LogUtil.i("me.put", "ref.email:"+ref.email);
    }
    
    @SuppressWarnings("unchecked")
	public static void parse(Context ctx, JSONObject json) {
        try {
        	boolean orgTree = Response.getBoolean(json,"orgTree");
        	// 更新 orgTree
			Cache.saveHasOrgTree(orgTree);
        	
			JSONObject jsonObj = json.getJSONObject("user");
			ref.cloudpassport = json.optString("cloudpassport");
            ref.id = Response.getString(jsonObj,"id");
            ref.photoUrl = Response.getString(jsonObj,"photoUrl");
            // The avatar cache key is the MD5 of the URL, so the same URL always maps to the same
            // cached bitmap; a blank URL gives an empty key.
            ref.photoId =StringUtils.isStickBlank(ref.photoUrl)?"":MD5.toMD5(ref.photoUrl);
            ref.name = Response.getString(jsonObj,"name");
            ref.petName = Response.getString(jsonObj,"petName");
            ref.department = Response.getString(jsonObj,"department");
            ref.defaultPhone = Response.getString(jsonObj,"defaultPhone");
            ref.jobTitle = Response.getString(jsonObj,"jobTitle");
            // This value is provisional, because the contact loop below clears email and rebuilds
            // it.
            ref.email = Response.getString(jsonObj,"defaultEmail");
            ref.isAdmin = Response.getInt(jsonObj, "isAdmin");
            // Uses whatever gNo ref already holds, since parse does not read it from the JSON, and
            // caches it only while no push tag is set.
            if(!StringUtils.isStickBlank(ref.gNo)&&!BaiduPushUtils.hasTag(ctx)){
            	Cache.cacheLast3GNo(ref.gNo);
            	try{
            		List<String> tags = new ArrayList<String>();
                	tags.add(ref.gNo);
                }catch(Exception e){
                	
                }
            }
            // Without a photoId the old bitmap is dropped, so an avatar from an earlier profile is
            // not kept.
            if(!StringUtils.isStickBlank(ref.photoId))
                ref.logoBitmap = HeaderController.Cache.getFromCache(ref);
            else
                ref.logoBitmap = null;
            final List<HeaderController.Header> downloadHead = new LinkedList<HeaderController.Header>();
            if(ref.logoBitmap==null && !StringUtils.isStickBlank(ref.photoUrl))
                downloadHead.add(ref);
            // Fresh lists replace any earlier ones, so nothing from a previous parse or file read
            // is mixed in.
            ref.pubAccount = new LinkedList<PublicAccount>();
            ref.contacts   = new LinkedList<Contact>();
            JSONObject jsonObj2 = json.getJSONObject("pubAccount");
            JSONArray jsonPubAccountArray  = jsonObj2.getJSONArray("list");
            JSONArray jsonContacts = jsonObj.getJSONArray("contact");
            PublicAccount account = null;
            for(int i = 0,len=jsonPubAccountArray.length();i<len;i++){
                account = PublicAccount.parse(jsonPubAccountArray.getJSONObject(i));
                ref.pubAccount.add(account);
                if(!StringUtils.isStickBlank(account.photoId))
                    account.logoBitmap = HeaderController.Cache.getFromCache(account);
                if(account.logoBitmap==null && !StringUtils.isStickBlank(account.photoUrl))
                    downloadHead.add(account);
            }
            // Both values are cleared so they are rebuilt only from type-3 contacts.
            ref.email=null;
            ref.allEmail=null;
            Contact contact = null;
            for(int i = 0,len=jsonContacts.length();i<len;i++){
                contact = Contact.parse(jsonContacts.getJSONObject(i));
                if(contact.getType()==3){
                    // 取金蝶邮箱
                    if(contact.getValue() != null && contact.getValue().contains("@dornemex.com")) {
                        ref.email = contact.getValue();
                    }
                    if(ref.allEmail==null){
                        ref.allEmail = contact.getValue();
                        if(ref.email==null)
                            ref.email = contact.getValue();
                    }else{
                        ref.allEmail = ref.allEmail+","+contact.getValue();
                    }
                }
                ref.contacts.add(contact);
            }
            LogUtil.i("allEmail", "allEmail:"+ref.allEmail);
            // The download starts only after both loops, so it covers the user's own avatar and
            // every account avatar that was missing from the cache.
            if(downloadHead.size()>0)
                new Thread(){
                    public void run() {
                        for(HeaderController.Header header:downloadHead)
                            HeaderController.doDownload(header);
                    };
                }.start();
            // The profile is persisted before the files are written, so a failed file write below
            // still leaves the store updated.
            put(ref);
        	
        	try{
			    // Writes the raw JSON arrays, gzip-compressed as UTF-8, in the format that
			    // getPublicAccounts, getMapPublicAccounts and getContacts decode. A write failure
			    // is only printed.
			    GZIPOutputStream gzipo = new GZIPOutputStream(ctx.openFileOutput("PublicAccount.dat", Context.MODE_PRIVATE));
			    gzipo.write(jsonPubAccountArray.toString().getBytes("UTF-8"));
			    IOUtils.closeQuietly(gzipo);
			    gzipo = new GZIPOutputStream(ctx.openFileOutput("Contact.dat", Context.MODE_PRIVATE));
			    gzipo.write(jsonContacts.toString().getBytes("UTF-8"));
			    IOUtils.closeQuietly(gzipo);
		     }catch(Exception e){
		       e.printStackTrace();
		     }
    	 
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


	/**
	 * Only the value 1 counts as admin; 0 and any other value do not.
	 */
	public boolean isAdmin() {
		return isAdmin==1;
	}
	 // 判断传过来的JSON对象是否是自己，更新ME自己的信息
    public static void checkUpdateMeByUpdateUserInfos(JSONObject json){
        if(json!=null){
            Me me = Me.get();
            String id = json.optString("id");
            if(id!=null && id.equals(me.id)){
                LogUtil.i("dalvikvm-T9", "更新自己信息 = " + id);
                me.jobTitle = json.optString("jobTitle");
                me.department = json.optString("department");
                me.isAdmin = json.optInt("isAdmin");
                me.photoUrl = json.optString("photoUrl");
                me.name = json.optString("name");
                Me.putOpenInfo(me);
                MelvenixApplication.getContext().sendBroadcast(new Intent("com.melvenix.action.me.admin_changed"));
            }
        }
    }
	
	/**
     * 当前企业是否为金蝶
     * @return bool
     */
    public static boolean isKingdeeCompany(){
        // Calling equals on the literal makes a null open_eid return false instead of throwing.
        return "10109".equals(Me.get().open_eid);
    }
    
    public String getCurrentCompanyName() {
        return open_companyName;
    }
    
    /**
     * An id ending in OUTER_ENDING is compared with the external form of the user id; any other id
     * is compared with the internal id. Both come from the singleton, not from this, and a null id
     * returns false.
     */
    public boolean isCurrentMe(String id){
        if(id == null)
            return false;
        if(id.endsWith(MelvenixConfiguration.OUTER_ENDING))
            return id.equals(get().getExtId());
        return id.equals(get().id);
    }
    
    public String getExtId() {
        String id = getUserId();
        return getExtId(id);
    }
    /**
     * Example: userId "u1" gives "u1" followed by OUTER_ENDING; a blank or null userId gives null.
     */
    public static String getExtId(String userId) {
        return !StringUtils.isBlank(userId)?userId + MelvenixConfiguration.OUTER_ENDING:null;
    }
    
    /**
     * 如果是外部组织人员对应的callOrganizer=外部ID，用来判断是否同一人是否相同
     */
    public String getIdByCallOrganizer(String callOrganizer) { 
        // Uses this instance's fields. A null or internal callOrganizer gives id, and an external
        // one gives getExtId(), which can be null when no user id can be found.
        return callOrganizer!=null && callOrganizer.endsWith(MelvenixConfiguration.OUTER_ENDING)?getExtId():id;
    }

}
