/*
 * Shows one location from intent extras as an address line and a static map image. Tapping the
 * image hands the coordinates and the address to an installed map app through a geo: URI.
 */
package com.melvenix.android.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

/**
 * 显示一个位置（extra "address"，"mLat"，"mLon"）：地址和静态地图，点击地图用地图程序打开
 */
public class StatusMapActivity extends SwipeBackActivity {

	private double mLat;
	private double mLon;
	private String mAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_status_map);
		Intent intent = getIntent();
		mAddress = intent.getStringExtra("address");
		// A missing coordinate defaults to 0, so without extras the map is centred on 0,0.
		mLat = intent.getDoubleExtra("mLat", 0);
		mLon = intent.getDoubleExtra("mLon", 0);

		((TextView) findViewById(R.id.contacts_map_address)).setText(mAddress == null ? "" : mAddress);
		ImageView mapView = findViewById(R.id.contacts_map_image);
		ImageLoaderUtils.displayImage(Utils.getSosoMapUrl(mLat, mLon), mapView, R.drawable.dm_img_forlocation_normal);
		mapView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMapApp();
			}
		});
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		getTitleBar().setTopTitle(R.string.contacts_map_title);
	}

	private void openMapApp() {
		// The label is URI-encoded because it sits inside the query after q=.
		String label = mAddress == null ? "" : Uri.encode(mAddress);
		// For example, lat 31.2, lon 121.5 and address "A B" give
		// geo:31.2,121.5?q=31.2,121.5(A%20B), which marks the point with that label.
		Uri uri = Uri.parse("geo:" + mLat + "," + mLon + "?q=" + mLat + "," + mLon + "(" + label + ")");
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			ToastUtils.showMessage(this, R.string.contacts_map_no_app);
		}
	}
}
