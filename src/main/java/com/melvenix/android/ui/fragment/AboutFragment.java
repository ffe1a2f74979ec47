package com.melvenix.android.ui.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.domain.Version;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.push.FindBugsActivity;
import com.melvenix.android.update.CheckNewVersion;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import java.util.Calendar;

/**
 * 关于：应用名称、版本号、检查新版本、版权信息；长按图标进入问题诊断（推送、定位设置）
 */
public class AboutFragment extends SwipeBackActivity {

	private TextView checkVersionTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_about);
		// Stays empty if the package lookup fails, so the label then shows only the prefix and a
		// trailing space.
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
		checkVersionTv = findViewById(R.id.about_check_version_tv);
		// Sets the label before any check, from the flag left by an earlier check.
		showVersionState();
		checkVersionTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkNewVersion();
			}
		});
		findViewById(R.id.about_logo).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				startActivity(new Intent(AboutFragment.this, FindBugsActivity.class));
				// Returning true consumes the long press.
				return true;
			}
		});
	}

	private void showVersionState() {
		// Reads the flag at call time, so the check callbacks call this again after the flag may
		// have changed.
		checkVersionTv.setText(AppPrefs.getHas_new_level() ? R.string.UMUpdateTitle : R.string.about_check_version);
	}

	/** 检查新版本：有新版本时提示升级（由 UpdateBarService 下载），否则提示已是最新版本 */
	private void checkNewVersion() {
		CheckNewVersion.check(this, new CheckNewVersion.CheckNewVersionListener() {
			@Override
			public void noNewVersion() {
				showVersionState();
				ToastUtils.showMessage(AboutFragment.this, R.string.about_latest_version);
			}

			@Override
			public void onFail() {
				// On failure the label is left unchanged.
				ToastUtils.showMessage(AboutFragment.this, R.string.request_failed);
			}

			@Override
			public void hasNewVerison(Version newVersion, Version currentVersion) {
				showVersionState();
				CheckNewVersion.showUpgradeDialog(AboutFragment.this);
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
