/*
 * Static helpers for opening documents. They check whether a package is installed through
 * PackageManager and classify files by their lower-cased extension. They also match a file against
 * an allow list configured by the administrator. The last helper shows a dialog that cannot be
 * dismissed without a button: one button opens the configured download URL in a browser, the other
 * runs an optional cancel callback.
 */
package util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;
import com.melvenix.android.ui.activity.DownloadAttachmentActivity;
import com.melvenix.client.R;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * WPS 文档相关：企业版 WPS 是否安装、下载，可用 WPS 打开的文件类型
 */
public class Util {

	/** 企业版（专业版）WPS 的包名 */
	private static final String ENTERPRISE_WPS_PACKAGE = "com.kingsoft.moffice_pro";

	private static final List<String> WPS_EXTS = Arrays.asList("doc", "docx", "wps", "dot", "wpt", "xls",
			"xlsx", "et", "ppt", "pptx", "dps", "txt", "pdf");

	public static boolean isInstallEnterpriseWps() {
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, and that
			// becomes false.
			AndroidUtils.appCtx().getPackageManager().getPackageInfo(ENTERPRISE_WPS_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 可用 WPS 打开的文档 */
	public static boolean IsWPSFile(File file) {
		return file != null && WPS_EXTS.contains(extension(file.getName()));
	}

	/** 按扩展名判断是否图片 */
	public static boolean isPicture(String path) {
		return ImageUitls.isImageByExt(extension(path));
	}

	/** 文件类型是否在管理员设置的可预览类型中（逗号等分隔的扩展名列表） */
	public static boolean IsSupportFile(String fileName) {
		String allowed = ShellContextParamsModule.getInstance().getAppAllowedDownloadFileExt();
		// A blank allow list means no restriction, so every file passes.
		if (StringUtils.isStickBlank(allowed)) {
			return true;
		}
		String ext = extension(fileName);
		// Entries may be separated by commas, semicolons, pipes or whitespace, may start with a
		// dot and may use any letter case. For example ".PDF; doc" allows report.pdf and a.doc. A
		// name without an extension gives an empty ext, which never matches because empty entries
		// are skipped.
		for (String item : allowed.split("[,;|\\s]+")) {
			String e = item.trim().toLowerCase(Locale.US);
			if (e.startsWith(".")) {
				e = e.substring(1);
			}
			if (e.length() > 0 && e.equals(ext)) {
				return true;
			}
		}
		return false;
	}

	public static void downloadWps(Activity activity) {
		downloadWps(activity, null);
	}

	/**
	 * 提示下载企业版 WPS（地址为管理员配置的 WpsApkUrl）
	 * @param cancel 用户取消时回调，可为 null
	 */
	public static void downloadWps(final Activity activity, final DownloadAttachmentActivity.DialogCancel cancel) {
		final String url = ShellSPConfigModule.getInstance().getWpsApkUrl();
		new AlertDialog.Builder(activity).setMessage(R.string.please_download_wps)
				.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						AndroidUtils.startBrowser(activity, url);
					}
				}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (cancel != null) {
							cancel.cancel();
						}
					}
				}).setCancelable(false).show();
	}

	/**
	 * Text after the last dot, lower-cased with Locale.US, so "archive.tar.gz" gives "gz"; a null
	 * name or a name without a dot gives an empty string.
	 */
	private static String extension(String name) {
		if (name == null) {
			return "";
		}
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
	}
}
