/*
 * Base for the app's custom dialogs. A subclass supplies a layout id and binds its views in
 * initLayoutView, which onCreate calls after setContentView and after sizing the window to 90% of
 * the display width with a transparent background and a fade animation. Most setters check their
 * view for null, so they do nothing for views a subclass leaves unbound.
 */
package com.melvenix.android.dailog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.client.R;

public abstract class MyDialogBase extends Dialog {

	protected Context mContext;
	protected TextView tvTitle;
	protected TextView tvContent;
	protected ImageView agora_item_group_icon;

	public MyDialogBase(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
	}

	public MyDialogBase(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	/**
	 * The one-argument constructor applies MyDialogStyle.
	 */
	public MyDialogBase(Context context) {
		super(context, R.style.MyDialogStyle);
		mContext = context;
	}

	public abstract void initLayoutView();

	public abstract int getLayoutViewId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content is set before initLayoutView runs, so findViewById works inside subclasses.
		setContentView(getLayoutViewId());
		Window window = getWindow();
		WindowManager wm = window.getWindowManager();
		WindowManager.LayoutParams p = window.getAttributes();
		// For example, a display 1080 px wide gives a dialog width of 972.
		p.width = (int) (wm.getDefaultDisplay().getWidth() * 0.9);
		window.setAttributes(p);
		window.setWindowAnimations(R.style.dialog_alpha);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		initLayoutView();
	}

	public TextView getMyTitleView() {
		return tvTitle;
	}

	public void setMyTitle(String title) {
		if (tvTitle != null)
			tvTitle.setText(title);
	}

	public void setMyTitleStatus(int status) {
		if (tvTitle != null)
			tvTitle.setVisibility(status);
	}

	public void setImageHead(String url) {
		// A null URL leaves the icon's visibility as it was; otherwise the icon is shown and
		// loaded with a people placeholder.
		if (url != null) {
			agora_item_group_icon.setVisibility(View.VISIBLE);
			ImageLoaderUtils.displayCommonRadixAvatar(url,
					agora_item_group_icon, R.drawable.common_img_people);
		}
	}

	public void setImageHeadStatus(int status) {
		if (agora_item_group_icon != null)
			agora_item_group_icon.setVisibility(status);
	}

	public TextView getMyContentView() {
		return tvContent;
	}

	public void setMyContentStatus(int status) {
		if (tvContent != null)
			tvContent.setVisibility(status);
	}

	public void setMyContent(String content) {
		if (tvContent != null)
			tvContent.setText(content);
	}

	public void setMyContentIcon(int rid) {
		if (tvContent != null) {
			// setCompoundDrawables needs bounds, so they come from the drawable's minimum size;
			// the icon is placed above the text.
			Drawable drawable = mContext.getResources().getDrawable(rid);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tvContent.setCompoundDrawables(null, drawable, null, null);
		}
	}

	public interface onBtnClickListener {
		void onBtnClick(View v);
	}

}
