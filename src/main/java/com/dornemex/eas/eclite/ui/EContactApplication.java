/*
 * Sets up the app process at startup, handles login results and erases local data on request.
 * onCreate loads the shell context parameters, which it requires, and uses them to set the server
 * endpoints. It then restores the last signed-in user and opens the local database only in the
 * main process. onMessage repeats the user and database setup when an auth token response arrives,
 * and records who logged in. Other code reaches this object through the static instance, and reads
 * or sets the activity visibility flag kept in RuntimeConfig.
 */
package com.dornemex.eas.eclite.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.SystemClock;
import com.melvenix.android.config.MelvenixApplication;
import android.util.DisplayMetrics;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.ui.agvoice.Agora;
import com.melvenix.android.util.KLog;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.ContactTypeCacheItem;
import com.dornemex.eas.eclite.cache.DepartmentTypeCacheItem;
import com.dornemex.eas.eclite.cache.DraftCacheItem;
import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.cache.InviteCacheItem;
import com.dornemex.eas.eclite.cache.LocalAppCacheItem;
import com.dornemex.eas.eclite.cache.MsgAttachCacheItem;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.cache.MsgUnreadCacheItem;
import com.dornemex.eas.eclite.cache.NewColleaguesCacheItem;
import com.dornemex.eas.eclite.cache.ParticipantCacheItem;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.cache.PortalAppCacheItem;
import com.dornemex.eas.eclite.cache.PublicAccountCacheItem;
import com.dornemex.eas.eclite.cache.PublicGroupCacheItem;
import com.dornemex.eas.eclite.cache.TodoMsgStatusCacheItem;
import com.dornemex.eas.eclite.commons.ECContextParameter;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.support.net.state.NetworkStateReceiver;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.DfineAction;
import com.dornemex.eas.eclite.ui.utils.ECUtils;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.net.message.mcloud.AuthTokenResponse;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellAppearanceControlModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

public class EContactApplication extends MelvenixApplication {

	/**
	 * Assigned in onCreate, so getInstance returns null before the application has been created.
	 */
	private static EContactApplication instance;

	private Agora agora = null;

	public static EContactApplication getInstance() {
		return instance;
	}

	/**
	 * Reports the last value set by activityPaused or activityResumed, which share one global flag
	 * for all activities.
	 */
	public static boolean isActivityVisible() {
		return RuntimeConfig.activityVisible;
	}

	public static void activityPaused() {
		KLog.d("melvenix", "activityVisible set false");
		RuntimeConfig.activityVisible = false;
	}

	public static void activityResumed() {
		KLog.d("melvenix", "activityVisible set true");
		RuntimeConfig.activityVisible = true;
	}

	/**
	 * Creates the header picture directory, with any missing parents, before anything tries to
	 * write there.
	 */
	private void ensureHeadersDir() {
		File dir = new File(ECContextParameter.getHeaderPicPath());
		if (!dir.exists())
			dir.mkdirs();
	}

	/**
	 * Deletes the voice directory on a background thread so startup is not held up; deleteQuietly
	 * does nothing if the directory is absent and swallows any errors.
	 */
	private void cleanAmrVoiceDir() {
		new Thread() {
			public void run() {
				File amrvoiceDir = new File(ECContextParameter.VOICE_PATH_DEPREATED);
				FileUtils.deleteQuietly(amrvoiceDir);
			}
		}.start();
	}

	public void initDB() {
		EContactApplication.initDB(this);
	}

	/**
	 * Order matters here: name, version and path must be set and the store cleared and
	 * re-registered before initDBOpenHelper opens the database. Afterwards the same version number
	 * is saved through Cache.
	 */
	public static void initDB(Context ctx) {
		long t1 = SystemClock.uptimeMillis();
		LogUtil.i("EMP", "Init Database begin...");

		// 初始化StoreManager
		int build = 86;
		StoreManager.dbName("xt");
		StoreManager.dbVersion(build);
		StoreManager.dbPath(ECContextParameter.getDbPath());
		StoreManager.clear();
		// 注册数据项
		StoreManager.regStores(DraftCacheItem.DUMY, GroupCacheItem.DUMY, MsgCacheItem.DUMY, ParticipantCacheItem.DUMY,
				PersonCacheItem.DUMY, InviteCacheItem.DUMY, PublicGroupCacheItem.DUMY, MsgAttachCacheItem.DUMY,
				NewColleaguesCacheItem.DUMY, LocalAppCacheItem.DUMY, PortalAppCacheItem.DUMY,
				PublicAccountCacheItem.DUMY, ContactTypeCacheItem.DUMY, DepartmentTypeCacheItem.DUMY,
				TodoMsgStatusCacheItem.DUMY, MsgUnreadCacheItem.DUMY);
		// 打开存储体
		StoreManager.getInstance().initDBOpenHelper(ctx);

		Cache.saveCacheDBVersion(build);

		long t2 = SystemClock.uptimeMillis();
		LogUtil.i("EMP", ("Init Database ok! costed:" + (t2 - t1)) + "ms");
	}

	/**
	 * Get current process name
	 * 
	 * @return process name
	 */
	public String getCurProcessName(Context context) {

		// Finds this process's name by matching its pid against the running app processes; returns
		// null if no entry matches.
		int pid = android.os.Process.myPid();

		ActivityManager mActivityManager = (ActivityManager) getSystemService(android.content.Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {

			if (appProcess.pid == pid) {

				return appProcess.processName;

			}

		}

		return null;

	}

	/**
	 * Sets the instance and registers the app context before loading the shell module, which in
	 * turn must load before the endpoints can be read from it.
	 */
	public void onCreate() {

		if (NetworkStateReceiver.isNetworkAvailable()) {
			// DNS 解析
			HttpRemoter.checkDns();
		}
		super.onCreate();
		EContactApplication.instance = this;
		AndroidUtils.regAppContext(this);
		// A failed shell load stops startup with a RuntimeException whose message asks whether the
		// manifest meta-data is configured.
		if (!ShellContextParamsModule.getInstance().initContext(this).load())
			throw new RuntimeException("初始化应用壳失败,确认AndroidManifest中配置了相关的meta-data？");
		HttpRemoter.setupCloudServerEndPoint(ShellContextParamsModule.getInstance().getmCloudEndPoint());
		HttpRemoter.setupOpenServerEndPoint(ShellContextParamsModule.getInstance().getOpenEndPoint());
		AppSPConfigModule.getInstance().load();

		// A blank saved user skips all restoring. Otherwise the person id is set even when not
		// logged in. The database opens only when logged in and the process name equals the
		// package name, which keeps other app processes from opening it.
		String lastUserPersonId = Cache.getLastLoginUserName();
		if (!StringUtils.isBlank(lastUserPersonId)) {
			DfineAction.currentPersonId = lastUserPersonId;
			if (ECUtils.isLogin()) {
				DfineAction.currentOpenId = Me.get().openId;

				String processName = getCurProcessName(EContactApplication.this);
				LogUtil.i("EMP", "CurProcessName:" + processName);
				if (getPackageName().equals(processName))
					initDB();
			}
		}
		// 初始化应用主题属性
		ShellAppearanceControlModule.getInstance().initContext(this).load();

		// Remoters are set up here only when the network is available at startup.
		if (NetworkStateReceiver.isNetworkAvailable()) {
			HttpRemoter.initRemoters();
		}
		ensureHeadersDir();
		cleanAmrVoiceDir();
	}

	/**
	 * Only AuthTokenResponse is handled; other responses are ignored. If the extra data is null,
	 * Me is not re-parsed and Me.get() keeps whatever it held before.
	 */
	public void onMessage(Response resp) {
		if (resp instanceof AuthTokenResponse) {
			AuthTokenResponse authTokenResp = (AuthTokenResponse) resp;
			AuthTokenResponse.ExtraData authData = authTokenResp.getExtraData();
			if (authData != null) {
				Me.parse(this, authData.plainObject);
			}
			ShellContextParamsModule cm = ShellContextParamsModule.getInstance();
			String personId = Me.get().id;
			String lastUserPersonId = Cache.getLastLoginUserName();
			String last3gNO = Cache.getLast3GNo();

			LogUtil.i("dalvikvm-T9", "last3gNO---" + last3gNO);
			LogUtil.i("dalvikvm-T9", "CurCust3gNo---" + Me.get().open_eid);
			LogUtil.i("dalvikvm-T9", "personId---" + personId);
			LogUtil.i("dalvikvm-T9", "lastUserPersonId---" + lastUserPersonId);
			DfineAction.insertEnable = true;

			if (!StringUtils.isBlank(personId)) {
				DfineAction.currentPersonId = personId;
				DfineAction.currentOpenId = Me.get().openId;

				// Joins openId and open_eid with no separator, e.g. "o1" and "e9" give "o1e9".
				AppSPConfigModule.getInstance()
						.putString("switch_company_current", DfineAction.currentOpenId + Me.get().open_eid);

				// Comma-separated history of person ids; each login appends without removing
				// duplicates, so logging in as "a" twice gives "a,a".
				String login_personid_list = AppSPConfigModule.getInstance().fetchString("Login_Personid_list");
				if (StringUtils.isBlank(login_personid_list)) {
					AppSPConfigModule.getInstance().putString("Login_Personid_list", personId);
				} else {
					AppSPConfigModule.getInstance().putString("Login_Personid_list",
							login_personid_list + "," + personId);
				}

				String processName = getCurProcessName(EContactApplication.this);
				LogUtil.i("EMP", "CurProcessName:" + processName);
				if (getPackageName().equals(processName))
					initDB();
			}
			// Runs even when personId is blank, so the next onCreate finds a blank user and skips
			// restoring.
			Cache.cacheLastLoginUserName(personId);
			Cache.cacheLast3GNo(cm.getCurCust3gNo());
		}
	}

	@SuppressWarnings("unused")
	private String getEmailDomain(String userName) {
		if (userName == null) {
			return "";
		}
		String domain = null;
		int pos = userName.indexOf("@");
		if (pos > 0)
			domain = userName.substring(pos + 1);
		return domain;
	}

	/**
	 * Empties the app data directory and the files directory but keeps the directories, then
	 * clears the shell preferences for the current 3G number. An IOException from either
	 * cleanDirectory call skips the remaining steps.
	 */
	public void onEraseData() {
		// 清除应用所有缓存与文件
		try {
			ShellContextParamsModule cm = ShellContextParamsModule.getInstance();
			FileUtils.cleanDirectory(new File(cm.getAppDataDir()));
			FileUtils.cleanDirectory(this.getFilesDir());
			ShellSPConfigModule.getInstance().cleanSP(cm.getCurCust3gNo());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 切换语言
	 * 
	 * @param lanCode language code, or blank for the default locale
	 */
	public void switchLanguage(String lanCode) {
		Resources resources = getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();

		// A blank code falls back to the system-wide locale; otherwise the code alone builds the
		// locale, e.g. "en" gives a locale with no country.
		Locale locale;
		if (!com.melvenix.android.util.StringUtils.isBlank(lanCode)) {
			locale = new Locale(lanCode);
		} else {
			locale = Resources.getSystem().getConfiguration().locale;
		}

		// Sets both the JVM default locale and this application's resources configuration, so
		// formatting and resource lookup agree.
		config.locale = locale;
		Locale.setDefault(locale);
		resources.updateConfiguration(config, dm);
	}

}
