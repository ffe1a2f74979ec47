/*
 * One-button notice that files sent or received in chat can be found under My Files in the app.
 * The button has no listener, so pressing it only closes the dialog.
 */
package com.melvenix.android.dailog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.melvenix.client.R;

/**
 * 一次性提示：聊天里收发的文件都能在应用“我的文件”中找到
 */
public class TipsApplicationMyFileDialog extends AlertDialog {

	public TipsApplicationMyFileDialog(Context context) {
		super(context);
		setTitle(R.string.wodewenjian);
		setMessage(context.getString(R.string.lightapp_tips_myfile));
		setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.got_it),
				(DialogInterface.OnClickListener) null);
	}
}
