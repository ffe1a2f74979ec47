/*
 * Diagnoses location. It shows whether the GPS and network providers are on, opens the system
 * location settings, and runs one location attempt through the app's LocationManager, then writes
 * the coordinates or the error text. The callback is installed once in onCreate, each press of the
 * test button starts a new attempt, and onDestroy stops location.
 */
package com.melvenix.android.ui.push;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.melvenix.android.location.KDLocation;
import com.melvenix.android.location.LocationCallback;
import com.melvenix.android.location.LocationManager;
import com.melvenix.android.location.LocationManagerFactory;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.client.R;

/**
 * 定位设置（问题诊断）：显示系统定位开关状态，可打开系统定位设置，并试一次定位显示结果
 */
public class LocateSettingActivity extends SwipeBackActivity {

	private TextView mProvidersTv;
	private TextView mResultTv;
	private LocationManager mLocationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_locate_setting);
		mProvidersTv = findViewById(R.id.locate_setting_providers);
		mResultTv = findViewById(R.id.locate_setting_result);
		findViewById(R.id.locate_setting_open).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		findViewById(R.id.locate_setting_test).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				testLocation();
			}
		});
		// Created and given its callback here, before any button press can reach testLocation.
		mLocationManager = LocationManagerFactory.getLoactionManager(this);
		mLocationManager.setLocationCallback(new LocationCallback() {
			@Override
			public void locationSuccess(KDLocation location) {
				// files_locate_ok is formatted with latitude first, then longitude.
				mResultTv.setText(getString(R.string.files_locate_ok, location.getLatitude(), location.getLongitude()));
			}

			@Override
			public void locationFail(int errorCode, String errorMessage) {
				mResultTv.setText(getString(R.string.location_fail) + ": " + errorMessage);
			}
		});
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(R.string.files_locate_setting);
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		// Provider state is read in onResume, not in onCreate, so it refreshes when the user comes
		// back from the system settings screen.
		super.onResume();
		android.location.LocationManager lm = (android.location.LocationManager) getSystemService(LOCATION_SERVICE);
		// With no system location service, both providers are shown as off.
		boolean gps = lm != null && lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		boolean network = lm != null && lm.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
		mProvidersTv.setText(getString(R.string.files_locate_providers, getString(gps ? R.string.open : R.string.files_off),
				getString(network ? R.string.open : R.string.files_off)));
	}

	private void testLocation() {
		// The "locating" text stays until one of the callbacks replaces it.
		mResultTv.setText(R.string.files_locating);
		mLocationManager.startLocation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any attempt still running when the screen goes away.
		mLocationManager.stopLocation();
	}
}
