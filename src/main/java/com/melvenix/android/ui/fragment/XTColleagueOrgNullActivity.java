/*
 * Shows the notice for a company without an organizational structure, and uses the admin wording
 * when the "IsAdmin" extra is true.
 */
package com.melvenix.android.ui.fragment;

import android.os.Bundle;
import android.widget.TextView;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.client.R;

/**
 * 公司尚未设置组织架构时的提示页；管理员（extra "IsAdmin"）另有去管理后台设置的提示
 */
public class XTColleagueOrgNullActivity extends SwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_org_null);
		// A missing extra counts as not admin.
		boolean isAdmin = getIntent().getBooleanExtra("IsAdmin", false);
		TextView tip = findViewById(R.id.contacts_org_null_tip);
		tip.setText(isAdmin ? R.string.contacts_org_null_admin_tip : R.string.contacts_org_null_tip);
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		getTitleBar().setTopTitle(R.string.organizational_structure);
	}
}
