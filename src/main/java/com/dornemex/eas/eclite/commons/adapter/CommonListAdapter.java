/*
 * Gives list adapters a shorter name for HeaderController.HeaderAdapter, adding no behavior beyond
 * its constructor.
 */
package com.dornemex.eas.eclite.commons.adapter;

import android.content.Context;

import com.dornemex.eas.eclite.controller.HeaderController;

/**
 * 单一布局的列表适配器：reload换数据，子类在render中填充每一项。与HeaderController.HeaderAdapter相同。
 */
public abstract class CommonListAdapter<T> extends HeaderController.HeaderAdapter<T> {

	public CommonListAdapter(Context context, int layoutId) {
		super(context, layoutId);
	}
}
