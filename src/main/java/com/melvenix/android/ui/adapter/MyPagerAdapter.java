/*
 * Feeds a ViewPager with a fixed list of prebuilt views. Each page object is the view itself,
 * added to the container when instantiated and removed when destroyed.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager 适配器：每页是一个现成的 View（表情面板各页）。
 */
public class MyPagerAdapter extends PagerAdapter {

	private final ArrayList<View> mViews;

	public MyPagerAdapter(Activity activity, ArrayList<View> views) {
		// A null list becomes empty, so getCount returns zero.
		mViews = views == null ? new ArrayList<View>() : views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		// A view still attached to another parent is detached first, because addView throws if the
		// child already has a parent.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
