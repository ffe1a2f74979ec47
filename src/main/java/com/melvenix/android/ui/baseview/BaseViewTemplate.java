/*
 * Keeps one holder per row view in its tag. initViewHolder reuses a tagged holder of the known
 * class, or builds and tags a new one, and bindView then fills mHolder.
 */
package com.melvenix.android.ui.baseview;

import android.view.View;

/**
 * 列表项绑定模板：T 为数据类型，H 为控件持有类。控件持有类保存在 View 的 tag 中，复用时不再查找控件。
 */
public abstract class BaseViewTemplate<T, H> {

	protected H mHolder;

	/**
	 * Null until the first holder is built, so the first call always builds one.
	 */
	private Class<?> mHolderClass;

	/** 取出（或为新 View 创建）convertView 的控件持有类 */
	@SuppressWarnings("unchecked")
	public void initViewHolder(View convertView) {
		Object tag = convertView.getTag();
		if (mHolderClass != null && mHolderClass.isInstance(tag)) {
			mHolder = (H) tag;
		} else {
			mHolder = returnNewViewHolder(convertView);
			mHolderClass = mHolder.getClass();
			convertView.setTag(mHolder);
		}
	}

	public abstract H returnNewViewHolder(View convertView);

	public abstract void bindView(T data);
}
