/*
 * Singleton that reads the DefaultCustomerNumber meta-data entry from the app's own manifest and
 * keeps it as a string. initContext must run before load, since load dereferences the stored
 * context. getDefaultCustomerNumber returns "" until load succeeds, and also when the entry is
 * absent.
 */
package com.dornemex.emp.shell.module;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dornemex.eas.eclite.ui.utils.LogUtil;

/**
 * 应用壳的外观配置：从 AndroidManifest 的 meta-data 读取定制包的默认企业号（DefaultCustomerNumber，
 * 可不配置），供登录时判断当前企业是否就是定制包自带的企业。
 */
public class ShellAppearanceControlModule {

	private static final String TAG = "ShellAppearanceControlModule";
	private static final ShellAppearanceControlModule instance = new ShellAppearanceControlModule();

	private Context context;
	private String defaultCustomerNumber = "";

	private ShellAppearanceControlModule() {
	}

	public static ShellAppearanceControlModule getInstance() {
		return instance;
	}

	public ShellAppearanceControlModule initContext(Context ctx) {
		// Keeping the application context means the long-lived singleton does not hold on to an
		// activity.
		this.context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		return this;
	}

	public boolean load() {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = appInfo.metaData;
			// The value comes back as an Object because manifest meta-data may be stored as a
			// number; String.valueOf turns an integer 1234 into "1234".
			Object value = meta == null ? null : meta.get("DefaultCustomerNumber");
			defaultCustomerNumber = value == null ? "" : String.valueOf(value);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(TAG, "read meta-data failed: " + e.getMessage());
			// On failure the earlier value is kept and false tells the caller nothing was read.
			return false;
		}
	}

	public String getDefaultCustomerNumber() {
		return defaultCustomerNumber;
	}
}
