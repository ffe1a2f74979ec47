/*
 * Builds a share confirmation dialog from a content view supplied by the subclass, a title, and
 * cancel and confirm buttons. The constructor creates the AlertDialog once. Subclasses fill it
 * through initShareContentByMsg, and callers set a title and a ShareDialogListener before calling
 * show. AlertDialog buttons also close the dialog, so onDismissListener follows each button
 * callback. The listener can be set or replaced at any time, because every callback reads
 * mListener only when it fires.
 */
package com.melvenix.android.dailog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;

/**
 * 分享弹出框的基类：标题 + 子类提供的内容区 + 取消/确定按钮，按钮和关闭回调给 ShareDialogListener
 */
public abstract class BaseShareDialog {

	protected Activity mAct;
	private final AlertDialog mDialog;
	private ShareDialogListener mListener;

	public BaseShareDialog(Activity act) {
		mAct = act;
		// createContentView runs inside this constructor, before the subclass constructor body, so
		// subclass fields assigned there or in their declarations are still unset at this point.
		View content = createContentView();
		mDialog = new AlertDialog.Builder(act)
				.setView(content)
				.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mListener != null) {
							mListener.onCancelClick();
						}
					}
				})
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mListener != null) {
							mListener.onOkClick();
						}
					}
				}).create();
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mListener != null) {
					mListener.onDismissListener();
				}
			}
		});
	}

	/** 内容区，构造时创建一次 */
	public abstract View createContentView();

	/** 用户输入的附言 */
	public abstract String getEditTextString();

	/** 按要分享的消息填写内容区 */
	public abstract void initShareContentByMsg(RecMessageItem recMsg, Group group);

	public void initShareTitle(String title) {
		mDialog.setTitle(title);
	}

	public void setShareDialogListener(ShareDialogListener listener) {
		mListener = listener;
	}

	public void show() {
		if (!mAct.isFinishing()) {
			mDialog.show();
		}
	}
}
