/*
 * Routes shared content into app features; SHARE opens the new-status screen with the given bundle
 * as its extras. When the bundle carries Base64 image data, the image is decoded into a cache
 * file. A draft is then attached holding the shared text, that file as its single photo, and a
 * thumbnail, so the screen opens prefilled.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.melvenix.android.domain.Draft;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.ui.activity.StatusNewActivity;
import com.dornemex.eas.eclite.model.ShareConstants;
import com.dornemex.eas.eclite.ui.utils.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 把消息、文件、图片等内容转到应用的其它功能模块，目前只有“分享到动态”（SHARE）：打开发布动态界面并带入分享内容。
 * 参数 content 为文字；imageData 为 Base64 图片，保存为本地文件作为动态的图片附件。
 */
public class SchemeOutUtil {

	public enum SharedEnum {
		SHARE
	}

	public static void gotoCommon(Activity act, Bundle params, SharedEnum type) {
		if (act == null || params == null || type == null) {
			return;
		}
		switch (type) {
			case SHARE:
				gotoShareStatus(act, params);
				break;
			default:
				break;
		}
	}

	private static void gotoShareStatus(Activity act, Bundle params) {
		Intent intent = new Intent(act, StatusNewActivity.class);
		intent.putExtras(params);
		String imageData = params.getString(ShareConstants.imageData);
		// If decoding or writing fails, imagePath is null, no draft is attached, and the screen
		// opens with the plain extras only.
		String imagePath = TextUtils.isEmpty(imageData) ? null : saveImage(act, imageData);
		if (imagePath != null) {
			Draft draft = new Draft();
			draft.setId(-1);
			draft.setCreateAt(System.currentTimeMillis());
			draft.setContent(params.getString(ShareConstants.MELVENIX_CONTENT));
			ImageUrl image = new ImageUrl(imagePath);
			// The thumbnail call receives whether Wi-Fi is connected. If it returns null, the full
			// image path also serves as the thumbnail.
			String thumb = ImageUtils.saveImageFile(NetworkUtils.isWifiNetConnect(act), imagePath);
			image.setThumbUrl(thumb == null ? imagePath : thumb);
			ArrayList<ImageUrl> images = new ArrayList<ImageUrl>(1);
			images.add(image);
			draft.setPhotoAttachments(images);
			draft.setMode(StatusNewActivity.STATUS_MODE_OUTSHARE);
			intent.putExtra(StatusNewActivity.STATUS_DRAG_KEY, draft);
		}
		act.startActivity(intent);
	}

	private static String saveImage(Activity act, String imageData) {
		FileOutputStream out = null;
		try {
			byte[] bytes = Base64.decode(imageData);
			if (bytes == null || bytes.length == 0) {
				return null;
			}
			// The millisecond timestamp in the name keeps successive shares from writing to the
			// same file in the cache directory.
			File file = new File(act.getCacheDir(), "share_" + System.currentTimeMillis() + ".jpg");
			out = new FileOutputStream(file);
			out.write(bytes);
			return file.getAbsolutePath();
		} catch (Exception e) {
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
