package com.melvenix.android.ui.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.push.FindBugsActivity;
import com.melvenix.client.R;

import java.util.Calendar;

/**
 * 关于：应用名称、版本号、版权信息；长按图标进入问题诊断（推送、定位设置）
 */
public class AboutFragment extends SwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_about);
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.about_version_tv)).setText(getString(R.string.about_version) + " " + version);
		((TextView) findViewById(R.id.about_copyright_tv)).setText(getString(R.string.about_copyright_prefix)
				+ Calendar.getInstance().get(Calendar.YEAR) + getString(R.string.about_copyright_suffix) + "\n"
				+ getString(R.string.about_copyright_declare));
		findViewById(R.id.about_logo).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				startActivity(new Intent(AboutFragment.this, FindBugsActivity.class));
				return true;
			}
		});
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(R.string.about);
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}
}
