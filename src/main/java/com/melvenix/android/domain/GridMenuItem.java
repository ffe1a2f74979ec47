/*
 * Serializable state of one grid menu cell: its text and icon resource ids, original position,
 * selected and hidden flags, and how its unread badge is styled and counted.
 */
package com.melvenix.android.domain;

import java.io.Serializable;

public class GridMenuItem implements Serializable{
	private static final long serialVersionUID = -2892452855011365543L;
	
	public int orgPosition;//原位数
	public int itemStrRid;//显示的文字资源
	public int iconDownRid;//点击时的图片资源
	public int iconNormalRid;//正常的图片资源
	public boolean itemSelected;//是否选中
	
	public boolean itemHided=false;//是否隐藏
	public static final int UNREADCOUNT_TYPE_SMALL_NUM = 0;//显示未读数的小红点
	public static final int UNREADCOUNT_TYPE_ONLY_ICON = 1;//只有红点
	public static final int UNREADCOUNT_TYPE_BIG_NUM = 2;//显示未读数的大红点
	
	public int unReadType=UNREADCOUNT_TYPE_SMALL_NUM;//未读数样式
	public long unReadCount;//未读数
}
