/*
 * Lists installed apps whose package names contain fixed substrings, launches a package, checks
 * whether a package is installed, and reorders portal models so that items whose isAppGoumai is
 * false move to the end. One lazily created instance is shared. Every getInstance call replaces
 * the static context that all instance methods use, and startApp casts that context to Activity.
 * The static bit helpers test flags goumai (1) and auth (2) in an int mode.
 */
package com.dornemex.eas.eclite.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 查询、启动已安装的金蝶系应用，以及应用列表排序
 */
public class PortalUtil {
	public static final int goumai=1;
	public static final int auth=2;
	public static int index=0;
	public static PortalUtil ur =null;
	private static Context context;
	private static ShellContextParamsModule shellContext = ShellContextParamsModule.getInstance();
	public static HashMap<String,String> hashMapApp=new HashMap<String, String>();
	/**
	 * Example: mod 3 makes both tests true, mod 2 makes only isAuth true, and mod 0 makes neither
	 * true.
	 */
	public static   boolean isGoumai(int mod) {
        return (mod & goumai) != 0;
    }
	public static   boolean isAuth(int mod) {
        return (mod & auth) != 0;
    }
	
	/**
	 * Every call overwrites the static context, even when the instance already exists, so the most
	 * recent caller's context is the one all instance methods use.
	 */
	public static PortalUtil getInstance(Context ct){
		context=ct;
		if(ur ==null){
			ur=new PortalUtil();
		}
		return ur;
	}
	
	private PortalUtil(){
	}
	
	
	public ArrayList< HashMap<String,Object>> getAllKingdee(){
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		PackageManager pm = context.getPackageManager();
		//获取所有的apk信息 很多需要权限 这里传PackageManager.GET_UNINSTALLED_PACKAGES 只要包名
		List<PackageInfo> packs = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		for (PackageInfo pi : packs) {
			// Each package whose name contains the substring becomes a map holding its display
			// label under appName and its package under packageName.
			if(pi.packageName.contains("kingdee")){
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("appName", pi.applicationInfo.loadLabel(pm));
				map.put("packageName", pi.packageName);
				items.add(map);
				}
		}
		return items;
	}
	
	public HashMap<String,String > getAllKingdee1(){
		PackageManager pm = context.getPackageManager();
		//获取所有的apk信息 很多需要权限 这里传PackageManager.GET_UNINSTALLED_PACKAGES 只要包名
		List<PackageInfo> packs = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		HashMap<String,String > map = new HashMap<String, String>();
		for (PackageInfo pi : packs) {
			if(pi.packageName.contains("kingdee")||pi.packageName.contains("melvenix")){
				// The key is the label trimmed with all spaces removed, so " My App " becomes
				// "MyApp". When two apps have the same stripped label, only the one seen last is
				// kept.
				map.put(pi.applicationInfo.loadLabel(pm).toString().trim().replace(" ", ""), pi.packageName);
				}
		}
		return map;
	}
	
	
	
	public void startApp(Bundle data,String packageName){
		try {
			// Does nothing for a blank package name or a package with no launch intent. If the
			// context is not an Activity the cast throws, and that exception, like any other here,
			// is only logged.
			if (!StringUtils.isBlank(packageName)) {
				PackageManager pm = context.getPackageManager();
				Intent i = pm.getLaunchIntentForPackage(packageName);
				if (i != null) {
					Activity act = (Activity) context;
					act.startActivity(i);
				}
			}
		} catch (Exception e) {
			LogUtil.e("PortalUtil", "startApp: " + e.getMessage());
		}
	}

	/**
	 * Reorders the given list in place and returns the same list. Each pass carries a
	 * non-isAppGoumai item forward by swapping it with its neighbour, pushing such items toward
	 * the end. Example: in the first pass [N, Y, Y] becomes [Y, N, Y] and then [Y, Y, N].
	 */
	public static ArrayList<PortalModel> getList(ArrayList<PortalModel> pm) {
		for(int i=0;i<pm.size();i++){ 
	         for(int j=0;j<pm.size()-i-1;j++){ //第j项未购买时与第j+1项交换，使未购买的项后移
		         if(!pm.get(j).isAppGoumai()){
		           PortalModel temp=pm.get(j+1); 
		           pm.set(j+1, pm.get(j));
		           pm.set(j, temp);
		         }
	        } 
	    }
		return pm;
	}
	
	/**
	 * 检查指定包名的app是否安装在手机上
	 * @return
	 */
	public boolean isAppInstalled(String packageName) {
		// getPackageInfo throws NameNotFoundException for a package that is not installed; the
		// exception is swallowed, so the null result gives false.
		PackageInfo packageInfo = null;
		try {
			PackageManager pm = context.getPackageManager();
			packageInfo = pm.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return packageInfo != null ? true : false;
	}
	
	public void startActivity(String packageName,int appType){
		
		Bundle data = new Bundle();
		startApp(data, packageName);
	}
	
}
