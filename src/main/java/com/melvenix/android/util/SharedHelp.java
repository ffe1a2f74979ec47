/*
 * Builds a MediaMessage for a text, image or web-link share and hands it to SharedUtil together
 * with the current activity. Each public method starts from newMedia. It sets the share type and
 * picks target 7 when toCircle is true and target 2 otherwise; both are cases that
 * SharedUtil.shareMediaMessage switches on. Images are first written to a JPEG under
 * FileUtils.IMAGE_PATH, because the send path streams only a local file.
 */
package com.melvenix.android.util;

import android.app.Activity;

import com.melvenix.android.domain.MediaMessage;

import java.io.File;
import java.io.IOException;

/**
 * 轻应用的微信分享：文字、图片（图片数据先存成本地文件）、图文链接，分享到微信好友或朋友圈，
 * 通过 {@link SharedUtil} 交给微信。
 */
public class SharedHelp {

	private static final int TARGET_WECHAT = 2;
	private static final int TARGET_WECHAT_MOMENTS = 7;

	/**
	 * Replaced by setActivity. Each share uses whichever activity is set when it runs, both to
	 * send and to show the failure toast.
	 */
	private Activity mActivity;

	public SharedHelp(Activity activity) {
		mActivity = activity;
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	public void shareText2WX(boolean toCircle, String text) {
		MediaMessage media = newMedia(toCircle, MediaMessage.SHARE_TYPE_TEXT);
		media.shareContent = text;
		share(media);
	}

	public void shareImg2WX(boolean toCircle, byte[] imageData) {
		MediaMessage media = newMedia(toCircle, MediaMessage.SHARE_TYPE_IMAGE);
		// The millisecond timestamp in the name keeps successive shares from reusing one file.
		File file = new File(FileUtils.IMAGE_PATH, "wx_share_" + System.currentTimeMillis() + ".jpg");
		try {
			org.apache.commons.io.FileUtils.writeByteArrayToFile(file, imageData);
		} catch (IOException e) {
			ToastUtils.showMessage(mActivity, com.melvenix.client.R.string.share_failed);
			return;
		}
		media.sharePhotoUrl = file.getAbsolutePath();
		// The full image bytes also serve as the thumbnail.
		media.thumbData = imageData;
		share(media);
	}

	public void shareRichText2WX(boolean toCircle, String title, String description, byte[] thumbData, String webpageUrl) {
		MediaMessage media = newMedia(toCircle, MediaMessage.SHARE_TYPE_WEBPAGE);
		media.shareTitle = title;
		media.shareContent = description;
		media.thumbData = thumbData;
		media.shareUrl = webpageUrl;
		share(media);
	}

	private static MediaMessage newMedia(boolean toCircle, int shareType) {
		MediaMessage media = new MediaMessage();
		media.shareType = shareType;
		media.isShareToFriendCircle = toCircle;
		media.shareTarget = toCircle ? TARGET_WECHAT_MOMENTS : TARGET_WECHAT;
		return media;
	}

	private void share(MediaMessage media) {
		new SharedUtil(mActivity).shareMediaMessage(media);
	}
}
