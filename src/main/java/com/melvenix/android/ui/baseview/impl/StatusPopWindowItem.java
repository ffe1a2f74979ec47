/*
 * A mutable record with public fields and no behaviour; the code that builds the menu sets the
 * fields directly.
 */
package com.melvenix.android.ui.baseview.impl;

import android.graphics.drawable.Drawable;

/**
 * 标题栏弹出菜单（StatusPopUpWindow）的一项：图标和标题；标题为
 * "header"时改为显示当前用户。轻应用菜单的项带有应用的callBackId。
 */
public class StatusPopWindowItem {

	public String mTitle;
	public Drawable mDrawable;
	/** 0 网页定义的菜单项（通过callBackId回调），1 应用自身的菜单项 */
	public int type;
	public String callBackId;
}
