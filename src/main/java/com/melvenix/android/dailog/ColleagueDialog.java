/*
 * Same invitation tip as ColleaguesDialog under another class name, adding nothing.
 */
package com.melvenix.android.dailog;

import android.app.Activity;

/**
 * 同ColleaguesDialog（组织架构界面使用的名称）
 */
public class ColleagueDialog extends ColleaguesDialog {

	public ColleagueDialog(Activity activity) {
		super(activity);
	}
}
