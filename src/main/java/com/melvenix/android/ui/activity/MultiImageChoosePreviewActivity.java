/*
 * Pages through images full screen and, unless in view-only mode, lets the user tick each one in
 * the static MultiImageChooseActivity.choosedImgList, which this page edits directly and shares
 * with the chooser. showPosition keeps the title counter and the check box in step with the
 * current page, and select adds or removes the current image while honouring mMax. The confirm
 * button returns RESULT_OK without data, so the caller reads the choice from that shared list.
 */
package com.melvenix.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.KDUrlPagerAdapter;
import ru.truba.touchgallery.bean.ImageInfo;

/**
 * 全屏分页浏览图片：选图器中的图片（extra_all_images，即MultiImageChooseActivity的图片）
 * 或"datas"列表，从"position"开始。选图时每张图片可在MultiImageChooseActivity.choosedImgList中
 * 选中或取消（最多"max"张），确定返回RESULT_OK。"hide"只浏览图片，
 * "titlebarhide"同时隐藏标题栏。
 */
public class MultiImageChoosePreviewActivity extends SwipeBackActivity {

	private ArrayList<ImageInfo> mImages;
	private int mMax;
	private int mPosition;
	private CheckBox mCheckView;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent().getBooleanExtra("extra_all_images", false)) {
			// In this case the chooser's own static list is shown rather than a list passed in the
			// intent.
			mImages = MultiImageChooseActivity.imageInfos;
		} else {
			mImages = (ArrayList<ImageInfo>) getIntent().getSerializableExtra("datas");
		}
		if (mImages == null) {
			mImages = new ArrayList<ImageInfo>();
		}
		mMax = getIntent().getIntExtra(MultiImageChooseActivity.MULTIIMAGECHOOSE_MAX, 9);
		// Clamped into the list, e.g. position 9 with 5 images gives 4; with no images the result
		// is 0, which the later size checks guard.
		mPosition = Math.max(0, Math.min(getIntent().getIntExtra("position", 0), mImages.size() - 1));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkin_image_preview);
		if (getIntent().getBooleanExtra("titlebarhide", false)) {
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.hide();
			}
		}
		boolean viewOnly = getIntent().getBooleanExtra("hide", false);
		findViewById(R.id.preview_bar).setVisibility(viewOnly ? View.GONE : View.VISIBLE);

		GalleryViewPager pager = findViewById(R.id.preview_pager);
		pager.setAdapter(new KDUrlPagerAdapter(this, mImages, ImageLoader.getInstance()));
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mPosition = position;
				showPosition();
			}
		});
		mCheckView = findViewById(R.id.preview_check);
		mCheckView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only user taps count; setChecked calls from showPosition and select also fire
				// this listener and must not change the selection.
				if (buttonView.isPressed()) {
					select(isChecked);
				}
			}
		});
		findViewById(R.id.preview_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<ImageUrl> chosen = MultiImageChooseActivity.choosedImgList;
				// Confirming while the shared list exists but is empty picks the current image, so
				// tapping confirm alone selects what is on screen.
				if (chosen != null && chosen.isEmpty() && mPosition < mImages.size()) {
					select(true);
				}
				setResult(RESULT_OK);
				finish();
			}
		});
		if (mPosition < mImages.size()) {
			pager.setCurrentItem(mPosition);
		}
		showPosition();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	private void showPosition() {
		if (mImages.isEmpty()) {
			return;
		}
		mTitleBar.setTopTitle((mPosition + 1) + "/" + mImages.size());
		// Reflects whether the current image is already in the shared list.
		mCheckView.setChecked(isSelected(mImages.get(mPosition).mUrl));
	}

	private static boolean samePath(ImageUrl url, String path) {
		// An image counts as chosen when its path matches either the thumb or the original URL of
		// a list entry.
		return path != null && (path.equals(url.getThumbUrl()) || path.equals(url.getOriginalUrl()));
	}

	private boolean isSelected(String path) {
		ArrayList<ImageUrl> chosen = MultiImageChooseActivity.choosedImgList;
		if (chosen != null) {
			for (ImageUrl url : chosen) {
				if (url != null && samePath(url, path)) {
					return true;
				}
			}
		}
		return false;
	}

	private void select(boolean selected) {
		if (MultiImageChooseActivity.choosedImgList == null) {
			MultiImageChooseActivity.choosedImgList = new ArrayList<ImageUrl>();
		}
		ArrayList<ImageUrl> chosen = MultiImageChooseActivity.choosedImgList;
		ImageInfo info = mImages.get(mPosition);
		if (!selected) {
			// Removes every matching entry, including duplicates.
			for (Iterator<ImageUrl> it = chosen.iterator(); it.hasNext();) {
				ImageUrl url = it.next();
				if (url != null && samePath(url, info.mUrl)) {
					it.remove();
				}
			}
		} else if (!isSelected(info.mUrl)) {
			// At the limit the check box is reset and the max message shown, e.g. with the default
			// of 9 a tenth tick is refused.
			if (chosen.size() >= mMax) {
				mCheckView.setChecked(false);
				ToastUtils.showMessage(this, getString(R.string.preview_max, mMax));
				return;
			}
			// The new entry uses the image path for both original and thumb and copies rotation,
			// content type and size from the shown image.
			ImageUrl url = new ImageUrl(info.mUrl);
			url.setThumbUrl(info.mUrl);
			url.setRotateDegree(info.getRotateDegree());
			url.mContentType = info.mContentType;
			url.setSize(info.mSize);
			chosen.add(url);
		}
	}
}
