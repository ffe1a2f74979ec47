/*
 * Introduction screen that shows six fixed drawable images in a list, one image view per row. The
 * title bar's right button builds a share message with a download link and hands it to a share
 * dialog that is created on first use and then reused.
 */
package com.melvenix.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.melvenix.android.dailog.ShareOtherDialog;
import com.melvenix.android.domain.MediaMessage;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.client.R;

public class MobileSignIntroductionActivity extends SwipeBackActivity {

	private ListView mListView;
	private String mShareUrl = "http://download.example/home/download/";
	private int[] res = {R.drawable.sign_introduce_1,
			R.drawable.sign_introduce_2, R.drawable.sign_introduce_3,
			R.drawable.sign_introduce_4, R.drawable.sign_introduce_5,
			R.drawable.sign_introduce_6 };
	private ShareOtherDialog mShareOtherDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_checkin_introduction);
		mListView = (ListView) findViewById(R.id.intro_listview);
		ImageAdapter adapter = new ImageAdapter();
		adapter.setData(res);
		mListView.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
    @Override
    protected void initTitleBar() {
    	super.initTitleBar();
		mTitleBar.setTopTitle(R.string.mobile_introduce);
		mTitleBar.setTopTitle(getString(R.string.timeline_body_title));
		mTitleBar.setTopRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreMenuDialog();
			}
		});
    }

	/**
	 * Each item is a drawable resource id, and that id also serves as the item id; setData must be
	 * called before the list asks for a count.
	 */
	class ImageAdapter extends BaseAdapter {

		private int[] res;

		public int getCount() {
			return res.length;
		}

		public Object getItem(int position) {
			return res[position];
		}

		public long getItemId(int position) {
			return res[position];
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv;
			// Recycled rows are reused as image views, so only new rows are created with
			// adjustViewBounds set.
			if (convertView == null) {
				iv = new ImageView(MobileSignIntroductionActivity.this);
				iv.setAdjustViewBounds(true);
			} else {
				iv = (ImageView) convertView;
			}
			// An empty string is passed along with the drawable id for this row.
			ImageLoaderUtils.displayImage("", iv, res[position]);
			return iv;
		}

		public void setData(int[] res) {
			this.res = res;
		}
	}
	
	private void showMoreMenuDialog() {
		// Created once per activity; later taps reuse the same dialog and only pass in new share
		// details.
		if (mShareOtherDialog == null) {
			mShareOtherDialog = new ShareOtherDialog(MobileSignIntroductionActivity.this);
		}
		
		MediaMessage media = new MediaMessage();
		media.shareIconUrl =  "http://images.example/app/share-icon.png";
		media.shareTitle = getResources().getString(R.string.from_yunzhijia);
		// The share text is the recommendation string followed by the share link in full-width
		// parentheses and a full-width period.
		media.shareContent = getResources().getString(R.string.yunzhijia_sign_recommend)+"（"+mShareUrl+"）。";
		media.shareUrl = mShareUrl;
		mShareOtherDialog.initShareDetails(media);
	}
	
}
