package com.melvenix.android.util;

import android.content.Intent;
import android.text.TextUtils;

import com.dornemex.eas.eclite.cache.TodoMsgStatusCacheItem;
import com.dornemex.eas.eclite.model.MessageAttach;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.RecMessageTodoItem;

import java.util.HashSet;
import java.util.Set;

/**
 * 待办消息的已读/处理状态：待办里的消息按其链接(cloudhub://...&msgId=)指向的原消息记状态；
 * 本次打开待办界面期间已标为已读的消息记在内存中，关闭界面时 clear()
 */
public class TodoMsgStatusUtil {

	private static TodoMsgStatusUtil instance;

	/**
	 * Keys handled since the last clear().
	 */
	private final Set<String> mReadMsgIds = new HashSet<String>();

	private TodoMsgStatusUtil() {
	}

	public static synchronized TodoMsgStatusUtil get() {
		if (instance == null) {
			instance = new TodoMsgStatusUtil();
		}
		return instance;
	}

	/**
	 * 待办消息链接中指向的原消息Id，没有时返回null
	 */
	public static String getMsgIdToJumpInTodo(RecMessageItem msg) {
		if (msg == null || msg.param == null || msg.param.isEmpty()) {
			return null;
		}
		MessageAttach attach = msg.param.get(0);
		if (attach == null || attach.value == null || !attach.value.startsWith("cloudhub://")) {
			return null;
		}
		String id = SchemeUtil.getSchemeValueByKey(attach.value, SchemeUtil.SCHEME_KEY_CHAT_MSGID);
		return TextUtils.isEmpty(id) ? null : id;
	}

	/**
	 * 把一条待办消息标为已读、待办(undo)标为已办(done)，保存在本地；通知待办界面刷新未读标记，refreshList 时同时重载列表
	 *
	 * @param onChanged 状态改变后在当前线程执行，可为空
	 */
	public static void setMsgReadAndDone(RecMessageItem msg, boolean refreshList, Runnable onChanged) {
		if (msg == null || msg.mTodoStatusItem == null) {
			return;
		}
		RecMessageTodoItem item = msg.mTodoStatusItem;
		String key = msg.msgId != null ? msg.msgId : item.msgId;
		boolean undo = "undo".equals(item.todoStatus);
		// A read item whose status is not "undo" returns before touching the set, and add returns
		// false for a key seen this session. For example, readStatus 1 with "undo" goes on and
		// becomes "done", while readStatus 1 with "done" returns here.
		if ((item.readStatus != 0 && !undo) || key == null || !get().mReadMsgIds.add(key)) {
			return;
		}
		item.readStatus = 1;
		if (undo) {
			item.todoStatus = "done";
		}
		TodoMsgStatusCacheItem.updateTodoState(key, item);
		AndroidUtils.appCtx().sendBroadcast(new Intent("todomsg_unread_status_note"));
		if (refreshList) {
			AndroidUtils.appCtx().sendBroadcast(new Intent("dfine_todomsg_status_changed"));
		}
		if (onChanged != null) {
			onChanged.run();
		}
	}

	public void clear() {
		mReadMsgIds.clear();
	}
}
