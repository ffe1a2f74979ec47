/*
 * Builds a dialog with a title, a message, an optional edit field and up to three text buttons,
 * from its own layout. initLayoutView finds the views, hides the center button and its divider,
 * and wires each button to dismiss the dialog before calling the listener stored for it. The
 * setMyDialogBtn family shows the dialog, then makes each part visible or gone by whether its text
 * is empty, and stores the listeners last. If setIsShowEditText(true) was called beforehand, the
 * content goes into the edit field, and the right button's clicked view carries the typed text as
 * its tag.
 */
package com.melvenix.android.dailog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

/**
 * 带按钮的Dailog：左边取消，右边确定
 */
public class MyDialogBtnNormal extends MyDialogBase {
	
	protected TextView tvBtnLeft, tvBtnCenter, tvBtnRight;
	/**
	 * btnDiverView is hidden together with the left button, and btnDiverView1 follows the center
	 * button's visibility.
	 */
	protected View btnDiverView,btnDiverView1;
	protected EditText editText;
	/**
	 * Read both by setMyDialogBtn and by the right button's click handler, so it has to be set
	 * before setMyDialogBtn for the content to go into the edit field.
	 */
	protected boolean isShowEditText;
	/**
	 * Stored by the setMyDialogBtn overloads; a null listener leaves its button doing nothing but
	 * dismissing the dialog.
	 */
	protected onBtnClickListener mLeftListener = null;
	protected onBtnClickListener mCenterListener = null;
	protected onBtnClickListener mRightListener = null;

	public MyDialogBtnNormal(Context context) {
		super(context);
	}

	public void setIsShowEditText(boolean isShowEditText) {
		this.isShowEditText = isShowEditText;
	}
	
	/**
	 * Null until initLayoutView has looked the field up.
	 */
	public EditText getEditText() {
		return this.editText;
	}

	public MyDialogBtnNormal(Context context, int theme) {
		super(context, theme);
	}

	public MyDialogBtnNormal(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.mydialog_btn_normal;
	}

	@Override
	public void initLayoutView() {
		tvTitle = (TextView) findViewById(R.id.mydialog_title);
		tvContent = (TextView) findViewById(R.id.mydialog_content);

		tvBtnLeft = (TextView) findViewById(R.id.mydialog_btn_left);
		btnDiverView1 = findViewById(R.id.mydialog_btn_diver1);
		// Fills an image field inherited from the base class.
		agora_item_group_icon = (ImageView) findViewById(R.id.agora_item_group_icon);
		tvBtnCenter = (TextView) findViewById(R.id.mydialog_btn_center);
		btnDiverView = findViewById(R.id.mydialog_btn_diver);
		
		tvBtnRight = (TextView) findViewById(R.id.mydialog_btn_right);
		editText = (EditText)findViewById(R.id.mydialog_et_content);
		// The center button and its divider start hidden, so a two-button dialog needs no extra
		// call; setMyDialogBtn shows both again when centerStr is not empty.
		btnDiverView1.setVisibility(View.GONE);
		tvBtnCenter.setVisibility(View.GONE);
		tvBtnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissal happens first, whether or not a listener is set.
				MyDialogBtnNormal.this.dismiss();
				if (mLeftListener != null) {
					mLeftListener.onBtnClick(v);
				}
			}
		});
		tvBtnCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyDialogBtnNormal.this.dismiss();
				if (mCenterListener != null) {
					mCenterListener.onBtnClick(v);
				}
			}
		});
		tvBtnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyDialogBtnNormal.this.dismiss();
				if (mRightListener != null) {
					// The typed text reaches the listener as the clicked view's tag: typing "abc"
					// makes v.getTag() return "abc". With the edit field off, the tag is left
					// unchanged.
					if (isShowEditText && editText != null) {
						v.setTag(editText.getText().toString());
					}
					mRightListener.onBtnClick(v);
				}
			}
		});
	}
	/**
	 * 设置EditText是否显示
	 * 
	 * @param editStatus
	 */
	public void setEditTextStatus(int editStatus) {
		// Guards against calls made before initLayoutView has found the view, as the other setters
		// here do.
		if (editText != null) {
			editText.setVisibility(editStatus);
		}
	}
	
	/**
	 * 设置左边按钮是否显示
	 * 
	 * @param leftStatus
	 *            :View.GONE-消失，View.VISIBLE-显示
	 */
	public void setMyBtnLeftStatus(int leftStatus) {
		if (tvBtnLeft != null) {
			tvBtnLeft.setVisibility(leftStatus);
		}
	}
	
	public void setMyBtnCenterStatus(int centerStatus){
		if(tvBtnCenter!=null){
			tvBtnCenter.setVisibility(centerStatus);
		}
	}

	/**
	 * 设置右边按钮是否显示
	 * 
	 * @param rightStatus
	 *            :View.GONE-消失，View.VISIBLE-显示
	 */
	public void setMyBtnRightStatus(int rightStatus) {
		if (tvBtnRight != null) {
			tvBtnRight.setVisibility(rightStatus);
		}
	}

	/**
	 * 设置右边按钮的背景
	 * 
	 * @param rbBG
	 *            背景资源id
	 */
	public void setMyBtnRightBG(int rbBG) {
		if (tvBtnRight != null) {
			tvBtnRight.setBackgroundResource(rbBG);
		}
	}

	/**
	 * 设置左边按钮文字的颜色
	 * 
	 * @param txtcolor
	 */
	public void setMyBtnLeftTextColor(int txtcolor) {
		if (tvBtnRight != null) {
			tvBtnLeft.setTextColor(txtcolor);
		}
	}

	/**
	 * 设置左边按钮的字符
	 * 
	 * @param leftStr
	 */
	public void setMyBtnLeftStr(String leftStr) {
		if (tvBtnLeft != null) {
			tvBtnLeft.setText(leftStr);
		}
	}

	/**
	 * 设置中间按钮的字符
	 * 
	 * @param centerStr
	 */
	public void setMyBtnCenterStr(String centerStr) {
		if (tvBtnCenter != null) {
			tvBtnCenter.setText(centerStr);
		}
	}

	/**
	 * 设置右边按钮的字符
	 * 
	 * @param rightStr
	 */
	public void setMyBtnRightStr(String rightStr) {
		if (tvBtnRight != null) {
			tvBtnRight.setText(rightStr);
		}
	}

	/**
	 * 显示MyDialog
	 * 
	 * @param title 标题
	 * @param content 内容
	 * @param leftStr 左按钮名称
	 * @param leftListener 左按钮事件
	 * @param centerStr 中间按钮名称
	 * @param centerListener 中间按钮事件
	 * @param rightStr 右按钮名称
	 * @param rightListener 右按钮事件
	 * @param url 头像路径
	 */
	public void setMyDialogBtn(String title, String content, String leftStr,onBtnClickListener leftListener,String centerStr,onBtnClickListener centerListener,
			String rightStr, onBtnClickListener rightListener,String url) {
		// Texts, visibility and listeners are set first, and then url is passed to setImageHead.
		setMyDialogBtn( title,  content,  leftStr, leftListener, centerStr, centerListener, rightStr,  rightListener);
		setImageHead(url);
	}

	/**
	 * 显示MyDialog(根据条件显示标题，左右按钮)
	 * 
	 * @param title 标题
	 * @param content 内容
	 * @param leftStr 左按钮名称
	 * @param leftListener 左按钮事件
	 * @param centerStr 中间按钮名称
	 * @param centerListener 中间按钮事件
	 * @param rightStr 右按钮名称
	 * @param rightListener 右按钮事件
	 */
	public void setMyDialogBtn(String title, String content, String leftStr,
			MyDialogBase.onBtnClickListener leftListener,String centerStr,MyDialogBase.onBtnClickListener centerListener,String rightStr, MyDialogBase.onBtnClickListener rightListener) {
		// The dialog is shown before any view is filled, and an exception from show() is only
		// logged, so the rest of the setup still runs.
		try {
			MyDialogBtnNormal.this.show();
		} catch (Exception e) {
			LogUtil.i("MyDialog", "mydialog info error：" + e.getMessage());
		}

		if (TextUtils.isEmpty(title)) {
			setMyTitleStatus(View.GONE);
		} else {
			setMyTitleStatus(View.VISIBLE);
			setMyTitle(title);
		}
		
		// In edit mode the content string becomes the edit field's starting text.
		if(isShowEditText){
			setEditTextStatus(View.VISIBLE);
			editText.setText(content);
		}

		// The read-only content view is hidden in edit mode even when content is not empty. With
		// edit mode off, content "hi" shows "hi" in that view.
		if (TextUtils.isEmpty(content)||isShowEditText) {
			setMyContentStatus(View.GONE);
		} else {
			setMyContentStatus(View.VISIBLE);
			setMyContent(content);
		}

		// With no left text, the left button and its divider are hidden, and the right button
		// switches to the single-button background selector.
		if (TextUtils.isEmpty(leftStr)) {
			setMyBtnLeftStatus(View.GONE);
			btnDiverView.setVisibility(View.GONE);
			setMyBtnRightBG(R.drawable.selector_mydialog_btn_single);
		} else {
			setMyBtnLeftStatus(View.VISIBLE);
			setMyBtnLeftStr(leftStr);
		}
		// The center divider is shown or hidden together with the center button.
		if (TextUtils.isEmpty(centerStr)) {
			setMyBtnCenterStatus(View.GONE);
			btnDiverView1.setVisibility(View.GONE);
		} else {
			setMyBtnCenterStatus(View.VISIBLE);
			btnDiverView1.setVisibility(View.VISIBLE);
			setMyBtnCenterStr(centerStr);
		}
		if (TextUtils.isEmpty(rightStr)) {
			setMyBtnRightStatus(View.GONE);
		} else {
			setMyBtnRightStatus(View.VISIBLE);
			setMyBtnRightStr(rightStr);
		}
		// Each call replaces all three listeners, including with null, which leaves that button
		// only dismissing.
		this.mLeftListener = leftListener;
		this.mCenterListener = centerListener;
		this.mRightListener = rightListener;
	}
	
	
	/**
	 * 显示MyDialog - 带左右按钮(根据条件显示标题，左右按钮)
	 * 
	 * @param title 标题
	 * @param content 内容
	 * @param leftStr 左按钮名称
	 * @param leftListener 左按钮事件
	 * @param rightStr 右按钮名称
	 * @param rightListener 右按钮事件
	 */
	public void setMyDialogBtnNormal(String title, String content, String leftStr,
			MyDialogBase.onBtnClickListener leftListener, String rightStr, MyDialogBase.onBtnClickListener rightListener) {
		// Passing null for the center text and listener hides the center button and its divider
		// and clears any center listener stored earlier.
		setMyDialogBtn(title, content, leftStr, leftListener, null,null,rightStr, rightListener);
	}

	/**
	 * 显示MyDialog - 带左右按钮(根据条件显示标题，左右按钮)
	 * 
	 * @param title 标题
	 * @param content 内容
	 * @param leftStr 左按钮名称
	 * @param leftListener 左按钮事件
	 * @param rightStr 右按钮名称
	 * @param rightListener 右按钮事件
	 * @param url 头像路径
	 */
	public void setMyDialogBtnNormal(String title, String content, String leftStr,
			MyDialogBase.onBtnClickListener leftListener, String rightStr, MyDialogBase.onBtnClickListener rightListener,String url) {
		// Same as the two-button form, plus the url that is handed on to setImageHead.
		setMyDialogBtn(title, content, leftStr, leftListener, null,null,rightStr, rightListener,url);
	}
	
	/**
	 * 显示MyDialog - 带左右按钮(根据条件显示标题，左右按钮)
	 * 
	 * @param title 标题
	 * @param iconRid 内容图标
	 * @param content 内容
	 * @param leftStr 左按钮名称
	 * @param leftListener 左按钮事件
	 * @param rightStr 右按钮名称
	 * @param rightListener 右按钮事件
	 */
	public void setMyDialogBtnIcon(String title, int iconRid, String content, String leftStr,
			MyDialogBase.onBtnClickListener leftListener, String rightStr, MyDialogBase.onBtnClickListener rightListener) {
		try {
			MyDialogBtnNormal.this.show();
		} catch (Exception e) {
			LogUtil.i("MyDialog", "mydialog info error：" + e.getMessage());
		}

		if (TextUtils.isEmpty(title)) {
			setMyTitleStatus(View.GONE);
		} else {
			setMyTitleStatus(View.VISIBLE);
			setMyTitle(title);
		}

		// The icon resource goes to the base-class setter; the center button and mCenterListener
		// are left as they were.
		setMyContentIcon(iconRid);
		// Empty content clears the text but keeps the content view's current visibility.
		if (TextUtils.isEmpty(content)) {
			setMyContent("");
		} else {
			setMyContentStatus(View.VISIBLE);
			setMyContent(content);
		}

		if (TextUtils.isEmpty(leftStr)) {
			setMyBtnLeftStatus(View.GONE);
			btnDiverView.setVisibility(View.GONE);
			setMyBtnRightBG(R.drawable.selector_mydialog_btn_single);
		} else {
			setMyBtnLeftStatus(View.VISIBLE);
			setMyBtnLeftStr(leftStr);
		}
		if (TextUtils.isEmpty(rightStr)) {
			setMyBtnRightStatus(View.GONE);
		} else {
			setMyBtnRightStatus(View.VISIBLE);
			setMyBtnRightStr(rightStr);
		}
		// mCenterListener keeps whatever an earlier call stored.
		this.mLeftListener = leftListener;
		this.mRightListener = rightListener;
	}

}
