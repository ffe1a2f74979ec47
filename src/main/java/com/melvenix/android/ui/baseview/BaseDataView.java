/*
 * Base for views that bind one data item to a layout. It reuses a convertView and its tagged
 * ViewHolder when the tag was made for the same layout id.
 */
package com.melvenix.android.ui.baseview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 数据卡片 View 的基类：T 为数据类型，H 为控件持有类。
 * convertView 为空时按 currentLayoutId 创建；控件持有类保存在 View 的 tag 中，复用时不再查找控件。
 */
public abstract class BaseDataView<T, H> {

	protected Context ctx;
	protected View convertView;
	protected ViewHolder<H> viewHolder;

	public static class ViewHolder<H> {
		public int layoutId;
		public H itemViews;
	}

	@SuppressWarnings("unchecked")
	public BaseDataView(Context ctx, View convertView, int currentLayoutId) {
		this.ctx = ctx;
		if (convertView == null) {
			// Inflating with no parent means the root's layout parameters from the layout file are
			// not applied.
			convertView = LayoutInflater.from(ctx).inflate(currentLayoutId, null);
		}
		this.convertView = convertView;
		Object tag = convertView.getTag();
		// The layout id check stops a view inflated from another layout from reusing a holder
		// whose views belong to that layout.
		if (tag instanceof ViewHolder && ((ViewHolder<?>) tag).layoutId == currentLayoutId) {
			viewHolder = (ViewHolder<H>) tag;
		} else {
			viewHolder = new ViewHolder<H>();
			viewHolder.layoutId = currentLayoutId;
			// initViewHolder runs inside this constructor, before a subclass's own field
			// initialisers, so it can rely only on convertView and viewHolder.
			initViewHolder(convertView);
			convertView.setTag(viewHolder);
		}
	}

	/** 创建控件持有类：viewHolder.itemViews = new H(convertView) */
	public abstract void initViewHolder(View convertView);

	/** 把数据显示到控件上，返回 convertView */
	public abstract View getDataView(T data);
}
