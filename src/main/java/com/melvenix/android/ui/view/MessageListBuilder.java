/*
 * Holds the callback interface that turns a cursor row into a list item and decides how many rows
 * to show; the class itself cannot be created.
 */
package com.melvenix.android.ui.view;

import android.database.Cursor;

/**
 * 消息列表（MessageAdapter）的数据来源
 */
public class MessageListBuilder {

	/**
	 * 把游标当前行转为列表项，并决定显示的条数
	 */
	public interface MessageListBuilderListener {
		/** @return 游标当前行对应的消息（CommonMessage） */
		Object fromCursor(Cursor cursor);

		/** @return 游标中要显示的条数 */
		int getShowCount(Cursor cursor);
	}

	private MessageListBuilder() {
	}
}
