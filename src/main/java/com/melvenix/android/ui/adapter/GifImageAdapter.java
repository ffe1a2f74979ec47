/*
 * Shows a grid of images loaded from an array of URIs, each with a caption from a parallel names
 * array. Each cell is sized by setItemWH, which defaults to 44 by 44. getView inflates a cell once
 * and caches its views in a tag holder. On every call it reapplies the cell size, loads the image
 * through ImageLoaderUtils with in-memory caching and RGB_565 bitmaps, and sets the caption.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.client.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class GifImageAdapter extends BaseAdapter {
	/**
	 * Arrays are read by position; mImageNames must be at least as long as mImageUris, because
	 * getCount uses only the URI array.
	 */
	private String[] mImageUris;
	private String[] mImageNames;
	private String[] mImageFileIds;

	private Context mContext;

	private int mItemW = 44;

	private int mItemH = 44;

	public GifImageAdapter(Context context,String[] mImageUris,String[] mImageNames) {
		mContext = context;
		this.mImageUris = mImageUris;
		this.mImageNames = mImageNames;
	}

	public GifImageAdapter(Context context,String[] mImageUris,String[] mImageNames, String[] mImageFileIds) {
		mContext = context;
		this.mImageUris = mImageUris;
		this.mImageNames = mImageNames;
		this.mImageFileIds=mImageFileIds;
	}

	/**
	 * Sizes go into AbsListView.LayoutParams in pixels; the padding derived from the width is
	 * fixed when a cell is first inflated.
	 */
	public void setItemWH(int itemW, int itemH) {
		mItemW = itemW;
		mItemH = itemH;
	}

	@Override
	public int getCount() {

		return mImageUris.length;
	}

	@Override
	public Object getItem(int position) {
		return mImageUris[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(mItemW, mItemH);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.gridview_gif_expression, null);
			viewHolder.linearLayout = (LinearLayout) convertView
					.findViewById(R.id.status_gif_expression_gridview_linearlayout);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.status_gif_expression_gridview_imageview);
			// Side padding is a fifth of the width by integer division, so 44 gives 8 on each
			// side; it is set only when a cell is inflated.
			viewHolder.imageView.setPadding(mItemW / 5, 0, mItemW / 5, 0);
			viewHolder.imageView.setBackgroundResource(R.drawable.bg_gifexpression_item_image);
			viewHolder.textView = (TextView) convertView
					.findViewById(R.id.status_gif_expression_gridview_textview);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Reapplied on every call so that recycled cells take the current size.
		viewHolder.linearLayout.setLayoutParams(lp);

		
		// Options are rebuilt on each call; RGB_565 stores two bytes per pixel and drops alpha.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().bitmapConfig(Bitmap.Config.RGB_565).build();
		
		
		ImageLoaderUtils.displayImage(mImageUris[position],
				viewHolder.imageView, options);
		viewHolder.textView.setText(mImageNames[position]);

		return convertView;
	}

	private static class ViewHolder {
		public LinearLayout linearLayout;
		public ImageView imageView;
		public TextView textView;
	}

}
