/*
 * Wraps one SharedPreferences file, named by EMP_SHELL_SP_KEY, with typed read and write helpers;
 * every write commits synchronously. A lazily created singleton takes the application context from
 * EContactApplication. Two values are also cached in fields: latestCust3gNo, filled by load() or a
 * successful setLastCust3gNo, and lastRequestTime, filled by a setter or by the first read. The
 * three masking prompt flags use keys built from the latest Cust3gNo and
 * DfineAction.currentPersonId, so a change to either one reads a different flag.
 */
package com.dornemex.emp.shell.module;

import android.content.Context;
import android.content.SharedPreferences;

import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.utils.DfineAction;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public class AppSPConfigModule {

	/**
	 * Created by the first getInstance call and reused afterwards.
	 */
	public static AppSPConfigModule instance = null;
	private Context context;
	public static final String EMP_SHELL_SP_KEY = "EMP_SHELL_SP_KEY";
	public static final String LAST_CUST3GNO = "latestCust3gNo";
	public static final String CONTACT_MASKING_PROMPT = "contact_masking_prompt_";
	public static final String ORG_MASKING_PROMPT = "org_masking_prompt_";
	public static final String CONTACT_SELECT_MASKING_PROMPT = "contact_select_masking_prompt_";
	
	/**
	 * Cached copy of "latestRequestTime"; 0 means not yet read, so getLastRequestTime falls back
	 * to storage.
	 */
	private long lastRequestTime;
	/**
	 * Cached copy of LAST_CUST3GNO; a blank value makes getLastCust3gNo reload it.
	 */
	private String latestCust3gNo;

	public static final String PUSH_CONTENT = "push_content";
	public static final String PUSH_BIZID = "push_bizId";
	public static final String PUSH_GROUPID = "push_groupId";
	public static final String PUSH_TYPE = "push_type";
	public static final String PUSH_NETWORKID = "push_networkId";
	/**
	 * The constructor needs EContactApplication.getInstance() to be ready by the first call.
	 */
	public static AppSPConfigModule getInstance() {
		if (instance == null) {
			instance = new AppSPConfigModule();
		}
		return instance;
	}

	private AppSPConfigModule() {
		context = EContactApplication.getInstance()
				.getApplicationContext();
	}

	/**
	 * 读取boolean类型配置信息
	 */
	public boolean fetchBoolean(final String key) {
		return fetchBoolean(key, false);
	}

	/**
	 * 读取boolean类型配置信息
	 */
	public boolean fetchBoolean(final String key, final boolean _default) {
		return shapre().getBoolean(key, _default);
	}

	/**
	 * 读取int类型配置信息
	 */
	public int fetchInt(final String key) {
		// A missing key reads as 0, as in fetchLong.
		return shapre().getInt(key, 0);
	}

	/**
	 * 读取long类型配置信息
	 */
	public long fetchLong(final String key) {
		return shapre().getLong(key, 0);
	}

	/**
	 * 读取String类型配置信息
	 */
	public String fetchString(final String key) {
		// A missing key reads as "" rather than null.
		return shapre().getString(key, "");
	}

	/**
	 * 读取Set<String>类型配置信息
	 */
	public Set<String> fetchSet(final String key) {
		// A missing key yields a new empty set; copy a stored set before changing it, since
		// SharedPreferences does not allow changing the set it returns.
		return shapre().getStringSet(key, new LinkedHashSet<String>());
	}
	
	/**
	 * 保存int类型配置信息
	 */
	public boolean putInt(final String key, final int value) {
		return prepare().putInt(key, value).commit();
	}

	/**
	 * 保存Set<String>类型配置信息
	 */
	public boolean putSet(final String key, final Set<String> value) {
		return prepare().putStringSet(key, value).commit();
	}

	/**
	 * Each field is committed on its own; a key absent from the map is put as null, which removes
	 * that key from storage.
	 */
	public void putPushMsg(HashMap<String, String> map) {
		prepare().putString(PUSH_CONTENT, map.get(PUSH_CONTENT)).commit();
		prepare().putString(PUSH_BIZID, map.get(PUSH_BIZID)).commit();
		prepare().putString(PUSH_GROUPID, map.get(PUSH_GROUPID)).commit();
		prepare().putString(PUSH_TYPE,map.get(PUSH_TYPE)).commit();
        prepare().putString(PUSH_NETWORKID,map.get(PUSH_NETWORKID)).commit();
	}

	/**
	 * Always returns all five keys, with missing ones mapped to "", so an absent value and a
	 * stored empty one look the same.
	 */
	public HashMap<String, String> getPushMsg() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(PUSH_CONTENT, shapre().getString(PUSH_CONTENT, ""));
		map.put(PUSH_BIZID, shapre().getString(PUSH_BIZID, ""));
		map.put(PUSH_GROUPID, shapre().getString(PUSH_GROUPID, ""));
		map.put(PUSH_TYPE,shapre().getString(PUSH_TYPE,""));
        map.put(PUSH_NETWORKID,shapre().getString(PUSH_NETWORKID,""));
		return map;
	}

	/**
	 * Removes the same five keys that putPushMsg writes.
	 */
	public void clearPushMsg() {
		prepare().remove(PUSH_CONTENT).commit();
		prepare().remove(PUSH_BIZID).commit();
		prepare().remove(PUSH_TYPE).commit();
		prepare().remove(PUSH_GROUPID).commit();
        prepare().remove(PUSH_NETWORKID).commit();
	}
	/**
	 * 保存boolean类型配置信息
	 */
	public boolean putBoolean(final String key, final boolean value) {
		return prepare().putBoolean(key, value).commit();
	}

	/**
	 * 保存String类型配置信息
	 */
	public boolean putString(final String key, final String value) {
		return prepare().putString(key, value).commit();
	}

	/**
	 * 保存long类型配置信息
	 */
	public boolean putLong(final String key, final long value) {
		return prepare().putLong(key, value).commit();
	}

	/**
	 * 获取最近登陆的网络id
	 */
	public String getLastCust3gNo() {
		// Uses the cached field when it is not blank and otherwise reloads from storage; if
		// nothing was ever saved, the result is "".
		String last3gNo = "";
		if (!StringUtils.isStickBlank(latestCust3gNo)) {
			last3gNo = latestCust3gNo;
		} else {
			load();
			last3gNo = latestCust3gNo;
		}
		return last3gNo;
	}

	public void setLastCust3gNo(final String _latestCust3gNo) {
		// The cache changes only after a successful commit, so it never holds a value that failed
		// to store.
		if (prepare().putString(LAST_CUST3GNO, _latestCust3gNo).commit()) {
			latestCust3gNo = _latestCust3gNo;
		}
	}

	/**
	 * 保存联系人遮罩提示标记
	 */
	public void setMaskingPrompt(boolean masking_prompt) {
		prepare()
				.putBoolean(getMaskingPromptKey(), masking_prompt)
				.commit();
	}

	private String getMaskingPromptKey() {
		// For example, Cust3gNo "A1" and person id 7 give "contact_masking_prompt_A1_7".
		return CONTACT_MASKING_PROMPT + getLastCust3gNo() + "_" + DfineAction.currentPersonId;
	}

	public boolean isMaskingPrompt() {
		// Defaults to true when no flag is stored under the current key; the org and
		// colleague-select flags work the same way.
		boolean masking_prompt = shapre()
				.getBoolean(getMaskingPromptKey(), true);
		return masking_prompt;
	}

	/**
	 * 保存组织遮罩提示标记
	 */
	public void setOrgMaskingPrompt(boolean masking_prompt) {
		prepare()
				.putBoolean(getOrgMaskingPromptKey(), masking_prompt)
				.commit();
	}

	private String getOrgMaskingPromptKey() {
		return ORG_MASKING_PROMPT + getLastCust3gNo() + "_" + DfineAction.currentPersonId;
	}


	public boolean isOrgMaskingPrompt() {
		boolean masking_prompt = shapre()
				.getBoolean(getOrgMaskingPromptKey(), true);
		return masking_prompt;
	}
	
	
	/**
	 * 保存选择同事遮罩提示标记
	 */
	public void setColleagueSelMaskingPrompt(boolean masking_prompt) {
		prepare()
		.putBoolean(getContactSelectMaskingPromptKey(), masking_prompt)
		.commit();
	}

	private String getContactSelectMaskingPromptKey() {
		return CONTACT_SELECT_MASKING_PROMPT + getLastCust3gNo() + "_" + DfineAction.currentPersonId;
	}

	public boolean isColleagueSelMaskingPrompt() {
		boolean masking_prompt = shapre()
				.getBoolean(getContactSelectMaskingPromptKey(), true);
		return masking_prompt;
	}
	
	/**
	 * 设置最后一次请求的时间
	 */
	public void setLastRequestTime() {
		// The field is set before the commit, so it holds the new time even if the commit fails.
		lastRequestTime = System.currentTimeMillis();
		prepare().putLong("latestRequestTime", lastRequestTime).commit();
	}
	
	/**
	 * 设置最后一次请求的时间
	 */
	public void setLastRequestTime(long time) {
		lastRequestTime = time;
		prepare().putLong("latestRequestTime", time).commit();
	}
	
	/**
	 * 获得最后一次请求的时间
	 */
	public long getLastRequestTime() {
		// A stored time of 0 looks the same as unread, so in that case storage is read again on
		// every call.
		if (lastRequestTime == 0) {
			lastRequestTime = shapre().getLong("latestRequestTime", 0);
		}
		return lastRequestTime;
	}
	
	private SharedPreferences.Editor prepare() {
		return shapre().edit();
	}

	/**
	 * Looks up the file on each call; MODE_PRIVATE keeps it to this app.
	 */
	private SharedPreferences shapre() {
		SharedPreferences sp = context.getSharedPreferences(EMP_SHELL_SP_KEY,
				Context.MODE_PRIVATE);
		return sp;
	}

	public void load() {
		// Overwrites the cache with the stored value, or "" if none.
		latestCust3gNo = shapre().getString(LAST_CUST3GNO, "");
	}

}
