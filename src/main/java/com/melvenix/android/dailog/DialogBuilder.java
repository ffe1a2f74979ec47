/*
 * Holds the content, header image URL, ring flag and two button listeners of a voice-meeting call
 * dialog, so they can be collected before a foreground activity is known. build turns them into a
 * MyDialogBtnVoiceMeeting on the given activity. The builder keeps its values, so build can be
 * called again for another activity.
 */
package com.melvenix.android.dailog;

import android.app.Activity;
import android.app.Dialog;

/**
 * 语音会议来电对话框的参数，可以先在后台准备好，拿到前台 Activity 后再 {@link #build(Activity)} 显示。
 */
public class DialogBuilder {

	private String mContent;
	private String mHeaderUrl;
	/**
	 * The dialog rings unless setSound(false) is called.
	 */
	private boolean mSound = true;
	private MyDialogBase.onBtnClickListener mLeftBtnClick;
	private MyDialogBase.onBtnClickListener mRightBtnClick;

	public DialogBuilder setContent(String content) {
		mContent = content;
		return this;
	}

	public DialogBuilder setHeaderUrl(String headerUrl) {
		mHeaderUrl = headerUrl;
		return this;
	}

	/** 显示时是否响铃 */
	public DialogBuilder setSound(boolean sound) {
		mSound = sound;
		return this;
	}

	public DialogBuilder setLeftBtnClick(MyDialogBase.onBtnClickListener listener) {
		mLeftBtnClick = listener;
		return this;
	}

	public DialogBuilder setRightBtnClick(MyDialogBase.onBtnClickListener listener) {
		mRightBtnClick = listener;
		return this;
	}

	/** 在 activity 上创建并显示对话框 */
	public Dialog build(Activity activity) {
		MyDialogBtnVoiceMeeting dialog = new MyDialogBtnVoiceMeeting(activity, mSound);
		dialog.setMyDialog(mHeaderUrl, null, mContent, mLeftBtnClick, mRightBtnClick);
		return dialog;
	}
}
