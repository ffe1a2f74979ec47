package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * 表情面板一页的网格适配器：按资源 id 显示表情图片，每格大小由 setItemWH 指定。
 */
public class SmileImageAdapter extends BaseAdapter {

	private final Activity mActivity;
	private final int[] mImageIds;
	private int mItemW = AbsListView.LayoutParams.WRAP_CONTENT;
	private int mItemH = AbsListView.LayoutParams.WRAP_CONTENT;

	public SmileImageAdapter(Activity activity, int[] imageIds) {
		mActivity = activity;
		// Null ids give an empty grid.
		mImageIds = imageIds == null ? new int[0] : imageIds;
	}

	/**
	 * Sizes in pixels, as AbsListView.LayoutParams takes them.
	 */
	public void setItemWH(int itemW, int itemH) {
		mItemW = itemW;
		mItemH = itemH;
	}

	@Override
	public int getCount() {
		return mImageIds.length;
	}

	@Override
	public Object getItem(int position) {
		return mImageIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// Only ImageView rows are reused; anything else is replaced.
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(mActivity);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// One sixth of the cell width, e.g. 72 px cells get 12 px on each side. WRAP_CONTENT
			// is negative, so it gets none. Padding is only set at creation.
			int padding = mItemW > 0 ? mItemW / 6 : 0;
			imageView.setPadding(padding, padding, padding, padding);
		}
		// Applied on every bind so a changed setItemWH also reaches recycled cells.
		imageView.setLayoutParams(new AbsListView.LayoutParams(mItemW, mItemH));
		imageView.setImageResource(mImageIds[position]);
		return imageView;
	}
}
