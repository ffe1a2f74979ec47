/*
 * Opens a local file. When an office service is passed in, it asks that service to open the file,
 * sending this app's package name and, if configured, a read-only mode. If the service is null or
 * throws, it falls back to a system chooser for an ACTION_VIEW intent whose MIME type comes from
 * the file name's extension. A missing file, or no app to handle it, shows an error toast.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.melvenix.client.R;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.io.File;
import java.util.Locale;

import cn.wps.moffice.service.OfficeService;

/**
 * 打开已下载的附件：绑定了 WPS 服务时交给 WPS 打开，否则按文件扩展名交给系统中能查看该类型的应用
 */
public class FileOpenUtils {

	public void openFile(String fileName, File file, Activity act, OfficeService service) {
		if (file == null || !file.exists()) {
			ToastUtils.showMessage(act, R.string.open_file_error);
			return;
		}
		if (service != null) {
			try {
				Bundle bundle = new Bundle();
				bundle.putString("ThirdPackage", act.getPackageName());
				// OpenMode is added only when the shell configuration's open-mode flag is set;
				// otherwise the key is left out entirely.
				if (ShellSPConfigModule.getInstance().getWpsOpenMode()) {
					bundle.putString("OpenMode", "ReadOnly");
				}
				bundle.putString("UserName", "");
				Intent options = new Intent();
				options.putExtras(bundle);
				service.openWordDocument(file.getAbsolutePath(), "", options);
				return;
			} catch (Exception e) {
				// WPS 服务不可用时退回系统打开
			}
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// When fileName is non-empty, it decides the MIME type instead of the stored file's own
		// name.
		intent.setDataAndType(Uri.fromFile(file), getMimeType(TextUtils.isEmpty(fileName) ? file.getName() : fileName));
		try {
			act.startActivity(Intent.createChooser(intent, act.getString(R.string.open_file)));
		} catch (ActivityNotFoundException e) {
			ToastUtils.showMessage(act, R.string.open_file_error);
		} catch (RuntimeException e) {
			ToastUtils.showMessage(act, R.string.open_file_error);
		}
	}

	private static String getMimeType(String name) {
		int dot = name.lastIndexOf('.');
		if (dot >= 0 && dot < name.length() - 1) {
			String ext = name.substring(dot + 1).toLowerCase(Locale.US);
			String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			if (type != null) {
				return type;
			}
		}
		return "*/*";
	}
}
