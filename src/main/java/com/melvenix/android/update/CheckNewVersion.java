/*
 * Checks a server for a newer build and offers the download. check sends a version-info packet and
 * compares the server's build number with the one in the bundled raw JSON. On an upgrade it saves
 * the server's version fields to AppPrefs before notifying the listener. showUpgradeDialog either
 * takes a Version or rebuilds one from those saved prefs, so the no-argument form depends on an
 * earlier upgrade result. gotoAndroidMarket opens the store listing, or falls back to a web-link
 * dialog when the Play Store package is not installed.
 */
package com.melvenix.android.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.domain.Version;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDOutSideGetLeastVersionInfoPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.service.UpdateBarService;
import com.melvenix.android.util.NotificationUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class CheckNewVersion {

    /**
     * check reports through this listener: onFail for a failed request, otherwise hasNewVerison or
     * noNewVersion after the build-number comparison.
     */
    public interface CheckNewVersionListener{
        public void noNewVersion();
        public void onFail();
        public void hasNewVerison(final Version newVersion,
				final Version currentVersion);
    }

	public static void check(final Context context,
             final CheckNewVersionListener cl) {
	
		HttpClientKDOutSideGetLeastVersionInfoPacket packet = new HttpClientKDOutSideGetLeastVersionInfoPacket();
				
		HttpManager.getInstance().getConcurrentEngineManager()
		.putHttpEngine(packet, context,
				new GJHttpCallBack<HttpClientKDOutSideGetLeastVersionInfoPacket>() {
					

					@Override
					public void onSuccess(int Id,
							HttpClientKDOutSideGetLeastVersionInfoPacket packet) {
						boolean flag = false;
						JSONObject json = packet.mJsonObject;
						final Version version = Version.constructResponse(json);
						// i and j start at 0 and keep that value if their parse fails. A bad
						// server number leaves i at 0, so no upgrade is reported. If only the
						// local build number fails to parse, j stays 0 and any positive server
						// build counts as newer.
						int i = 0;
						int j = 0;
						InputStream input = context.getResources().openRawResource(R.raw.android);
						Version myVersion = null ;
						try {
							// A null server Version fails here too, and the catch below absorbs it
							// together with JSON and number errors.
							i = Integer.parseInt(version.lastestBuildNo);
							JSONObject myjson = new JSONObject(IOUtils.toString(input, "UTF-8"));
							myVersion = Version.constructResponse(myjson);
							j = Integer.parseInt(myVersion.lastestBuildNo);
						} catch (Exception e) {
							if(version!=null&&myVersion!=null){
								myVersion.lastestBuildNo= "8888";
							}
						}
						
						// Example: server "120" and local "118" give i=120 and j=118, so flag
						// becomes true. Equal numbers, or a missing Version on either side, leave
						// it false.
						if(version!=null&&myVersion!=null){
							if (i > j) {
								flag = true;
							}
						}
						if (flag) {
							// These prefs are what the no-argument showUpgradeDialog reads back
							// later.
							AppPrefs.setComment_url(version.commentUrl);
							AppPrefs.setNew_version_code(version.lastestVersionCode);
							AppPrefs.setNew_version_url(version.lastestVersionFileUrl);
							AppPrefs.setNew_version_desc(version.desc);
							AppPrefs.setNewVersion_name(version.lastestVersion);
							AppPrefs.setHas_new_level(true);
							cl.hasNewVerison(version, myVersion);

						} else {
							// After a successful response the flag reflects that check's result. A
							// failed request leaves it unchanged.
							AppPrefs.setHas_new_level(false);
							cl.noNewVersion();
						}
					}

					@Override
					public void onFail(int Id,
							HttpClientKDOutSideGetLeastVersionInfoPacket packet,
							AbsException e) {
						cl.onFail();
					}
				});
	}

	/**
	 * 提醒版本升级
	 * 
	 * @param context
	 */
	public static void showUpgradeDialog(Context context) {
		// The fields come only from what check saved. Without a prior upgrade result they hold
		// whatever the prefs return by default.
		Version version = new Version();
		version.commentUrl = AppPrefs.getComment_url();
		version.lastestVersionCode = AppPrefs.getNew_version_code();
		version.lastestVersionFileUrl = AppPrefs.getNew_version_url();
		version.desc = AppPrefs.getNew_version_desc();
		version.lastestVersion = AppPrefs.getNewVersion_name();
		showUpgradeDialog(context, version);
	}

	/**
	 * 提醒版本升级
	 * 
	 * @param context
	 * @param version
	 */
	public static void showUpgradeDialog(final Context context,
			final Version version) {
		// The pending upgrade notification is removed before the dialog appears.
		cancelNotification(context);
		AlertDialog.Builder b = new AlertDialog.Builder(context)
				.setTitle(R.string.UMUpdateTitle)
				.setMessage(
						version.desc != null ? version.desc : "")
				.setPositiveButton(R.string.download,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								String d_url = version.lastestVersionFileUrl;
								dialog.dismiss();
								// checkSDCard shows its own toast when storage is missing, and a
								// null or blank URL skips the download without any message.
								if (checkSDCard(context)) {
									if (d_url != null && !d_url.trim().equals("")) {
										try {
											Intent updateIntent = new Intent(
													context,
													UpdateBarService.class);
											updateIntent.putExtra("titleId", com.melvenix.lib.R.string.app_name);
											updateIntent.putExtra("address",
													d_url);
											updateIntent.putExtra("download", "yzj");
											context.startService(updateIntent);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		b.create().show();
	}

	public static void cancelNotification(Context context) {
		NotificationUtils
				.cancelNotification(
						context,
						MelvenixConfiguration.notification_ID_FOR_UPGRADE);
	}

	/**
	 * 跳转到Google Marke
	 * 
	 * @param context
	 */
	public static void gotoAndroidMarket(Context context) {
		PackageManager packageManager = context.getPackageManager();
		try {
			// getPackageInfo throws NameNotFoundException when the Play Store package is absent,
			// which leads to the web-link dialog. Any other error ends the attempt silently.
			packageManager.getPackageInfo("com.android.vending", 0);
		} catch (PackageManager.NameNotFoundException e) {
			downloadMarketAndroidToSite(context);
			return;
		} catch (Exception e) {
			return;
		}
		try {
            Uri uri = Uri
                    .parse("market://details?id=com.melvenix.client");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(it);
		} catch (Exception e) {
		}
	}

	/**
	 * 安装 Google Market
	 * 
	 * @param context
	 */
	public static void downloadMarketAndroidToSite(final Context context) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(R.string.attention);
		alertDialog.setMessage(R.string.download_google_market);
		alertDialog.setPositiveButton(R.string.go_to,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							// The fixed store URL is used only when check has not saved a
							// non-blank comment URL.
							String commentUrl = "https://play.google.com/store/apps/details?id=com.melvenix.client";
							String commentUrlFromServer = AppPrefs.getComment_url();
							if (StringUtils.hasText(commentUrlFromServer)) {
								commentUrl = commentUrlFromServer;
							}
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri
									.parse(commentUrl));
							context.startActivity(intent);
						} catch (Exception e) {
						}
					}
				});
		alertDialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		alertDialog.create().show();
	}



	/**
	 * Returns false after showing the without_sdcard toast when external storage is not mounted.
	 */
	public static boolean checkSDCard(Context context) {
		if (!chekSDCardExist()) {
			ToastUtils.showMessage(context, context.getResources().getString(R.string.without_sdcard));
			return false;
		}
		return true;

	}

	public static boolean chekSDCardExist() {
		String status = Environment.getExternalStorageState();
		// Only the fully mounted state counts, so read-only or removed storage returns false.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}
}
