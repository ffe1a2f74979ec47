package com.melvenix.android.ui.baseview.impl;

import android.graphics.drawable.Drawable;

/**
 * An item of the pop-up menu of the title bar (StatusPopUpWindow): icon and title; the title
 * "header" shows the current user instead. Items of a light app's menu carry the app's callBackId.
 */
public class StatusPopWindowItem {

	public String mTitle;
	public Drawable mDrawable;
	/** 0 an item defined by the web page (answered through callBackId), 1 an item of the app */
	public int type;
	public String callBackId;
}
