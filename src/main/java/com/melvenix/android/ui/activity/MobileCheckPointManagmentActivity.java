/*
 * Lists the company's check-in points from the server and, depending on how it was opened, either
 * returns the tapped point to the photo check-in page or lets an admin edit or add points in
 * MoBileSignSetCheckPointActivity. mPickMode is fixed in onCreate from the FROMWHEREKRY extra and
 * decides both the title bar and the click behaviour. Adding and editing share REQ_EDIT, and a
 * RESULT_OK from either calls loadPoints again, which replaces mPoints with the fresh server list.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.domain.CheckPointInfo;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.common.CommonBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Me;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 企业的签到点。从拍照签到打开（FROMWHEREKRY = "pic"）时，点击返回所选签到点；
 * 否则管理员点击签到点进行修改，或通过标题栏按钮新增。
 */
public class MobileCheckPointManagmentActivity extends SwipeBackActivity {

	/** String：为拍照签到选择签到点时为"pic" */
	public static final String FROMWHEREKRY = "fromwhere";

	/**
	 * One request code for both add and edit, since either result only needs the list reloaded.
	 */
	private static final int REQ_EDIT = 1;

	/**
	 * Backing list for mAdapter; only loadPoints changes it, and clicks index into it by list
	 * position.
	 */
	private final List<CheckPointInfo> mPoints = new ArrayList<CheckPointInfo>();
	private ArrayAdapter<CheckPointInfo> mAdapter;
	private TextView mEmptyView;
	private boolean mPickMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set ahead of super.onCreate because initTitleBar reads it when deciding on the add
		// button.
		mPickMode = MobileSignTakePictureActivity.MOBILE_SIGN_TAKEPICTURE.equals(
				getIntent().getStringExtra(FROMWHEREKRY));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkin_list);
		ListView listView = findViewById(R.id.checkin_list);
		mEmptyView = findViewById(R.id.checkin_empty);
		mEmptyView.setText(R.string.checkin_checkpoints_empty);
		mAdapter = new ArrayAdapter<CheckPointInfo>(this, android.R.layout.simple_list_item_2, android.R.id.text1,
				mPoints) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The row layout has two text lines, so both are filled from the point here
				// instead of relying on the item's toString for text1.
				View view = super.getView(position, convertView, parent);
				CheckPointInfo info = getItem(position);
				((TextView) view.findViewById(android.R.id.text1)).setText(info.positionName);
				((TextView) view.findViewById(android.R.id.text2)).setText(info.address);
				return view;
			}
		};
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onPointClick(mPoints.get(position));
			}
		});
		loadPoints();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(R.string.checkin_checkpoints);
		// Only admins outside pick mode get the add button; everyone else sees no right button.
		if (!mPickMode && Me.get().isAdmin()) {
			mTitleBar.setRightBtnText(R.string.add);
			mTitleBar.setTopRightClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MobileCheckPointManagmentActivity.this,
							MoBileSignSetCheckPointActivity.class);
					// The "location" marker opens the set page for a new point, while taps on an
					// existing point pass "managment" together with the point itself.
					intent.putExtra(MoBileSignSetCheckPointActivity.FROMWHEREKEY, "location");
					startActivityForResult(intent, REQ_EDIT);
				}
			});
		} else {
			mTitleBar.setRightBtnStatus(View.INVISIBLE);
		}
	}

	/**
	 * In pick mode any user's tap returns the point as MOBILE_SIGN_TAKEPICTURE_FEATURENAME with
	 * RESULT_OK; otherwise only admins open it for editing, and a tap by anyone else does nothing.
	 */
	private void onPointClick(CheckPointInfo info) {
		if (mPickMode) {
			Intent data = new Intent();
			data.putExtra(MobileSignTakePictureActivity.MOBILE_SIGN_TAKEPICTURE_FEATURENAME, info);
			setResult(Activity.RESULT_OK, data);
			finish();
		} else if (Me.get().isAdmin()) {
			Intent intent = new Intent(this, MoBileSignSetCheckPointActivity.class);
			intent.putExtra(MoBileSignSetCheckPointActivity.FROMWHEREKEY, "managment");
			intent.putExtra(MoBileSignSetCheckPointActivity.SETCHECKPOINTCHECKPOINTEKEY, info);
			startActivityForResult(intent, REQ_EDIT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_EDIT && resultCode == Activity.RESULT_OK) {
			loadPoints();
		}
	}

	private void loadPoints() {
		LoadingDialog.getInstance().showLoading(this, getString(R.string.please_wait));
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(CommonBusinessPacket.getCheckPoints(),
				getApplicationContext(), new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
					@Override
					public void onSuccess(int id, HttpClientKDCommonGetPacket packet) {
						LoadingDialog.getInstance().dismissLoading();
						// The loading dialog is dismissed first so it never stays up; the list is
						// left alone if the page is already finishing.
						if (ActivityUtils.isActivityFinishing(MobileCheckPointManagmentActivity.this)) {
							return;
						}
						JSONObject json = packet.mJsonObject;
						// The points may come as a bare array or inside a "data" field of an
						// object; when neither exists the list ends up empty.
						JSONArray array = json == null ? packet.mJsonArray : json.optJSONArray("data");
						// Cleared before filling so a reload after add or edit replaces rather
						// than appends; null array entries are skipped.
						mPoints.clear();
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject item = array.optJSONObject(i);
								if (item != null) {
									mPoints.add(new CheckPointInfo(item));
								}
							}
						}
						mAdapter.notifyDataSetChanged();
						mEmptyView.setVisibility(mPoints.isEmpty() ? View.VISIBLE : View.GONE);
					}

					@Override
					public void onFail(int id, HttpClientKDCommonGetPacket packet, AbsException exception) {
						LoadingDialog.getInstance().dismissLoading();
						ToastUtils.showMessage(MobileCheckPointManagmentActivity.this, R.string.get_data_fail);
						// A failed load keeps whatever list was shown before, and the empty hint
						// appears only if there was none.
						mEmptyView.setVisibility(mPoints.isEmpty() ? View.VISIBLE : View.GONE);
					}
				});
	}
}
