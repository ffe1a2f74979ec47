/*
 * Form for creating or editing a check-in point. It starts from a CheckPointInfo passed in the
 * intent, or from a new one seeded with passed coordinates. It fills the name, address, radius and
 * Wi-Fi fields, and opens a map picker whose result updates the coordinates and address. Save
 * checks the name, parses the radius and posts the whole object; if the reply carries a success
 * flag, the screen returns RESULT_OK and closes. All these steps edit the same mInfo in place.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvenix.android.domain.CheckPointInfo;
import com.melvenix.android.domain.CheckPointWifiInfo;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.common.CommonBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理员新建或修改签到点的页面：名称、位置（在地图上选择）、签到半径及关联的Wi-Fi。
 * 从签到点列表（"managment"）、从不在任何签到点内的签到记录（"adminSetPoint"）
 * 或签到后直接（"location"：在签到位置新建签到点）打开。
 */
public class MoBileSignSetCheckPointActivity extends SwipeBackActivity {

	/** String：页面打开的来源：managment、adminSetPoint或location */
	public static final String FROMWHEREKEY = "fromwhere";
	/** Serializable：要编辑的CheckPointInfo */
	public static final String SETCHECKPOINTCHECKPOINTEKEY = "checkpoint";
	/** String "adminSetWifi"：打开签到点以关联当前Wi-Fi */
	public static final String SETCHECKPOINTWIFIEKEY = "setwifi";
	/** double：新签到点的纬度 */
	public static final String SETCHECKPOINTLATITUDEKEY = "latitude";
	/** double：新签到点的经度 */
	public static final String SETCHECKPOINTLONGTITUDEKEY = "longitude";
	/** String "admin"：管理员自己签到后打开 */
	public static final String SETCHECKPOINTCHECKPOINTEFROMADMINKEY = "fromadmin";

	/**
	 * Request code matched in onActivityResult for the map picker.
	 */
	private static final int REQ_LOCATION = 1;

	/**
	 * This is non-null after onCreate, is edited in place, and is sent as it stands on save.
	 */
	private CheckPointInfo mInfo;
	private EditText mNameView;
	private TextView mAddressView;
	private EditText mRadiusView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkin_set_checkpoint);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A passed CheckPointInfo means edit mode; otherwise a new point is created below.
			mInfo = (CheckPointInfo) extras.getSerializable(SETCHECKPOINTCHECKPOINTEKEY);
		}
		if (mInfo == null) {
			mInfo = new CheckPointInfo();
			if (extras != null) {
				// Missing coordinate extras default to 0.
				mInfo.lat = extras.getDouble(SETCHECKPOINTLATITUDEKEY, 0);
				mInfo.lng = extras.getDouble(SETCHECKPOINTLONGTITUDEKEY, 0);
			}
		}
		mNameView = findViewById(R.id.checkpoint_name);
		mAddressView = findViewById(R.id.checkpoint_address);
		mRadiusView = findViewById(R.id.checkpoint_radius);
		mNameView.setText(mInfo.positionName);
		// Falls back to the point name when no address is stored.
		mAddressView.setText(TextUtils.isEmpty(mInfo.address) ? mInfo.positionName : mInfo.address);
		// The stored offset is shown as text and parsed back in save.
		mRadiusView.setText(String.valueOf(mInfo.offset));
		((TextView) findViewById(R.id.checkpoint_wifis)).setText(getString(R.string.checkin_checkpoint_wifis,
				wifiNames(mInfo.wifiInfo_list)));
		mAddressView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoBileSignSetCheckPointActivity.this, SelectLocationActivity.class);
				intent.putExtra(SelectLocationActivity.SELECTLOCATION_LAT_KEY, mInfo.lat);
				intent.putExtra(SelectLocationActivity.SELECTLOCATION_LON_KEY, mInfo.lng);
				intent.putExtra(SelectLocationActivity.SELECTLOCATION_COME_FROM,
						SelectLocationActivity.MOBILE_SIGN_ADDPOINT);
				// The current coordinates are passed so the map opens at them.
				startActivityForResult(intent, REQ_LOCATION);
			}
		});
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(R.string.checkin_set_checkpoint);
		mTitleBar.setRightBtnText(R.string.save);
		mTitleBar.setTopRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	/**
	 * Joins SSIDs with commas; for example, A and B give "A, B". A null or empty list gives "-".
	 */
	private static String wifiNames(List<CheckPointWifiInfo> wifis) {
		List<String> names = new ArrayList<String>();
		if (wifis != null) {
			for (CheckPointWifiInfo wifi : wifis) {
				names.add(wifi.ssid);
			}
		}
		return names.isEmpty() ? "-" : TextUtils.join(", ", names);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so any reply that carries data is applied, while a return
		// without data changes nothing.
		if (requestCode == REQ_LOCATION && data != null) {
			String name = data.getStringExtra(SelectLocationActivity.SELECTLOCATION_ADDRESS_KEY);
			String detail = data.getStringExtra(SelectLocationActivity.SELECTLOCATION_ADDRESS_DETAIL_KEY);
			// A missing coordinate extra keeps the current value.
			mInfo.lat = data.getDoubleExtra(SelectLocationActivity.SELECTLOCATION_LAT_KEY, mInfo.lat);
			mInfo.lng = data.getDoubleExtra(SelectLocationActivity.SELECTLOCATION_LON_KEY, mInfo.lng);
			// The detailed address is stored in preference to the short place name.
			mInfo.address = TextUtils.isEmpty(detail) ? name : detail;
			mAddressView.setText(mInfo.address);
			// The place name is filled in only when the name field is empty, so a typed name is
			// kept.
			if (TextUtils.isEmpty(mNameView.getText()) && !TextUtils.isEmpty(name)) {
				mNameView.setText(name);
			}
		}
	}

	private void save() {
		String name = mNameView.getText().toString().trim();
		// The name is trimmed, so a name of only spaces is rejected.
		if (name.length() == 0) {
			ToastUtils.showMessage(this, R.string.checkin_checkpoint_name_empty);
			return;
		}
		mInfo.positionName = name;
		try {
			// For example, "150" sets 150, while "" or "15m" keeps the previous offset.
			mInfo.offset = Integer.parseInt(mRadiusView.getText().toString().trim());
		} catch (NumberFormatException e) {
			// 保留原半径
		}
		// The loading dialog is dismissed in both callbacks.
		LoadingDialog.getInstance().showLoading(this, getString(R.string.please_wait));
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(CommonBusinessPacket.saveCheckPoint(mInfo),
				getApplicationContext(), new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
					@Override
					public void onSuccess(int id, HttpClientKDCommonPostPacket packet) {
						LoadingDialog.getInstance().dismissLoading();
						// If the user left during the request, the result is not handled; the
						// dialog has already been dismissed.
						if (ActivityUtils.isActivityFinishing(MoBileSignSetCheckPointActivity.this)) {
							return;
						}
						// Success requires a true "success" field; a missing JSON object counts as
						// failure.
						if (packet.mJsonObject != null && packet.mJsonObject.optBoolean("success")) {
							ToastUtils.showMessage(MoBileSignSetCheckPointActivity.this, R.string.operation_success);
							setResult(Activity.RESULT_OK);
							finish();
						} else {
							ToastUtils.showMessage(MoBileSignSetCheckPointActivity.this, R.string.action_failed);
						}
					}

					@Override
					public void onFail(int id, HttpClientKDCommonPostPacket packet, AbsException exception) {
						LoadingDialog.getInstance().dismissLoading();
						// Every failure shows the timeout message, whatever the exception.
						ToastUtils.showMessage(MoBileSignSetCheckPointActivity.this, R.string.conn_timeout);
					}
				});
	}
}
